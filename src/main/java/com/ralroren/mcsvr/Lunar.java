package com.ralroren.mcsvr;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day, for the [lunar] mask of an info text box. The calendar work is
 * cn.6tail:lunar's.
 */
public class Lunar {
	private com.nlf.calendar.Lunar lunar;

	public Lunar(Calendar cal) {
		setCal(cal);
	}

	public void setCal(Calendar cal) {
		lunar = com.nlf.calendar.Solar.fromCalendar(cal).getLunar();
	}

	@Override
	public String toString() {
		return lunar.toString();
	}
}
