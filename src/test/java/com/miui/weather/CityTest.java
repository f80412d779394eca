/*
 * Robolectric tests that drive the city screens through their real views: ActivityFindCity's grid
 * and search box, the city picker for a widget, and ActivitySetCity's list, delete dialog, drag
 * handle and GPS row. Before each test, setUp calls TestHost.reset, clears the geocoder's queued
 * addresses and opens its own database handle. Helpers read names from the grid or list children,
 * tap grid items, send touch events, and look up the started activity and the window views. shown
 * and tap call TestHost.idleUntil before reading, so results posted from listeners are visible.
 */
package com.miui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.weather.service.ServiceUpdateWeather;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * City search (ActivityFindCity), widget city choice, city management (ActivitySetCity) and the GPS
 * row, driven through their own views.
 */
@RunWith(RobolectricTestRunner.class)
public class CityTest {
	private Application app;
	private ToolsDB db;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		TestHost.CityGeocoder.ADDRESSES.clear();
		app = RuntimeEnvironment.getApplication();
		db = new ToolsDB();
		db.openDB(app);
	}

	@After
	public void tearDown() {
		db.close();
	}

	// Hot grid, search, drill-down, choose once, back clears then leaves
	@Test
	public void findCityDrillsAndChoosesOnce() throws Exception {
		Activity a = Robolectric.buildActivity(ActivityFindCity.class).setup().get();
		GridView grid = a.findViewById(R.id.act_find_city_grid);
		EditText key = a.findViewById(R.id.act_find_city_key);
		// With the box empty the grid shows the hot cities, 北京 first.
		assertEquals("北京", shown(grid).get(0));
		// A dialing code lists every city that shares it.
		key.setText("010");
		assertEquals(Arrays.asList("北京", "海淀", "朝阳", "顺义", "通州", "昌平", "呼和浩特"), shown(grid));
		key.setText(null);
		// Tapping a province fills the box with its name and lists the province followed by its
		// cities, nine entries in all.
		tap(grid, "黑龙江");
		assertEquals("黑龙江", key.getText().toString());
		assertEquals("黑龙江", shown(grid).get(0));
		assertEquals(9, shown(grid).size());
		key.setText(null);
		tap(grid, "哈尔滨");
		assertEquals(Arrays.asList("哈尔滨", "双城", "呼兰", "阿城"), shown(grid));
		tap(grid, "双城");
		// Tapping the same city twice must still link it only once.
		tap(grid, "双城");
		assertEquals(1, db.getLinkCity("posID=101050102").size());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityWeatherCycle.class.getName(), i.getComponent().getClassName());
		assertEquals("101050102", i.getStringExtra(com.miui.weather.Config.STR_INTENT_KEY_CITY_ID));
		// The first back only clears the box; the second finishes the activity.
		a.onBackPressed();
		assertEquals("", key.getText().toString());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	// rule: digits (1 / 2-4 / 5+), letters, other text (1 / 2+ chars), quotes
	@Test
	public void searchClassifiesByFirstCharacter() throws Exception {
		Activity a = Robolectric.buildActivity(ActivityFindCity.class).setup().get();
		GridView grid = a.findViewById(R.id.act_find_city_grid);
		EditText key = a.findViewById(R.id.act_find_city_key);
		List<String> hot = shown(grid);
		// Each case is {typed text, expected names}; null expects the hot grid and an empty string
		// expects no rows. One digit keeps the hot grid, 0451 finds a whole province and its
		// cities, and 16100 finds 齐齐哈尔. Pinyin matches in either case, 哈 matches names containing
		// it, 辽宁 lists that province's cities, and a quote yields nothing.
		String[][] cases = {{"0", null}, {"0451", "黑龙江 哈尔滨 双城 呼兰 阿城"}, {"16100", "齐齐哈尔"},
				{"haerbin", "哈尔滨"}, {"HAERBIN", "哈尔滨"}, {"哈", "哈尔滨 齐齐哈尔"}, {"辽宁", "沈阳 大连"},
				{"哈'", ""}};
		for (String[] c : cases) {
			key.setText(c[0]);
			// hot was captured before anything was typed.
			List<String> want = c[1] == null ? hot : c[1].isEmpty() ? List.of() : Arrays.asList(c[1].split(" "));
			assertEquals(c[0], want, shown(grid));
			// The hot grid uses four columns, and any search result uses a single column.
			assertEquals(c[0], c[1] == null ? 4 : 1, grid.getNumColumns());
			// The empty-state view is visible exactly when no rows are shown.
			assertEquals(c[0], want.isEmpty(), a.findViewById(R.id.act_find_city_empty).getVisibility() == View.VISIBLE);
		}
		key.setText("中国");
		// 中国 must list every row of the city table.
		assertEquals(db.getCity(null).size(), grid.getAdapter().getCount());
	}

	// rule: getCityLevel by shape; empty box: province (CCDD 0000) and DD 01 cities drill, others choose; typed: all choose
	@Test
	public void cityLevelDecidesDrillOrChoose() throws Exception {
		// Null, eight digits and a non-digit give level 5. The others map by shape, for example
		// 101050000 to 0, 101010100 to 1, 101050101 to 2, 101050201 to 3 and 101050102 to 4.
		String[] pids = {null, "10105010", "10105010a", "101050000", "101010100", "101010200", "101050101", "101050201", "101050102"};
		int[] levels = {5, 5, 5, 0, 1, 1, 2, 3, 4};
		for (int i = 0; i < pids.length; i++) {
			assertEquals(pids[i], levels[i], ToolUtils.getCityLevel(pids[i]));
		}
		for (Map<String, Object> c : db.getCity(null)) {
			String pid = (String)c.get("posID");
			assertTrue(pid, ToolUtils.getCityLevel(pid) < 5);
			if (pid.endsWith("0000") || pid.endsWith("01")) {
				// A province uses its first 5 digits as the prefix, for example 10105 from
				// 101050000, and a 01 city uses its first 7, for example 1010501 from 101050101.
				// The tapped name must then head the drilled list.
				String where = "posID like '" + pid.substring(0, pid.endsWith("0000") ? 5 : 7) + "%'";
				assertEquals(pid, c.get("name"), db.getCity(where).get(0).get("name"));
			}
		}
		Activity a = Robolectric.buildActivity(ActivityFindCity.class).setup().get();
		GridView grid = a.findViewById(R.id.act_find_city_grid);
		EditText key = a.findViewById(R.id.act_find_city_key);
		for (String name : shown(grid)) {
			String pid = (String)db.getCityID(name).get("posID");
			tap(grid, name);
			Intent i = shadowOf(a).getNextStartedActivity();
			// Hot cities that are neither provinces nor 01 cities open the weather at once. The
			// others drill down, starting nothing and putting their name in the box.
			if (!pid.endsWith("0000") && !pid.endsWith("01")) {
				assertEquals(name, pid, i.getStringExtra(com.miui.weather.Config.STR_INTENT_KEY_CITY_ID));
			} else {
				assertNull(name, i);
				assertEquals(name, key.getText().toString());
				assertEquals(name, shown(grid).get(0));
				// Clearing the box brings back the hot grid for the next name.
				key.setText(null);
			}
		}
		// Once typed, even a province is chosen rather than drilled.
		key.setText("黑龙");
		tap(grid, "黑龙江");
		assertEquals("101050000", shadowOf(a).getNextStartedActivity()
				.getStringExtra(com.miui.weather.Config.STR_INTENT_KEY_CITY_ID));
	}

	// A widget's city choice rebinds the widget and arms the update alarm
	@Test
	public void findCityForWidgetRebindsIt() throws Exception {
		// Widget 7 already exists when the picker opens with its id in the intent.
		db.insertWidget(7, 1, 0, "101010100");
		Intent in = new Intent(app, ActivityFindCity.class).putExtra("intent_key_widget_id", 7);
		Activity a = Robolectric.buildActivity(ActivityFindCity.class, in).setup().get();
		tap(a.findViewById(R.id.act_find_city_grid), "上海");
		assertEquals("101020100", db.getWidget(7).get(0).get("widgetPosID"));
		((EditText)a.findViewById(R.id.act_find_city_key)).setText("qingdao");
		// A typed search rebinds the widget as well.
		tap(a.findViewById(R.id.act_find_city_grid), "青岛");
		assertEquals("101120201", db.getWidget(7).get(0).get("widgetPosID"));
		// Choosing for a widget neither links the city nor opens the weather screen.
		assertNull(db.getLinkCity("posID=101120201"));
		assertNull(shadowOf(a).getNextStartedActivity());
		AlarmManager am = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ServiceUpdateWeather.class.getName(), alarm.getComponent().getClassName());
	}

	// List under the GPS row, delete dialog (Back keeps, OK deletes), drag to reorder, taps
	@Test
	public void setCityDeletesReordersAndNavigates() throws Exception {
		// Slot 2 is set to false, and row 0 then offers to switch location on.
		ToolsArchive.getInstance(app).setArchiveData(2, false);
		for (String[] c : new String[][] {{"北京", "101010100"}, {"上海", "101020100"}, {"天津", "101030100"}, {"重庆", "101040100"}}) {
			db.insertLinkCity(c[0], c[1]);
		}
		Intent in = new Intent(app, ActivitySetCity.class).putExtra(com.miui.weather.Config.STR_INTENT_KEY_CITY_ID, "101010100");
		ActivitySetCity a = Robolectric.buildActivity(ActivitySetCity.class, in).setup().get();
		ListView list = a.findViewById(R.id.act_set_city_define);
		assertEquals(Arrays.asList("打开定位", "北京", "上海", "天津", "重庆"), rows(list));
		// Row 4 is 重庆, because row 0 is the GPS row.
		list.getChildAt(4).findViewById(R.id.listitem_link_city_del).performClick();
		View dialog = windows(a).get(windows(a).size() - 1);
		// Back closes the dialog and keeps all four cities.
		dialog.findViewById(R.id.window_delete_layout_bar_Back).performClick();
		assertFalse(windows(a).contains(dialog));
		assertEquals(4, db.getLinkCity(null).size());
		list.getChildAt(4).findViewById(R.id.listitem_link_city_del).performClick();
		dialog = windows(a).get(windows(a).size() - 1);
		assertEquals("确定删除重庆吗?", ((TextView)dialog.findViewById(R.id.window_delete_content)).getText().toString());
		dialog.findViewById(R.id.window_delete_layout_bar_ok).performClick();
		TestHost.idleUntil(() -> true);
		assertFalse(windows(a).contains(dialog));
		assertEquals(Arrays.asList("打开定位", "北京", "上海", "天津"), rows(list));
		assertNull(db.getLinkCity("posID=101040100"));
		// drag 天津 (row 3) onto 北京 (row 1)
		View drag = list.getChildAt(3).findViewById(R.id.listitem_link_city_drog);
		int[] at = new int[2];
		list.getChildAt(3).getLocationInWindow(at);
		// Pressing at 天津's row and moving and releasing at 北京's row performs the drag. Window y
		// plus 5 places each touch inside its row.
		touch(drag, MotionEvent.ACTION_DOWN, at[1] + 5);
		TestHost.idleUntil(() -> true);
		list.getChildAt(1).getLocationInWindow(at);
		touch(drag, MotionEvent.ACTION_MOVE, at[1] + 5);
		touch(drag, MotionEvent.ACTION_UP, at[1] + 5);
		TestHost.idleUntil(() -> true);
		assertEquals(Arrays.asList("打开定位", "天津", "北京", "上海"), rows(list));
		// The new order is saved, with 天津 first and 上海 third.
		assertEquals("天津", db.getLinkCity(null).get(0).get("name"));
		assertEquals("上海", db.getLinkCity(null).get(2).get("name"));
		// Row 2 is now 北京, and tapping its name opens its weather.
		list.getChildAt(2).findViewById(R.id.listitem_link_city_key).performClick();
		assertEquals("101010100", started(a, ActivityWeatherCycle.class));
		a.findViewById(R.id.act_set_city_new).performClick();
		started(a, ActivityFindCity.class);
		// Back returns to the weather of the city given in the starting intent.
		a.onBackPressed();
		assertEquals("101010100", started(a, ActivityWeatherCycle.class));
	}

	// In a list longer than the screen, scrolled down, a drag by hand drops before the row under the finger
	@Test
	public void setCityDragsInLongList() throws Exception {
		ToolsArchive.getInstance(app).setArchiveData(2, false);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			names.add("c" + i);
			// The pids 101010100 to 101010109 only need to be distinct.
			db.insertLinkCity("c" + i, "10101010" + i);
		}
		ActivitySetCity a = Robolectric.buildActivity(ActivitySetCity.class).setup().get();
		ListView list = a.findViewById(R.id.act_set_city_define);
		// Scrolling down means the visible rows no longer start at the first city; rows reads only
		// visible children.
		list.setSelection(3);
		TestHost.idleUntil(() -> true);
		String dragged = rows(list).get(3);
		int[] at = new int[2];
		list.getChildAt(3).findViewById(R.id.listitem_link_city_drog).getLocationInWindow(at);
		int x = at[0] + 5;
		View root = a.getWindow().getDecorView();
		// Touches go to the decor view at the drag handle's window position, as a finger's would.
		touch(root, MotionEvent.ACTION_DOWN, x, at[1] + 5);
		TestHost.idleUntil(() -> true);
		String target = rows(list).get(1);
		list.getChildAt(1).getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			touch(root, action, x, at[1] + 5);
		}
		TestHost.idleUntil(() -> true);
		// The expected order removes the dragged name and reinserts it just before the target.
		names.remove(dragged);
		names.add(names.indexOf(target), dragged);
		List<String> order = new ArrayList<String>();
		for (Map<String, Object> row : db.getLinkCity(null)) {
			order.add((String)row.get("name"));
		}
		assertEquals(names, order);
	}

	// Switching GPS on locates the city, saves it and moves widgets off linked cities to it
	@Test
	@Config(shadows = TestHost.CityGeocoder.class)
	public void gpsRowLocatesCity() throws Exception {
		ToolsArchive.getInstance(app).setArchiveData(2, false);
		db.insertLinkCity("北京", "101010100");
		// Widget 5 is on an unlinked city and widget 6 on the linked 北京, so only widget 5 should
		// follow the located city.
		db.insertWidget(5, 1, 0, "101020100");
		db.insertWidget(6, 1, 0, "101010100");
		locate("哈尔滨市");
		ActivitySetCity a = Robolectric.buildActivity(ActivitySetCity.class).setup().get();
		ListView list = a.findViewById(R.id.act_set_city_define);
		// Tapping the GPS switch starts locating, and the wait ends when row 0 shows the located
		// name.
		list.getChildAt(0).findViewById(R.id.listitem_link_city_gps).performClick();
		TestHost.idleUntil(() -> rows(list).get(0).equals("哈尔滨"));
		ToolsArchive arc = ToolsArchive.getInstance(app);
		assertEquals("101050101", arc.getArchiveData(0));
		assertEquals("哈尔滨", arc.getArchiveData(1));
		// The located pid must also be stored in the miui preferences under str_def_pid.
		assertEquals("101050101", app.getSharedPreferences("miui", 0).getString("str_def_pid", null));
		assertEquals("101050101", db.getWidget(5).get(0).get("widgetPosID"));
		assertEquals("101010100", db.getWidget(6).get(0).get("widgetPosID"));
	}

	// rule: no location, or a place not in the city table, shows the error text
	@Test
	@Config(shadows = TestHost.CityGeocoder.class)
	public void gpsWithoutCityShowsError() throws Exception {
		String error = app.getString(R.string.act_set_city_find_side_error);
		// null queues no geocoder address, and 纽约市 is a locality missing from the city table.
		for (String place : new String[] {null, "纽约市"}) {
			if (place != null) {
				locate(place);
			}
			ActivitySetCity a = Robolectric.buildActivity(ActivitySetCity.class).setup().get();
			ListView list = a.findViewById(R.id.act_set_city_define);
			TestHost.idleUntil(() -> rows(list).get(0).equals(error));
			// Both failures must leave the archive's pid at 101010100.
			assertEquals("101010100", ToolsArchive.getInstance(app).getArchiveData(0));
		}
	}

	/**
	 * Sets the GPS last-known fix and queues one geocoder address with the given locality for
	 * TestHost.CityGeocoder.
	 */
	private void locate(String place) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45.75);
		l.setLongitude(126.63);
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address ad = new Address(Locale.CHINA);
		ad.setLocality(place);
		TestHost.CityGeocoder.ADDRESSES.add(ad);
	}

	/**
	 * Only attached children are read, so names scrolled out of view are not listed.
	 */
	private static List<String> shown(GridView grid) throws Exception {
		TestHost.idleUntil(() -> true);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView)grid.getChildAt(i).findViewById(R.id.grid_item_find_city_name)).getText().toString());
		}
		return names;
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView)list.getChildAt(i).findViewById(R.id.listitem_link_city_key)).getText().toString());
		}
		return names;
	}

	/**
	 * Clicks the item by its position among the shown children, then idles so the work it starts
	 * can finish.
	 */
	private static void tap(GridView grid, String name) throws Exception {
		int p = shown(grid).indexOf(name);
		grid.performItemClick(grid.getChildAt(p), p, 0);
		TestHost.idleUntil(() -> true);
	}

	private static void touch(View v, int action, int y) {
		// x defaults to 10.
		touch(v, action, 10, y);
	}

	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Lists the views added to the activity's window manager, dialogs included, in the order they
	 * were added.
	 */
	private static List<View> windows(Activity a) {
		return ((ShadowWindowManagerImpl)Shadow.extract(a.getWindowManager())).getViews();
	}

	/**
	 * Takes the next started activity, checks its class and returns its city-id extra.
	 */
	private static String started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i.getStringExtra(com.miui.weather.Config.STR_INTENT_KEY_CITY_ID);
	}
}
