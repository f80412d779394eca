/*
 * Draws a colored one-by-four weather widget that shows the clock time as text, the date, a
 * temperature and a weather description. It keeps each widget id paired with a position id in the
 * ToolsDB widget table. When no rows exist for the given ids, onUpdate registers a new widget with
 * a default position; otherwise it repaints every stored row, and onRefresh does the same for rows
 * that already exist when the custom updatewidget broadcast arrives. Each repaint loads the cached
 * weather for the row's position, runs paint and listener on a fresh RemoteViews, and hands the
 * views to AppWidgetManager. A changewidget tap moves the widget to the next linked city and
 * starts the update service.
 */
package com.miui.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class Widget_1x4_color extends AppWidgetProvider {
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the framework's standard widget broadcasts, which is why it
        // runs before the custom actions are checked.
        super.onReceive(context, intent);
        String strAction = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids of all instances of this provider, used only when refreshing.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_1x4_color.class));
        if (strAction.equals("com.miui.weather.updatewidget")) {
            onRefresh(context, appWidgetManager, appWidgetIds);
        } else if(strAction.equals("com.miui.weather.changewidget")){
            ToolsDB dbTools = new ToolsDB();
            dbTools.openDB(context);
            Bundle bunExtras = intent.getExtras();
            if (bunExtras != null) {
                if(bunExtras.containsKey("appWidgetId")){
                    int iWidgetID = bunExtras.getInt("appWidgetId");
                    // Reads the widget's next linked city through the open dbTools and stores it
                    // at once; the views are not redrawn in this branch.
                    String strNextCityID = ToolUtils.getNextLinkCityId(context, dbTools, iWidgetID);
                    dbTools.updateWidget(iWidgetID, strNextCityID);
                }
            }
            dbTools.close();
            // The update service is started only after the database is closed.
            ToolUtils.startServiceUpdate(context, true);
        }
    }

    /**
     * For ids with stored rows, each row is repainted from its position's cached weather;
     * otherwise a row is stored for the first id with the color widget type.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x4_color);
        int iWidgetID;
        Map<String, Object> mapWeather = null;
        ToolsArchive tArchive = ToolsArchive.getInstance(context);
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        ArrayList<Map<String,Object>> alistWidget = dbTools.getWidget(appWidgetIds);
        // Null from getWidget means no stored row for any of these ids.
        if (alistWidget == null) {
        	String strPosID = null;
        	// The first linked city's posID wins. With no linked city, the archived position id is
        	// used only when the archived GPS flag is true, and failing both, a fixed position id
        	// is stored.
        	ArrayList<Map<String,Object>> alistResult = dbTools.getLinkCity(null);
        	if (alistResult == null) {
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
        	// Only appWidgetIds[0] is stored and drawn here, so the array needs at least one id.
        	iWidgetID = appWidgetIds[0];
        	dbTools.insertWidget(iWidgetID, Config.N_WIDGET_TYPE_1X4_COLOR, 0L, strPosID);
        	// With mapWeather null, paint sets no view, so only listener's click targets are added
        	// to the layout as inflated.
        	paint(context, mapWeather, remoteViews);
            listener(context, remoteViews, iWidgetID);
            appWidgetManager.updateAppWidget(iWidgetID, remoteViews);
            ToolUtils.startServiceUpdate(context, true);
        } else {
            for(int i = 0 ; i < alistWidget.size() ; i++){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x4_color);
                Map<String,Object> mapWidget = alistWidget.get(i);
                iWidgetID = (Integer)mapWidget.get("widgetID");
                String strPosID = (String)mapWidget.get("widgetPosID");
                // The weather for each row is the record stored under that row's widgetPosID,
                // fetched with 0 as the second argument.
                mapWeather = dbTools.getWeather(strPosID, 0);
                // Each widget gets its own RemoteViews, so nothing carries over from the previous
                // widget.
                paint(context, mapWeather, remoteViews);
                listener(context, remoteViews, iWidgetID);
                appWidgetManager.updateAppWidget(iWidgetID, remoteViews);
            }
        }
        // Closed once, after every row has used the shared dbTools.
        dbTools.close();
    }

    /**
     * Deletes the stored row of each removed widget id so refreshes stop drawing it.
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
     * Redraws only widgets that have stored rows; when getWidget returns null nothing is drawn.
     */
    private void onRefresh(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Map<String,Object> mapWeather = null;
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        ArrayList<Map<String,Object>> alistWidget = dbTools.getWidget(appWidgetIds);
        if (alistWidget != null) {
            for(int i = 0 ; i < alistWidget.size() ; i++){
                // A new RemoteViews each pass stops texts or click targets from leaking from one
                // widget to the next.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x4_color);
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
     * Unlike the other layouts, no view is touched when there is no record or its info does not
     * parse; only a parsed record sets the clock, date, temperature and weather texts.
     */
    private void paint(Context context, Map<String,Object> mapWeather, RemoteViews remoteViews){
		ArrayList<ModelWeather.Info> mArrayListInfo = null;
        if(mapWeather != null){
        	mArrayListInfo = new ModelWeather().load((String)mapWeather.get("info"));
        }
		if(mArrayListInfo != null){
			String yDate = ToolUtils.getModelWeatherValue(mArrayListInfo, "date_y");
			// iDValue comes from the record's date_y and decides the temperature source and which
			// field pair is read for the night check.
			int iDValue = ToolUtils.getTimeMistake(context, yDate);

			//time
			int[] arrTimeDigits =  ToolUtils.getTimeFormat(context);
			// The four digits are joined into HH:MM text, so a result of {0,9,4,5} shows "09:45".
			remoteViews.setTextViewText(R.id.widget_1x4_color_1, "" + arrTimeDigits[0] + arrTimeDigits[1] + ":" + arrTimeDigits[2] + arrTimeDigits[3]);
			
			String strText = ToolUtils.getTime_WD(context, ToolUtils.getModelWeatherValue(mArrayListInfo, "date_y"), iDValue);
			remoteViews.setTextViewText(R.id.widget_1x4_color_2, strText);
			
			// This offset value is kept only when iDValue is nonzero; for 0 it is replaced by the
			// sktq reading.
			String strTemp = ToolUtils.getModelWeatherOffsetValue(context, mArrayListInfo, "temp", iDValue);
			if (iDValue == 0) {
				// An empty sktq shows the app_no_sktq string, and a value already equal to that
				// string is kept. Any other value is passed through getNearTemp with the temp_flag
				// string appended.
				strTemp = ToolUtils.getModelWeatherValue(mArrayListInfo, "sktq");
				if(TextUtils.isEmpty(strTemp)) {
					strTemp = context.getResources().getString(R.string.app_no_sktq);
				}
				else {
					if(strTemp.equals(context.getResources().getString(R.string.app_no_sktq))) {
						strTemp = context.getResources().getString(R.string.app_no_sktq);
					}
					else {
						strTemp = ToolUtils.getNearTemp(strTemp) + context.getResources().getString(R.string.temp_flag);
					}
				}
			}
			else {
				if (!TextUtils.isEmpty(strTemp)) {
					// Only the first element of the getTemp result is shown; an empty value
					// becomes null, which leaves the text view empty.
					strTemp = ToolUtils.getTemp(strTemp)[0];
				}
				else {
					strTemp = null;
				}
			}
			remoteViews.setTextViewText(R.id.widget_1x4_color_3, strTemp);
			// strTemp now holds the weather description, which is also what getWeatherImageResID
			// receives below.
			strTemp = ToolUtils.getModelWeatherOffsetValue(context, mArrayListInfo, "weather", iDValue);
			remoteViews.setTextViewText(R.id.widget_1x4_color_4, strTemp);
			
			
			String strRC = "", strRL = "";
			// A zero offset reads jrrc and jrrl, and any other offset reads mrrc and mrrl.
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
			ToolUtils.getWeatherNightImageResID(strRC, strRL, iResID, false);
		}
    }

    /**
     * Wires two tap areas: left_color_1 sends changewidget to this class with the widget id.
     * left_color_2 opens ActivityWeatherCycle with the widget id, the color widget type and a
     * widget source marker.
     */
    private void listener(Context context, RemoteViews remoteViews, int iWidgetID){
        Intent iChange = new Intent(context, Widget_1x4_color.class);
        iChange.setAction("com.miui.weather.changewidget");
        iChange.putExtra("appWidgetId", iWidgetID);
        // The widget id doubles as request code, so each widget keeps a separate PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pdChange = PendingIntent.getBroadcast(context, iWidgetID, iChange,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_color_1, pdChange);

        Intent iCycle = new Intent();
        iCycle.setClass(context, ActivityWeatherCycle.class);
        iCycle.putExtra("intent_key_activity_src", "widget");
        iCycle.putExtra("intent_key_widget_id", iWidgetID);
        iCycle.putExtra("intent_key_widget_type", Config.N_WIDGET_TYPE_1X4_COLOR);
        PendingIntent pdCycle = PendingIntent.getActivity(context, iWidgetID, iCycle,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_color_2, pdCycle);

    }
}
