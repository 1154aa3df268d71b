package com.ixnomex.dinox.base.des;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts and decrypts short texts (stored passwords) with DESede; the cipher text is Base64.
 * The key is the UTF-8 bytes of the given string, of which DESede uses the first 24.
 */
public class StringEncrypUtil {
    /**
     * The only scheme the constructor accepts.
     */
    public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";

    private static final String UNICODE_FORMAT = "UTF-8";

    private SecretKey mKey;
    private String mScheme;

    /**
     * Throws EncryptionException for another scheme or a key shorter than 24 bytes.
     */
    public StringEncrypUtil(String encryptionScheme, String encryptionKey)
            throws EncryptionException {
        // Checked first so the cause names the null key rather than a bare NullPointerException.
        if (encryptionKey == null) {
            throw new EncryptionException(new IllegalArgumentException("encryption key was null"));
        }
        try {
            byte[] keyAsBytes = encryptionKey.getBytes(UNICODE_FORMAT);
            // Thrown inside the try, so the caller gets it wrapped as EncryptionException.
            if (!DESEDE_ENCRYPTION_SCHEME.equals(encryptionScheme)) {
                throw new IllegalArgumentException("Encryption scheme not supported: "
                        + encryptionScheme);
            }
            // Throws InvalidKeyException for a key shorter than 24 bytes.
            KeySpec keySpec = new DESedeKeySpec(keyAsBytes);
            mKey = SecretKeyFactory.getInstance(encryptionScheme).generateSecret(keySpec);
            // Kept only after the key was built, so a failed constructor leaves no half-set state
            // behind.
            mScheme = encryptionScheme;
            // Fails here already if the platform lacks the cipher.
            Cipher.getInstance(mScheme);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    public String encrypt(String unencryptedString) throws EncryptionException {
        if (unencryptedString == null) {
            throw new EncryptionException(new IllegalArgumentException("unencrypted string was null"));
        }
        try {
            // Each call gets its own Cipher, because a Cipher keeps state between init and
            // doFinal. Only the key is shared.
            Cipher cipher = Cipher.getInstance(mScheme);
            // Mode and padding are the provider's defaults for "DESede". Decrypt relies on the
            // same defaults.
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            byte[] ciphertext = cipher.doFinal(unencryptedString.getBytes(UNICODE_FORMAT));
            // NO_WRAP gives one line with no newline, so the text can be stored as a single value.
            return Base64.encodeToString(ciphertext, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Throws EncryptionException for text that is not Base64 or was not encrypted with this key.
     */
    public String decrypt(String encryptedString) throws EncryptionException {
        if (encryptedString == null) {
            throw new EncryptionException(new IllegalArgumentException("encrypted string was null"));
        }
        try {
            Cipher cipher = Cipher.getInstance(mScheme);
            cipher.init(Cipher.DECRYPT_MODE, mKey);
            // Accepts the NO_WRAP text that encrypt writes. Text that is not Base64 throws
            // IllegalArgumentException, which is wrapped below.
            byte[] ciphertext = Base64.decode(encryptedString, Base64.DEFAULT);
            return new String(cipher.doFinal(ciphertext), UNICODE_FORMAT);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Always wraps the real failure; getCause tells a bad key from bad input.
     */
    public static class EncryptionException extends Exception {
        private static final long serialVersionUID = 1L;

        public EncryptionException(Throwable t) {
            super(t);
        }
    }
}
