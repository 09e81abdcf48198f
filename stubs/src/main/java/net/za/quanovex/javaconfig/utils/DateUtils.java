package net.za.quanovex.javaconfig.utils;

// Replaces the maker's library class of the same name: date arithmetic.

import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	/** Units of convertTime. */
	public static final int MILLISECONDS = 1;
	public static final int SECONDS = 2;
	public static final int MINUTES = 3;
	public static final int HOURS = 4;
	public static final int DAYS = 5;

	private static final long[] UNIT_MILLIS = { 0L, 1L, 1000L, 60000L, 3600000L, 86400000L };

	public static Date makeStartOfDay(Date pDate)
	{
		return setTimeOfDay(pDate, 0, 0, 0, 0);
	}

	public static Date makeEndOfDay(Date pDate)
	{
		return setTimeOfDay(pDate, 23, 59, 59, 999);
	}

	private static Date setTimeOfDay(Date pDate, int pHour, int pMinute, int pSecond, int pMillisecond)
	{
		Calendar vCalendar = Calendar.getInstance();
		vCalendar.setTime(pDate);
		vCalendar.set(Calendar.HOUR_OF_DAY, pHour);
		vCalendar.set(Calendar.MINUTE, pMinute);
		vCalendar.set(Calendar.SECOND, pSecond);
		vCalendar.set(Calendar.MILLISECOND, pMillisecond);
		return vCalendar.getTime();
	}

	public static Date add(Date pDate, int pCalendarField, int pAmount)
	{
		Calendar vCalendar = Calendar.getInstance();
		vCalendar.setTime(pDate);
		vCalendar.add(pCalendarField, pAmount);
		return vCalendar.getTime();
	}

	/**
	 * Whole hours from pFrom to pTo.
	 */
	public static long getHoursDifference(Date pFrom, Date pTo)
	{
		return (pTo.getTime() - pFrom.getTime()) / UNIT_MILLIS[HOURS];
	}

	/**
	 * Converts pValue from one unit to another (MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS).
	 */
	public static long convertTime(int pValue, int pFromUnit, int pToUnit)
	{
		return pValue * UNIT_MILLIS[pFromUnit] / UNIT_MILLIS[pToUnit];
	}
}
