/*
 * Creates RSA key pairs, converts keys to and from PEM-style text and runs raw RSA operations with
 * them. Private keys are written as PKCS#8 and public keys as X.509 encodings, as Base64 text
 * wrapped in PemMarker begin and end strings; the readers strip those markers and line breaks
 * before decoding. PKCS#1 private keys are parsed field by field from DER. Signing is RSA
 * encryption with the private key, and getSignSourceFromSignValue reverses it with a public key
 * appended to the signature. Failures are wrapped in BlockChainException.
 */
package renlanor.blockchain;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RSAUtil {
	
	public KeyPair generateKeyFair() {
		KeyPair keyPair = null;
		SecureRandom secureRandom = new SecureRandom();
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			// A 2048-bit modulus makes each RSA block 256 bytes, which limits how much input
			// signByPrivateKey can take.
			keyPairGenerator.initialize(2048, secureRandom);
			keyPair = keyPairGenerator.generateKeyPair();
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".generateKeyFair :" + e.getMessage(), "fail to generate keyPair\r\n" + e.toString());
		}
		
		return keyPair;
	}
	
	public String getPKCS8PemFromPriKey(PrivateKey privateKey) {
		// For RSA keys from the JCA, getEncoded returns PKCS#8 DER for private keys and X.509 DER
		// for public keys.
		StringBuilder privateKeyStr = new StringBuilder(Base64.encodeBase64String(privateKey.getEncoded()));
		privateKeyStr.insert(0, PemMarker.PKCS8.begin());
		privateKeyStr.append(PemMarker.PKCS8.end());
		return privateKeyStr.toString();
	}
	
	public String getPubKeyPemFromPubKey(PublicKey publicKey) {
		StringBuilder publicKeyStr = new StringBuilder(Base64.encodeBase64String(publicKey.getEncoded()));
		publicKeyStr.insert(0, PemMarker.PUBLIC.begin());
		publicKeyStr.append(PemMarker.PUBLIC.end());
		return publicKeyStr.toString();
	}
	
	/**
	 * KeyFactory cannot read PKCS#1 bytes directly, so getRSAKeySpec pulls out the key components
	 * first.
	 */
	public PrivateKey getPriKeyFromPKCS1Pem(String priKeyPemStr) {
		priKeyPemStr = removePemStr(priKeyPemStr,PemMarker.PKCS1);
		PrivateKey privateKey = null;
		try  {
			RSAPrivateCrtKeySpec keySpec = getRSAKeySpec(Base64.decodeBase64(priKeyPemStr.getBytes()));
			KeyFactory kf = KeyFactory.getInstance("RSA");
			privateKey = kf.generatePrivate(keySpec);
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".getPriKeyFromPKCS1Pem :" + e.getMessage(),
					 "fail to extract pirvateKey(PEM PKCS#1)\r\n" + e.toString());
		}
		
		return privateKey;
	}
	
	public PrivateKey getPriKeyFromPKCS8Pem(String priKeyPemStr) {
		priKeyPemStr = removePemStr(priKeyPemStr,PemMarker.PKCS8);
		PrivateKey privateKey = null;
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decodeBase64(priKeyPemStr.getBytes()));
			KeyFactory kf = KeyFactory.getInstance("RSA");
			privateKey = kf.generatePrivate(keySpec);
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".getPriKeyFromPKCS8Pem :" + e.getMessage(), "fail to extract pirvateKey(PEM PKCS#8)\r\n" + e.toString());
		}
		
		return privateKey;
	}
	
	public PublicKey getPubKeyFromPubKeyPem(String publicKeyPemStr) {
		publicKeyPemStr = removePemStr(publicKeyPemStr, PemMarker.PUBLIC);
		PublicKey publicKey = null;
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decodeBase64(publicKeyPemStr));
			KeyFactory kf = KeyFactory.getInstance("RSA");
			publicKey = kf.generatePublic(keySpec);
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".getPublicKeyFromPem :" + e.getMessage(), "fail to extract publicKey(PEM)\r\n" + e.toString());
		}
		
		return publicKey;
	}
	
	public String signByPrivateKey(String hashValue, PrivateKey privateKey) {
		String signedStr = "";
		try {
			// Plain "RSA" uses the provider default, which is PKCS#1 v1.5 padding in the standard
			// JDK provider, so with a 2048-bit key the input can be at most 245 bytes; a
			// 64-character hex digest fits.
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            // getBytes uses the platform charset, and decryptByPublicKey decodes with it too, so
            // both sides must run with the same default charset.
            signedStr = Base64.encodeBase64String(cipher.doFinal(hashValue.getBytes()));
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".signByPrivateKey :" + e.getMessage(), "fail to sign by privateKey\r\n" + e.toString());
		}
		return signedStr;
	}
	
	/**
	 * Reverses signByPrivateKey and returns the original hashValue text when the keys match; a
	 * mismatched key normally ends in a padding error, which is rethrown as BlockChainException.
	 */
	public String decryptByPublicKey(String signValue , PublicKey publicKey) {
		String decryptedStr = "";
		try {

			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
            decryptedStr = new String(cipher.doFinal(Base64.decodeBase64(signValue.getBytes())));
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".decryptByPublicKey :" + e.getMessage(), "fail to decrypt by publicKey\r\n" + e.toString());
		}
		return decryptedStr;
	}
	
	// sign value is followed by the signer's public key PEM
	public String getSignSourceFromSignValue(String signValue) {
		// Example: for "<Base64 signature><public begin marker>...<end marker>", the text before
		// the marker is decrypted with the key after it; without the marker, indexOf gives -1 and
		// substring throws StringIndexOutOfBoundsException, which is not wrapped.
		int publicKeyStartIndex = signValue.indexOf(PemMarker.PUBLIC.begin()); 
		String publicKeyPem = signValue.substring(publicKeyStartIndex);
		String signValueOnly = signValue.substring(0, publicKeyStartIndex);
		return decryptByPublicKey(signValueOnly,getPubKeyFromPubKeyPem(publicKeyPem));
	}
	
	private String removePemStr(String key, PemMarker pemMarker) {
		// Removes only this kind of marker plus every CR and LF; any other whitespace is left for
		// the Base64 decoder.
		return key.replace(pemMarker.begin(), "")
				.replace(pemMarker.end(), "")
				.replace("\n", "")
				.replace("\r", "");

	}
	
	private RSAPrivateCrtKeySpec getRSAKeySpec(byte[] keyBytes) throws IOException{
		DerParser parser = new DerParser(keyBytes);
		Asn1Object sequence = parser.read();
		if (sequence.getType() != 16) { // DER SEQUENCE tag
			throw new IOException("Invalid DER: not a sequecne");
		}
		// The reads below follow the PKCS#1 RSAPrivateKey order version, n, e, d, p, q, dP, dQ,
		// qInv; reordering them would hand the wrong values to RSAPrivateCrtKeySpec.
		parser = sequence.getParser();

        parser.read(); // skip version info 
        BigInteger modulus = parser.read().getInteger();
        BigInteger publicExp = parser.read().getInteger();
        BigInteger privateExp = parser.read().getInteger();
        BigInteger prime1 = parser.read().getInteger();
        BigInteger prime2 = parser.read().getInteger();
        BigInteger exp1 = parser.read().getInteger();
        BigInteger exp2 = parser.read().getInteger();
        BigInteger crtCoef = parser.read().getInteger();

        return new RSAPrivateCrtKeySpec(modulus, publicExp, privateExp, prime1, prime2, exp1, exp2, crtCoef);
	}

}
