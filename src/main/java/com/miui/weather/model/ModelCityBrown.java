/*
 * Converts raw records into small city and weather structs. One load maps database-style rows with
 * name, posID and string coordinates into CityInfo; the other parses a JSON array of per-city
 * weather objects into WeatherInfo.
 */
package com.miui.weather.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelCityBrown {

	public ArrayList<CityInfo> load(ArrayList<Map<String, Object>> listCity){
		ArrayList<CityInfo> listRet = new ArrayList<CityInfo>();
		//分析
		int nums = listCity.size();
		for(int i=0; i<nums; i++){
			Map<String, Object> mapCity = listCity.get(i);
			CityInfo info = new CityInfo();
			info.name = (String)mapCity.get("name");
			info.pid = (String)mapCity.get("posID");
			// Coordinates arrive as strings and are trimmed before parsing; a missing or
			// non-numeric value throws.
			info.x = Float.parseFloat(((String)mapCity.get("x")).trim());
			info.y = Float.parseFloat(((String)mapCity.get("y")).trim());
			listRet.add(info);
		}
		return listRet;
	}
	
	/**
	 * Empty text yields null. On a JSON error the list built so far is returned, holding the
	 * entries parsed before the failure.
	 */
	public ArrayList<WeatherInfo> load(String strText){
		ArrayList<WeatherInfo> listRet = null;
		//判断
		if(TextUtils.isEmpty(strText) == true){
			listRet = null;
		}else{
			//开始json解析
			try{
				listRet = new ArrayList<WeatherInfo>();
				//取出cityinfo对象
				JSONArray obj = new JSONArray(strText);
				//取出key-value对象
				int nums = obj.length();
				for(int nLoop=0; nLoop<nums; nLoop++){
					JSONObject info = obj.getJSONObject(nLoop);
					WeatherInfo entity = new WeatherInfo();
					entity.pid = info.getString("cityid");
					entity.temp = info.getString("temp1");
					entity.weather = info.getString("weather1");
					listRet.add(entity);
				}
			}
			catch (JSONException e){
				e.printStackTrace();
			}
		}
		return listRet;
	}
	
	public static class CityInfo{
		public String name;
		public String pid;
		public float x;
		public float y;
		/**
		 * Neither load method sets this field, so it stays 0.
		 */
		public int type;
	}
	
	public static class WeatherInfo{
		public String pid = null;
		public String temp = null;
		public String weather = null;
	}
}
