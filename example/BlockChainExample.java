// The e-contract application's part in one short main: load the module's context, log a user in,
// make a vendor's signing key and record a contract's states. Run it while stubs/BlockChainStubServer runs.

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import renlanor.app.common.BlockChainInterface;
import renlanor.blockchain.BlockChainAPI;
import renlanor.blockchain.contract.CntrRcvData;
import renlanor.security.core.crypto.CipherUtil;

public class BlockChainExample {

	public static void main(String[] args) {
		// The try-with-resources closes the Spring context, and so its singleton beans, when main
		// returns or throws.
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("context-blockchain.xml")) {
			// Adds the user and vendor rows that the genKey parameters below name; the test
			// creates the same two rows before each genKey call.
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
			jdbc.update("INSERT INTO users (usr_id, usr_pw) VALUES (?, ?)", "user01", "login-password");
			jdbc.update("INSERT INTO vendor (vd_cd) VALUES (?)", "V001");

			// A token with no credentials acts as the logged-in user. Its details must be a Map,
			// because Auth.getCurrentUserInfo casts them. Under usr_cls B the test sees every
			// contract state.
			UsernamePasswordAuthenticationToken login = new UsernamePasswordAuthenticationToken("user01", null);
			login.setDetails(Collections.singletonMap("usr_cls", "B"));
			SecurityContextHolder.getContext().setAuthentication(login);

			BlockChainInterface blockChain = context.getBean(BlockChainInterface.class);
			Map<String, Object> keyParam = new HashMap<>();
			keyParam.put("usr_id", "user01");
			keyParam.put("vd_cd", "V001");
			// genKey takes the key password encrypted with the CipherUtil bean. The test shows
			// that reusing the user's login password is answered with result_status E.
			keyParam.put("password", context.getBean(CipherUtil.class).encrypt("vendor-signing-key-password-0001"));
			System.out.println("genKey: " + blockChain.genKey(keyParam));
			System.out.println("findCertificate: " + blockChain.findCertificate("V001"));

			BlockChainAPI api = context.getBean(BlockChainAPI.class);
			Map<String, Object> cntr = new HashMap<>();
			cntr.put("cntr_no", "C001");
			cntr.put("cntr_rev", "01");
			cntr.put("vd_cd", "V001");
			cntr.put("cntr_type", "GEN");
			cntr.put("proc_type", "E");
			cntr.put("cntr_prog_sts", "WR");
			cntr.put("histRegDate", new Date());
			// true sends the contract's first state, which the ledger lists as action save; false
			// adds a later state, listed as update. histRegDate dates each state.
			api.sendCntrTxData(api.makeCntrInfoBuilder(cntr).build(), true);
			cntr.put("cntr_prog_sts", "CO");
			cntr.put("histRegDate", new Date());
			api.sendCntrTxData(api.makeCntrInfoBuilder(cntr).build(), false);

			List<CntrRcvData> txList = api.getTxDataList(cntr);
			System.out.println("getTxDataList: " + txList);
			// Under usr_cls B the list holds both states in order, so entry 0 is the WR
			// transaction; an empty list would make get(0) throw.
			cntr.put("txId", txList.get(0).getTxId());
			System.out.println("getBlockInfo: " + api.getBlockInfo(cntr));
		}
	}
}
