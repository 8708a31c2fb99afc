/*
 * Encodes bytes or strings as padded Base64 text through one 64-character alphabet built in the
 * static initializer; encodeString and encode both delegate to encodeBytes.
 */
package unnamed;

public class Base64 {

    private static char[] alphabet = new char[64];
    private static byte[] decodeTable;
    
    static {

        // Alphabet order is A–Z, a–z, 0–9, '+', '/', indexed by 6-bit value.
        int i = 0;
        for (char c = 65; c <= 90; c++) {
            alphabet[i++] = c;
        }
        for (char c = 97; c <= 122; c++) {
            alphabet[i++] = c;
        }
        for (char c = 48; c <= 57; c++) {
            alphabet[i++] = c;
        }
        alphabet[i++] = '+';
        alphabet[i++] = '/';

        // Maps ASCII codes back to 6-bit values; non-alphabet entries stay -1.
        decodeTable = new byte[128];
        for (int j = 0; j < decodeTable.length; j++) {
            decodeTable[j] = -1;
        }
        for (int k = 0; k < 64; k++) {
            decodeTable[alphabet[k]] = (byte) k;
        }
    }

    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte[] indata) {
        return encodeBytes(indata, indata.length);
    }

    public static char[] encodeBytes(byte[] indata, int inlen) {
        // Count of significant characters before padding: for inlen 1 this is 2, for inlen 2 it is
        // 3.
        int outlen = (inlen * 4 + 2) / 3;
        char[] outdata = new char[(inlen + 2) / 3 * 4];
        int j = 0;
        int i = 0;
        while (i < inlen) {
            int b0 = indata[i++] & 0xff;
            int b1 = i < inlen ? indata[i++] & 0xff : 0;
            int b2 = i < inlen ? indata[i++] & 0xff : 0;
            int c0 = b0 >>> 2;
            int c1 = (b0 & 3) << 4 | b1 >>> 4;
            int c2 = (b1 & 15) << 2 | b2 >>> 6;
            int c3 = b2 & 63;
            outdata[j++] = alphabet[c0];
            outdata[j++] = alphabet[c1];
            // Positions at or beyond outlen get '=' padding, so a 1-byte input yields two
            // characters then '=='.
            outdata[j] = j < outlen ? alphabet[c2] : '=';
            j++;
            outdata[j] = j < outlen ? alphabet[c3] : '=';
            j++;
        }
        return outdata;
    }

    private Base64() {
    }
}
