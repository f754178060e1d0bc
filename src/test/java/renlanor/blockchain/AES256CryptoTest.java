/*
 * Checks AES256Crypto in three ways. Text with Korean characters survives encrypt then decrypt.
 * Keys of non-ASCII characters work, and decrypting with a different key throws
 * BlockChainException. A 16-character key is refused with IllegalArgumentException. The second
 * constructor argument is a vendor code.
 */
package renlanor.blockchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class AES256CryptoTest {

	@Test
	public void encryptThenDecrypt() {
		AES256Crypto crypto = new AES256Crypto("0123456789abcdef0123456789abcdef", "V0001");
		String encrypted = crypto.encrypt("비밀 private key");
		assertEquals("비밀 private key", crypto.decrypt(encrypted));
	}

	@Test
	public void nonAsciiSecretKeysWorkAndDiffer() {
		String encrypted = new AES256Crypto("가".repeat(32), "V0001").encrypt("private key");
		assertEquals("private key", new AES256Crypto("가".repeat(32), "V0001").decrypt(encrypted));
		assertThrows(BlockChainException.class, () -> new AES256Crypto("나".repeat(32), "V0001").decrypt(encrypted));
	}

	@Test
	public void shortSecretKeyIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> new AES256Crypto("0123456789abcdef", "V0001"));
	}
}
