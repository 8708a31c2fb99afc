package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with an 8-byte key, one 8-byte block per call (the JDK's DES/ECB/NoPadding). AuthIq does
 * the CBC chaining.
 */
public final class BlockCipher {
    private Cipher cipher;

    public BlockCipher(byte[] key) {
        try {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public final void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            cipher.doFinal(in, inOff, 8, out, outOff);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
