/*
 * Holds two shared default string constants.
 */
package com.ixnomex.dinox.business.component.play.util;

public class PCConstant {
	public static final String EZVIZ_STREAM_ENCRYPT_PWD_DEFAULT = "ABCDEF";
	public static final String EZVIZ_USERNAME_DEFAULT = "admin";
}
