/*
 * Month-length and leap-year helpers.
 */
package com.oppo.safe.utils;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
	/**
	 * Returns the day count of the current month, not year. Date.getYear gives years since 1900
	 * and getMonth counts from 0, hence the +1.
	 */
	public static int getCurrentYearDays()
	{
		Date date = Calendar.getInstance().getTime();
		return getDaysOfMonth(date.getYear(),date.getMonth()+1);
	}
	/**
	 * month runs from 1 to 12; any other value yields 0.
	 */
	public static int getDaysOfMonth(int year, int month) {
		int daysOfMonth;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysOfMonth = 31;
			break;
		case 2:
			daysOfMonth = IsLeapYear(year) ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysOfMonth = 30;
			break;
		default:
			daysOfMonth = 0;
		}
		return daysOfMonth;
	}

	/**
	 * Divisible by 4 but not by 100, or divisible by 400: 8 and 400 are leap years, 100 is not.
	 */
	public static boolean IsLeapYear(int year) {
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}
	
}
