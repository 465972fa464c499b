/*
 * Estimates the time until the battery is empty or full from how fast its percent changes.
 * GetRemainingTime compares each reading with lastLevel. A fall while discharging becomes a drain
 * sample, and a rise while charging becomes an AC or USB rate, both in milliseconds per percent.
 * Rates persist in the "BatteryHistory" preferences, but the comparison state lives in fields, so
 * one instance must see successive readings.
 */
package com.selbenex.battery;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BatteryCalculator {

	long UnpluggedTime;
	long PluggedTime;
	boolean isChargingLast;
	/**
	 * USB charge rate in milliseconds per percent; zero means unknown and triggers a reload from
	 * preferences, as for the two fields below.
	 */
	long AvrgChargingUSB;
	long AvrgChargingAC;
	long AvrgDrain;
	/**
	 * Last reading whose percent differed from the one before it.
	 */
	Level lastLevel;
	/**
	 * Size of the drain sample list and the count of AvrgDrainN keys read back.
	 */
	static long lastAvrgDrainCount = 2;
	String lastRemainingTimeText = "";

	/**
	 * Drain samples in milliseconds per percent, oldest at index 0.
	 */
	List<Long> AvrgDrains = new ArrayList<Long>();

	/**
	 * Appends a sample, drops the oldest once the list passes lastAvrgDrainCount, and rewrites the
	 * keys: holding 60000 and 90000, adding 75000 leaves 90000 and 75000.
	 */
	public void SetAvrgDrain(Context context, long mAvrgDrain) {
		SharedPreferences settings = context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE);

		// A fresh instance loads the stored samples first, so the new one joins the history rather
		// than replacing it.
		if (AvrgDrains.size() == 0 && AvrgDrain == 0) {
			ReadDrainsFromPreferences(context);
		}

		AvrgDrains.add(mAvrgDrain);

		if (AvrgDrains.size() > lastAvrgDrainCount) {
			AvrgDrains.remove(0);
		}
		
		SharedPreferences.Editor editor = settings.edit();
		// Writes AvrgDrain0, AvrgDrain1 in list order, oldest first, matching the order
		// ReadDrainsFromPreferences restores.
		for(int i=0;i<AvrgDrains.size();i++){
			editor.putLong("AvrgDrain"+i, AvrgDrains.get(i));
		}
		
		editor.commit();
	}

	/**
	 * Adds the positive stored samples to the list and to AvrgDrain, then divides by their count;
	 * stored 60000 and 0 give AvrgDrain 60000 when it started at 0.
	 */
	public void ReadDrainsFromPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE);
		for(int i=0;i<lastAvrgDrainCount;i++){
			long drn = settings.getLong("AvrgDrain"+i, 0);
			AvrgDrain += drn;
			if (drn > 0)
				AvrgDrains.add(drn);
			Log.d("Changes", "Getting AvrgDrain"+i+":"+settings.getLong("AvrgDrain"+i, 0));
		}
		
		if (AvrgDrains.size() >0) {
			AvrgDrain = AvrgDrain / AvrgDrains.size();
		}
	}

	/**
	 * Integer mean of the list; 0 when no samples exist even after reading preferences.
	 */
	public long GetAvrgDrain(Context context) {
		if (AvrgDrains.size() == 0){
			ReadDrainsFromPreferences(context);
		}
		long mAvrgDrain = 0;
		for(int i=0;i<AvrgDrains.size();i++){
			mAvrgDrain += AvrgDrains.get(i);
			Log.d("Changes", "List AvrgDrain"+i+":"+String.valueOf(AvrgDrains.get(i)));
		}			
		if (AvrgDrains.size() >0) {
			mAvrgDrain = mAvrgDrain / AvrgDrains.size();
		}
		return  mAvrgDrain;
	}

	public RemainingTime GetRemainingTime(int level, Context context, boolean isChargingUsb, boolean isChargingAC) {	
		boolean isCharging = isChargingUsb || isChargingAC;
		RemainingTime remainingTime = new RemainingTime();
		Log.d("GetRemainingTime","level:" + level + ",isCharging:" + isCharging);
		SharedPreferences settings = context.getSharedPreferences("BatteryHistory", Context.MODE_PRIVATE);

		if (AvrgChargingUSB == 0)
			AvrgChargingUSB = settings.getLong("AvrgChargingUSB", 0);
		if (AvrgChargingAC == 0)
			AvrgChargingAC = settings.getLong("AvrgChargingAC", 0);
		if (AvrgDrain == 0)
			AvrgDrain = GetAvrgDrain(context);

		String msg = "";

		Level l = null;
		// A repeated percent leaves l null, so no rate is measured and the earlier timestamp stays
		// the start of the interval.
		if (lastLevel == null || lastLevel.level != level) {
			l = new Level();
			l.isCharging = isCharging;
			l.level = level;
			l.time = System.currentTimeMillis();
		}
		// Charging sample: 40% to 42% in 600000 ms gives 300000 ms per percent, averaged equally
		// with any stored rate for that plug type.
		if (isChargingLast && isCharging && (l!=null && lastLevel != null && lastLevel.isCharging)) {
			if (l.level > lastLevel.level)
			{
				int dif = Math.abs(l.level - lastLevel.level);
				long time = l.time - lastLevel.time;
				Log.d("if(!isChargingLast && isCharging)","dif:"+ dif + ",time:" + time);

				if (dif > 0) {
					long avgChaPerBit = time / dif;

					if (isChargingAC) {	
						if (AvrgChargingAC > 0)
							avgChaPerBit = (AvrgChargingAC + avgChaPerBit) / 2;

						AvrgChargingAC = avgChaPerBit;
					} else {
						if (AvrgChargingUSB > 0)
							avgChaPerBit = (AvrgChargingUSB + avgChaPerBit) / 2;

						AvrgChargingUSB = avgChaPerBit;
					}
				}
			}
		}else if (!isChargingLast && isCharging) {
			PluggedTime = System.currentTimeMillis();
		} else if (!isChargingLast && !isCharging && l!=null && lastLevel != null && !lastLevel.isCharging) {
			// Drain sample: 80% to 79% in 720000 ms records 720000 and refreshes AvrgDrain as the
			// list mean.
			if (l.level < lastLevel.level)
			{
				int dif = lastLevel.level - l.level;
				long time = l.time - lastLevel.time;
				Log.d("if(!isChargingLast && !isCharging)","dif:"+ dif + ",time:" + time);

				if (dif > 0) {
					long avgDraPerBit = time / dif;
					SetAvrgDrain(context, avgDraPerBit);
					AvrgDrain = GetAvrgDrain(context);
				}
			}
		}else if (isChargingLast && !isCharging) {
			UnpluggedTime = System.currentTimeMillis();
		}

		//Make remaining time string
		if(!isCharging){
			// Rate times current percent: 30000 × 50 gives 1500000 ms, which is 25 minutes.
			long totalDrainTime = AvrgDrain * level;
			if (totalDrainTime > 0)
				msg = GetMiliAsStr(totalDrainTime,context);
			
			remainingTime.setTimeAsMilli(totalDrainTime);
		}
		else 
		{
			long totalChargeTime = 0;
			if (isChargingAC)
				totalChargeTime = AvrgChargingAC * (100 - level);
			else if (isChargingUsb)
				totalChargeTime = AvrgChargingUSB * (100 - level);

			remainingTime.setTimeAsMilli(totalChargeTime);
			
			if (totalChargeTime > 0)
				msg = GetMiliAsStr(totalChargeTime,context);
		}

		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("AvrgChargingUSB", AvrgChargingUSB);
		editor.putLong("AvrgChargingAC", AvrgChargingAC);
		editor.putLong("AvrgDrain", AvrgDrain);
		// Save the changes
		editor.commit();
		// Updated only after the branches above, because they compare against the previous call's
		// mode.
		isChargingLast = isCharging;
		if (l != null)
			lastLevel = l;
		
		if (level == 100 && isCharging) {
			msg = String.format(context.getString(R.string.percent_full), 100);
		}
		else if(msg.length() <= 0 ) {
			if (isCharging)
				msg = context.getString(R.string.status_charging);
			else
				msg = context.getString(R.string.status_discharging);
		}
		
		
		lastRemainingTimeText =msg;
		remainingTime.setTimeAsStr(msg);		
		
		return remainingTime;
	}


	/**
	 * Splits millis into days, hours of the day and minutes of the hour, then picks a string
	 * resource by their sizes: 5400000 ms is 1 hour 30 minutes and uses left_hour. Combinations
	 * with no branch, such as 2 days 0 hours, return an empty string, which GetRemainingTime
	 * replaces with a status text.
	 */
	private String GetMiliAsStr(long millis, Context context) {
		long days = millis / 3600000 / 24;
		long hour = millis / 3600000 % 24;
		long minute = (millis % 3600000) / 60000;    
		String str = "";   
		if (days > 1) {
			if (hour > 1)
				str = String.format(context.getResources().getString(R.string.left_days),days,hour);
			else if (hour == 1)
				str = String.format(context.getResources().getString(R.string.left_days_hr),days);	
		}
		else if (days == 1) {
			if (hour > 1)
				str = String.format(context.getResources().getString(R.string.left_day),hour);
			else if (hour == 1)
				str = String.format(context.getResources().getString(R.string.left_day_hr),days,hour);	
		} 
		else{
			if (hour > 1) {
				if (minute > 1)
					str = String.format(context.getResources().getString(R.string.left_hours),hour,minute);		
			}
			else if (hour == 1){
				str = String.format(context.getResources().getString(R.string.left_hour),minute);				
			}
			else{
				if (minute > 0)	
					str = String.format(context.getResources().getString(R.string.left_min),minute);		
			}
		}
		return str;
	}
}
