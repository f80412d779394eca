/*
 * Keeps one SQLite database that holds the city list, cached weather text, linked cities, friends
 * and widget bindings. openDB must run before any other method. The first open creates the tables
 * and fills the city table from a raw resource. Every read passes through toList, which turns rows
 * into maps and returns null when there are no rows. For this reason, single-row lookups such as
 * getWeather and getCityID check for null before taking element 0.
 */
package com.miui.weather.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miui.weather.Config;
import com.miui.weather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 城市库, 天气缓存, 关联城市, 亲友与widget. posID 列为 TEXT, 调用方拼的 "posID=101010100" 按文本匹配.
 * 查询无结果时返回 null.
 */
public class ToolsDB {
	/**
	 * onUpgrade is empty, so raising this number would keep the old tables and data unchanged.
	 */
	private static final int N_DB_VERSION = 1;

	private DBHelper objHelper;
	/**
	 * This stays null until openDB runs, and every query method uses it without a check.
	 */
	private SQLiteDatabase objDB;

	public void openDB(Context context) {
		objHelper = new DBHelper(context);
		// On the first call, this runs onCreate, which creates the tables and loads the whole city
		// file before it returns.
		objDB = objHelper.getWritableDatabase();
	}

	public void close() {
		objHelper.close();
	}

	//天气缓存
	public Map<String, Object> getWeather(String pid, int type) {
		// The type goes in as text. SQLite's integer affinity on the column still lets "1" match
		// the stored 1.
		ArrayList<Map<String, Object>> list = toList(objDB.query("weather", new String[] { "_time", "info" },
				"posID=? AND type=?", new String[] { pid, String.valueOf(type) }, null, null, null));
		// insertWeather does not check for an existing row, so a repeated pid and type gives
		// several rows and only the first returned is used.
		return (list == null) ? null : list.get(0);
	}

	public void insertWeather(long time, String pid, int type, String info) {
		ContentValues cv = new ContentValues();
		cv.put("_time", time);
		cv.put("posID", pid);
		cv.put("type", type);
		cv.put("info", info);
		objDB.insert("weather", null, cv);
	}

	/**
	 * Nothing changes when no row exists for the pid and type, so a new entry must go through
	 * insertWeather first.
	 */
	public void updateWeather(long time, String pid, int type, String info) {
		ContentValues cv = new ContentValues();
		cv.put("_time", time);
		cv.put("info", info);
		objDB.update("weather", cv, "posID=? AND type=?", new String[] { pid, String.valueOf(type) });
	}

	//城市库, posID 排序使被钻取的省/市条目排在首位
	public ArrayList<Map<String, Object>> getCity(String where) {
		// The where text is used as given, without arguments, and rows are sorted by posID as
		// text.
		return toList(objDB.query("city", new String[] { "name", "posID", "parent" }, where, null, null, null, "posID"));
	}

	public ArrayList<Map<String, Object>> getHotCity() {
		// Rows come in file order (rowid), capped at Config.N_HOT_CITY_NUMS.
		return toList(objDB.query("city", new String[] { "name", "posID", "parent" }, "hot=?", new String[] { "1" },
				null, null, "rowid", String.valueOf(Config.N_HOT_CITY_NUMS)));
	}

	/**
	 * 先按全名找, 找不到时去掉一个结尾的 市/区/县 再找 (定位得到 "北京市").
	 */
	public Map<String, Object> getCityID(String name) {
		ArrayList<Map<String, Object>> list = findCityName(name);
		// For example, "北京市" with no exact match is retried as "北京". Only one trailing character
		// is removed, and the length guard keeps "市" alone from becoming an empty name.
		if (list == null && name.length() > 1 && "市区县".indexOf(name.charAt(name.length() - 1)) >= 0) {
			list = findCityName(name.substring(0, name.length() - 1));
		}
		return (list == null) ? null : list.get(0);
	}

	private ArrayList<Map<String, Object>> findCityName(String name) {
		return toList(objDB.query("city", new String[] { "name", "posID" }, "name=?", new String[] { name },
				null, null, "rowid", "1"));
	}

	//关联城市, city_order 大的在前
	public ArrayList<Map<String, Object>> getLinkCity(String where) {
		// Higher city_order comes first, and _id breaks ties.
		return toList(objDB.query("linkcity", new String[] { "_id", "name", "posID" }, where, null, null, null,
				"city_order DESC, _id"));
	}

	public void insertLinkCity(String name, String posID) {
		int nOrder = 0;
		// A new city takes the current minimum minus one, so it sorts last. For example, orders 0
		// and -1 give -2, and an empty table, where min() is NULL, gives 0.
		Cursor c = objDB.rawQuery("SELECT min(city_order) FROM linkcity", null);
		if (c.moveToFirst() && !c.isNull(0)) {
			nOrder = c.getInt(0) - 1;
		}
		c.close();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("posID", posID);
		cv.put("city_order", nOrder);
		objDB.insert("linkcity", null, cv);
	}

	public void deleteLinkCity(String posID) {
		// This removes every linked row with this posID, including duplicates.
		objDB.delete("linkcity", "posID=?", new String[] { posID });
	}

	public void updateLinkCityOrder(int id, int order) {
		ContentValues cv = new ContentValues();
		cv.put("city_order", order);
		objDB.update("linkcity", cv, "_id=?", new String[] { String.valueOf(id) });
	}

	//亲友, flag 0 联系人, 1 该城市的天气报告开关
	public ArrayList<Map<String, Object>> getFriend(String where) {
		return toList(objDB.query("friend", new String[] { "_id", "_posID", "name", "phone", "flag" }, where, null,
				null, null, "_id"));
	}

	public void insertFriend(String pid, String name, String phone, int flag) {
		ContentValues cv = new ContentValues();
		cv.put("_posID", pid);
		cv.put("name", name);
		cv.put("phone", phone);
		cv.put("flag", flag);
		objDB.insert("friend", null, cv);
	}

	public void deleteFriend(int id) {
		objDB.delete("friend", "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteFriend(String pid, int flag) {
		objDB.delete("friend", "_posID=? AND flag=?", new String[] { pid, String.valueOf(flag) });
	}

	//widget, id 为 0 时返回全部
	public ArrayList<Map<String, Object>> getWidget(int id) {
		String where = null;
		String[] args = null;
		// An id of 0 leaves the where clause null, so all widget rows are returned.
		if (id != 0) {
			where = "widgetID=?";
			args = new String[] { String.valueOf(id) };
		}
		return toList(objDB.query("widget", new String[] { "widgetID", "widgetType", "widgetPosID" }, where, args,
				null, null, "rowid"));
	}

	public ArrayList<Map<String, Object>> getWidget(int[] ids) {
		// For example, ids {3,7,9} give "widgetID IN (?,?,?)" with args "3","7","9".
		StringBuilder where = new StringBuilder("widgetID IN (");
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(ids[i]);
		}
		where.append(")");
		return toList(objDB.query("widget", new String[] { "widgetID", "widgetType", "widgetPosID" },
				where.toString(), args, null, null, "rowid"));
	}

	/**
	 * No existing widgetID is checked, and the widget table has no key, so repeated inserts add
	 * duplicate rows.
	 */
	public void insertWidget(int id, int type, long time, String pid) {
		ContentValues cv = new ContentValues();
		cv.put("widgetID", id);
		cv.put("widgetType", type);
		cv.put("time", time);
		cv.put("widgetPosID", pid);
		objDB.insert("widget", null, cv);
	}

	public void updateWidget(int id, String pid) {
		ContentValues cv = new ContentValues();
		cv.put("widgetPosID", pid);
		objDB.update("widget", cv, "widgetID=?", new String[] { String.valueOf(id) });
	}

	public void deleteWidget(int id) {
		objDB.delete("widget", "widgetID=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 行转 HashMap: _id/widgetID/widgetType 为 Integer, _time 为 Long, 其余 String; 无行返回 null.
	 */
	private ArrayList<Map<String, Object>> toList(Cursor c) {
		ArrayList<Map<String, Object>> list = null;
		String[] strNames = c.getColumnNames();
		while (c.moveToNext()) {
			// The list is created on the first row only, which makes an empty result null rather
			// than an empty list.
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < strNames.length; i++) {
				String key = strNames[i];
				// Only these three columns become Integer. Other columns such as friend flag,
				// weather type and city hot come back as String, so casts in callers must match.
				if (key.equals("_id") || key.equals("widgetID") || key.equals("widgetType")) {
					map.put(key, c.getInt(i));
				} else if (key.equals("_time")) {
					map.put(key, c.getLong(i));
				} else {
					map.put(key, c.getString(i));
				}
			}
			list.add(map);
		}
		// The cursor is closed here, so callers hand over the cursor and must not use it again.
		c.close();
		return list;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		private Context objContext;

		public DBHelper(Context context) {
			super(context, Config.STR_DB_CITY_NAME, null, N_DB_VERSION);
			objContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE city (posID TEXT, name TEXT, pinyin TEXT, phone_code TEXT, area_code TEXT,"
					+ " parent TEXT, root TEXT, hot INTEGER)");
			db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY AUTOINCREMENT, _time INTEGER, posID TEXT,"
					+ " type INTEGER, info TEXT)");
			db.execSQL("CREATE TABLE linkcity (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, posID TEXT,"
					+ " city_order INTEGER)");
			db.execSQL("CREATE TABLE friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, _posID TEXT, name TEXT,"
					+ " phone TEXT, flag INTEGER)");
			// This table has no key and keeps a time column that getWidget does not select.
			db.execSQL("CREATE TABLE widget (widgetID INTEGER, widgetType INTEGER, time INTEGER, widgetPosID TEXT)");
			loadCity(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		//res/raw/miui_city: posID, name, pinyin, phone_code, area_code, parent, root, hot (TAB 分隔)
		private void loadCity(SQLiteDatabase db) {
			String[] strColumns = { "posID", "name", "pinyin", "phone_code", "area_code", "parent", "root", "hot" };
			// All city rows are committed together. On an IOException the transaction is not
			// marked successful, so endTransaction rolls back the inserted rows.
			db.beginTransaction();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						objContext.getResources().openRawResource(R.raw.miui_city), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines and lines starting with "#" are skipped.
					if (line.trim().length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] strValues = line.split("\t");
					ContentValues cv = new ContentValues();
					// A line with fewer fields leaves the remaining columns NULL, and extra fields
					// are ignored.
					for (int i = 0; i < strColumns.length && i < strValues.length; i++) {
						cv.put(strColumns[i], strValues[i].trim());
					}
					db.insert("city", null, cv);
				}
				reader.close();
				db.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
}
