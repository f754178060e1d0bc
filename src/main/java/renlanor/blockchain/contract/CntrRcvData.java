/*
 * Mutable envelope pairing a received contract's block number, action and transaction id, all kept
 * as strings, with the CntrInfo they carry. Every field stays null until its setter is called.
 */
package renlanor.blockchain.contract;

public class CntrRcvData {

    private String blockNum;
    private String action;
    private String txId;
    private CntrInfo cntrInfo;

    public String getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(String blockNum) {
        this.blockNum = blockNum;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public CntrInfo getCntrInfo() {
        return cntrInfo;
    }

    public void setCntrInfo(CntrInfo cntrInfo) {
        this.cntrInfo = cntrInfo;
    }


    @Override
    public String toString() {
        // Embeds cntrInfo through CntrInfo.toString, or prints the text null when cntrInfo has not
        // been set.
        return "CntrRcvData [blockNum=" + blockNum + ", action=" + action +
                ", txId=" + txId + ", cntrInfo=" + cntrInfo + "]";
    }

}
