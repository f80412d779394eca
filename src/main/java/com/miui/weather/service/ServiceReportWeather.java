/*
 * Posts at most one round of weather notifications per day. On each broadcast, check compares
 * today's day of month with the stored one and requires the hour to be 5 or later; when both pass
 * it stores today first. operate then goes through every followed city (flag=1) that has cached
 * weather and can post one notification for a large temperature spread and another for weather
 * that has a tip text.
 */
package com.miui.weather.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class ServiceReportWeather extends BroadcastReceiver {

	/**
	 * Set at the start of onReceive and used by postNotification, so it must be assigned before
	 * operate runs.
	 */
	private NotificationManager objNotifyManager = null;
	
	@Override
    public void onReceive(Context context, Intent intent){
		//是否完成
		boolean blnFin = false;
		//初始化检查常量
		this.objNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		//判断条件
		blnFin = check(context, intent);
		//判断标示
		if(blnFin == true){
			//开始或设置
			operate(context);
		}
	}
	
	private boolean check(Context context, Intent intent){
		boolean blnRet = false;
		//获取上次提醒时间戳
		ToolsArchive config = ToolsArchive.getInstance(context);
		// Only the day of month is compared, so a date with the same number in another month
		// counts as already reported.
		int nTipDay = (Integer)config.getArchiveData(Config.N_ARCHIVE_REPORT_TIME);
		//基本判断
		Calendar objCalendar = Calendar.getInstance();
        int nCurrentDay = objCalendar.get(Calendar.DAY_OF_MONTH);
        int nClock = objCalendar.get(Calendar.HOUR_OF_DAY);
        //判断是否同一天或者早于凌晨5点
        if(nTipDay == nCurrentDay){
        	blnRet = false;
        }else if(nClock < 5){
        	blnRet = false;
        }else{
        	blnRet = true;
        	//更新时间戳
        	config.setArchiveData(Config.N_ARCHIVE_REPORT_TIME, nCurrentDay);
        	config.save(context);
        }
        //返回
        return blnRet;
	}
	
	private void operate(Context context){
		//初始化DB环境
		ToolsDB db = new ToolsDB();
		db.openDB(context);
		//初始化常量
		String strWhere = "flag" + "=" + "1";
		//定位所有关注城市
		ArrayList<Map<String, Object>> listFriend = db.getFriend(strWhere);
		if(listFriend != null){
			int numFriend = listFriend.size();
			for(int nLoop=0; nLoop<numFriend; nLoop++){
				Map<String, Object> entity = listFriend.get(nLoop);
				//获取当前序号
				String strPID = (String)entity.get("_posID");
				//获取天气数据
				Map<String, Object> weatherObj = db.getWeather(strPID, 0);
				if(weatherObj != null){
					//有数据
					ModelWeather objModelWeather = new ModelWeather();
					ArrayList<ModelWeather.Info> objWeather = objModelWeather.load((String)weatherObj.get("info"));
					if(objWeather != null){
						//分别提醒,每个城市占两个通知ID
						operateTemp10(context, strPID, objWeather, nLoop*2+0);
						operateBadWeather(context, strPID, objWeather, nLoop*2+1);
					}
				}
			}
		}
		//释放资源
		db.close();
	}
	
	private void operateTemp10(Context context, String strPID, ArrayList<ModelWeather.Info> listWeather, int nID){
		//初始化常量
        String strTitle;
        String strContent;
		//取出实时温度
		String strTemp = ToolUtils.getModelWeatherOffsetValue(context, listWeather, "temp");
		//处理温度
		int[] nTemp = ToolUtils.getIntegerTemp(strTemp);
		//进行检测
		if(Math.abs(nTemp[0] - nTemp[1]) >= 10){
			//提醒
			String strCityName = ToolUtils.getModelWeatherValue(listWeather, "city");
			strTitle = context.getResources().getString(R.string.tip_weather_info_title_1, strCityName, Math.abs(nTemp[0]-nTemp[1]));
			strContent = context.getResources().getString(R.string.tip_weather_info_content_1);
			postNotification(context, strTitle, strContent, strCityName, strPID, nID);
		}
	}
	
	private void operateBadWeather(Context context, String strPID, ArrayList<ModelWeather.Info> listWeather, int nID){
		//初始化常量
        String strTitle;
        String strContent;
        String[] strWeatherName = null;
        //获取天气
		String strDesc = ToolUtils.getModelWeatherOffsetValue(context, listWeather, "weather");
		//判断天气情况
		int nImageId = ToolUtils.getWeatherImageResID(context, strDesc);
		//初始化提示库
		String[] strWeatherTips = context.getResources().getStringArray(R.array.weather_image_tips);
		//判断提示库中是否有提示信息
		if(TextUtils.isEmpty(strWeatherTips[nImageId]) == false){
			String strCityName = ToolUtils.getModelWeatherValue(listWeather, "city");
			//1城市|2当前天气|3天气提示内容
			strWeatherName = context.getResources().getStringArray(R.array.weather_image);
			strTitle = context.getResources().getString(R.string.tip_weather_info_title_2, strCityName, strWeatherName[nImageId]);
			strContent = strWeatherTips[nImageId];
			postNotification(context, strTitle, strContent, strCityName, strPID, nID);
		}
	}
	
	private void postNotification(Context context, String strTitle, String strContent, String strCityName, String strPID, int nID){
		//目标
		Intent intent = new Intent();
		intent.setClass(context, ActivityWeatherCycle.class);
		intent.putExtra("intent_key_activity_src", "ServiceReportWeather");
		intent.putExtra("intent_key_city_name", strCityName);
		intent.putExtra("intent_key_city_id", strPID);
		//延时意图
		PendingIntent pi = PendingIntent.getActivity(context, nID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		//创建Notification
		Notification objNotify = new Notification();
		objNotify.icon = R.drawable.icon_report;
		objNotify.tickerText = context.getResources().getString(R.string.tip_weather); 
		objNotify.when = System.currentTimeMillis();
		// Auto-cancel dismisses the notification when the user taps it to open the activity.
		objNotify.flags = Notification.FLAG_AUTO_CANCEL;
		objNotify.setLatestEventInfo(context, strTitle, strContent, pi);
		//提醒通知
		objNotifyManager.notify(nID, objNotify);
	}
}
