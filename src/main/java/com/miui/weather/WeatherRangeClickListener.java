/*
 * Opens the range screen for whichever page the page bar currently shows.
 */
package com.miui.weather;

import android.view.View;

class WeatherRangeClickListener implements View.OnClickListener {
	
	private final ActivityWeatherCycle activity;

	WeatherRangeClickListener(ActivityWeatherCycle activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.doWeatherRange(activity.vPageBar.getIndex());
	}

}
