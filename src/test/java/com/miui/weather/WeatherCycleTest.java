/*
 * Tests ActivityWeatherCycle end to end under Robolectric. Each test links 哈尔滨 in ToolsDB, sets
 * the GPS flag in ToolsArchive, builds the activity, then runs the main looper until the weather
 * fetched through TestHost's proxy lands in a gallery adapter. Failures come from pointing
 * http.proxyPort at port 1 or at a local HttpServer that answers unreadable text. Cache age
 * changes when the test rewrites the stored row's _time. Assertions read adapters, view texts,
 * ToolsDB rows, toasts and the intents the activity starts. advance() lets 600 ms of delayed work
 * run for the panel and detail-page transitions.
 */
package com.miui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The weather screen: pages, cache, refresh, detail page, friends panel and weather SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherCycleTest {
	/**
	 * The id the tests link under 哈尔滨. Cache rows and friend rows are keyed by it.
	 */
	private static final String HRB = "101050101";
	private ToolsDB db;
	private ActivityWeatherCycle activity;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so the proxy points back at TestHost's server even after a test that
		// changed the port.
		TestHost.reset();
		db = new ToolsDB();
		db.openDB(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.close();
	}

	/** Links 哈尔滨; with gps false only its page is shown. */
	private void link(boolean gps) {
		// Only one city is linked. The GPS flag decides whether a GPS page is shown before it.
		db.insertLinkCity("哈尔滨", HRB);
		ToolsArchive.getInstance(RuntimeEnvironment.getApplication()).setArchiveData(Config.N_ARCHIVE_GPS, gps);
	}

	private void start() {
		// Builds a new activity each time, so a second start() in a test reads the database as the
		// earlier run left it.
		activity = Robolectric.buildActivity(ActivityWeatherCycle.class).setup().get();
	}

	/** Waits for page 0's weather and its update time. */
	private void loaded() throws Exception {
		// Adapter 0 appears first. The time bar text ends with 发布 only once the page's update time
		// has been written, which follows later.
		TestHost.idleUntil(() -> activity.getAdapter(0) != null);
		TestHost.idleUntil(() -> text(R.id.act_weather_cycle_time).endsWith("发布"));
	}

	private String text(int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private void closedPort() {
		// A proxy on port 1 leaves every app request without an answer.
		System.setProperty("http.proxyPort", "1");
	}

	private void advance() {
		// Runs delayed main-looper work for 600 ms, enough for the fades and panel moves the tests
		// wait on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private JSONObject cached(String pid) throws Exception {
		// Throws if pid has no cache row, so callers use it only after a load.
		return new JSONObject((String)db.getWeather(pid, 0).get("info")).getJSONObject("weatherinfo");
	}

	private long cacheTime(String pid) {
		// Fetch time of the cached row; the 90-minute freshness rule compares against it.
		return (Long)db.getWeather(pid, 0).get("_time");
	}

	private String latestToast() {
		// Null when no toast has been shown in this test.
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return activity.getString(id);
	}

	private Intent next() {
		// Null when the activity started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	// A fresh install has no linked city and goes to the city search
	@Test
	public void freshInstallOpensFindCity() {
		// Without any linked city, the screen hands over to ActivityFindCity and finishes itself.
		start();
		assertEquals(ActivityFindCity.class.getName(), next().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// GPS city first, then each linked city, fetched, cached, 4 day rows, update time
	@Test
	public void pagesPerCityWithGpsFirst() throws Exception {
		link(true);
		start();
		loaded();
		TestHost.idleUntil(() -> activity.getAdapter(1) != null);
		Gallery gallery = (Gallery)activity.findViewById(R.id.act_weather_cycle_gallery);
		// GPS on gives the GPS city page followed by the linked city, two pages in all, each
		// fetched and cached.
		assertEquals(2, gallery.getCount());
		assertEquals("北京", text(R.id.act_weather_cycle_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.act_weather_cycle_gps_icon).getVisibility());
		assertEquals("哈尔滨", cached(HRB).getString("city"));
		assertNotNull(db.getWeather("101010100", 0));
		assertTrue(text(R.id.act_weather_cycle_time).matches("\\d+月\\d+日 \\d\\d:\\d\\d 发布"));
		View page = gallery.getSelectedView();
		// The page shows today in the upper area and three later days below, four days in all.
		assertEquals(1, ((ViewGroup)page.findViewById(R.id.listitem_weather_cycle_root_up)).getChildCount());
		assertEquals(3, ((ViewGroup)page.findViewById(R.id.listitem_weather_cycle_root_down)).getChildCount());
		gallery.setSelection(1);
		// Switching to the linked city hides the GPS mark.
		TestHost.idleUntil(() -> text(R.id.act_weather_cycle_title).equals("哈尔滨"));
		assertEquals(View.GONE, activity.findViewById(R.id.act_weather_cycle_gps_icon).getVisibility());
	}

	// GPS off shows the linked cities alone, without the GPS mark
	@Test
	public void gpsOffShowsLinkedCitiesOnly() throws Exception {
		link(false);
		start();
		loaded();
		assertEquals(1, ((Gallery)activity.findViewById(R.id.act_weather_cycle_gallery)).getCount());
		assertEquals("哈尔滨", text(R.id.act_weather_cycle_title));
		assertEquals(View.GONE, activity.findViewById(R.id.act_weather_cycle_gps_icon).getVisibility());
	}

	// Within 90 minutes a start reads the cache (no fetch, so no toast offline); older, it fetches
	@Test
	public void cacheServesNinetyMinutes() throws Exception {
		link(false);
		start();
		loaded();
		// Backdated by one minute the row is still fresh, so a start with the network down reads
		// the cache. No toast appears and _time stays unchanged.
		long lTime = cacheTime(HRB) - 60000L;
		db.updateWeather(lTime, HRB, 0, (String)db.getWeather(HRB, 0).get("info"));
		closedPort();
		start();
		loaded();
		assertNull(latestToast());
		assertEquals(lTime, cacheTime(HRB));
		// About 91 minutes old, the row is stale. Start tries a fetch, gets no answer, shows the
		// no-network toast and still shows the cached page with its _time kept.
		db.updateWeather(lTime - 90 * 60000L, HRB, 0, (String)db.getWeather(HRB, 0).get("info"));
		start();
		TestHost.idleUntil(() -> str(R.string.app_nohave_net).equals(latestToast()));
		assertNotNull(activity.getAdapter(0));
		assertEquals(lTime - 90 * 60000L, cacheTime(HRB));
	}

	// Data fetched on an earlier day shows today's values under today's date, on the page and the detail page
	@Test
	public void earlierDataLabelsDaysFromToday() throws Exception {
		link(false);
		start();
		loaded();
		JSONObject all = new JSONObject((String)db.getWeather(HRB, 0).get("info"));
		LocalDate today = LocalDate.now(), y = today.minusDays(1), t = today.plusDays(1);
		// A date_y of yesterday means the data's day 1 is today. The page labels the first entry
		// with today's date and the second with tomorrow's.
		all.getJSONObject("weatherinfo").put("date_y", y.getYear() + "年" + y.getMonthValue() + "月" + y.getDayOfMonth() + "日");
		db.updateWeather(cacheTime(HRB), HRB, 0, all.toString());
		start();
		loaded();
		String strToday = today.getMonthValue() + "月" + today.getDayOfMonth() + "日 ";
		assertTrue(activity.getAdapter(0).getItem(0)[4].startsWith(strToday));
		assertTrue(activity.getAdapter(0).getItem(1)[0].startsWith(t.getMonthValue() + "月" + t.getDayOfMonth() + "日 "));
		Gallery gallery = (Gallery)activity.findViewById(R.id.act_weather_cycle_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		advance();
		assertTrue(text(R.id.act_weather_main_header_4).startsWith(strToday));
		JSONObject info = cached(HRB);
		// The detail page shows the data's day 1 (weather2), and the SMS uses weather2, temp2 and
		// wind2.
		assertEquals(info.getString("weather2"), text(R.id.act_weather_main_header_1));
		// Menu.FIRST + 7 is the weather SMS item.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 7);
		assertEquals(activity.getString(R.string.send_weather_sms_main, "哈尔滨", text(R.id.act_weather_main_header_4),
				info.getString("weather2"), info.getString("temp2"), info.getString("wind2")), next().getStringExtra("sms_body"));
	}

	// The refresh button fetches again; no answer -> cached page and the no-network toast
	@Test
	public void refreshFetchesAgainOrKeepsCache() throws Exception {
		link(false);
		start();
		loaded();
		// Backdating makes a successful refetch visible as a later _time.
		long lOld = cacheTime(HRB) - 60000L;
		db.updateWeather(lOld, HRB, 0, (String)db.getWeather(HRB, 0).get("info"));
		activity.findViewById(R.id.act_weather_cycle_refresh).performClick();
		TestHost.idleUntil(() -> cacheTime(HRB) > lOld);
		closedPort();
		// A refresh with no answer shows the toast and keeps the cached page and title.
		activity.findViewById(R.id.act_weather_cycle_refresh).performClick();
		TestHost.idleUntil(() -> str(R.string.app_nohave_net).equals(latestToast()));
		assertNotNull(activity.getAdapter(0));
		assertEquals("哈尔滨", text(R.id.act_weather_cycle_title));
	}

	// No answer and no cache -> the no-network toast alone
	@Test
	public void noNetworkNoCacheToastsOnly() throws Exception {
		link(false);
		closedPort();
		start();
		TestHost.idleUntil(() -> str(R.string.app_nohave_net).equals(latestToast()));
		// With neither an answer nor a cache, no page is built and no row is written.
		assertNull(activity.getAdapter(0));
		assertNull(db.getWeather(HRB, 0));
	}

	// An unreadable answer is fetched 3 more times, then the unstable-network toast
	@Test
	public void unreadableAnswerRetriesThrice() throws Exception {
		AtomicInteger nRequests = new AtomicInteger();
		// Port 0 picks any free port. Every request gets a 200 response with 7 bytes of unreadable
		// text, and nRequests counts them.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			nRequests.incrementAndGet();
			ex.sendResponseHeaders(200, 7);
			ex.getResponseBody().write("garbage".getBytes());
			ex.close();
		});
		server.start();
		try {
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
			link(false);
			start();
			TestHost.idleUntil(() -> str(R.string.app_unquiet_net).equals(latestToast()));
			// Four requests are the first fetch plus three retries; after them the
			// unstable-network toast appears and no page is built.
			assertEquals(4, nRequests.get());
			assertNull(activity.getAdapter(0));
		} finally {
			// Stops the server even when an assertion fails. The next test's reset points the
			// proxy back at TestHost's server.
			server.stop(0);
		}
	}

	// A tap on the page fades to the detail page; a row expands; back fades back
	@Test
	public void detailPageOpensExpandsAndCloses() throws Exception {
		link(false);
		start();
		loaded();
		Gallery gallery = (Gallery)activity.findViewById(R.id.act_weather_cycle_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		advance();
		View main = activity.findViewById(R.id.act_weather_main_layout_main);
		assertEquals(View.VISIBLE, main.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.act_weather_cycle_layout_main).getVisibility());
		JSONObject info = cached(HRB);
		// The detail header shows weather1, the current temperature ending in ℃, the temp1 range
		// and the date with the weekday.
		assertEquals(info.getString("weather1"), text(R.id.act_weather_main_header_1));
		assertTrue(text(R.id.act_weather_main_header_2).endsWith("℃"));
		assertEquals(info.getString("temp1"), text(R.id.act_weather_main_header_3));
		assertTrue(text(R.id.act_weather_main_header_4).matches("\\d+月\\d+日 " + info.getString("week")));
		ListView list = (ListView)activity.findViewById(R.id.act_weather_main_other);
		assertEquals(9, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Tapping a row's icon expands its lower part, which holds non-empty text.
		row.findViewById(R.id.listitem_weather_main_icon).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_weather_main_layout_down).getVisibility());
		assertFalse(((TextView)row.findViewById(R.id.listitem_weather_main_content)).getText().toString().isEmpty());
		activity.onBackPressed();
		advance();
		assertEquals(View.GONE, main.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.act_weather_cycle_layout_main).getVisibility());
	}

	// Add friends from contacts (one and many), call one, long press -> confirm -> delete
	@Test
	public void friendsAddCallDelete() throws Exception {
		TestHost.setupContacts();
		link(false);
		start();
		loaded();
		ListView list = (ListView)activity.findViewById(R.id.act_weather_friend_list);
		// Row 0 of the friend list starts the contact pick.
		list.getAdapter().getView(0, null, list).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Both result forms are accepted: a phone data URI and a "numbers" array. Each adds one
		// flag=0 friend row, and the list shows those rows plus one more.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("numbers", new String[] {"13800000002"}));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(2, db.getFriend("_posID=" + HRB + " AND flag=0").size());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张三", ((TextView)row.findViewById(R.id.listitem_friend_name)).getText().toString());
		// The call button dials the friend's number with ACTION_CALL.
		row.findViewById(R.id.listitem_friend_o_call).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		// A long press followed by confirm deletes the first friend from the list and the
		// database, leaving the second.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
		((AlertDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李四", db.getFriend("_posID=" + HRB + " AND flag=0").get(0).get("name"));
	}

	// The report switch writes and deletes the city's flag=1 row; the quick SMS sends the weather text
	@Test
	public void reportSwitchAndQuickSms() throws Exception {
		link(false);
		start();
		loaded();
		View vSwitch = activity.findViewById(R.id.act_weather_friend_switch);
		vSwitch.performClick();
		// Turning the switch on writes one flag=1 row for the city. Turning it off deletes it,
		// after which getFriend returns null rather than an empty list.
		assertEquals(1, db.getFriend("_posID=" + HRB + " AND flag=1").size());
		vSwitch.performClick();
		assertNull(db.getFriend("_posID=" + HRB + " AND flag=1"));
		activity.findViewById(R.id.act_weather_friend_fase_sms_icon).performClick();
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertFalse(text(R.id.act_weather_friend_fase_sms).isEmpty());
		// The quick SMS sends exactly the text shown in its field.
		assertEquals(text(R.id.act_weather_friend_fase_sms), sms.getStringExtra("sms_body"));
	}

	// Menu Report on/off and a tap on the bottom bar open and close the panel
	@Test
	public void friendPanelOpensAndCloses() throws Exception {
		link(false);
		start();
		loaded();
		FrameLayout panel = (FrameLayout)activity.findViewById(R.id.act_weather_friend_layout_main);
		// The closed panel's top margin. Opening lowers it, and closing restores it exactly.
		int nDown = ((FrameLayout.LayoutParams)panel.getLayoutParams()).topMargin;
		shadowOf(activity).clickMenuItem(Menu.FIRST + 5);
		advance();
		assertTrue(((FrameLayout.LayoutParams)panel.getLayoutParams()).topMargin < nDown);
		shadowOf(activity).clickMenuItem(Menu.FIRST + 6);
		advance();
		assertEquals(nDown, ((FrameLayout.LayoutParams)panel.getLayoutParams()).topMargin);
		tapBar();
		// Each tap on the bottom bar toggles the panel, so the first tap opens it and the second
		// closes it again.
		assertFalse(activity.isCloseFriend());
		tapBar();
		assertTrue(activity.isCloseFriend());
	}

	private void tapBar() {
		View bar = activity.findViewById(R.id.act_weather_cycle_time);
		long t = SystemClock.uptimeMillis();
		// A down and up one pixel apart at the same time count as a tap, not a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 6, 0));
		advance();
	}

	// Menu SMS sends 3 days from the page, one day with wind from the detail page
	@Test
	public void weatherSmsFromPageAndDetail() throws Exception {
		link(false);
		start();
		loaded();
		JSONObject info = cached(HRB);
		shadowOf(activity).clickMenuItem(Menu.FIRST + 7);
		String strBody = next().getStringExtra("sms_body");
		assertTrue(strBody.startsWith("哈尔滨天气: "));
		// The page SMS prefixes the city and lists three days separated by "; ". The third day is
		// written as weather3, temp3.
		assertEquals(3, strBody.split("; ").length);
		assertTrue(strBody.contains(info.getString("weather3") + ", " + info.getString("temp3") + "; "));
		Gallery gallery = (Gallery)activity.findViewById(R.id.act_weather_cycle_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		advance();
		// From the detail page the SMS covers one day, with wind1 added.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 7);
		assertEquals(activity.getString(R.string.send_weather_sms_main, "哈尔滨", text(R.id.act_weather_main_header_4),
				info.getString("weather1"), info.getString("temp1"), info.getString("wind1")), next().getStringExtra("sms_body"));
	}

	// No weather data -> the error toast
	@Test
	public void weatherSmsWithoutDataToasts() throws Exception {
		link(false);
		closedPort();
		start();
		TestHost.idleUntil(() -> str(R.string.app_nohave_net).equals(latestToast()));
		shadowOf(activity).clickMenuItem(Menu.FIRST + 7);
		// Without weather data, the SMS item only toasts the error and starts nothing.
		assertEquals(str(R.string.send_weather_sms_error), latestToast());
		assertNull(next());
	}
}
