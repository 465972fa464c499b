/*
 * Maps a remaining duration to a time icon drawable.
 */
package com.selbenex.battery;

import android.content.Context;

public class MyUtil {
	/**
	 * Returns -1 for zero or negative input. Otherwise it builds icon_ plus a rounded bucket:
	 * seconds in 15-second steps under a minute, minutes under an hour, hours with quarter-hour
	 * steps under ten hours, and days beyond. 2 h 40 m gives icon_2h30 and 35 m gives icon_35m0; a
	 * missing drawable falls back to the logo.
	 */
	public static int GetTimeIco(long timeInMilisecond, Context context) {
				
		int res = 0;
		
		if (timeInMilisecond <= 0)
			return -1;
		
		Time time = new Time(timeInMilisecond);
		String resource = "";
		String defName = "icon_";
		
		if (time.getHour() == 0 && time.getMinute() == 0) {
			resource = defName + "0m";
			long l = time.getSecond() / 15;
			resource += 15 * l;
		}
		else if (time.getHour() == 0 && time.getMinute() > 0) {
			resource = defName + (time.getHour() * 60 + time.getMinute()) + "m";
			if (time.getMinute() < 10 && time.getHour() == 0) {
				long l = time.getSecond() / 15;
				resource += 15 * l;
			}
			else {
				resource += "0";
			}
		}
		else if (time.getHour() < 24 && time.getHour() > 0 && time.getMinute() >= 0) {
			resource = defName + time.getHour() + "h";
			if (time.getHour() < 10) {
				long l = time.getMinute() / 15;
				resource += 15 * l;
			}
			else {
				resource += "0";
			}
		}
		else if (time.getHour() >= 24 && time.getMinute() >= 0) {
			resource = defName + (time.getHour() / 24) + "d";
			if (time.getHour() / 24 < 10) {
				// Quarter days are written as 15 per step: 1 day 13 h gives icon_1d30.
				long l = (time.getHour() % 24) / 6;
				resource += 15 * l;
			}
			else {
				resource += "0";
			}
		}
		
				
		res = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
		
		if (res <= 0) {
			res = R.drawable.logo;
		}
		
		return res;
	}
}
