/*
 * Unit checks of RSAUtil. A generated pair survives PKCS#8 and public-key PEM round trips. A
 * signature with the public key PEM appended yields the signed text back. A PKCS#1 PEM file yields
 * a private key whose signature opens with the public key rebuilt from it. PKCS#8 bytes under a
 * PKCS#1 header are refused with BlockChainException.
 */
package renlanor.blockchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class RSAUtilTest {

	private final RSAUtil rsaUtil = new RSAUtil();

	@Test
	public void pemRoundTripAndSignSourceFromSignValue() {
		KeyPair keyPair = rsaUtil.generateKeyFair();
		PrivateKey privateKey = rsaUtil.getPriKeyFromPKCS8Pem(rsaUtil.getPKCS8PemFromPriKey(keyPair.getPrivate()));
		String publicKeyPem = rsaUtil.getPubKeyPemFromPubKey(keyPair.getPublic());
		assertEquals(keyPair.getPrivate(), privateKey);
		assertEquals(keyPair.getPublic(), rsaUtil.getPubKeyFromPubKeyPem(publicKeyPem));

		String signValue = rsaUtil.signByPrivateKey("contract-hash-01", privateKey);
		// getSignSourceFromSignValue takes the signature directly followed by the public key PEM,
		// with no separator, and returns the original text.
		assertEquals("contract-hash-01", rsaUtil.getSignSourceFromSignValue(signValue + publicKeyPem));
	}

	@Test
	public void pkcs1Pem() throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get("src/test/resources/pkcs1-key.pem")), StandardCharsets.US_ASCII);
		RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) rsaUtil.getPriKeyFromPKCS1Pem(pem);
		// An RSA CRT private key carries the modulus and public exponent, which are enough to
		// rebuild its public key.
		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
		String signValue = rsaUtil.signByPrivateKey("hash", privateKey);
		assertEquals("hash", rsaUtil.decryptByPublicKey(signValue, publicKey));

		// getEncoded on a Java RSA private key gives PKCS#8 DER, whose structure differs from the
		// PKCS#1 key the header announces, so parsing it as PKCS#1 must fail.
		String pkcs8Base64 = Base64.encodeBase64String(rsaUtil.generateKeyFair().getPrivate().getEncoded());
		assertThrows(BlockChainException.class,
				() -> rsaUtil.getPriKeyFromPKCS1Pem(PemMarker.PKCS1.begin() + pkcs8Base64 + PemMarker.PKCS1.end()));
	}
}
