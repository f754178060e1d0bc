/*
 * Maps contract and certificate operations onto JSON POST calls to the blockchain service through
 * BlockChainUtils.requestRest, and parses replies with fromJson into CntrRcvData or CertRcvData
 * where a result is returned. Contracts are identified remotely by cntrNo, which is the contract
 * number joined with its revision. Each method builds its own parameter map, so the service keeps
 * no state between calls, and remote failures reach the caller as BlockChainException.
 */
package renlanor.blockchain;

import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

import renlanor.blockchain.cert.CertRcvData;
import renlanor.blockchain.contract.CntrInfo;
import renlanor.blockchain.contract.CntrRcvData;
import renlanor.security.authentication.Auth;

@Service
public class BlockChainAPI {

	@Inject
	BlockChainUtils utils;

	/**
	 * first picks the save endpoint for a contract's initial record; later changes go to the
	 * update endpoint with the same cntrInfo body.
	 */
	public void sendCntrTxData(CntrInfo block, boolean first) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("cntrInfo", block);
		if (first) utils.requestRest("/econtract/saveContractInfo", HttpMethod.POST, paramMap);
		else utils.requestRest("/econtract/updateContractInfo", HttpMethod.POST, paramMap);
	}

	public List<CntrRcvData> getTxDataList(Map<String, Object> param) {
		String cntr_no = (String) param.get("cntr_no");
		String cntr_rev = (String) param.get("cntr_rev");
		String startChDate = (String) param.get("startChDate");
		String endChDate = (String) param.get("endChDate");
		
		Map<String, Object> paramMap = new HashMap<>();
		// Empty or null bounds are sent as "-1", so both keys are always present in the request.
		startChDate = StringUtils.isEmpty(startChDate) ? "-1" : startChDate; 
		endChDate = StringUtils.isEmpty(endChDate) ? "-1" : endChDate;
		// Plain concatenation: "C100" and "01" give "C10001", while a null revision gives
		// "C100null".
		paramMap.put("cntrNo", cntr_no + cntr_rev);
		paramMap.put("startChDate", startChDate);
		paramMap.put("endChDate", endChDate);
		
		String result = utils.requestRest("/econtract/findTxListUsingDate", HttpMethod.POST, paramMap);
		List<CntrRcvData> rcvBlockList = utils.fromJson(result, new TypeToken<List<CntrRcvData>>() {
		}.getType());
		// Only users whose usr_cls is "S" get filtered results; for everyone else the list is
		// returned as received.
		Map<String, Object> userInfo = Auth.getCurrentUserInfo();
		// hide written/approving contract states from supplier users
		if("S".equals(userInfo.get("usr_cls"))) {
			// The i-- after remove rechecks the element that shifted into slot i: for statuses
			// [WR, AP, OK], both removals happen at i=0 and only OK remains.
			for(int i=0; i<rcvBlockList.size(); i++) {
				String cntrProgSts = rcvBlockList.get(i).getCntrInfo().getCntrProgSts();
				if ("WR".equals(cntrProgSts) || "AP".equals(cntrProgSts))
					rcvBlockList.remove(i--);
			}
		}
				
		return rcvBlockList;
	}

	public CntrRcvData getBlockInfo(Map<String, Object> param) {
	
		String cntr_no = (String) param.get("cntr_no");
		String cntr_rev = (String) param.get("cntr_rev");
		String txId = (String) param.get("txId");
		
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("cntrNo", cntr_no + cntr_rev);
		paramMap.put("txId", txId);
		
		String result = utils.requestRest("/econtract/findContractInfoUsingTxId", HttpMethod.POST, paramMap);
		return utils.fromJson(result, new TypeToken<CntrRcvData>() {
				}.getType());
	}

	public void deleteBlockList(Map<String, Object> param) {
		// Unlike the casts elsewhere, String.valueOf accepts non-String values and turns a missing
		// key into "null".
		String cntr_no = String.valueOf(param.get("cntr_no"));
		String cntr_rev = String.valueOf(param.get("cntr_rev"));
		
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("cntrNo", cntr_no + cntr_rev);
		utils.requestRest("/econtract/deleteContractInfo", HttpMethod.POST, paramMap);
	}
	
	/**
	 * Takes a contract number already joined with its revision and sends it unchanged.
	 */
	public void deleteBlockList(String cntrNo) {
		
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("cntrNo", cntrNo);
		
		utils.requestRest("/econtract/deleteContractInfo", HttpMethod.POST, paramMap);
	}

	public CntrInfo.CntrInfoBuilder makeCntrInfoBuilder(Map<String, Object> cntrInfo) {
		// The leading "" forces string concatenation, so non-String values are accepted and nulls
		// appear as "null".
		String cntrNo = "" + cntrInfo.get("cntr_no") + cntrInfo.get("cntr_rev");
		String vdCd = (String) cntrInfo.get("vd_cd");
		String cntrProgSts = (String) cntrInfo.get("cntr_prog_sts");
		// histRegDate must hold a Date; any other type makes the cast throw ClassCastException.
		String cntrProgChDate = utils.getUtcTime((Date) cntrInfo.get("histRegDate"));
		String cntrType = (String) cntrInfo.get("cntr_type");
		String procType = (String) cntrInfo.get("proc_type");

		return new CntrInfo.CntrInfoBuilder(cntrNo, vdCd, cntrProgSts, cntrProgChDate, cntrType, procType);
	}
	
	/**
	 * The certificate calls below are keyed only by vdCd; those with a result parse the reply as
	 * CertRcvData, and the rest ignore it.
	 */
	public CertRcvData registerCertificate(String vdCd) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("vdCd", vdCd);
		String result = utils.requestRest("/certificate/registerCertificate", HttpMethod.POST, paramMap);
		return utils.fromJson(result, new TypeToken<CertRcvData>() {
		}.getType());
	}

	public void deleteCertificate(String vdCd) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("vdCd", vdCd);
		utils.requestRest("/certificate/deleteCertificate", HttpMethod.POST, paramMap);
	}

	public CertRcvData findCertificate(String vdCd) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("vdCd", vdCd);
		String result = utils.requestRest("/certificate/findCertificate", HttpMethod.POST, paramMap);
		return utils.fromJson(result, new TypeToken<CertRcvData>() {
		}.getType());
	}

	public CertRcvData verifyCertificate(String vdCd) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("vdCd", vdCd);
		String result = utils.requestRest("/certificate/verifyCertificate", HttpMethod.POST, paramMap);
		return utils.fromJson(result, new TypeToken<CertRcvData>() {
		}.getType());
	}
	
	public void saveCertificate(String vdCd, String publicKeyPem) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("vdCd", vdCd);
		// The public key PEM is sent under the key certificate.
		paramMap.put("certificate", publicKeyPem);
		utils.requestRest("/certificate/saveCertificate", HttpMethod.POST, paramMap);
	}

}
