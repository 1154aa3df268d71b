/*
 * Turns zero-padded byte buffers from native SDK structures into Java strings. getValidByte keeps
 * only the bytes before the first zero. convertNetSDKByteToString decodes that prefix with a
 * charset chosen from the default locale, then trims whitespace.
 */
package com.ixnomex.dinox.base;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

//for sdk  to string tool
public class ByteArrayUtil {

    // 4K buffer
    static final int BUFFER_SIZE = 4096;


    //get the Valid Byte array
    public static byte[] getValidByte(byte[] arraystring)
    {
        // Counts the bytes before the first 0. For example, {65,66,0,67} gives length 2 and the
        // copy {65,66}. A buffer with no 0 is copied whole.
        int length = 0;
        for(int i = 0 ; i < arraystring.length ; i++)
        {
            if(arraystring[i] != 0)
            {
                length+=1;
            }
            else
            {
                break;
            }
        }
        byte[] retarrary = null;
        if(length == 0)
        {
            // A buffer whose first byte is 0 gives null, not an empty array.
            return null;
        }
        retarrary = new byte[length];

        System.arraycopy(arraystring, 0, retarrary, 0, length);

        return retarrary;
    }

    public static String convertNetSDKByteToString(byte[] src)
    {
        String str = null;
        if(src != null && src.length > 0)
        {
            byte[] temp = ByteArrayUtil.getValidByte(src);
            if(temp == null || temp.length <= 0)
            {
                return null;
            }
            Locale locale = Locale.getDefault();
            try {
                // Traditional Chinese needs an exact match on both language and country, while
                // Japanese and Korean match on language alone. Every other locale falls through to
                // GB2312.
                if(locale.equals(Locale.TRADITIONAL_CHINESE))
                {
                    str = new String(temp, "BIG5").trim();
                }
                else if(locale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
                {
                    str = new String(temp, "JISX0208-1").trim();
                }
                else if(locale.getLanguage().equals(Locale.KOREAN.getLanguage()))
                {
                    str = new String(temp, "EUC-KR").trim();
                }
                else
                {
                    str = new String(temp, "GB2312").trim();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If the runtime lacks the chosen charset, the platform default charset decodes
                // the bytes instead.
                str = new String(temp).trim();
            }
        }
        return str;
    }

}
