/*
 * Draws a one-by-four home-screen weather widget for each placed instance and pairs each widget id
 * with a stored position id in the ToolsDB widget table. onUpdate and onRefresh follow the same
 * path. They open the database, read the widget rows for the given ids and load the cached weather
 * record for each row's position. Then paint fills a fresh RemoteViews, listener attaches the tap
 * targets, and AppWidgetManager receives the views. A tap on the change area sends a changewidget
 * broadcast back to this provider, which stores the next linked city for that widget and starts
 * the update service; onDeleted drops the rows of removed widgets.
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

public class Widget_1x4 extends AppWidgetProvider {
    public void onReceive(Context context, Intent intent) {
        // The base class must see every broadcast first, because it turns the standard widget
        // update and delete broadcasts into the onUpdate and onDeleted calls below. The custom
        // actions then fall through to the checks that follow.
        super.onReceive(context, intent);
        String strAction = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids of every placed instance of this provider; only the updatewidget branch uses them.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_1x4.class));
        // The action string is compared as-is; any action other than the two handled here does
        // nothing past the super call.
        if (strAction.equals("com.miui.weather.updatewidget")) {
            onRefresh(context, appWidgetManager, appWidgetIds);
        } else if(strAction.equals("com.miui.weather.changewidget")){
            ToolsDB dbTools = new ToolsDB();
            dbTools.openDB(context);
            Bundle bunExtras = intent.getExtras();
            if (bunExtras != null) {
                if(bunExtras.containsKey("appWidgetId")){
                    int iWidgetID = bunExtras.getInt("appWidgetId");
                    // The next city is worked out from the widget's current binding through the
                    // same open dbTools, so the database must stay open until updateWidget has
                    // stored it.
                    String strNextCityID = ToolUtils.getNextLinkCityId(context, dbTools, iWidgetID);
                    dbTools.updateWidget(iWidgetID, strNextCityID);
                }
            }
            // This branch does not redraw the widget itself; its views change only on a later
            // update or refresh.
            dbTools.close();
            // Starts the update service with the flag true, the same call the first-placement path
            // in onUpdate makes.
            ToolUtils.startServiceUpdate(context, true);
        }
    }

    /**
     * Called by the framework for the ids being updated. When the database has widget rows for
     * them, each row is repainted from its stored position; otherwise the first id is registered
     * with a default position and drawn without weather data.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x4);
        int iWidgetID;
        Map<String, Object> mapWeather = null;
        ToolsArchive tArchive = ToolsArchive.getInstance(context);
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        // A null list is the signal that none of these ids has a row yet, as with a freshly placed
        // widget.
        ArrayList<Map<String,Object>> alistWidget = dbTools.getWidget(appWidgetIds);
        if (alistWidget == null) {
            String strPosID = null;
            // Position for a new widget, in order of preference: the first linked city's posID,
            // else the archived position id when the GPS archive flag is true, else the fixed
            // fallback id below.
            ArrayList<Map<String,Object>> alistResult = dbTools.getLinkCity(null);
            if (alistResult == null) {
                // The archive value is cast and unboxed to boolean, so the GPS entry must hold a
                // non-null Boolean.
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
            // Only the first id is registered on this path, so appWidgetIds needs at least one
            // entry; further ids in the same call get no row here.
            iWidgetID = appWidgetIds[0];
            // The new row stores the 1x4 type constant, 0L and the chosen position.
            dbTools.insertWidget(iWidgetID, Config.N_WIDGET_TYPE_1X4, 0L, strPosID);
            // mapWeather is still null here, so paint only sets the default a4_00 background and
            // leaves the text views unset.
            paint(context, mapWeather, remoteViews);
            listener(context, remoteViews, iWidgetID);
            appWidgetManager.updateAppWidget(iWidgetID, remoteViews);
            // No weather has been loaded for the new row, so the update service is started right
            // after the first draw.
            ToolUtils.startServiceUpdate(context, true);
        } else {
            // Each stored row carries its own widgetID and widgetPosID, and getWeather is called
            // per row with that position and 0 as its second argument.
            for(int i = 0 ; i < alistWidget.size() ; i++){
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x4);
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
        // dbTools is shared by every step above, so it is closed only once all rows are drawn.
        dbTools.close();
    }

    /**
     * Removes the row for each deleted id, so later refreshes no longer find it.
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
     * Repaints widgets of this provider using the same per-row steps as onUpdate; only ids that
     * come back as rows are drawn, and a null list leaves every widget untouched.
     */
    private void onRefresh(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        Map<String,Object> mapWeather = null;
        ToolsDB dbTools = new ToolsDB();
        dbTools.openDB(context);
        ArrayList<Map<String,Object>> alistWidget = dbTools.getWidget(appWidgetIds);
        if (alistWidget != null) {
            for(int i = 0 ; i < alistWidget.size() ; i++){
                // A fresh RemoteViews per widget keeps one widget's texts and click targets from
                // being sent with the next.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x4);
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
     * Fills the background, date, city, temperature and weather text from the stored record, with
     * three outcomes. No record draws only the default background. A record whose info does not
     * parse returns without touching the views. A parsed record fills all four texts and picks a
     * day or night background.
     */
    private void paint(Context context, Map<String,Object> mapWeather, RemoteViews remoteViews){
		ArrayList<ModelWeather.Info> mArrayListInfo = null;
		if(mapWeather == null){
			remoteViews.setImageViewResource(R.id.widget_1x4_bg, R.drawable.a4_00);
		}else{
			mArrayListInfo = new ModelWeather().load((String)mapWeather.get("info"));
			if(mArrayListInfo == null) return;
		}
		if(mArrayListInfo != null){
			// iDValue is derived from the record's date_y value and steers every offset lookup
			// below, so the date, temperature and weather text all follow the same offset.
			String yDate = ToolUtils.getModelWeatherValue(mArrayListInfo, "date_y");
			int iDValue = ToolUtils.getTimeMistake(context, yDate);
			String strText = ToolUtils.getTime_WD(context, ToolUtils.getModelWeatherValue(mArrayListInfo, "date_y"), iDValue);
			remoteViews.setTextViewText(R.id.widget_1x4_1, strText);
			strText = ToolUtils.getModelWeatherValue(mArrayListInfo, "city");
			remoteViews.setTextViewText(R.id.widget_1x4_2, strText);
			String strTemp = ToolUtils.getModelWeatherOffsetValue(context, mArrayListInfo, "temp", iDValue);
			remoteViews.setTextViewText(R.id.widget_1x4_3, strTemp);
			// strTemp is reused: from here on it holds the weather description, and that
			// description is what picks the background image below.
			strTemp = ToolUtils.getModelWeatherOffsetValue(context, mArrayListInfo, "weather", iDValue);
			remoteViews.setTextViewText(R.id.widget_1x4_4, strTemp);
			String strRC = "", strRL = "";
			// An offset of 0 reads the jrrc and jrrl fields, and any other offset reads mrrc and
			// mrrl; the chosen pair feeds the night-image decision.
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
			// A negative result means no night image applies, and the day image is used instead.
			int iNightResID = ToolUtils.getWeatherNightImageResID(strRC, strRL, iResID, false);
			// background drawables are laid out consecutively after the base resource id
			if(iNightResID < 0){
				// With a negative night result, iResID indexes N_ARRAY_WEATHER_IMAGE and that
				// entry is added to a4_00; an entry of 5 gives the sixth day background.
				remoteViews.setImageViewResource(R.id.widget_1x4_bg, 
						R.drawable.a4_00 + Config.N_ARRAY_WEATHER_IMAGE[iResID]);
			}else{
				// A night result of 2 gives b4_00 + 2, the third drawable of the night run.
				remoteViews.setImageViewResource(
						R.id.widget_1x4_bg, 
						R.drawable.b4_00 + iNightResID);
			}
		}
    }

    /**
     * Wires three tap areas: left_1 broadcasts the changewidget action back to this class with the
     * widget id. left_2 and left_3 open ActivityWeatherCycle with the widget id, the 1x4 type and
     * a widget source marker.
     */
    private void listener(Context context, RemoteViews remoteViews, int iWidgetID){
        Intent iChange = new Intent(context, Widget_1x4.class);
        iChange.setAction("com.miui.weather.changewidget");
        iChange.putExtra("appWidgetId", iWidgetID);
        // The widget id as request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so every change button
        // reports its own id.
        PendingIntent pdChange = PendingIntent.getBroadcast(context, iWidgetID, iChange,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_1, pdChange);

        Intent iCycle = new Intent();
        iCycle.setClass(context, ActivityWeatherCycle.class);
        iCycle.putExtra("intent_key_activity_src", "widget");
        iCycle.putExtra("intent_key_widget_id", iWidgetID);
        iCycle.putExtra("intent_key_widget_type", Config.N_WIDGET_TYPE_1X4);
        PendingIntent pdCycle = PendingIntent.getActivity(context, iWidgetID, iCycle,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_2, pdCycle);

        Intent iMain = new Intent();
        iMain.setClass(context, ActivityWeatherCycle.class);
        iMain.putExtra("intent_key_activity_src", "widget");
        iMain.putExtra("intent_key_widget_id", iWidgetID);
        iMain.putExtra("intent_key_widget_type", Config.N_WIDGET_TYPE_1X4);
        // iCycle and iMain match in class and request code, so the system resolves both to the
        // same PendingIntent, and both tap areas open the same screen with the same extras.
        PendingIntent pdMain = PendingIntent.getActivity(context, iWidgetID, iMain,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_1x4_left_3, pdMain);
    }
}
