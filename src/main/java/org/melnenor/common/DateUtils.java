/*
 * Formats a Date in the default time zone as year-month-day and 24-hour hours:minutes:seconds.
 */
package org.melnenor.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String DatetoStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
