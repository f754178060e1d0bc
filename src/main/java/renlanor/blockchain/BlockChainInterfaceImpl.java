/*
 * Handles certificate lookup and key generation for a vendor code. findCertificate asks the remote
 * service to verify first and fetches validity dates only on success. genKey rejects a key
 * password equal to the stored login password and deletes an expired or verified certificate. It
 * then creates an RSA pair, registers the public key remotely and stores the AES-encrypted private
 * key through MyBatis.
 */
package renlanor.blockchain;

import com.google.common.collect.Maps;

import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Service;

import renlanor.app.common.BlockChainInterface;
import renlanor.blockchain.cert.CertRcvData;
import renlanor.blockchain.cert.InvalidCertState;
import renlanor.security.core.crypto.CipherUtil;

@Service
public class BlockChainInterfaceImpl implements BlockChainInterface {

	@Inject
	private SqlSession sqlSession;
	private static final String namespace = "blockchain.";
	
	@Inject
	private CipherUtil cipherUtil;

	@Inject
	BlockChainAPI blockChainAPI;

	@Override
	public Map<String, Object> findCertificate(String vd_cd) {

		Map<String, Object> resultMap = Maps.newHashMap();
		CertRcvData rcvData = blockChainAPI.verifyCertificate(vd_cd);

		boolean certVerified = rcvData.isVerified();

		if (certVerified) {
			CertRcvData certInfo = blockChainAPI.findCertificate(vd_cd);
			resultMap.put("notBefore", certInfo.getNotBefore());
			resultMap.put("notAfter", certInfo.getNotAfter());
		}
		resultMap.put("certVerified", certVerified);

		return resultMap;
	}

	@Override
	public Map<String, Object> genKey(Map param) {
		Map<String, Object> resultMap = new HashMap<>();
		String vd_cd = (String) param.get("vd_cd");
		
		String userPassword = sqlSession.selectOne(namespace + "getUserPassById",param);
		String keyPassword = cipherUtil.decrypt((String) param.get("password"));
		// key password must differ from the login password
		if(userPassword.equals(keyPassword)) {
			resultMap.put("result_status", "E");
			resultMap.put("result_message", "DUPLICATE_KEY_PASSWORD");
			return resultMap;
		}
		CertRcvData rcvData = blockChainAPI.verifyCertificate(vd_cd);
		if (InvalidCertState.expired.toString().equals(rcvData.getState()) || rcvData.isVerified()) {
			blockChainAPI.deleteCertificate(vd_cd);
		}
		RSAUtil rsaUtil = new RSAUtil();
		KeyPair keyPair = rsaUtil.generateKeyFair();
		String privateKeyPem = rsaUtil.getPKCS8PemFromPriKey(keyPair.getPrivate());
		String publicKeyPem = rsaUtil.getPubKeyPemFromPubKey(keyPair.getPublic());
		// The remote certificate is saved before the private key is stored, so the catch below
		// deletes it again if storing fails.
		blockChainAPI.saveCertificate(vd_cd, publicKeyPem);
		
		try {
			// keyPassword is the AES key and vd_cd the IV source; a key password under 32
			// characters throws here and takes the same rollback path.
			AES256Crypto crypto = new AES256Crypto(keyPassword, vd_cd);
			// param is changed in place so the update statement can read encPrivateKey.
			param.put("encPrivateKey", crypto.encrypt(privateKeyPem));
			sqlSession.update(namespace + "updateEncPrivateKey", param);
		}catch (Exception e) {
			e.printStackTrace();
			blockChainAPI.deleteCertificate(vd_cd);
			throw new BlockChainException((this.getClass().getName()  + ".genKey() : "
					+ e.getMessage()), "secretKey update error");
		}
		resultMap.put("result_status", "S");
		return resultMap;
	}
}
