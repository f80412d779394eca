/*
 * Responds to screen broadcasts for the city stored under N_ARCHIVE_GLOBAL_ANI_PID: screen-on
 * starts the weather overlay for that city's cached weather, and screen-off or user-present stops
 * it. Nothing happens while no city is stored. All commands reach ServicePlayFgAnimate through
 * startService, which creates the service if it isn't running.
 */
package com.miui.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.weather.Config;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;

import java.util.ArrayList;
import java.util.Map;

public class ServiceRoot extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent){
		ToolsArchive config = ToolsArchive.getInstance(context);
		String strCityID = (String)config.getArchiveData(Config.N_ARCHIVE_GLOBAL_ANI_PID);
		if(strCityID == null){
			//该选项未打开
		}else{
			//拿到操作
			String action = intent.getAction();
			if(Intent.ACTION_SCREEN_ON.equals(action)){
	    		//打开切换
				this.openAnimate(context, strCityID);
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)){
				this.closeAnimate(context);
	    	}else if(Intent.ACTION_USER_PRESENT.equals(action)){
				this.closeAnimate(context);
			}
		}
	}
	
	private void openAnimate(Context context, String strCityID){
		ToolsDB db = new ToolsDB();
		db.openDB(context);
		// Reads only cached weather and makes no network request, so a city with no cached row
		// gets no animation.
		Map<String, Object> weatherObj = db.getWeather(strCityID, 0);
		if(weatherObj != null){
			//有数据
			ModelWeather objModelWeather = new ModelWeather();
			//实时数据组成的数据对象
			ArrayList<ModelWeather.Info> objWeather = objModelWeather.load((String)weatherObj.get("info"));
			//取出相应城市的天气值
			String strWeather = ToolUtils.getModelWeatherOffsetValue(context, objWeather, "weather");
			//判断天气情况
			int nIndex = ToolUtils.getWeatherImageResID(context, strWeather);
			//发送intent
			Intent distIntent = new Intent(context, ServicePlayFgAnimate.class);
			distIntent.putExtra("intent_key_activity_param_1", "on");
			distIntent.putExtra("intent_key_activity_param_2", nIndex);
			context.startService(distIntent);
		}
		// The database is closed whether or not a row was found.
		db.close();
	}
	
	private void closeAnimate(Context context){
		//发送intent
		Intent distIntent = new Intent(context, ServicePlayFgAnimate.class);
		distIntent.putExtra("intent_key_activity_param_1", "off");
		context.startService(distIntent);
	}
}
