package com.ixnomex.dinox.base.md5;

import android.util.Base64;

/**
 * Base64 text of a byte array, on one line.
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        // No line breaks or trailing newline; e.g. a 16-byte MD5 gives exactly 24 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
