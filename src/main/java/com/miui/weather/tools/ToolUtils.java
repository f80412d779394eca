package com.miui.weather.tools;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.miui.weather.ActivityAbout;
import com.miui.weather.ActivityFindCity;
import com.miui.weather.ActivityLove;
import com.miui.weather.ActivitySetCity;
import com.miui.weather.ActivityWeatherCycle;
import com.miui.weather.ActivityWeatherRange;
import com.miui.weather.Config;
import com.miui.weather.R;
import com.miui.weather.model.ModelWeather.Info;
import com.miui.weather.update.WeatherRefreshScheduler;
import com.miui.weather.widget.Widget_1x4;
import com.miui.weather.widget.Widget_1x4_color;
import com.miui.weather.widget.Widget_2x4;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具: 天气数据, 时间, 图片索引, 城市, 联系人, 页面跳转与后台更新.
 */
public class ToolUtils {

	// ---------------------------[ 天气数据 ]---------------------------

	public static String getModelWeatherValue(ArrayList<Info> list, String key) {
		if (list != null) {
			for (Info info : list) {
				if (info.key.equals(key)) {
					return info.value;
				}
			}
		}
		return "";
	}

	/**
	 * Day values sit under key + (offset + 1): offset 0 is the first day of the data.
	 */
	public static String getModelWeatherOffsetValue(Context context, ArrayList<Info> list, String key, int offset) {
		return getModelWeatherValue(list, key + (offset + 1));
	}

	/**
	 * Reads the value of today: the offset of today from the data's date_y.
	 */
	public static String getModelWeatherOffsetValue(Context context, ArrayList<Info> list, String key) {
		return getModelWeatherOffsetValue(context, list, key, getTimeMistake(context, getModelWeatherValue(list, "date_y")));
	}

	/**
	 * "12℃~3℃" gives {"12℃", "3℃"}; empty text gives null.
	 */
	public static String[] getTemp(String strTemp) {
		if (TextUtils.isEmpty(strTemp)) {
			return null;
		}
		return strTemp.split("~");
	}

	/**
	 * "12℃~3℃" gives {12, 3}; a single value fills both, no value gives {0, 0}.
	 */
	public static int[] getIntegerTemp(String strTemp) {
		int[] nRet = new int[] {0, 0};
		String[] strArr = getTemp(strTemp);
		if (strArr != null) {
			for (int i = 0; i < 2; i++) {
				String str = strArr[Math.min(i, strArr.length - 1)].replaceAll("[^0-9-]", "");
				if (!TextUtils.isEmpty(str)) {
					nRet[i] = Integer.parseInt(str);
				}
			}
		}
		return nRet;
	}

	/**
	 * "12.6" gives "13".
	 */
	public static String getNearTemp(String strTemp) {
		try {
			return "" + Math.round(Double.parseDouble(strTemp.trim()));
		} catch (NumberFormatException e) {
			return strTemp;
		}
	}

	// ---------------------------[ 时间 ]---------------------------

	/**
	 * Reads "2026年12月16日" with R.string.year/month/day; null when the text is not a date.
	 */
	private static Calendar getDate(Context context, String strDate) {
		if (TextUtils.isEmpty(strDate)) {
			return null;
		}
		String strYear = context.getString(R.string.year);
		String strMonth = context.getString(R.string.month);
		String strDay = context.getString(R.string.day);
		int nYear = strDate.indexOf(strYear);
		int nMonth = strDate.indexOf(strMonth);
		int nDay = strDate.indexOf(strDay);
		if (nYear < 0 || nMonth < nYear || nDay < nMonth) {
			return null;
		}
		try {
			Calendar objDate = Calendar.getInstance();
			objDate.clear();
			objDate.set(Integer.parseInt(strDate.substring(0, nYear).trim()),
					Integer.parseInt(strDate.substring(nYear + strYear.length(), nMonth).trim()) - 1,
					Integer.parseInt(strDate.substring(nMonth + strMonth.length(), nDay).trim()), 12, 0);
			return objDate;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Days from date_y to today: 0 on the data's own day, 1 the day after. 0 when date_y is no date.
	 */
	public static int getTimeMistake(Context context, String strDate) {
		Calendar objDate = getDate(context, strDate);
		if (objDate == null) {
			return 0;
		}
		Calendar objToday = Calendar.getInstance();
		objToday.set(Calendar.HOUR_OF_DAY, 12);
		objToday.set(Calendar.MINUTE, 0);
		return (int)Math.round((objToday.getTimeInMillis() - objDate.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * Label of the day nDays after date_y, e.g. "12月17日 星期四".
	 */
	public static String getTime_WD(Context context, String strDate, int nDays) {
		Calendar objDate = getDate(context, strDate);
		if (objDate == null) {
			return "";
		}
		objDate.add(Calendar.DAY_OF_MONTH, nDays);
		String strWeek = new DateFormatSymbols(Locale.CHINA).getWeekdays()[objDate.get(Calendar.DAY_OF_WEEK)];
		return context.getString(R.string.format_date_wmd, strWeek,
				objDate.get(Calendar.MONTH) + 1, objDate.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * "2026年12月16日 10:20" gives "12月16日 10:20"; null for no date.
	 */
	public static String getTime_MDHM(Context context, String strText) {
		if (strText == null) {
			return null;
		}
		String[] strArr = strText.trim().split(" ");
		Calendar objDate = getDate(context, strArr[0]);
		if (objDate == null) {
			return null;
		}
		return context.getString(R.string.format_date_md, objDate.get(Calendar.MONTH) + 1,
				objDate.get(Calendar.DAY_OF_MONTH), strArr.length > 1 ? strArr[1] : "");
	}

	/**
	 * The four digits of the clock now, as the phone shows it (12 or 24 hours).
	 */
	public static int[] getTimeFormat(Context context) {
		Calendar objNow = Calendar.getInstance();
		int nHour = objNow.get(Calendar.HOUR_OF_DAY);
		if (!DateFormat.is24HourFormat(context)) {
			nHour = (nHour % 12 == 0) ? 12 : nHour % 12;
		}
		int nMinute = objNow.get(Calendar.MINUTE);
		return new int[] {nHour / 10, nHour % 10, nMinute / 10, nMinute % 10};
	}

	public static boolean isSameDay(long lTime1, long lTime2) {
		Calendar objTime1 = Calendar.getInstance();
		objTime1.setTimeInMillis(lTime1);
		Calendar objTime2 = Calendar.getInstance();
		objTime2.setTimeInMillis(lTime2);
		return objTime1.get(Calendar.YEAR) == objTime2.get(Calendar.YEAR)
				&& objTime1.get(Calendar.DAY_OF_YEAR) == objTime2.get(Calendar.DAY_OF_YEAR);
	}

	// ---------------------------[ 天气图片 ]---------------------------

	/**
	 * Index of the weather in R.array.weather_image. "A转B" is read by A; an unknown name takes
	 * the first entry it contains, else 0.
	 */
	public static int getWeatherImageResID(Context context, String strWeather) {
		String[] strNames = context.getResources().getStringArray(R.array.weather_image);
		if (TextUtils.isEmpty(strWeather)) {
			return 0;
		}
		String strFirst = strWeather.split("转")[0];
		for (int i = 0; i < strNames.length; i++) {
			if (strNames[i].equals(strFirst)) {
				return i;
			}
		}
		for (int i = 0; i < strNames.length; i++) {
			if (strFirst.contains(strNames[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Minutes of the day of "HH:mm", or nDefHour:00 when the text is empty.
	 */
	private static int getMinutes(String strTime, int nDefHour) {
		if (TextUtils.isEmpty(strTime) || strTime.indexOf(':') < 0) {
			return nDefHour * 60;
		}
		String[] strArr = strTime.trim().split(":");
		return Integer.parseInt(strArr[0]) * 60 + Integer.parseInt(strArr[1]);
	}

	/**
	 * Whether now is before sunrise strRc or after sunset strRl.
	 */
	public static boolean isNightTime(String strRc, String strRl) {
		Calendar objNow = Calendar.getInstance();
		int nNow = objNow.get(Calendar.HOUR_OF_DAY) * 60 + objNow.get(Calendar.MINUTE);
		return nNow < getMinutes(strRc, Config.N_DEFAULT_NIGHT_TIME_1)
				|| nNow >= getMinutes(strRl, Config.N_DEFAULT_NIGHT_TIME_2);
	}

	/**
	 * The night picture index of the weather index at night, -1 by day or when it has none.
	 */
	public static int getWeatherNightImageResID(String strRc, String strRl, int nIndex, boolean blnA0) {
		if (!isNightTime(strRc, strRl)) {
			return -1;
		}
		return blnA0 ? Config.N_ARRAY_WEATHER_IMAGE_NIGHT_A0[nIndex] : Config.N_ARRAY_WEATHER_IMAGE_NIGHT[nIndex];
	}

	// ---------------------------[ 城市与控件 ]---------------------------

	/**
	 * Level of a city code "101PPCCDD" by its shape, as the city data is laid out.
	 */
	public static int getCityLevel(String strPosID) {
		if (strPosID == null || !strPosID.matches("[0-9]{9}")) {
			return Config.N_CITY_TYPE_NULL;
		}
		String strCC = strPosID.substring(5, 7);
		String strDD = strPosID.substring(7, 9);
		if (strCC.equals("00") && strDD.equals("00")) {
			return Config.N_CITY_TYPE_LV0_1;
		} else if (strDD.equals("00")) {
			return Config.N_CITY_TYPE_LV0_2;
		} else if (strCC.equals("01") && strDD.equals("01")) {
			return Config.N_CITY_TYPE_LV1_1;
		} else if (strDD.equals("01")) {
			return Config.N_CITY_TYPE_LV1_2;
		}
		return Config.N_CITY_TYPE_LV1_3;
	}

	/**
	 * The city after the widget's own among the GPS city (when on) and the linked cities, wrapping.
	 */
	public static String getNextLinkCityId(Context context, ToolsDB db, int nWidgetId) {
		ArrayList<String> listPid = new ArrayList<String>();
		ToolsArchive objConfig = ToolsArchive.getInstance(context);
		if ((Boolean)objConfig.getArchiveData(Config.N_ARCHIVE_GPS)) {
			listPid.add((String)objConfig.getArchiveData(Config.N_ARCHIVE_PID));
		}
		addLinkCityPids(db, listPid);
		ArrayList<Map<String, Object>> listWidget = db.getWidget(nWidgetId);
		String strPid = (listWidget == null) ? null : (String)listWidget.get(0).get("widgetPosID");
		if (listPid.isEmpty()) {
			return strPid;
		}
		return listPid.get((listPid.indexOf(strPid) + 1) % listPid.size());
	}

	private static void addLinkCityPids(ToolsDB db, ArrayList<String> listPid) {
		ArrayList<Map<String, Object>> listLink = db.getLinkCity(null);
		if (listLink != null) {
			for (Map<String, Object> map : listLink) {
				listPid.add((String)map.get("posID"));
			}
		}
	}

	/**
	 * Widgets not showing a linked city follow the located city; then the update runs.
	 */
	public static void updateWidgetFromGps(Context context, ToolsDB db, String strPid) {
		ArrayList<String> listPid = new ArrayList<String>();
		addLinkCityPids(db, listPid);
		ArrayList<Map<String, Object>> listWidget = db.getWidget(0);
		if (listWidget != null) {
			for (Map<String, Object> map : listWidget) {
				if (!listPid.contains(map.get("widgetPosID"))) {
					db.updateWidget((Integer)map.get("widgetID"), strPid);
				}
			}
		}
		startServiceUpdate(context, true);
	}

	// ---------------------------[ 联系人 ]---------------------------

	/**
	 * Contact names of the numbers, index-aligned; a number without a contact stands for itself.
	 */
	public static String[] getContactName(Context context, String[] strNumbers) {
		String[] strNames = new String[strNumbers.length];
		for (int i = 0; i < strNumbers.length; i++) {
			strNames[i] = strNumbers[i];
			Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] {Phone.DISPLAY_NAME}, Phone.NUMBER + "=?", new String[] {strNumbers[i]}, null);
			if (c != null) {
				if (c.moveToFirst()) {
					strNames[i] = c.getString(0);
				}
				c.close();
			}
		}
		return strNames;
	}

	/**
	 * {name, number} of a picked phone entry, or null when it cannot be read.
	 */
	public static String[] getOneContact(Context context, Uri uri) {
		String[] strRet = null;
		if (uri != null) {
			Cursor c = context.getContentResolver().query(uri,
					new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					strRet = new String[] {c.getString(0), c.getString(1)};
				}
				c.close();
			}
		}
		return strRet;
	}

	// ---------------------------[ 页面跳转 ]---------------------------

	/**
	 * Starts the screen; from a receiver or service it needs a new task.
	 */
	static void gotoActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void gotoAbout(Context context) {
		gotoActivity(context, new Intent(context, ActivityAbout.class));
	}

	public static void gotoFindCity(Context context) {
		gotoActivity(context, new Intent(context, ActivityFindCity.class));
	}

	public static void gotoSetCity(Context context, String strName, String strPid) {
		Intent intent = new Intent(context, ActivitySetCity.class);
		intent.putExtra(Config.STR_INTENT_KEY_CITY_NAME, strName);
		intent.putExtra(Config.STR_INTENT_KEY_CITY_ID, strPid);
		gotoActivity(context, intent);
	}

	public static void gotoLove(Context context, String strPid, String strName, String strPhone) {
		Intent intent = new Intent(context, ActivityLove.class);
		intent.putExtra(Config.STR_INTENT_KEY_ACT_SRC, strPid);
		intent.putExtra(Config.STR_INTENT_KEY_PARAM_1, strName);
		intent.putExtra(Config.STR_INTENT_KEY_PARAM_2, strPhone);
		gotoActivity(context, intent);
	}

	/**
	 * Opens the weather screen on the city; the params let back lead to that city's range page.
	 */
	public static void gotoWeatherCycle(Context context, String strSrc, String strName, String strPid) {
		Intent intent = new Intent(context, ActivityWeatherCycle.class);
		intent.putExtra(Config.STR_INTENT_KEY_ACT_SRC, strSrc);
		intent.putExtra(Config.STR_INTENT_KEY_CITY_NAME, strName);
		intent.putExtra(Config.STR_INTENT_KEY_CITY_ID, strPid);
		intent.putExtra(Config.STR_INTENT_KEY_PARAM_1, strName);
		intent.putExtra(Config.STR_INTENT_KEY_PARAM_2, strPid);
		gotoActivity(context, intent);
	}

	public static void gotoWeatherRange(Context context, String strName, String strPid, String strNight) {
		Intent intent = new Intent(context, ActivityWeatherRange.class);
		intent.putExtra(Config.STR_INTENT_KEY_CITY_NAME, strName);
		intent.putExtra(Config.STR_INTENT_KEY_CITY_ID, strPid);
		intent.putExtra(Config.STR_INTENT_KEY_PARAM_1, strNight);
		gotoActivity(context, intent);
	}

	/**
	 * Asks the provider of the widget type (0 1x4, 1 2x4, 2 1x4 colour) to repaint.
	 */
	public static void gotoWidget(Context context, int nType, int nWidgetId) {
		Class<?> objClass = Widget_1x4.class;
		if (nType == Config.N_WIDGET_TYPE_2X4) {
			objClass = Widget_2x4.class;
		} else if (nType == Config.N_WIDGET_TYPE_1X4_COLOR) {
			objClass = Widget_1x4_color.class;
		}
		Intent intent = new Intent(context, objClass);
		intent.setAction(Config.STR_WIDGET_INTENT_FILTER);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nWidgetId);
		context.sendBroadcast(intent);
	}

	// ---------------------------[ 后台更新 ]---------------------------

	/**
	 * Arms the alarm that runs ServiceUpdateWeather: at once, or after the update interval.
	 */
	public static void startServiceUpdate(Context context, boolean blnNow) {
		new WeatherRefreshScheduler(context).refresh(blnNow ? 0 : Config.L_UPDATE_WIDGET_INTERVAL_TIME, 0);
	}

	public static void stopServiceUpdate(Context context) {
		new WeatherRefreshScheduler(context).cancel(0);
	}

	public static void toastNoHaveNet(Context context) {
		Toast.makeText(context, R.string.app_nohave_net, Toast.LENGTH_SHORT).show();
	}

	public static void toastUnquietNet(Context context) {
		Toast.makeText(context, R.string.app_unquiet_net, Toast.LENGTH_SHORT).show();
	}
}
