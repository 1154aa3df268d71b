/*
 * Holds the name of the app's custom permission for cloud-to-device messages.
 */
package com.ixnomex.dinox;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ixnomex.dinox.permission.C2D_MESSAGE";
    }
}
