/*
 * Converts between Gregorian and tabular Hijri dates. GregToIslamic computes the Julian day number
 * of a Gregorian date, then counts 30-year cycles, years and months from the Islamic epoch.
 * IslamicToGreg inverts this by guessing a Gregorian date, converting the guess with
 * GregToIslamic, and correcting it by mean year, month and day lengths.
 */
package com.synebex.BohraCalendar.utils;

import com.synebex.BohraCalendar.model.SimpleDate;

import org.joda.time.DateTime;

public class GregIslamicUtils {

	/**
	 * Odd months have 30 days and even months 29, and month 12 gets 30 in a leap year; month 0
	 * wraps to month 12 of the previous year. For example, getMonthSize(12, 1437) is 30 since 1437
	 * % 30 is 27.
	 */
	public static int getMonthSize(int _month, int year) {
		int size = 0;

		int index = _month - 1;
		if (index < 0) {
			index += 12;
			year--;
		}
		if (index % 2 == 0)
			size = 30;
		else
			size = 29;
		if (index == 11 && isLeap(year))
			size = 30;

		return size;
	}

	public static boolean isLeap(int year) {
		// A year is leap when its position in the 30-year cycle is one of these 11 values.
		int pos = year % 30;
		return (pos == 2 || pos == 5 || pos == 8 || pos == 10 || pos == 13
				|| pos == 16 || pos == 19 || pos == 21 || pos == 24
				|| pos == 27 || pos == 29);
	}

	public static SimpleDate IslamicToGreg(SimpleDate hijriDate) {
		// pick a date (1 Jan 2005) to start our search
		DateTime time = new DateTime(2005, 1, 1, 0, 0, 0);

		// convert to hijri
		int year = time.getYear();
		int month = time.getMonthOfYear();
		int day = time.getDayOfMonth();
		SimpleDate trialHijriDate = GregToIslamic(new SimpleDate(year, month,
				day));

		// loop until we find the desired date, upper limit of 5 iterations
		int n = 0;
		// Stops at an exact match or after 5 corrections; if no match is reached the last guess is
		// returned as is.
		while (!(trialHijriDate.equals(hijriDate)) && n < 5) {
			// add (year, month, day difference)
			int yearDifference = hijriDate.getYear() - trialHijriDate.getYear();
			// mean lunar year (354.3667 days) in millis
			long yearDifferenceInMillis = yearDifference * 30617280000L;
			// mean lunar month (29.53 days) in millis
			long monthDifferenceInMillis = (hijriDate.getMonth() - trialHijriDate
					.getMonth()) * 2551440000L;
			long dayDifferenceInMillis = (hijriDate.getDay() - trialHijriDate
					.getDay()) * 86400000L;
			time = new DateTime(time.getMillis() + yearDifferenceInMillis
					+ monthDifferenceInMillis + dayDifferenceInMillis);

			// convert to hijri
			trialHijriDate = GregToIslamic(new SimpleDate(time.getYear(), time
					.getMonthOfYear(), time.getDayOfMonth()));

			n++;
		}

		// return the greg date
		return new SimpleDate(time.getYear(), time.getMonthOfYear(),
				time.getDayOfMonth());

	}

	public static SimpleDate GregToIslamic(SimpleDate gDate) {
		double year = gDate.getYear();
		double month = gDate.getMonth();
		double day = gDate.getDay();

		double b = 0;
		double m = month;
		double y = year;
		if (m < 3) {
			y = year - 1;
			m = month + 12;
		}
		double a = Math.floor(y / 100);
		b = 2 - a + Math.floor(a / 4);
		if (y < 1583)
			b = 0;
		if (y == 1582) {
			if (m > 10)
				b = -10;
			if (m == 10) {
				b = 0;
				if (day > 4)
					b = -10;
			}
		}

		// Julian day number of the Gregorian date, with b holding the century correction that is
		// zero before the 1582 reform.
		double jd = Math.floor((365.25 * (y + 4716))) + Math.floor(30.6001 * (m + 1)) + day + b - 1524;
		b = 0;
		if (jd > 2299160) {
			a = Math.floor((jd - 1867216.25) / 36524.25);
			b = 1 + a - Math.floor(a / 4);
		}
		double bb = jd + b + 1524;
		double cc = Math.floor((bb - 122.1) / 365.25);
		double dd = Math.floor(365.25 * cc);
		double ee = Math.floor((bb - dd) / 30.6001);
		double day1 = (bb - dd) - Math.floor(30.6001 * ee);
		double month1 = ee - 1;
		if (ee > 13) {
			cc = cc + 1;
			month1 = ee - 13;
		}
		double year1 = cc - 4716;

		// mean length of an Islamic year in days
		double iyear = 354.3666666666667;
		// Julian day of the Islamic epoch
		double epochastro = 1948084;
		double shift1 = 0.00016666666666666666;
		double z = jd - epochastro;
		// 10631 days is 30 mean years of 354.3667 days, so cyc counts whole 30-year cycles and z
		// becomes days into the current one.
		double cyc = Math.floor((z / 10631));
		z = z - 10631 * cyc;
		double j = Math.floor((z - shift1) / iyear);
		double iy = 30 * cyc + j;
		z = z - Math.floor(j * iyear + shift1);
		// z is now the day of the year, and month 1 covers days 1 to 30. Day 355 of a leap year
		// gives 13, which is clamped to 12, so the day step below makes it day 30 of month 12.
		double im = Math.floor((z + 28.5001) / 29.5);
		if (im == 13)
			im = 12;
		double id = z - Math.floor(29.5001 * im - 29);

		SimpleDate date = new SimpleDate((int) iy, (int) im, (int) id);
		return date;
	}
}
