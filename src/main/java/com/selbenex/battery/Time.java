/*
 * Splits a millisecond count into hours, minutes, seconds and milliseconds, with hours not wrapped
 * at 24.
 */
package com.selbenex.battery;

public class Time {
	long hour;
	long minute;
	long second;
	long millisecond;
	long totalMillisecond;
	
	/**
	 * 3725500 ms gives 1 h, 2 min, 5 s and 500 ms.
	 */
	public Time(long millisecond)
	{
			this.millisecond = millisecond %1000;
			this.second = (millisecond / 1000) %60;
			this.minute = (millisecond / 60000) %60;
			this.hour = millisecond / 3600000;
			this.totalMillisecond = millisecond;
	}
	
	/**
	 * Gives h:mm:ss, so that example prints 1:02:05.
	 */
	public String GetTimeStr()
	{
		return String.format("%d:%02d:%02d",hour,minute,second);
	}
	
	public long getHour() {
		return hour;
	}
	/**
	 * Each setter changes only its own field; the others keep the values from construction.
	 */
	public void setHour(int hour) {
		this.hour = hour;
	}
	public long getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public long getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public long getTotalMillisecond() {
		return totalMillisecond;
	}
	public void setTotalMillisecond(int totalMillisecond) {
		this.totalMillisecond = totalMillisecond;
	}

	public long getMillisecond() {
		return millisecond;
	}

	public void setMillisecond(int millisecond) {
		this.millisecond = millisecond;
	}
}
