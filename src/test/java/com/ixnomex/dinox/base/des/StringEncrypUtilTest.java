/*
 * Checks the string cipher in the DESEDE scheme. A value encrypted with one key comes back
 * unchanged under the same key, and decrypting it with a different key raises EncryptionException.
 * The constructor itself raises EncryptionException for the 9-character key.
 */
package com.ixnomex.dinox.base.des;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StringEncrypUtilTest {

    private static final String KEY = "0123456789abcdefghijklmnop";

    @Test
    public void encryptDecryptRules() throws Exception {
        StringEncrypUtil util = new StringEncrypUtil(StringEncrypUtil.DESEDE_ENCRYPTION_SCHEME, KEY);
        String secret = util.encrypt("Sim12345");
        assertNotEquals("Sim12345", secret);
        assertEquals("Sim12345", util.decrypt(secret));

        StringEncrypUtil other = new StringEncrypUtil(StringEncrypUtil.DESEDE_ENCRYPTION_SCHEME,
                "zyxwvutsrqponmlkjihgfedcba");
        assertThrows(StringEncrypUtil.EncryptionException.class, () -> other.decrypt(secret));

        // The 9-character key fails at construction, before any encrypt or decrypt call is made.
        assertThrows(StringEncrypUtil.EncryptionException.class,
                () -> new StringEncrypUtil(StringEncrypUtil.DESEDE_ENCRYPTION_SCHEME, "short key"));
    }
}
