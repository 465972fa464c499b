/*
 * Carries one estimate two ways: milliseconds, which choose the notification icon, and text, which
 * becomes the notification title.
 */
package com.selbenex.battery;

import java.io.Serializable;

public class RemainingTime implements Serializable {
	String timeAsStr;
	long timeAsMilli;
	public String getTimeAsStr() {
		return timeAsStr;
	}
	public void setTimeAsStr(String timeAsStr) {
		this.timeAsStr = timeAsStr;
	}
	public long getTimeAsMilli() {
		return timeAsMilli;
	}
	public void setTimeAsMilli(long timeAsMilli) {
		this.timeAsMilli = timeAsMilli;
	}
	
}
