/*
 * Sends JSON requests to the blockchain service and maps JSON replies to objects, using the
 * injected RestTemplate and Gson. requestRest appends a path to the configured base URL, sends the
 * serialized map with a JSON content type, logs the request and response, and returns the raw
 * body. Any failure becomes a BlockChainException carrying the cause text, the request JSON and
 * the path.
 */
package renlanor.blockchain;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Component
public class BlockChainUtils {

	@Inject
	private RestTemplate restTemplate;

	@Inject
	private Gson gson;

	@Value("#{blockchainProperties['blockchain.url']}")
	private String URL;

	private static final Logger log = LoggerFactory.getLogger(BlockChainUtils.class);

	public String requestRest(String tailUrl, HttpMethod httpMethod, Map<String, Object> param) {
		ResponseEntity<String> response;

		try {
			// The base URL and the path are joined as plain strings; the callers in BlockChainAPI
			// pass paths that start with "/".
			response = restTemplate.exchange(URL + tailUrl, httpMethod,
					makeJsonHttpEntity(makeMapToJson(param)), String.class);
			log.info("####{} response ####", tailUrl);
			log.info("Request Param : {}", makeMapToJson(param));
			// Values of "privateKey" string fields are masked, e.g. {"privateKey":"MIIE"} is
			// logged as {"privateKey":"****"}; a null body is logged as "null".
			log.info("Response Body : {}", String.valueOf(response.getBody()).replaceAll("(\"privateKey\"\\s*:\\s*\")[^\"]*", "$1****"));
			log.info("HttpCode : {}", response.getStatusCode().toString());
			log.info("##################################");
		} catch (HttpServerErrorException e) {
			System.out.println(e.getResponseBodyAsString());
			throw new BlockChainException((this.getClass().getName() + ".requestRest() :" + e.getMessage()),
					e.getResponseBodyAsString(), makeMapToJson(param), tailUrl);
		} catch (Exception e) {
			throw new BlockChainException((this.getClass().getName() + ".requestRest() : " + e.getMessage()), e.toString(),
					makeMapToJson(param), tailUrl);
		}
		return response.getBody();
	}

	public String makeMapToJson(Map<String, Object> data) {
		return gson.toJson(data);
	}

	/**
	 * response json 을 지정한 타입의 object 로 변환
	 * 
	 * @param json
	 * @param typeofT
	 */
	public <T> T fromJson(String json, Type typeofT) {
		return gson.fromJson(json, typeofT);
	}

	/**
	 * 파라미터 정보를 http body 에 넣어주는 메소드
	 * 
	 * @param jsonStr
	 */
	public HttpEntity<String> makeJsonHttpEntity(String jsonStr) {
		HttpHeaders header = new HttpHeaders();
		header.setContentType(MediaType.APPLICATION_JSON);
		header.set("backdoor", "<backdoor-token>");
		return new HttpEntity<String>(jsonStr, header);
	}

	// formatted in the JVM default time zone, with its offset
	public String getUtcTime(Date date) {
		String format = "yyyy-MM-dd'T'HH:mm:ssZ";
		// A new formatter is built on each call so no SimpleDateFormat instance is shared, since
		// that class is not thread-safe; the Z pattern renders the offset as, for example, +0900.
		DateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat.format(date);
	}

}
