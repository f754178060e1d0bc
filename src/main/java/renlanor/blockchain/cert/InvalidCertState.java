/*
 * Lists two certificate states, expired and notexists, with no fields or behaviour of their own.
 */
package renlanor.blockchain.cert;

public enum InvalidCertState {
    expired,
    notexists
}
