/*
 * Exposes AES256Crypto unchanged, passing both constructor strings straight to it.
 */
package renlanor.security.core.crypto;

import renlanor.blockchain.AES256Crypto;

public class CipherUtil extends AES256Crypto {

	public CipherUtil(String secretKey, String iv) {
		super(secretKey, iv);
	}
}
