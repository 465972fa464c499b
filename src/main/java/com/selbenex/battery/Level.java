/*
 * One battery reading: percent, charging flag, and wall-clock time in milliseconds.
 */
package com.selbenex.battery;

public class Level {
	boolean isCharging;
	int level;
	long time;
}
