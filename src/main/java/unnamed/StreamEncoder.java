package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5, handed to the JDK's MessageDigest.
 */
public final class StreamEncoder
{
	private MessageDigest digest;

	/**
	 * The argument is not used; callers pass null.
	 */
	public StreamEncoder(Object unused) throws NoSuchAlgorithmException {
		digest = MessageDigest.getInstance("MD5");
	}

	public void update(byte[] data) {
		digest.update(data);
	}

	/**
	 * Returns the 16-byte digest of everything passed to update.
	 */
	public byte[] finish() {
		return digest.digest();
	}

	/**
	 * Lowercase hex, two digits per byte.
	 */
	public static String encode(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			buffer.append("0123456789abcdef".charAt((data[i] >> 4) & 0x0f));
			buffer.append("0123456789abcdef".charAt(data[i] & 0x0f));
		}
		return buffer.toString();
	}
}
