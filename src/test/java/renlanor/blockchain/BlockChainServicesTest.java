/*
 * Integration tests through the module's beans. Contract states are recorded, listed by date range
 * and user class, read by transaction id and deleted. Certificates are registered, found, verified
 * and deleted. Ledger errors surface as BlockChainException. genKey's password rules and the key
 * it stores are checked. All tests share one ledger process and one database, so each certificate
 * test uses its own vendor code.
 */
package renlanor.blockchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.security.PrivateKey;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import renlanor.app.common.BlockChainInterface;
import renlanor.blockchain.cert.CertRcvData;
import renlanor.blockchain.cert.InvalidCertState;
import renlanor.blockchain.contract.CntrRcvData;
import renlanor.security.core.crypto.CipherUtil;

// the module's beans as context-blockchain.xml joins them, against the stand-in ledger server
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:context-blockchain.xml")
public class BlockChainServicesTest {

	/**
	 * Stored as user01's login password, which genKey must not accept as a key password.
	 */
	private static final String LOGIN_PW = "login-password-0001";
	/**
	 * Thirty-two characters; the test later decrypts the stored private key with
	 * AES256Crypto(KEY_PW, vendor code).
	 */
	private static final String KEY_PW = "vendor-signing-key-password-0001";

	@Inject
	BlockChainAPI blockChainAPI;

	@Inject
	BlockChainInterface blockChainInterface;

	@Inject
	CipherUtil cipherUtil;

	@Inject
	DataSource dataSource;

	@BeforeClass
	public static void startLedger() throws Exception {
		// The ledger runs in this JVM on the port taken from blockchain.url, found by name because
		// it sits in the default package. Its main returns once the HTTP server has started, and
		// the server keeps serving for the class's tests; a port already in use makes the invoke
		// throw.
		String url = PropertiesLoaderUtils.loadAllProperties("blockchain.properties").getProperty("blockchain.url");
		Class.forName("BlockChainStubServer").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { String.valueOf(URI.create(url).getPort()) });
	}

	@After
	public void logout() {
		// Clearing the security context after each test keeps one test's login from leaking into
		// the next.
		SecurityContextHolder.clearContext();
	}

	@Test
	public void recordListReadAndDeleteContractStates() {
		// Three states on three days; only the first is sent as the initial one, so it is listed
		// with action save.
		record("WR", "2026-03-02", true);
		record("AP", "2026-03-03", false);
		record("CO", "2026-03-04", false);

		login("B");
		List<CntrRcvData> all = blockChainAPI.getTxDataList(contract(null, null));
		assertEquals(Arrays.asList("WR", "AP", "CO"), states(all));
		assertEquals(Arrays.asList("save", "update"), Arrays.asList(all.get(0).getAction(), all.get(1).getAction()));
		// A one-day range with equal bounds keeps only the state dated that day, so the bounds are
		// inclusive.
		assertEquals(Arrays.asList("AP"), states(blockChainAPI.getTxDataList(contract("2026-03-03", "2026-03-03"))));
		login("S");
		// Under usr_cls S the same contract yields only the CO state.
		assertEquals(Arrays.asList("CO"), states(blockChainAPI.getTxDataList(contract(null, null))));

		Map<String, Object> param = contract(null, null);
		param.put("txId", all.get(1).getTxId());
		CntrRcvData block = blockChainAPI.getBlockInfo(param);
		assertEquals(all.get(1).getTxId(), block.getTxId());
		assertEquals("AP", block.getCntrInfo().getCntrProgSts());
		// The ledger's contract number joins cntr_no and cntr_rev: "C001" and "01" give "C00101".
		assertEquals("C00101", block.getCntrInfo().getCntrNo());

		// The list can be deleted through the parameter map or, below, through the ledger contract
		// number string.
		blockChainAPI.deleteBlockList(contract(null, null));
		assertTrue(blockChainAPI.getTxDataList(contract(null, null)).isEmpty());
		record("WR", "2026-03-05", true);
		blockChainAPI.deleteBlockList("C00101");
		assertTrue(blockChainAPI.getTxDataList(contract(null, null)).isEmpty());
	}

	@Test
	public void certificateCalls() {
		// System.err is captured only around registerCertificate and restored in finally, so a
		// failure cannot leave it redirected.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		CertRcvData registered;
		try {
			registered = blockChainAPI.registerCertificate("V100");
		} finally {
			System.setErr(err);
		}
		// the private key is written neither in the response log nor by toString
		String privateKeyPart = registered.getPrivateKey().substring(40, 80);
		assertFalse(log.toString().contains(privateKeyPart));
		assertFalse(registered.toString().contains(privateKeyPart));
		CertRcvData found = blockChainAPI.findCertificate("V100");
		assertEquals(registered.getPublicKey(), found.getPublicKey());
		assertEquals(registered.getNotAfter(), found.getNotAfter());
		assertTrue(blockChainAPI.verifyCertificate("V100").isVerified());

		blockChainAPI.deleteCertificate("V100");
		// Once deleted, verification reports not verified with state notexists instead of
		// throwing.
		CertRcvData verification = blockChainAPI.verifyCertificate("V100");
		assertFalse(verification.isVerified());
		assertEquals(InvalidCertState.notexists.toString(), verification.getState());
	}

	@Test
	public void errorAnswerBecomesBlockChainException() {
		Map<String, Object> param = contract(null, null);
		param.put("txId", "no-such-tx");
		// An unknown txId makes the ledger answer with an error. The exception carries the called
		// path, the parameters sent and the ledger's cause text.
		BlockChainException e = assertThrows(BlockChainException.class, () -> blockChainAPI.getBlockInfo(param));
		assertEquals("/econtract/findContractInfoUsingTxId", e.getCallUrl());
		assertTrue(e.getParameter().contains("no-such-tx"));
		assertTrue(e.getCauseStr().contains("no transaction"));
	}

	@Test
	public void genKeyRefusesTheLoginPasswordAndKeepsTheCertificate() {
		blockChainAPI.registerCertificate("V201");
		// genKeyParam stores LOGIN_PW as user01's login password, so reusing it as the key
		// password is refused with DUPLICATE_KEY_PASSWORD. The certificate registered before stays
		// valid.
		Map<String, Object> result = blockChainInterface.genKey(genKeyParam("V201", LOGIN_PW));
		assertEquals("E", result.get("result_status"));
		assertEquals("DUPLICATE_KEY_PASSWORD", result.get("result_message"));
		assertTrue(blockChainAPI.verifyCertificate("V201").isVerified());
	}

	@Test
	public void genKeyStoresTheEncryptedPrivateKeyOfTheCertificate() {
		// With no certificate yet, findCertificate answers certVerified false rather than
		// throwing.
		assertEquals(false, blockChainInterface.findCertificate("V202").get("certVerified"));
		assertEquals("S", blockChainInterface.genKey(genKeyParam("V202", KEY_PW)).get("result_status"));
		Map<String, Object> certificate = blockChainInterface.findCertificate("V202");
		assertEquals(true, certificate.get("certVerified"));
		assertNotNull(certificate.get("notBefore"));
		assertNotNull(certificate.get("notAfter"));

		String publicKeyPem = blockChainAPI.findCertificate("V202").getPublicKey();
		// Reads the encrypted private key that genKey stored in the vendor row. Decrypting it with
		// the key password yields a PKCS#8 PEM, and signing with it then opening the signature
		// with the ledger's public key shows that the two keys form one pair.
		String encPrivateKey = new JdbcTemplate(dataSource)
				.queryForObject("SELECT enc_private_key FROM vendor WHERE vd_cd = ?", String.class, "V202");
		RSAUtil rsaUtil = new RSAUtil();
		PrivateKey privateKey = rsaUtil.getPriKeyFromPKCS8Pem(new AES256Crypto(KEY_PW, "V202").decrypt(encPrivateKey));
		String signValue = rsaUtil.signByPrivateKey("contract-hash", privateKey);
		assertEquals("contract-hash", rsaUtil.decryptByPublicKey(signValue, rsaUtil.getPubKeyFromPubKeyPem(publicKeyPem)));

		// a valid certificate is replaced
		assertEquals("S", blockChainInterface.genKey(genKeyParam("V202", KEY_PW)).get("result_status"));
		// A new public key shows the certificate was replaced, not kept.
		assertNotEquals(publicKeyPem, blockChainAPI.findCertificate("V202").getPublicKey());
	}

	@Test
	public void shortKeyPasswordLeavesNoCertificate() {
		// An 18-character key password is refused, and no certificate is left on the ledger.
		assertThrows(BlockChainException.class, () -> blockChainInterface.genKey(genKeyParam("V203", "short-key-password")));
		assertEquals(InvalidCertState.notexists.toString(), blockChainAPI.verifyCertificate("V203").getState());
	}

	private void record(String cntrProgSts, String day, boolean first) {
		Map<String, Object> row = contract(null, null);
		row.put("vd_cd", "V001");
		row.put("cntr_prog_sts", cntrProgSts);
		// Each state is dated at noon of the given day, which is the day the date range filter
		// compares.
		row.put("histRegDate", Timestamp.valueOf(day + " 12:00:00"));
		row.put("cntr_type", "GEN");
		row.put("proc_type", "E");
		blockChainAPI.sendCntrTxData(blockChainAPI.makeCntrInfoBuilder(row).build(), first);
	}

	/**
	 * Null bounds list every transaction of contract C001 revision 01.
	 */
	private static Map<String, Object> contract(String startChDate, String endChDate) {
		Map<String, Object> param = new HashMap<>();
		param.put("cntr_no", "C001");
		param.put("cntr_rev", "01");
		param.put("startChDate", startChDate);
		param.put("endChDate", endChDate);
		return param;
	}

	private static List<String> states(List<CntrRcvData> txList) {
		return txList.stream().map(tx -> tx.getCntrInfo().getCntrProgSts()).collect(Collectors.toList());
	}

	private static void login(String usrCls) {
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken("user01", null);
		// The details must be a Map, since Auth.getCurrentUserInfo casts them; usr_cls decides
		// which states the list shows.
		token.setDetails(Collections.singletonMap("usr_cls", usrCls));
		SecurityContextHolder.getContext().setAuthentication(token);
	}

	private Map<String, Object> genKeyParam(String vdCd, String keyPassword) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// MERGE ... KEY inserts or updates, so calling this again with the same user or vendor
		// does not fail on a duplicate key.
		jdbc.update("MERGE INTO users KEY (usr_id) VALUES (?, ?)", "user01", LOGIN_PW);
		jdbc.update("MERGE INTO vendor (vd_cd) KEY (vd_cd) VALUES (?)", vdCd);
		Map<String, Object> param = new HashMap<>();
		param.put("usr_id", "user01");
		param.put("vd_cd", vdCd);
		// The key password travels encrypted with the CipherUtil bean, as genKey expects.
		param.put("password", cipherUtil.encrypt(keyPassword));
		return param;
	}
}
