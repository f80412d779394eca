/*
 * Schedules and cancels a broadcast to ServiceUpdateWeather through the system AlarmManager.
 * refresh and cancel build the PendingIntent the same way, so a cancel with the same request code
 * matches the alarm that refresh armed and removes it.
 */
package com.miui.weather.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.miui.weather.service.ServiceUpdateWeather;

/**
 * Arms and cancels the alarm that runs ServiceUpdateWeather.
 */
public class WeatherRefreshScheduler {
	private Context context;
	
	public WeatherRefreshScheduler(Context context) {
		this.context = context;
	}
	
	/**
	 * One-shot alarm lDelay ms from now.
	 */
	public void refresh(long lDelay, int nRequestCode) {
		// RTC counts wall-clock time and does not wake a sleeping device. An equal PendingIntent
		// replaces an earlier pending alarm instead of adding a second one.
		getAlarm().set(AlarmManager.RTC, System.currentTimeMillis() + lDelay, getOperation(nRequestCode));
	}
	
	public void cancel(int nRequestCode) {
		getAlarm().cancel(getOperation(nRequestCode));
	}
	
	private AlarmManager getAlarm() {
		return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}
	
	private PendingIntent getOperation(int nRequestCode) {
		Intent intent = new Intent(context, ServiceUpdateWeather.class);
		return PendingIntent.getBroadcast(context, nRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
