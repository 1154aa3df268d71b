package com.ixnomex.dinox.base;

import com.ixnomex.dinox.base.md5.BASE64Encoder;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers for counts, XML replies, HTTP bodies and the DDNS password.
 */
public class StringUtil {

    /**
     * Plain decimal with no grouping, e.g. 1234 gives "1234".
     */
    public static String formartCount(int count) {
        return String.valueOf(count);
    }

    /**
     * The text between the first begin tag and the end tag after it, or null when either is
     * missing.
     */
    public static String getSubString(String src, String begin, String end) {
        // substringBetween gives null when src, begin or end is null, as well as when a tag is
        // missing.
        return StringUtils.substringBetween(src, begin, end);
    }

    /**
     * Reads the stream to its end as UTF-8 text; the stream is closed.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // Only -1 ends the loop. A read of 0 bytes just goes round again.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when a read throws.
            inputStream.close();
        }
        // Decoded once at the end, so a multi-byte character split across two 4096-byte reads
        // stays whole.
        return out.toString("UTF-8");
    }

    /**
     * MD5 of the UTF-8 bytes, as Base64 text.
     */
    public static String md5Base64(String src) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null src throws NullPointerException, which is not caught here. The 16-byte digest
            // gives 24 Base64 characters.
            return new BASE64Encoder().encode(md5.digest(src.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
