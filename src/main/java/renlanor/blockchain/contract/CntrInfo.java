/*
 * Holds one contract entry whose fields are final, made through the nested builder. The builder's
 * constructor takes six required strings. hashValue optionally sets a hash, and addSignCertValue
 * appends signer certificate values. build then passes the builder to the private constructor,
 * which copies each value across. The list is handed over by reference rather than copied, so
 * getSignedCertList returns the same list object the builder appended to.
 */
package renlanor.blockchain.contract;

import java.util.ArrayList;
import java.util.List;

public class CntrInfo {

    private final String hashValue;
    private final String cntrNo;
    private final String vdCd;
    private final String cntrProgSts;
    private final String cntrProgChDate;
    private final String cntrType;
    private final String procType;
    private final List<String> signedCertList;

    public static class CntrInfoBuilder {
        //required
        private final String cntrNo;
        private final String vdCd;
        private final String cntrProgSts;
        private final String cntrProgChDate;
        private final String cntrType;
        private final String procType;

        //optional
        private String hashValue = "";
        /**
         * Starts empty, and each addSignCertValue call appends one entry, so duplicates and nulls
         * are kept in call order.
         */
        private List<String> signCertList = new ArrayList<>();

        public CntrInfoBuilder(String cntrNo, String vdCd, String cntrProgSts, String cntrProgChDate, String cntrType, String procType) {
            this.cntrNo = cntrNo;
            this.vdCd = vdCd;
            this.cntrProgSts = cntrProgSts;
            this.cntrProgChDate = cntrProgChDate;
            this.cntrType = cntrType;
            this.procType = procType;
        }

        public CntrInfoBuilder hashValue(String val) {
            this.hashValue = val;
            // Returning the builder lets calls chain, e.g. new CntrInfoBuilder(no, vd, sts, date,
            // type, proc).hashValue(h).addSignCertValue(a).build().
            return this;
        }

        public CntrInfoBuilder addSignCertValue(String val) {
            this.signCertList.add(val);
            return this;
        }

        /**
         * Each call creates a new CntrInfo, but every one built from this builder shares its
         * single list. A later addSignCertValue therefore also shows up in CntrInfo objects
         * already built.
         */
        public CntrInfo build() {
            return new CntrInfo(this);
        }
    }

    /**
     * Private, so instances can only be obtained through CntrInfoBuilder.build.
     */
    private CntrInfo(CntrInfoBuilder builder) {
        this.hashValue = builder.hashValue;
        this.cntrNo = builder.cntrNo;
        this.vdCd = builder.vdCd;
        this.cntrProgSts = builder.cntrProgSts;
        this.cntrProgChDate = builder.cntrProgChDate;
        this.cntrType = builder.cntrType;
        this.signedCertList = builder.signCertList;
        this.procType = builder.procType;
    }

    public String getHashValue() {
        return hashValue;
    }

    public String getCntrNo() {
        return cntrNo;
    }

    public String getVdCd() {
        return vdCd;
    }

    public String getCntrProgSts() {
        return cntrProgSts;
    }

    public String getCntrProgChDate() {
        return cntrProgChDate;
    }

    public String getCntrType() {
        return cntrType;
    }

    public List<String> getSignedCertList() {
        return signedCertList;
    }

    public String getProcType() {
        return procType;
    }

    @Override
    public String toString() {
        // procType is the one field left out. The list is printed through its own toString, e.g.
        // two values a and b appear as signCertValues=[a, b].
        return "CntrInfo [hashValue=" + hashValue + ", cntrNo=" + cntrNo
                + ", vdCd=" + vdCd + ", cntrProgSts=" + cntrProgSts + ", cntrProgChDate="
                + cntrProgChDate + ", cntrType=" + cntrType + ", signCertValues=" + signedCertList + "]";
    }

}
