/*
 * Looks up the current city from GPS on a background thread and reports it to a Handler. The
 * constructor posts a show-loadbar message and starts the thread. run gets a city name from
 * ToolsGPS and resolves it through its own short-lived ToolsDB connection. It then posts the name
 * and id in a SET_TEXT bundle, followed by hide-loadbar.
 */
package com.miui.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.miui.weather.tools.ToolsDB;
import com.miui.weather.tools.ToolsGPS;

import java.util.Map;

public class GpsRuning extends Thread
{
	private Context context;
	private Handler objLinkHandler;
	
	public GpsRuning(Context _context, Handler _handler)
	{
		context = _context;
		objLinkHandler = _handler;
		objLinkHandler.sendMessage(objLinkHandler.obtainMessage(Config.N_HANDLER_MSG_GPS_SHOW_LOADBAR));
		start();
	}
	
	public void run()
    {
    	String gps_name = ToolsGPS.getCityName(context);
    	Map<String, Object> city_gps_data = null;
    	// A null name skips the database, and the bundle then carries null for both fields.
    	if (gps_name != null)
    	{
    		ToolsDB db = new ToolsDB();
			db.openDB(context);
    		city_gps_data = db.getCityID(gps_name);
    		db.close();
    	}
    	Message msg = objLinkHandler.obtainMessage(Config.N_HANDLER_MSG_GPS_SET_TEXT);
    	Bundle pidinfo = new Bundle();   	
    	if (city_gps_data != null)
    	{
    		pidinfo.putString(Config.STR_GPS_RESULT_INFO_NAME, (String)city_gps_data.get("name"));
    		pidinfo.putString(Config.STR_GPS_RESULT_INFO_PID, (String)city_gps_data.get("posID"));
    	}
    	else
    	{
    		pidinfo.putString(Config.STR_GPS_RESULT_INFO_NAME, null);
    		pidinfo.putString(Config.STR_GPS_RESULT_INFO_PID, null);
    	}
    	msg.setData(pidinfo);
		objLinkHandler.sendMessage(msg);
		objLinkHandler.sendMessage(objLinkHandler.obtainMessage(Config.N_HANDLER_MSG_GPS_HIDE_LOADBAR));
    }
}
