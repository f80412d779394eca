/*
 * Robolectric tests for the background side of the app: home-screen widgets, the update alarm, the
 * daily weather notifications and the lock-screen animation overlay. Before each test, setUp calls
 * TestHost.reset, clears the geocoder's queued addresses, opens a database handle and the archive,
 * and takes shadows of the widget and alarm managers. runAlarm stands in for the phone firing the
 * pending alarm. The small helpers read widget text, widget images, cached weather and widget
 * bindings back out of those shadows and the database, so the assertions compare what a user would
 * see.
 */
package com.miui.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.weather.service.*;
import com.miui.weather.tools.*;
import com.miui.weather.view.ViewWeatherFg;
import com.miui.weather.widget.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Widgets, the update alarm, the daily report and the lock-screen overlay. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TestHost.CityGeocoder.class)
public class BackgroundTest {
	Application app;
	ToolsDB db;
	ToolsArchive arc;
	/**
	 * Through these shadows the tests create widgets, read their rendered views, and inspect or
	 * consume pending alarms.
	 */
	ShadowAppWidgetManager wm;
	ShadowAlarmManager am;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		TestHost.CityGeocoder.ADDRESSES.clear();
		app = RuntimeEnvironment.getApplication();
		db = new ToolsDB();
		db.openDB(app);
		arc = ToolsArchive.getInstance(app);
		wm = shadowOf(AppWidgetManager.getInstance(app));
		am = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		// Each test opens its own handle in setUp, and the handle is released here.
		db.close();
	}

	/** Fires the armed update alarm as the phone would, then lets the repaint broadcasts arrive. */
	void runAlarm() throws Exception {
		// getNextScheduledAlarm removes the alarm from the shadow's list, so afterwards only
		// alarms the receiver arms again remain; alarmStopsWithoutWidgets relies on this. With no
		// alarm armed, this line fails with a null pointer.
		Intent i = shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ServiceUpdateWeather.class.getName(), i.getComponent().getClassName());
		new ServiceUpdateWeather().onReceive(app, i);
		TestHost.idleUntil(() -> true);
	}

	/**
	 * Returns the first row's widgetPosID for widget w. It throws if the widget has no row,
	 * because getWidget then returns null, as the removal test asserts.
	 */
	String pid(int w) {
		return (String)db.getWidget(w).get(0).get("widgetPosID");
	}

	String text(int w, int id) {
		return ((TextView)wm.getViewFor(w).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the image's drawable was created from, so expectations can be built
	 * from R.drawable ids.
	 */
	int img(int w, int id) {
		return shadowOf(((ImageView)wm.getViewFor(w).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the cached weather JSON of the city at index 0 and unwraps its weatherinfo object.
	 */
	JSONObject info(String pid) throws Exception {
		return new JSONObject((String)db.getWeather(pid, 0).get("info")).getJSONObject("weatherinfo");
	}

	/**
	 * Gives the position of the weather word in the weather_image array. A combined description of
	 * the form X转Y is split on 转, so only X is looked up. The result is -1 when the word is
	 * absent.
	 */
	int index(String weather) {
		return Arrays.asList(app.getResources().getStringArray(R.array.weather_image)).indexOf(weather.split("转")[0]);
	}

	/** A zone in which the local clock now reads the given minute of the day. */
	static TimeZone zoneAt(int minute) {
		// Example: if UTC now reads minute 135 (02:15) and minute is 720, off is 585 and the zone
		// is GMT+09:45. off lies strictly between -1440 and 1440, so the hours stay at most 23,
		// which custom GMT ids accept.
		long off = minute - System.currentTimeMillis() / 60000 % 1440;
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60));
	}

	/**
	 * Formats in the default zone, which tests using zoneAt may have moved.
	 */
	static String now(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	// Placing binds GPS city / default / first linked and arms the update; repaint from the cache
	@Test
	public void widgetsBindCityAndRepaint() throws Exception {
		// w1 is placed while an archived pid is set and binds to it. w2 is placed with GPS off and
		// no linked city and falls back to 101010100. w3 binds to the first linked city.
		arc.setArchiveData(Config.N_ARCHIVE_PID, "101050101");
		int w1 = wm.createWidget(Widget_1x4.class, R.layout.widget_1x4);
		arc.setArchiveData(Config.N_ARCHIVE_GPS, false);
		int w2 = wm.createWidget(Widget_2x4.class, R.layout.widget_2x4);
		db.insertLinkCity("齐齐哈尔", "101050201");
		int w3 = wm.createWidget(Widget_1x4_color.class, R.layout.widget_1x4_color);
		assertEquals("101050101 101010100 101050201", pid(w1) + " " + pid(w2) + " " + pid(w3));
		// Clock readings before and after the alarm bracket the update, so the painted time may
		// match either minute.
		String t0 = now("HH:mm");
		runAlarm();
		String t1 = now("HH:mm"), day = now("M月d日 EEEE");
		JSONObject j = info("101050101");
		assertEquals(Arrays.asList(day, "哈尔滨", j.getString("temp1"), j.getString("weather1")), Arrays.asList(text(w1, R.id.widget_1x4_1),
				text(w1, R.id.widget_1x4_2), text(w1, R.id.widget_1x4_3), text(w1, R.id.widget_1x4_4)));
		// The expected background id is the a4_00 base plus the offset that
		// Config.N_ARRAY_WEATHER_IMAGE gives for the weather word's index.
		assertEquals(R.drawable.a4_00 + Config.N_ARRAY_WEATHER_IMAGE[index(j.getString("weather1"))], img(w1, R.id.widget_1x4_bg));
		j = info("101010100");
		assertEquals(Arrays.asList(day, "北京", j.getString("temp1"), j.getString("weather1")), Arrays.asList(text(w2, R.id.widget_2x4_data),
				text(w2, R.id.widget_2x4_position), text(w2, R.id.widget_2x4_temp), text(w2, R.id.widget_2x4_env)));
		assertEquals(R.drawable.a3_00 + Config.N_ARRAY_WEATHER_IMAGE[index(j.getString("weather1"))], img(w2, R.id.widget_2x4_bg));
		// The 2x4 clock is four digit images. Subtracting font1_0 turns each resource id back into
		// its digit, for example font1_0 + 7 gives 7.
		String clock = "" + (img(w2, R.id.widget_2x4_time_1) - R.drawable.font1_0) + (img(w2, R.id.widget_2x4_time_2) - R.drawable.font1_0)
				+ ":" + (img(w2, R.id.widget_2x4_time_3) - R.drawable.font1_0) + (img(w2, R.id.widget_2x4_time_4) - R.drawable.font1_0);
		assertTrue(clock, clock.equals(t0) || clock.equals(t1));
		j = info("101050201");
		String c = text(w3, R.id.widget_1x4_color_1);
		assertTrue(c, c.equals(t0) || c.equals(t1));
		// The colour widget shows the current temperature sktq rounded and followed by ℃, so 12.6
		// is expected as 13℃.
		assertEquals(Arrays.asList(day, Math.round(j.getDouble("sktq")) + "℃", j.getString("weather1")), Arrays.asList(
				text(w3, R.id.widget_1x4_color_2), text(w3, R.id.widget_1x4_color_3), text(w3, R.id.widget_1x4_color_4)));
		// weather fetched yesterday, repainted today: each widget labels today
		String yesterday = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L));
		// Only date_y is rewritten, and each record keeps its fetch time. The repaint below must
		// therefore label today rather than the cached date.
		for (String p : new String[] {"101050101", "101010100", "101050201"}) {
			JSONObject all = new JSONObject((String)db.getWeather(p, 0).get("info"));
			all.getJSONObject("weatherinfo").put("date_y", yesterday);
			db.updateWeather((Long)db.getWeather(p, 0).get("_time"), p, 0, all.toString());
		}
		// This repaint broadcast comes without an alarm run, so the widgets are drawn from what is
		// already cached.
		app.sendBroadcast(new Intent(Config.STR_WIDGET_INTENT_FILTER));
		TestHost.idleUntil(() -> true);
		assertEquals(Arrays.asList(day, day, day), Arrays.asList(text(w1, R.id.widget_1x4_1), text(w2, R.id.widget_2x4_data),
				text(w3, R.id.widget_1x4_color_2)));
		// a second widget of each kind, on a city with no weather, shows nothing of the first one's: on refresh and on update
		int[][] more = {{w1, wm.createWidget(Widget_1x4.class, R.layout.widget_1x4), R.id.widget_1x4_2},
				{w2, wm.createWidget(Widget_2x4.class, R.layout.widget_2x4), R.id.widget_2x4_position},
				{w3, wm.createWidget(Widget_1x4_color.class, R.layout.widget_1x4_color), R.id.widget_1x4_color_3}};
		// Each row of more holds an existing widget, a new widget of the same kind and the view id
		// of its city name. The new widgets are rebound to 101020100, for which this test has
		// fetched no weather.
		AppWidgetProvider[] providers = {new Widget_1x4(), new Widget_2x4(), new Widget_1x4_color()};
		for (int[] m : more) {
			db.updateWidget(m[1], "101020100");
		}
		app.sendBroadcast(new Intent(Config.STR_WIDGET_INTENT_FILTER));
		TestHost.idleUntil(() -> true);
		for (int k = 0; k < 3; k++) {
			// The new widget must still show the loading text after the repaint broadcast.
			assertEquals(app.getString(R.string.widget_loading), text(more[k][1], more[k][2]));
			// Calling onUpdate with both ids at once checks that painting the first widget leaves
			// none of its values in the second widget's views.
			providers[k].onUpdate(app, AppWidgetManager.getInstance(app), new int[] {more[k][0], more[k][1]});
			assertEquals(app.getString(R.string.widget_loading), text(more[k][1], more[k][2]));
		}
	}

	// The change area moves to the next linked city (wrapping), the rest opens the weather, removal deletes the row
	@Test
	public void widgetAreasAndRemoval() throws Exception {
		arc.setArchiveData(Config.N_ARCHIVE_GPS, false);
		db.insertLinkCity("北京", "101010100");
		db.insertLinkCity("哈尔滨", "101050101");
		db.insertLinkCity("齐齐哈尔", "101050201");
		// Each row holds the provider class, its layout, the change-city area, then one or two
		// areas that open the weather.
		Object[][] kinds = {{Widget_1x4.class, R.layout.widget_1x4, R.id.widget_1x4_left_1, R.id.widget_1x4_left_2, R.id.widget_1x4_left_3},
				{Widget_2x4.class, R.layout.widget_2x4, R.id.widget_2x4_down_1, R.id.widget_2x4_down_2, R.id.widget_2x4_down_3},
				{Widget_1x4_color.class, R.layout.widget_1x4_color, R.id.widget_1x4_left_color_1, R.id.widget_1x4_left_color_2}};
		// the phone hands an explicit broadcast to its component only (Robolectric: to every matching filter)
		shadowOf(app).clearRegisteredReceivers();
		for (Object[] k : kinds) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>)k[0];
			AppWidgetProvider p = cls.newInstance();
			// The provider is registered just for the change action, so each click on the change
			// area reaches this kind alone.
			app.registerReceiver(p, new IntentFilter("com.miui.weather.changewidget"));
			int w = wm.createWidget(cls, (Integer)k[1]);
			View v = wm.getViewFor(w);
			StringBuilder sb = new StringBuilder(pid(w));
			// Three clicks over three linked cities wrap back to the first, so four pids are
			// recorded.
			for (int n = 0; n < 3; n++) {
				v.findViewById((Integer)k[2]).performClick();
				TestHost.idleUntil(() -> true);
				sb.append(' ').append(pid(w));
			}
			assertEquals("101010100 101050101 101050201 101010100", sb.toString());
			// Indices from 3 on are the open-weather areas. Each must start ActivityWeatherCycle
			// tagged as coming from a widget.
			for (int a = 3; a < k.length; a++) {
				v.findViewById((Integer)k[a]).performClick();
				Intent i = shadowOf(app).getNextStartedActivity();
				assertEquals(ActivityWeatherCycle.class.getName(), i.getComponent().getClassName());
				assertEquals("widget", i.getStringExtra("intent_key_activity_src"));
			}
			// Unregistering here keeps the next kind's clicks away from this provider. The delete
			// that follows is delivered by a direct call.
			app.unregisterReceiver(p);
			p.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w));
			assertNull(db.getWidget(w));
		}
	}

	// The alarm fetches a missing city, refreshes after 90 minutes or on a new day, keeps it otherwise, re-arms, repaints
	@Test
	public void alarmKeepsWidgetWeatherFresh() throws Exception {
		int w = wm.createWidget(Widget_1x4.class, R.layout.widget_1x4);
		// On the first run no weather is cached for the default city, so the alarm must fetch it
		// before the widget can show 北京.
		runAlarm();
		assertEquals("北京", text(w, R.id.widget_1x4_2));
		// The first broadcast must be the explicit repaint addressed to Widget_1x4.
		Intent b = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Arrays.asList("com.miui.weather.updatewidget", Widget_1x4.class.getName()),
				Arrays.asList(b.getAction(), b.getComponent().getClassName()));
		String info = (String)db.getWeather("101010100", 0).get("info");
		// Each case is {local minute of day, age of the cached record in minutes, 1 if refetched}.
		// At 12:00 a 30-minute-old record is kept and a 91-minute-old one is refetched. At 00:30 a
		// 40-minute-old record dates from 23:50 the day before, so it is refetched.
		int[][] cases = {{720, 30, 0}, {720, 91, 1}, {30, 40, 1}};
		for (int[] c : cases) {
			TimeZone.setDefault(zoneAt(c[0]));
			long t = System.currentTimeMillis() - c[1] * 60000L;
			// The cache time is backdated to t. A refetch writes a new _time, which the assertion
			// detects by comparing with t.
			db.updateWeather(t, "101010100", 0, info);
			runAlarm();
			assertEquals(c[0] + " " + c[1], c[2] == 1, (Long)db.getWeather("101010100", 0).get("_time") != t);
		}
		// peek leaves the alarm in place. A pending alarm more than 50 seconds ahead shows that
		// the last run armed itself again.
		assertTrue(am.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 50000);
	}

	// With no widget left the alarm stops
	@Test
	public void alarmStopsWithoutWidgets() throws Exception {
		int w = wm.createWidget(Widget_2x4.class, R.layout.widget_2x4);
		// The delete removes the only widget row before the alarm fires.
		new Widget_2x4().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w));
		runAlarm();
		// runAlarm consumed the armed alarm, so an empty list means the receiver did not arm a new
		// one.
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	// At 01:01 with GPS on the city is located again; the archive and the unlinked widgets follow it
	@Test
	public void alarmLocatesAgainAt0101() throws Exception {
		int w1 = wm.createWidget(Widget_1x4.class, R.layout.widget_1x4);
		db.insertLinkCity("齐齐哈尔", "101050201");
		int w2 = wm.createWidget(Widget_2x4.class, R.layout.widget_2x4);
		Address a = new Address(Locale.CHINA);
		a.setLocality("哈尔滨市");
		// The geocoder shadow answers the GPS fix below with this locality.
		TestHost.CityGeocoder.ADDRESSES.add(a);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45.8);
		l.setLongitude(126.5);
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// The first run happens at the test's own time of day, and the archive keeps the default
		// pid.
		runAlarm();
		assertEquals("101010100", arc.getArchiveData(Config.N_ARCHIVE_PID));
		// 61 minutes past midnight puts the local clock at 01:01.
		TimeZone.setDefault(zoneAt(61));
		runAlarm();
		// w1 was bound to the archive's city and follows it. w2 was bound to the linked 齐齐哈尔 and
		// stays.
		assertEquals(Arrays.asList("101050101", "哈尔滨", "101050101", "101050201"),
				Arrays.asList(arc.getArchiveData(Config.N_ARCHIVE_PID), arc.getArchiveData(Config.N_ARCHIVE_NAME), pid(w1), pid(w2)));
	}

	/** The server's answer for the city with the temperature swing and bad weather the report rules need. */
	void cacheReportWeather(String pid) throws Exception {
		// The real response shape comes from ToolsNet. The forced range 15℃~2℃ gives the 13-degree
		// swing, and 暴雨 gives the bad-weather notice.
		JSONObject j = new JSONObject(ToolsNet.getText(app, "http://forecast.example/weather.api.php?city=" + pid, 1));
		j.getJSONObject("weatherinfo").put("temp1", "15℃~2℃").put("weather1", "暴雨");
		db.insertWeather(System.currentTimeMillis(), pid, 0, j.toString());
	}

	// A switched-on city gets a swing and a bad-weather notice, each opening its weather; once a day
	@Test
	public void reportOncePerDay() throws Exception {
		cacheReportWeather("101050101");
		// The last argument 1 switches the report on for this city. reportNeedsMorningAndSwitch
		// uses 0 together with a name and number.
		db.insertFriend("101050101", null, null, 1);
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An unlock is the event that triggers the report.
		new ServiceReportWeather().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		List<String> titles = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			titles.add(n.extras.getString(Notification.EXTRA_TITLE));
			// Each notification's content intent must open this city's weather, tagged with the
			// report service as its source.
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(Arrays.asList(ActivityWeatherCycle.class.getName(), "ServiceReportWeather", "101050101"), Arrays.asList(
					i.getComponent().getClassName(), i.getStringExtra("intent_key_activity_src"), i.getStringExtra("intent_key_city_id")));
		}
		Collections.sort(titles);
		assertEquals(Arrays.asList("哈尔滨今日有暴雨", "哈尔滨今日温差13度"), titles);
		// Clearing the posted notifications lets the size check show that the second unlock on the
		// same day posts nothing new.
		nm.cancelAll();
		new ServiceReportWeather().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(0, shadowOf(nm).size());
	}

	// Nothing before 05:00, nothing for a city without the switch
	@Test
	public void reportNeedsMorningAndSwitch() throws Exception {
		cacheReportWeather("101050101");
		db.insertFriend("101050101", null, null, 1);
		// 04:30 local time is before the 05:00 start.
		TimeZone.setDefault(zoneAt(4 * 60 + 30));
		new ServiceReportWeather().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		TestHost.reset();
		db.deleteFriend("101050101", 1);
		// The same city now carries switch 0 with a contact attached.
		db.insertFriend("101050101", "张三", "13800000001", 0);
		new ServiceReportWeather().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		// Neither half may have posted a notification.
		assertEquals(0, shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	// Screen on shows the overlay animation of the archive's city; screen off and unlock hide it
	@Test
	public void lockScreenOverlay() throws Exception {
		db.insertLinkCity("哈尔滨", "101050101");
		wm.createWidget(Widget_1x4.class, R.layout.widget_1x4);
		runAlarm();
		// blnRun is read by reflection to see whether the overlay's animation loop is meant to
		// run.
		Field run = ViewWeatherFg.class.getDeclaredField("blnRun");
		run.setAccessible(true);
		ServicePlayFgAnimate s = null;
		ViewWeatherFg fg = null;
		// Runs two rounds, hiding by screen-off in the first and by unlock in the second. The
		// service instance is built once and reused.
		for (String off : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}) {
			new ServiceRoot().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
			Intent i = shadowOf(app).getNextStartedService();
			assertEquals(ServicePlayFgAnimate.class.getName(), i.getComponent().getClassName());
			assertEquals("on", i.getStringExtra("intent_key_activity_param_1"));
			// The animation type passed on must be the weather_image index of the archive city's
			// weather.
			assertEquals(index(info("101050101").getString("weather1")), i.getIntExtra("intent_key_activity_param_2", -1));
			if (s == null) {
				s = Robolectric.buildService(ServicePlayFgAnimate.class, i).create().get();
			}
			s.onStart(i, 1);
			List<View> views = ((ShadowWindowManagerImpl)Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE))).getViews();
			// The most recently added window is taken as the overlay.
			fg = (ViewWeatherFg)views.get(views.size() - 1);
			assertTrue((Boolean)run.get(fg));
			new ServiceRoot().onReceive(app, new Intent(off));
			i = shadowOf(app).getNextStartedService();
			assertEquals("off", i.getStringExtra("intent_key_activity_param_1"));
			s.onStart(i, 2);
			assertFalse((Boolean)run.get(fg));
		}
		// off and on at once leave one animation thread; no intent (sticky restart) or no type is ignored; destroy removes the overlay
		Intent on = new Intent(app, ServicePlayFgAnimate.class).putExtra("intent_key_activity_param_1", "on").putExtra("intent_key_activity_param_2", 1);
		s.onStart(on, 3);
		// An off followed at once by an on must end with as many loop threads as before, not with
		// the old thread running beside a new one.
		long threads = fgThreads();
		s.onStart(new Intent(app, ServicePlayFgAnimate.class).putExtra("intent_key_activity_param_1", "off"), 4);
		s.onStart(on, 5);
		assertEquals(threads, fgThreads());
		// A null intent and an intent without extras must both return without effect or crash.
		s.onStart(null, 6);
		s.onStart(new Intent(), 7);
		s.onDestroy();
		assertFalse(((ShadowWindowManagerImpl)Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(fg));
		// the animation switched off (slot 5 saved as null) stays off when the archive is loaded again
		arc.setArchiveData(Config.N_ARCHIVE_GLOBAL_ANI_PID, null);
		arc.save(app);
		arc.load(app);
		new ServiceRoot().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		// With the animation pid null after the reload, screen-on starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Threads in the overlay's animation loop, once a thread that was told to stop has passed its sleep. */
	static long fgThreads() throws InterruptedException {
		// The 200 ms pause gives a stopped loop time to leave run. The count is the number of
		// threads whose stack contains ViewWeatherFg.run.
		Thread.sleep(200);
		return Thread.getAllStackTraces().values().stream().filter(st -> Arrays.stream(st).anyMatch(
				f -> f.getClassName().equals(ViewWeatherFg.class.getName()) && f.getMethodName().equals("run"))).count();
	}
}
