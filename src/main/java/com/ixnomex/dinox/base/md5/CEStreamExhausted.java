/*
 * Checked IOException subtype without a message, adding nothing beyond its type.
 */
package com.ixnomex.dinox.base.md5;

import java.io.IOException;

public class CEStreamExhausted extends IOException 
{
    public CEStreamExhausted()
    {
        super();
    }
}
