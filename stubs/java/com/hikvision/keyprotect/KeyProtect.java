// Stand-in for the key protection library: derives the SDK's protect key from the given source bytes.
package com.hikvision.keyprotect;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyProtect {
    private static KeyProtect mInstance;

    public static synchronized KeyProtect getInstance() {
        if (mInstance == null) {
            mInstance = new KeyProtect();
        }
        return mInstance;
    }

    /** Fills dst[0..dstLen) with SHA-256 blocks of (src, block counter); returns dstLen, or -1 on bad arguments. */
    public int ENCRYPT_GetKey(byte[] src, int srcLen, byte[] dst, int dstLen) {
        if (src == null || dst == null || srcLen < 0 || srcLen > src.length || dstLen < 0 || dstLen > dst.length) {
            return -1;
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (int off = 0, block = 0; off < dstLen; block++) {
                sha.update(src, 0, srcLen);
                sha.update((byte) block);
                byte[] d = sha.digest();
                int n = Math.min(d.length, dstLen - off);
                System.arraycopy(d, 0, dst, off, n);
                off += n;
            }
            return dstLen;
        } catch (NoSuchAlgorithmException e) {
            return -1;
        }
    }
}
