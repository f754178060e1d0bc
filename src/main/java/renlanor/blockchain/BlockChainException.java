/*
 * Unchecked exception that carries, besides its message, a cause text, the request parameter and
 * the called URL, which BlockChainExceptionHandler logs; each constructor fills more of these in
 * order, and unset ones stay null.
 */
package renlanor.blockchain;

public class BlockChainException extends RuntimeException {

	private static final long serialVersionUID = -5922295151824905751L;
	private String callUrl;
	private String errorCause;
	private String parameter;
	public BlockChainException() {
		super();
	}
	public BlockChainException(String message) {
		super(message);
	}
	public BlockChainException(String message, String errorCause) {
		super(message);
		this.errorCause = errorCause;
	}
	public BlockChainException(String message, String errorCause, String parameter) {
		super(message);
		this.errorCause = errorCause;
		this.parameter = parameter;
	}
	public BlockChainException(String message, String errorCause, String parameter, String callUrl) {
		super(message);
		this.errorCause = errorCause;
		this.parameter = parameter;
		this.callUrl = callUrl;
	}
	
	public String getCallUrl() {
		return callUrl;
	}
	public void setCallUrl(String callUrl) {
		this.callUrl = callUrl;
	}
	/**
	 * Reads errorCause, which is separate from Throwable.getCause; no constructor here sets a
	 * Throwable cause, so that one stays null.
	 */
	public String getCauseStr() {
		return errorCause;
	}
	public void setCauseStr(String causeStr) {
		this.errorCause = causeStr;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
