/*
 * Builds PEM armor lines for PKCS#1 and PKCS#8 private keys and for public keys; begin ends with a
 * newline and end starts with one.
 */
package renlanor.blockchain;

public enum PemMarker {
	PKCS1("RSA PRIVATE KEY"),
	PKCS8("PRIVATE KEY"),
	PUBLIC("PUBLIC KEY");

	private final String label;

	PemMarker(String label) {
		this.label = label;
	}

	public String begin() {
		return "-----BEGIN " + label + "-----\n";
	}

	public String end() {
		return "\n-----END " + label + "-----";
	}
}
