package unnamed;

/**
 * This class provides encoder for the Base64 algorithm.
 */
public final class Encoder {

  /**
   * Base64 alphabet A-Z, a-z, 0-9, '+', '/', where the position is the 6-bit value.
   */
  private static char[] alphabet = new char[64];

  private static byte[] decodeTable;

  /**
   * Fills digit/letter alphabet.
   */
  
  static {
	int n = 0;
 // Alphabet
    for (char c='A'; c <= 'Z'; ++c) {
      alphabet[n++] = c;
    }
    for (char c='a'; c <= 'z'; ++c) {
      alphabet[n++] = c;
    }
    for (char c='0'; c <= '9'; ++c) {
      alphabet[n++] = c;
    }
    alphabet[n++] = '+';
    alphabet[n] = '/';

   // Decode Table
    decodeTable = new byte[128];
    // Maps each ASCII code to its 6-bit value, or to -1 outside the alphabet. Codes above 127 fall
    // outside the table.
    for (int i = 0; i < decodeTable.length; ++i) {
      decodeTable[i] = (byte) -1;
    }
    for (int i = 0; i < 64; ++i) {
      decodeTable[(int) alphabet[i]] = (byte) i;
    }  	
 }
  
  /**
   * Encodes input byte array to a string.
   * @param in Input byte array to encode to string
   * @return encoded string
   */
  public static String encode(byte[] in) {
    return new String(toChars(in));
  }


  /**
   * Converts input byte array to a char array.
   * @param in Input byte array to convert
   * @return converted Char array
   */
  private static char[] toChars(byte[] in) {
    return encodeChars(in, in.length);
  }

  /**
   * Encodes len bytes from the input byte array.
   * @param in Input byte array to encode
   * @param len Amount of bytes to encode
   * @return encoded char array
   */
  private static char[] encodeChars(byte[] in, int len) {
    char retval[];
    // outLen counts the significant characters, and the array is padded with '=' to a multiple of
    // 4. For 4 bytes, outLen is 6 and the result has 8 chars ending in "==".
    int outLen = (len * 4 + 2) / 3;
    int ip = 0;
    int op = 0;
    int i0, i1, i2, o0, o1, o2, o3;
    retval = new char[(len + 2) / 3 * 4];

    while (ip < len) {
      // Masking with 0xff stops negative bytes from sign-extending. Missing trailing bytes count
      // as zero.
      i0 = in[ip++] & 0xff;
      i1 = ip < len ? in[ip++] & 0xff : 0;
      i2 = ip < len ? in[ip++] & 0xff : 0;
      o0 = i0 >>> 2;
      o1 = ((i0 & 3) << 4) | (i1 >>> 4);
      o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
      o3 = i2 & 0x3F;

      retval[op++] = (alphabet[o0]);
      retval[op++] = (alphabet[o1]);
      retval[op] = op < outLen ? alphabet[o2] : '=';
      op++;
      retval[op] = op < outLen ? alphabet[o3] : '=';
      op++;
    }

    return retval;
  }

  private Encoder(){
}
}
