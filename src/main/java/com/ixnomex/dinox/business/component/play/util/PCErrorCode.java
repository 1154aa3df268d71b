/*
 * Defines integer error codes shared by the playback and recording components; recording codes
 * count up from 5500.
 */
package com.ixnomex.dinox.business.component.play.util;

public class PCErrorCode {
	public static final int PLAYSDK_BASE_ERROR = 8000;
	public static final int RTSP_BASE_ERROR = 340000;
	public static final int CAS_BASE_ERROR = 380000;

	// record used error
	public static final int ERROR_RECORD_START = 5500;
	/**
	 * These give 5501, 5502 and 5503.
	 */
	public static final int ERROR_RECORD_FULL = ERROR_RECORD_START + 1;
	public static final int ERROR_RECORD_SYSTEMTRANSFORM = ERROR_RECORD_START + 2;
	public static final int ERROR_SDCARD_DISABLE = ERROR_RECORD_START + 3;
	public static final int ERROR_PARAMETER_ERROR = 5606;
	public static final int ERROR_CONSECUTION_ERROR = 5607;

	// RTSP error
	public static final int ERROR_RTSP_CODE_ERROR = RTSP_BASE_ERROR + 403;
}
