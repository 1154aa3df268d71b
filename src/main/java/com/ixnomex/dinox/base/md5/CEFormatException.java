/*
 * Checked IOException subtype that carries only a caller-supplied message.
 */
package com.ixnomex.dinox.base.md5;

import java.io.IOException;

public class CEFormatException extends IOException 
{
    public CEFormatException(String s)
    {
        super(s);
    }
}
