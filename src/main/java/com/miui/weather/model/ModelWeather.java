/*
 * Parses a JSON reply into a flat list of key-value pairs taken from its "weatherinfo" object,
 * which callers then search by key.
 */
package com.miui.weather.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelWeather {

	/**
	 * Returns null for empty text or any JSON error, including a missing "weatherinfo" object;
	 * getString turns non-string values into text.
	 */
	public ArrayList<Info> load(String objText){
        ArrayList<Info> objRet;
		//判断
		if(TextUtils.isEmpty(objText) == true){
			objRet = null;
		}else{
			//开始json解析
			try{
				//取出weatherinfo对象
				JSONObject obj = (new JSONObject(objText)).getJSONObject("weatherinfo");
				//取出key-value对象
				Iterator<String> objIter = obj.keys();
				//设置返回值
				objRet = new ArrayList<Info>();
				while(objIter.hasNext() == true){
					//初始化天气对象
					String key = objIter.next();
					String value = obj.getString(key);
					objRet.add(new Info(key, value));
				}
			}
			catch (JSONException e){
				objRet = null;
				e.printStackTrace();
			}
		}
		return objRet;
	}
	
	public static class Info{
		public String key = null;
		public String value = null;
		
		public Info(String key, String value){
			this.key = key;
			this.value = value;
		}
	}
}
