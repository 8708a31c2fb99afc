/*
 * Turns a byte array holding percent escapes into a string: it unescapes in place, overwriting the
 * caller's array, then reads the result with DataInputStream.readUTF.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class EscapedUtf8Reader {
	private static int ESCAPE = '%';

	public final String readString(byte[] bytes) throws IOException {
		return decodeBytes(bytes, bytes.length);
	}

	// Replaces each "%xx" (lowercase hex) by the byte it encodes, in place, then reads the result as modified UTF-8.
	private static String decodeBytes(byte[] bytes, int length) throws IOException {
		int i = 0;
		int j = 0;

		while (j < length) {
			byte byte1 = bytes[j++];
			int value1;
			
			int high;
			// A '%' is decoded only when two bytes follow it, so a trailing '%' is copied as is;
			// for example, "%4a" gives 4*16+10 = 74.
			if (byte1 == ESCAPE && j < length - 1) {
					byte1 = bytes[j++];
					high = (byte1 >= 'a')?((byte1 - 'a')+10):(byte1-'0');
					value1 = high * 16;
					byte1 = bytes[j++];
					value1 += (byte1 >= 'a')?((byte1 - 'a')+10):(byte1-'0');
			} else {
				value1 = byte1;
			}

			bytes[i++] = new Integer(value1).byteValue();

		}

		// readUTF takes the first two decoded bytes as the big-endian length of the rest.
		DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes, 0, i));
		return dataInputStream.readUTF();
	}
}
