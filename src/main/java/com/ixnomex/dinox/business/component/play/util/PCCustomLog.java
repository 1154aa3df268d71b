package com.ixnomex.dinox.business.component.play.util;

import com.ixnomex.dinox.base.CustomLog;

/**
 * The play component's name for the app logger: base.CustomLog does the logging.
 */
public class PCCustomLog extends CustomLog {
}
