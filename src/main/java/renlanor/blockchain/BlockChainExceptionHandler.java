/*
 * Spring MVC advice that catches BlockChainException from controllers, logs its message, cause
 * text, URL and parameter between banner lines, and replies with a body holding only result_status
 * "E".
 */
package renlanor.blockchain;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

import renlanor.exception.ExceptionManager;

@ControllerAdvice
public class BlockChainExceptionHandler {

	private static final Log LOG = LogFactory.getLog(BlockChainExceptionHandler.class);
	
	ExceptionManager exceptionManager;

	public void setExceptionManager(ExceptionManager exceptionManager) {
		this.exceptionManager = exceptionManager;
	}

	@ExceptionHandler(BlockChainException.class)
	@ResponseBody
	public Map<String, Object> handleBlockChainException(BlockChainException e) {
		LOG.error("#################BLOCKCHAIN ERROR#################");
		LOG.error("Exception msg : " + e.getMessage());
		LOG.error("Exception cause : " + e.getCauseStr());
		LOG.error("Error API Url : " + e.getCallUrl());
		LOG.error("Parameter : " + e.getParameter());
		LOG.error("#################BLOCKCHAIN ERROR#################");
		
		// No status annotation is present, so the HTTP status stays at the handler default and
		// callers can detect the failure only from result_status.
		Map<String, Object> result = new HashMap<>();
		result.put("result_status", "E");
		return result;
	}

}
