/*
 * Mutable holder for one received certificate record: an identifier, a private and public key held
 * as strings, validity bounds held as strings, a verification flag and a state, filled through
 * setters and read back through getters.
 */
package renlanor.blockchain.cert;

public class CertRcvData {


    private String vdCd;
    private String privateKey;
    private String publicKey;
    private String notBefore;
    private String notAfter;
    /**
     * Defaults to false until setVerified is called, since a boolean field starts false.
     */
    private boolean verified;
    private String state;

    public String getVdCd() {
        return vdCd;
    }

    public void setVdCd(String vdCd) {
        this.vdCd = vdCd;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
    public boolean isVerified() {
        return verified;
    }


    public void setVerified(boolean verified) {
        this.verified = verified;
    }


    public String getState() {
        return state;
    }


    @Override
    public String toString() {
        // Prints only the identifier, the public key and the two validity bounds; the private key,
        // the verified flag and the state are left out of the text.
        return "CertRcvData [vdCd=" + vdCd + ", publicKey=" + publicKey + ", noBefore="
                + notBefore + ", noAfter=" + notAfter + "]";
    }
    
    

}
