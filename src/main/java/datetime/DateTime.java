/*
 * Keeps the given Calendar by reference, so later changes to it show in toString, which formats in
 * the default locale and time zone.
 */
package datetime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间，toString 为 "yyyy-MM-dd HH:mm:ss"
 */
public class DateTime {
	private Calendar calendar;

	public DateTime(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}
}
