/*
 * Refreshes widget data on a periodic broadcast. Each broadcast re-arms the update schedule, then
 * for every widget row it makes sure the city's cached weather is fresh and redraws the widget.
 * Data is fetched when the cache is missing, older than L_UPDATE_WEATHER_DB_TIME, or from an
 * earlier day. Once a day, at 01:01 with GPS enabled, it looks up the current city and, if that
 * differs from the stored one, saves it and points the widgets at it. When no widget rows remain,
 * the schedule is stopped.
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
import com.miui.weather.tools.ToolsGPS;
import com.miui.weather.tools.ToolsNet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class ServiceUpdateWeather extends BroadcastReceiver{

	@Override
    public void onReceive(Context context, Intent intent){
		//判断是否开启过期续服务
		ToolUtils.startServiceUpdate(context, false);
		this.update(context, intent);
	}
	
	private void update(Context context, Intent intent){
		//初始化DB环境
		ToolsDB db = new ToolsDB();
		db.openDB(context);
		//判断widget
		ArrayList<Map<String, Object>> listWidget = db.getWidget(0);
		// With no widget left (id 0 lists them all), the periodic update is cancelled.
		if(listWidget == null){
			//取消服务
			ToolUtils.stopServiceUpdate(context);
			//释放资源
			db.close();
		}else{
			//更新widget
			updateWidget(context, intent, db, listWidget);
			//判断是否更新gps
			updateGps(context, intent, db);
			//释放资源
			db.close();
		}
	}
	
	private void updateWidget(Context context, Intent intent, ToolsDB db, ArrayList<Map<String, Object>> listWidget){
		for(int i=0; i<listWidget.size(); i++){
			//初始化常量
			boolean blnUpdate = false;
			//初始化数据缓存
			Map<String, Object> widget = listWidget.get(i);
			//组成widget标签
			int wId = (Integer)widget.get("widgetID");
			int wType = (Integer)widget.get("widgetType");
			String wPId = (String)widget.get("widgetPosID");
			//读取数据数据
			Map<String, Object> weatherObj = db.getWeather(wPId, 0);
			if(weatherObj == null){
				//首次建立新的link并获取数据
				String strLink = String.format("http://weather.example/weather.api.php?city=%s", wPId);
				String strData = ToolsNet.getText(context, strLink, Config.N_NET_TRY_NUMS);
				ModelWeather objModelWeather = new ModelWeather();
				// Only text that parses as weather is stored, so a failed download leaves the
				// cache as it was.
				if(objModelWeather.load(strData) != null){
					db.insertWeather(System.currentTimeMillis(), wPId, 0, strData);
				}
			}else{
				//之前已有数据
				long lTime = (Long)weatherObj.get("_time");
				// Data counts as stale once it is older than the limit, or once the day changes
				// even if it is newer; for example, data fetched at 23:50 is refetched at 00:05.
				if(System.currentTimeMillis() - lTime > Config.L_UPDATE_WEATHER_DB_TIME){
					blnUpdate = true;
				}else if(ToolUtils.isSameDay(System.currentTimeMillis(), lTime) == false){
					blnUpdate = true;
				}
				//执行更新
				if(blnUpdate == true){
					//重新获取数据
					String strLink = String.format("http://weather.example/weather.api.php?city=%s", wPId);
					String strData = ToolsNet.getText(context, strLink, Config.N_NET_TRY_NUMS);
					ModelWeather objModelWeather = new ModelWeather();
					if(objModelWeather.load(strData) != null){
						db.updateWeather(System.currentTimeMillis(), wPId, 0, strData);
					}
				}
			}
			// The widget is redrawn on every pass, whether or not new data was fetched.
			ToolUtils.gotoWidget(context, wType, wId);
		}
	}
	
	private void updateGps(Context context, Intent intent, ToolsDB db){
		//定位标示
		ToolsArchive config = ToolsArchive.getInstance(context);
		boolean blnEnable = (Boolean)config.getArchiveData(Config.N_ARCHIVE_GPS);
		if(blnEnable == true){
			//获取当前时间
			Calendar objCalendar = Calendar.getInstance();
	        objCalendar.setTimeInMillis(System.currentTimeMillis());
	        //差分时间
	        int nHour = objCalendar.get(Calendar.HOUR_OF_DAY);
	        int nMinute = objCalendar.get(Calendar.MINUTE);
	        // Runs only when a broadcast arrives during the minute 01:01, so it depends on the
	        // update schedule firing within that minute.
	        if(nHour == 1 && nMinute == 1){
	        	//获取当前地区
				String strCityName = ToolsGPS.getCityName(context);
				if(strCityName != null){
					Map<String, Object> city = db.getCityID(strCityName);
					if(city != null){
						String name = (String)city.get("name");
						String pid = (String)city.get("posID");
						//判断当前城市ID号是否有区别,然后进行相关设置
						String configPid = (String)config.getArchiveData(Config.N_ARCHIVE_PID);
						// The stored city id must be non-null here; an equal id leaves the
						// settings and widgets unchanged.
						if(configPid.equals(pid) == false){
							//重置当前城市
							config.setArchiveData(Config.N_ARCHIVE_PID, pid);
							config.setArchiveData(Config.N_ARCHIVE_NAME, name);
							config.save(context);
							//重置widget
							ToolUtils.updateWidgetFromGps(context, db, pid);
						}
					}
				}
	        }
		}
	}
}
