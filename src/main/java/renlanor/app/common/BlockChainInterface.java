/*
 * Looks up and generates a vendor's certificate and signing key by vendor code, giving results as
 * maps such as result_status and certVerified.
 */
package renlanor.app.common;

import java.util.Map;

public interface BlockChainInterface {

	Map<String, Object> findCertificate(String vd_cd);

	@SuppressWarnings("rawtypes")
	Map<String, Object> genKey(Map param);
}
