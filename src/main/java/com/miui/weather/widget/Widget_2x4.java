/*
 * Draws a two-by-four weather widget that shows the time as digit images, the date, city,
 * temperature and weather text over a day or night background, plus shortcuts to the clock and
 * calendar apps. Each widget id is stored in the ToolsDB widget table with a position id. When the
 * database holds no row for the given ids, onUpdate registers the first id with a default
 * position; otherwise it repaints every stored row. The custom updatewidget broadcast triggers
 * onRefresh, which repaints only existing rows. Every repaint loads the position's cached weather,
 * then paint and listener fill a fresh RemoteViews before AppWidgetManager receives it.
 */
package com.miui.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.model.ModelWeather;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;

import java.util.ArrayList;
import java.util.Map;

public class Widget_2x4 extends AppWidgetProvider {
    public void onReceive(Context context, Intent intent) {
        // Runs first so the base class can route the standard widget update and delete broadcasts
        // to onUpdate and onDeleted.
        super.onReceive(context, intent);
        String strAction = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Get all ids
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_2x4.class));
        // The action is compared against the two custom strings; anything else ends here.
        if (strAction.equals("com.miui.weather.updatewidget")) {
            onRefresh(context, appWidgetManager, appWidgetIds);
        } else if(strAction.equals("com.miui.weather.changewidget")){
            ToolsDB dbTools = new ToolsDB();
            dbTools.openDB(context);
            Bundle bunExtras = intent.getExtras();
            if (bunExtras != null) {
                if(bunExtras.containsKey("appWidgetId")){
                    int iWidgetID = bunExtras.getInt("appWidgetId");
                    // The next linked city for this widget is looked up and saved while dbTools is
                    // still open; the views keep their old content until a later redraw.
                    String strNextCityID = ToolUtils.getNextLinkCityId(context, dbTools, iWidgetID);
                    dbTools.updateWidget(iWidgetID, strNextCityID);
                }
            }
            dbTools.close();
            // Started with true after the database is closed, as in the new-widget path of
            // onUpdate.
            ToolUtils.startServiceUpdate(context, true);
        }
    }

    /**
     * Repaints each stored row for these ids, or, when none exists, registers the first id with a
     * default position and draws it without weather.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x4);
        int iWidgetID;
        Map<String, Object> mapWeather = null;
        ToolsArchive tArchive = ToolsArchive.getInstance(context);
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        // A null list means no row exists yet for any of these ids.
        ArrayList<Map<String,Object>> alistWidget = dbTools.getWidget(appWidgetIds);
        if (alistWidget == null) {
        	String strPosID = null;
        	// Position choice: the first linked city's posID, else the archived position id if the
        	// archived GPS flag is true, else the fixed id below.
        	ArrayList<Map<String,Object>> alistResult = dbTools.getLinkCity(null);
        	if (alistResult == null) {
        		// The cast unboxes the archive entry, so it must hold a non-null Boolean.
        		if((Boolean)tArchive.getArchiveData(Config.N_ARCHIVE_GPS)) {
        			strPosID = (String)tArchive.getArchiveData(Config.N_ARCHIVE_PID);
        		}
        	}
        	else {
        		strPosID = (String)alistResult.get(0).get("posID");
        	}
        	if (strPosID == null) {
        		strPosID = "101010100";
        	}
        	// Only the first id gets a row on this path, so appWidgetIds must hold at least one
        	// id.
        	iWidgetID = appWidgetIds[0];
        	// The new row stores the 2x4 type, 0L and the chosen position.
        	dbTools.insertWidget(iWidgetID, Config.N_WIDGET_TYPE_2X4, 0L, strPosID);
        	// mapWeather is null, so paint draws the clock digits and the default a3_00 background
        	// but no text.
        	paint(context, mapWeather, remoteViews);
            listener(context, remoteViews, iWidgetID);
            appWidgetManager.updateAppWidget(iWidgetID, remoteViews);
            // The service is started so that weather can be loaded for the new row.
            ToolUtils.startServiceUpdate(context, true);
        } else {
            // Every stored row is drawn with its own widgetID and the weather found for its
            // widgetPosID.
            for(int i = 0 ; i < alistWidget.size() ; i++){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x4);
                Map<String,Object> mapWidget = alistWidget.get(i);
                iWidgetID = (Integer)mapWidget.get("widgetID");
                String strPosID = (String)mapWidget.get("widgetPosID");
                mapWeather = dbTools.getWeather(strPosID, 0);
                // Each widget gets its own RemoteViews, so nothing carries over from the previous
                // widget.
                paint(context, mapWeather, remoteViews);
                listener(context, remoteViews, iWidgetID);
                appWidgetManager.updateAppWidget(iWidgetID, remoteViews);
            }
        }
        // Closed once, after the shared dbTools has served every row.
        dbTools.close();
    }

    /**
     * Removes each deleted id's row so refreshes skip it.
     */
    public void onDeleted(Context context, int[] appWidgetIds) {
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        for(int i = 0 ; i < appWidgetIds.length ; i++){
            dbTools.deleteWidget(appWidgetIds[i]);
        }
        dbTools.close();
    }

    /**
     * Only ids that come back as stored rows are redrawn; a null list leaves every widget as it
     * is.
     */
    private void onRefresh(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Map<String,Object> mapWeather = null;
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        ArrayList<Map<String,Object>> alistWidget = dbTools.getWidget(appWidgetIds);
        if (alistWidget != null) {
            for(int i = 0 ; i < alistWidget.size() ; i++){
                // A fresh RemoteViews per widget keeps each widget's views and click targets
                // separate.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2x4);
                Map<String,Object> mapWidget = alistWidget.get(i);
                String strPosID = (String)mapWidget.get("widgetPosID");
                int iWidgetID = (Integer)mapWidget.get("widgetID");
                mapWeather = dbTools.getWeather(strPosID, 0);
                paint(context, mapWeather, remoteViews);
                listener(context, remoteViews, iWidgetID);
                appWidgetManager.updateAppWidget(iWidgetID, remoteViews);
            }
        }
        dbTools.close();
    }

    /**
     * Always draws the clock digits first, so the time is updated even without weather. Then no
     * record gives the default a3_00 background, info that does not parse returns with only the
     * clock drawn, and a parsed record fills the texts and background.
     */
    private void paint(Context context, Map<String,Object> mapWeather, RemoteViews remoteViews){
        // digit drawables are laid out consecutively after the base resource id
        int[] arrTimeDigits =  ToolUtils.getTimeFormat(context);
        // If the digits are {2,3,0,5}, the four images are font1_0 + 2, + 3, + 0 and + 5, showing
        // 23:05.
        remoteViews.setImageViewResource(R.id.widget_2x4_time_1, R.drawable.font1_0 + arrTimeDigits[0]);
        remoteViews.setImageViewResource(R.id.widget_2x4_time_2, R.drawable.font1_0 + arrTimeDigits[1]);
        remoteViews.setImageViewResource(R.id.widget_2x4_time_3, R.drawable.font1_0 + arrTimeDigits[2]);
        remoteViews.setImageViewResource(R.id.widget_2x4_time_4, R.drawable.font1_0 + arrTimeDigits[3]);
        ArrayList<ModelWeather.Info> mArrayListInfo = null;
    	if(mapWeather == null){
    		remoteViews.setImageViewResource(R.id.widget_2x4_bg, R.drawable.a3_00);
    	}else{
            mArrayListInfo = new ModelWeather().load((String)mapWeather.get("info"));
            if(mArrayListInfo == null) return;
        }
        if(mArrayListInfo != null){
        	String yDate = ToolUtils.getModelWeatherValue(mArrayListInfo, "date_y");
			// iDValue comes from the record's date_y and is passed to every offset lookup, so the
			// date, temperature and weather all follow the same offset.
			int iDValue = ToolUtils.getTimeMistake(context, yDate);
            String strText = ToolUtils.getTime_WD(context, ToolUtils.getModelWeatherValue(mArrayListInfo, "date_y"), iDValue);
            remoteViews.setTextViewText(R.id.widget_2x4_data, strText);
            strText = ToolUtils.getModelWeatherValue(mArrayListInfo, "city");
            remoteViews.setTextViewText(R.id.widget_2x4_position, strText);
            String strTemp = ToolUtils.getModelWeatherOffsetValue(context, mArrayListInfo, "temp", iDValue);
            remoteViews.setTextViewText(R.id.widget_2x4_temp, strTemp);
            // strTemp now holds the weather description, and that text picks the background image
            // below.
            strTemp = ToolUtils.getModelWeatherOffsetValue(context, mArrayListInfo, "weather", iDValue);
            remoteViews.setTextViewText(R.id.widget_2x4_env, strTemp);
            String strRC = "", strRL = "";
            // An offset of 0 reads jrrc and jrrl, and any other offset reads mrrc and mrrl, for
            // the night-image check.
            switch(iDValue){
            case 0:
                strRC = ToolUtils.getModelWeatherValue(mArrayListInfo, "jrrc");
                strRL = ToolUtils.getModelWeatherValue(mArrayListInfo, "jrrl");
                break;
            default:
                strRC = ToolUtils.getModelWeatherValue(mArrayListInfo, "mrrc");
                strRL = ToolUtils.getModelWeatherValue(mArrayListInfo, "mrrl");
                break;
            }
            int iResID = ToolUtils.getWeatherImageResID(context, strTemp);
            // A negative result means no night image applies, and the day image is used.
            int iNightResID = ToolUtils.getWeatherNightImageResID(strRC, strRL, iResID, false);

            if(iNightResID < 0){
                // The N_ARRAY_WEATHER_IMAGE entry at iResID is added to a3_00; an entry of 4 gives
                // the fifth day background.
                remoteViews.setImageViewResource(R.id.widget_2x4_bg,
                        R.drawable.a3_00 + Config.N_ARRAY_WEATHER_IMAGE[iResID]);
            }else{
                // A night result of 1 gives b3_00 + 1, the second night drawable.
                remoteViews.setImageViewResource(R.id.widget_2x4_bg, R.drawable.b3_00 + iNightResID);
            }
    	}
    }

    /**
     * Wires five tap areas: up_1 opens the clock app and up_2 the calendar app. down_1 sends
     * changewidget back to this class with the widget id, and down_2 and down_3 open
     * ActivityWeatherCycle with the widget id and 2x4 type.
     */
    private void listener(Context context, RemoteViews remoteViews, int iWidgetID){
        Intent iTime = new Intent(Intent.ACTION_MAIN);
        iTime.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
        // Request code 0 and no flags: these intents name fixed activities in the clock and
        // calendar packages and carry no widget data, so every widget shares one PendingIntent per
        // target.
        PendingIntent pdTime = PendingIntent.getActivity(context, 0, iTime, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_up_1, pdTime);

        Intent iData = new Intent(Intent.ACTION_MAIN);
        iData.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
        PendingIntent pdData = PendingIntent.getActivity(context, 0, iData, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_up_2, pdData);

        Intent iChange = new Intent(context, Widget_2x4.class);
        iChange.setAction("com.miui.weather.changewidget");
        iChange.putExtra("appWidgetId", iWidgetID);
        // The widget id as request code keeps each widget's change PendingIntent separate, and
        // FLAG_UPDATE_CURRENT keeps its extras current.
        PendingIntent pdChange = PendingIntent.getBroadcast(context, iWidgetID, iChange,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_down_1, pdChange);

        Intent iCycle = new Intent();
        iCycle.setClass(context, ActivityWeatherCycle.class);
        iCycle.putExtra("intent_key_activity_src", "widget");
        iCycle.putExtra("intent_key_widget_id", iWidgetID);
        iCycle.putExtra("intent_key_widget_type", Config.N_WIDGET_TYPE_2X4);
        PendingIntent pdCycle = PendingIntent.getActivity(context, iWidgetID, iCycle,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_down_2, pdCycle);

        Intent iMain = new Intent();
        iMain.setClass(context, ActivityWeatherCycle.class);
        iMain.putExtra("intent_key_activity_src", "widget");
        iMain.putExtra("intent_key_widget_id", iWidgetID);
        iMain.putExtra("intent_key_widget_type", Config.N_WIDGET_TYPE_2X4);
        // iMain matches iCycle in class and request code, so both tap areas resolve to the same
        // PendingIntent and open the same screen.
        PendingIntent pdMain = PendingIntent.getActivity(context, iWidgetID, iMain,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_2x4_down_3, pdMain);
    }
}
