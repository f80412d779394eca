/*
 * Turns the last known device location into a Chinese city name through Geocoder. It requests no
 * new location fix, so it returns null when none is cached. Any exception also gives null.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class ToolsGPS {
	private static final String[] STR_PROVIDERS = {
		LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

	/**
	 * City name at the last known location (locality, else sub-admin area, else admin area), or
	 * null when there is no location or no geocoder answer.
	 */
	public static String getCityName(Context context){
		try{
			LocationManager objManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Location objLocation = null;
			// Providers are tried in order: GPS, then network, then passive. The loop stops at the
			// first one with a cached location.
			for(int i = 0; i < STR_PROVIDERS.length && objLocation == null; i++){
				objLocation = objManager.getLastKnownLocation(STR_PROVIDERS[i]);
			}
			if(objLocation == null){
				return null;
			}
			Geocoder objGeocoder = new Geocoder(context, Locale.CHINA);
			// Only one address is requested, and its most specific non-null area name is returned.
			List<Address> listAddress = objGeocoder.getFromLocation(objLocation.getLatitude(), objLocation.getLongitude(), 1);
			if(listAddress == null || listAddress.isEmpty()){
				return null;
			}
			Address objAddress = listAddress.get(0);
			if(objAddress.getLocality() != null){
				return objAddress.getLocality();
			}
			if(objAddress.getSubAdminArea() != null){
				return objAddress.getSubAdminArea();
			}
			return objAddress.getAdminArea();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
