/*
 * Holds one DER element's identifier byte and content bytes. A constructed element is opened with
 * a new DerParser over its contents, and an INTEGER's content is read as a signed two's-complement
 * BigInteger.
 */
package renlanor.blockchain;

import java.io.IOException;
import java.math.BigInteger;

// one DER tag-length-value object
class Asn1Object {

	private final int tag;
	private final byte[] value;

	Asn1Object(int tag, byte[] value) {
		this.tag = tag;
		this.value = value;
	}

	int getType() {
		// The low five identifier bits are the tag number, for example 0x02 for INTEGER.
		return tag & 0x1F;
	}

	DerParser getParser() throws IOException {
		// Bit 0x20 marks a constructed encoding, such as SEQUENCE (0x30), whose content is further
		// elements.
		if ((tag & 0x20) == 0) throw new IOException("Invalid DER: can't parse primitive entity");
		return new DerParser(value);
	}

	BigInteger getInteger() throws IOException {
		if (getType() != 2) throw new IOException("Invalid DER: object is not integer"); // INTEGER tag
		return new BigInteger(value);
	}
}
