/*
 * Static helpers that move dates between "yyyy-MM-dd HH:mm:ss" strings, Date and Calendar objects,
 * display text and relative "time ago" phrases. Parsing goes through getDateFromString, which
 * falls back to the current time instead of failing. Most string-based getters parse first and
 * then format. Another group returns bounds measured from now, in years or months.
 */
package com.dorvanix.unicornradio.helper;

import com.dorvanix.unicornradio.common.Logy;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

	private static final int SECOND_MILLIS = 1000;

	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;

	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

	/**
	 * 24 hours is 86,400,000 ms, which still fits in an int.
	 */
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

	/**
	 * commonDateFormat is built from this value once at class load, so changing this field later
	 * does not change how that formatter parses.
	 */
	public static String dateFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Shared by several static methods; SimpleDateFormat keeps working state inside the instance,
	 * so it suits one thread at a time.
	 */
	public static SimpleDateFormat commonDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());

	/**
	 * Years subtracted from today by getMinimumDateByCurrentDate (100) and
	 * getMaximumDateByCurrentDate (21).
	 */
	private final static int MIN_YEAR_DIFFERENCE = 100;
	private final static int MAX_YEAR_DIFFERENCE = 21;

	/**
	 * Pads one-digit day and month but leaves the year as given, e.g. ("5", "3", "2020") gives
	 * "2020-03-05".
	 */
	public static String getDateStringFrom(String day, String month, String year) {
		if (month.length() == 1) {
			month = "0" + month;
		}

		if (day.length() == 1) {
			day = "0" + day;
		}
		return year + "-" + month + "-" + day;
	}

	public static Date getDateFrom(String day, String month, String year) {
		String date = getDateStringFrom(day, month, year);
		// the built string has no time part, so it is parsed as a date only
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure yields the current moment, not null.
			return new Date();
		}
	}

	/**
	 * Never returns null: parse either returns a Date or throws, and the catch substitutes now.
	 * The formatter is lenient by default, so "2021-13-01 00:00:00" rolls over to January 2022.
	 */
	public static Date getDateFromString(String stringDate) {
		Date date;
		try {
			date = commonDateFormat.parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	/**
	 * Parses and re-formats with the same pattern, so "2021-7-4 9:30:00" comes back as "2021-07-04
	 * 09:30:00"; unparsable input comes back as the current time.
	 */
	public static String getStringFromStringDate(String stringDate) {
		Date date;
		String formatedDate = null;
		date = getDateFromString(stringDate);
		if (date != null) {
			try {
				formatedDate = commonDateFormat.format(date);
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
		}

		return formatedDate;
	}

	/**
	 * Same round trip, keeping only the date, e.g. "2021-07-04 09:30:00" gives "2021-07-04".
	 */
	public static String getOnlyDate(String stringDate) {
		Date date;
		String formatedDate = null;
		date = getDateFromString(stringDate);
		if (date != null) {
			try {
				String dateFormat = "yyyy-MM-dd";
				SimpleDateFormat commonDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
				formatedDate = commonDateFormat.format(date);
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
		}

		return formatedDate;
	}

	public static String getDayFromDateString(String stringDate) {
		Date date = getDateFromString(stringDate);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Day of month without padding, e.g. "2021-07-04 09:30:00" gives "4".
			return Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static int getMonthFromDateString(String stringDate) {
		Date date = getDateFromString(stringDate);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is zero-based, so July gives 6.
			return cal.get(Calendar.MONTH);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return 0;

	}

	public static String getStringFromDate(Date date) {
		String formatedDate = "none";
		try {
			formatedDate = commonDateFormat.format(date);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		return formatedDate;
	}

	/**
	 * Builds "<weekday>, <short month> <day>" in the default locale; 4 July 2021 in English gives
	 * "Sunday, Jul 4".
	 */
	public static String getPrintingFormatForDate(Date date) {
		String printable_date = "--";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int date_digit = calendar.get(Calendar.DAY_OF_MONTH);
			String day_name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
			SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.getDefault());
			String month_name = month_date.format(calendar.getTime());
			printable_date = day_name + ", " + month_name + " " + date_digit;

		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return printable_date;
	}

	public static String getFormatedString(String stringDate) {
		Date date;
		String formatedString = null;
		date = getDateFromString(stringDate);
		try {
			formatedString = getPrintingFormatForDate(date);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		return formatedString;
	}

	/**
	 * Same date in the form "Jul 4, 2021".
	 */
	public static String getPrintingFormatForDateShortMonthName(Date date) {
		String printable_date = "none";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int date_digit = calendar.get(Calendar.DAY_OF_MONTH);
			int year = calendar.get(Calendar.YEAR);
			SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.getDefault());
			String month_name = month_date.format(calendar.getTime());
			printable_date = month_name + " " + date_digit + ", " + year;

		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return printable_date;
	}

	public static String getStringTimeOnlyFromStringDate(String stringDate) {
		Date date;
		String formatedDate = null;
		date = getDateFromString(stringDate);
		if (date != null) {
			Logy.debugLog("date is " + date.getTime());

			// Only moments after the epoch start (1970-01-01 00:00 UTC) are formatted, e.g.
			// "2021-07-04 09:30:00" gives "09:30"; earlier or equal moments return null.
			if (date.getTime() > 0)
				try {
					String dateFormat = "HH:mm";
					SimpleDateFormat dateFormatter;
					dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
					formatedDate = dateFormatter.format(date);
				} catch (android.net.ParseException e) {
					e.printStackTrace();
				}
			else {
				formatedDate = null;

			}

		}

		return formatedDate;
	}

	public static Date getMaximumDateByCurrentDate() {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
		int year = c1.get(Calendar.YEAR);
		int month = c1.get(Calendar.MONTH);
		// set changes only year, month and day, so the current time of day is kept; the lenient
		// Calendar moves 29 February to 1 March when the target year has no leap day.
		c1.set((year - MAX_YEAR_DIFFERENCE), month, dayOfMonth);
		return c1.getTime();
	}

	public static Date getMinimumDateByCurrentDate() {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
		int year = c1.get(Calendar.YEAR);
		int month = c1.get(Calendar.MONTH);
		c1.set((year - MIN_YEAR_DIFFERENCE), month, dayOfMonth);
		return c1.getTime();
	}

	public static Calendar getMinDateForSchedule() {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
		int year = c1.get(Calendar.YEAR);
		int month = c1.get(Calendar.MONTH);
		// Writes back the same year, month and day, so the result is simply the current moment.
		c1.set((year), month, dayOfMonth);
		return c1;
	}

	public static Calendar getMaxDateForSchedule() {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
		int year = c1.get(Calendar.YEAR);
		int month = c1.get(Calendar.MONTH);
		// One year ahead of now, with the time of day kept.
		c1.set((year + 1), month, dayOfMonth);
		return c1;
	}

	public static long getCurrentTime() {
		return new Date().getTime();
	}

	public static String getTimeAgo(long ts) {

		// Values below 10^12 are taken as seconds, e.g. 1625390000 becomes 1625390000000 ms.
		if (ts < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			ts *= 1000;
		}

		long now = getCurrentTime();
		// Future moments and non-positive values are rejected with this text instead of an
		// exception.
		if (ts > now || ts <= 0) {
			return "wrong timestamp";
		}

		final long diff = now - ts;
		// Buckets by elapsed time: 30 min gives "30 minutes ago", 50 to 89 min give "an hour ago",
		// 5 h gives "5 hours ago", 30 h gives "yesterday", 72 h gives "3 days ago".
		if (diff < MINUTE_MILLIS) {
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "yesterday";
		} else {
			return diff / DAY_MILLIS + " days ago";
		}
	}

	public static Date getMaxDateByMonths(int month) {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		// Negative counts go back in time; Calendar.add clamps the day, so 31 January plus one
		// month lands on the last day of February.
		c1.add(Calendar.MONTH, month);
		return c1.getTime();

	}

	public static Date getMinMaxDateByMonths(int month) {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		c1.add(Calendar.MONTH, month);
		return c1.getTime();

	}

	public static int getMonth() {
		Date timenow = new Date();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timenow);
		return c1.get(Calendar.MONTH);
	}

	public static String getMonth(int month) {

		// Expects a zero-based index like Calendar.MONTH; 6 gives "July" in an English locale.
		return new DateFormatSymbols().getMonths()[month];
	}

}
