/*
 * Holds a plain year, month and day triple in public fields. Here the month is 1-based, since
 * Event builds it from Calendar.MONTH plus one.
 */
package com.synebex.BohraCalendar.model;

public class SimpleDate {
	public int _year;
	public int _month;
	public int _day;
	public boolean isThismonth = false;

	public SimpleDate(int _year, int _month, int _day) {
		this._year = _year;
		this._month = _month;
		this._day = _day;
	}

	public int getYear() {
		return this._year;
	}

	public int getMonth() {
		return this._month;
	}

	public int getDay() {
		return this._day;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		// Equality requires the exact SimpleDate class and equal year, month and day. isThismonth
		// is ignored.
		if (obj.getClass().equals(SimpleDate.class)) {
			SimpleDate gregObj = (SimpleDate) obj;
			if (this._year == gregObj.getYear()
					&& this._month == gregObj.getMonth()
					&& this._day == gregObj.getDay()) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	@Override
	public String toString() {
		return "day:" + getDay() + "- month:" + getMonth() + "- year:"
				+ getYear();
	}
}
