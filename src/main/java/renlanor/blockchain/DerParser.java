/*
 * Reads DER elements one after another from a byte array. Each read takes one identifier byte,
 * then a length, then exactly that many content bytes, which leaves the stream at the next
 * element. Nested structures are walked by calling read on the parser that Asn1Object.getParser
 * returns.
 */
package renlanor.blockchain;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

// reads DER encoded tag-length-value objects one after another
class DerParser {

	private final InputStream in;

	DerParser(byte[] bytes) {
		this.in = new ByteArrayInputStream(bytes);
	}

	Asn1Object read() throws IOException {
		int tag = in.read();
		if (tag == -1) throw new IOException("Invalid DER: stream too short, missing tag");
		int length = getLength();
		byte[] value = in.readNBytes(length);
		if (value.length < length) throw new IOException("Invalid DER: stream too short, missing value");
		return new Asn1Object(tag, value);
	}

	private int getLength() throws IOException {
		int first = in.read();
		if (first == -1) throw new IOException("Invalid DER: length missing");
		// With the top bit clear, the byte is the length itself, 0 to 127.
		if ((first & 0x80) == 0) return first; // short form
		int num = first & 0x7F;
		// In long form the low seven bits count the big-endian length bytes, from one to three, so
		// lengths go up to 0xFFFFFF. For example, 0x82 0x01 0x0A gives (0x01 << 8) | 0x0A = 266.
		if (num == 0 || num > 3) throw new IOException("Invalid DER: length field too big (" + num + ")");
		int length = 0;
		for (int i = 0; i < num; i++) {
			int b = in.read();
			if (b == -1) throw new IOException("Invalid DER: length too short");
			length = (length << 8) | b;
		}
		return length;
	}
}
