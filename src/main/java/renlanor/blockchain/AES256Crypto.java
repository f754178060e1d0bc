/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a 32-byte key and a 16-byte IV
 * that are fixed when the object is built. decrypt turns encrypt's Base64 output back into the
 * original string only under the same key and IV strings; cipher failures are rethrown as
 * BlockChainException.
 */
package renlanor.blockchain;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AES256Crypto {

	private final SecretKey secretKey;
	private final IvParameterSpec iv;
	
	private final static String IVSTR = "abcdefghijklmnopqrstuvwxyz";
	private final static String ALGORITHM = "AES/CBC/PKCS5Padding";
	
	/**
	 * Key text shorter than 32 characters throws IllegalArgumentException; longer text is cut to
	 * its first 32 characters.
	 */
	public AES256Crypto(String secretKey, String iv){
		//=====  SecretKey check ===========
		if(secretKey.length() < 32)	throw new IllegalArgumentException("secretKey bigger than 256 bit");
		// Example: iv "V001" becomes "V001abcdefghijklmnopqrstuvwxyz" and is then cut to
		// "V001abcdefghijkl".
		if(iv.length() < 16) iv += IVSTR; // AES IV requires 128bit
		secretKey = secretKey.substring(0, 32); //32byte
		// At least 32 characters always give at least 32 UTF-8 bytes, so copyOf only ever
		// truncates, for example when multi-byte characters are present.
		this.secretKey = new SecretKeySpec(Arrays.copyOf(secretKey.getBytes(StandardCharsets.UTF_8), 32), "AES");
		iv = iv.substring(0, 16);//AES requires 128bit(16byte)
		this.iv = new IvParameterSpec(iv.getBytes());
		
	}
	public String encrypt(String plain) {
		String encryptedStr = "";
		try {
			Cipher c = Cipher.getInstance(ALGORITHM);
			c.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // Padding fills whole 16-byte blocks: 5 input bytes give 16 cipher bytes, which Base64
            // turns into 24 characters.
            byte[] encrypted = c.doFinal(plain.getBytes("UTF-8"));
            encryptedStr = new String(Base64.encodeBase64(encrypted));
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".encrypt :" + e.getMessage(), "fail to encrypt(AES256) : " + e.toString());
		}
		return encryptedStr;
	} 
	
	public String decrypt(String encrypted) {
		String decryptedStr = "";
		try {
			Cipher c = Cipher.getInstance(ALGORITHM);
			c.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decoded = Base64.decodeBase64(encrypted.getBytes());
            decryptedStr = new String(c.doFinal(decoded),"UTF-8");
		}catch (Exception e) {
			throw new BlockChainException(this.getClass().getName()  + ".decrypt :" + e.getMessage(), "fail to decrypt(AES256) : " + e.toString());
		}
		return decryptedStr;
	}
	

}
