/*
 * Drives the friend SMS screen, the help gallery, the range page and the report dialog under
 * Robolectric, starting each one through the same ToolUtils or Intent path the app uses. Weather
 * data comes from the local server that TestHost points the HTTP proxy at. cache() stores that
 * answer in ToolsDB with only the chosen weatherinfo fields replaced, so each screen reads a known
 * cache row. Expected texts are rebuilt from app resources (weather_image names and the SMS
 * arrays) by weather index. Views are found by forcing a full list layout in row() and texts(), or
 * by scanning the shadow window manager for dialog windows in window().
 */
package com.miui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;
import com.miui.weather.tools.ToolsNet;
import com.miui.weather.view.ViewPageBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The friend SMS screen, the help gallery, the range page and the report dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Robolectric's application, used for resources, ToolUtils launches and ToolsDB.
	 */
	private Application app;
	/**
	 * Opened in setUp and closed in tearDown; the tests use it for linked cities and cached
	 * weather.
	 */
	private ToolsDB db;
	/**
	 * Weather names in picture order. A name's position is the index into
	 * N_ARRAY_WEATHER_IMAGE_A0, N_ARRAY_WEATHER_BG_COLOR and weather_sms_content.
	 */
	private String[] strNames;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so the proxy port, zone and archive singleton start fresh before the
		// database opens.
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
		db = new ToolsDB();
		db.openDB(app);
		strNames = app.getResources().getStringArray(R.array.weather_image);
	}

	@After
	public void tearDown() {
		db.close();
	}

	// Recipients, suggested texts, preview with its length, send and back.
	@Test
	public void loveSendsChosenText() throws Exception {
		// Registers the contacts provider so that a picked phone URI resolves to a name and
		// number.
		TestHost.setupContacts();
		JSONObject w = cache("101010100");
		ActivityLove act = love();
		ListView list = act.findViewById(R.id.act_love_item);
		// The list opens with only the recipient passed to gotoLove.
		assertEquals(List.of("李四"), texts(list, R.id.listitem_love_user_name));
		// Row 2 starts a contact pick for a result. Returning phones/1 appends that contact after
		// the first recipient.
		row(list, 2).performClick();
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
		assertEquals(List.of("李四", "张三"), texts(list, R.id.listitem_love_user_name));
		// The first suggested text is built from the part of weather1 before 转 plus temp1. The
		// last suggestion is the weather_sms_content entry at that weather's index.
		String strWeather = w.getString("weather1").split("转")[0];
		String strFirst = "今天北京" + strWeather + ", 气温" + w.getString("temp1") + "。";
		List<String> sms = texts(list, R.id.listitem_love_sms_txt);
		assertEquals(strFirst, sms.get(0));
		assertEquals(app.getResources().getStringArray(R.array.weather_sms_content)[index(strWeather)], sms.get(sms.size() - 1));
		// Choosing a text fills the preview in the last row. The row above it shows the length
		// through app_love_font_lng.
		row(list, 5).performClick();
		int nView = list.getAdapter().getCount() - 1;
		assertEquals(strFirst, text(row(list, nView), R.id.listitem_love_view_txt));
		assertEquals(app.getString(R.string.app_love_font_lng, "" + strFirst.length()), text(row(list, nView - 1), R.id.listitem_love_addons));
		act.findViewById(R.id.act_love_layout_bar_ok).performClick();
		Intent send = shadowOf(act).getNextStartedActivity();
		// The SMS is addressed to every recipient in list order, joined by ';', and carries the
		// chosen text as sms_body.
		assertEquals("smsto:13800000002;13800000001", send.getDataString());
		assertEquals(strFirst, send.getStringExtra("sms_body"));
		// A long press on the added recipient followed by confirm removes it. Idling lets the list
		// refresh before the check.
		row(list, 2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> true);
		assertEquals(List.of("李四"), texts(list, R.id.listitem_love_user_name));
		act.findViewById(R.id.act_love_layout_bar_Back).performClick();
		assertTrue(act.isFinishing());
	}

	// SMS rules: weather ranges (several pairs a row), over 35 degrees the hot rows, under 5 the cold rows, bounds excluded.
	@Test
	public void loveSmsRules() throws Exception {
		String[] add = app.getResources().getStringArray(R.array.weather_sms_addons);
		String[] base = app.getResources().getStringArray(R.array.weather_sms_content);
		// Each case gives a weather, a temperature range and the weather_sms_addons rows expected
		// before the base text. 36℃ adds the hot rows and -2℃~-10℃ adds the cold ones. 35℃~5℃ sits
		// exactly on both bounds, so it gets neither.
		Object[][] cases = {
			{"晴", "36℃~20℃", new int[] {0, 1, 18, 19, 25, 26}},
			{"暴雪", "-2℃~-10℃", new int[] {0, 1, 5, 6, 7, 8, 9, 10, 17, 20, 21, 22, 23}},
			{"阴", "35℃~5℃", new int[] {0, 1, 27}}};
		for (Object[] c : cases) {
			String strWeather = (String)c[0];
			cache("101010100", "weather1", strWeather, "temp1", (String)c[1]);
			List<String> want = new ArrayList<String>();
			for (int i : (int[])c[2]) {
				// The addon rows are templates: @ becomes the city, $ the weather and % the
				// temperature range.
				want.add(add[i].replace("@", "北京").replace("$", strWeather).replace("%", (String)c[1]));
			}
			want.add(base[index(strWeather)]);
			// A new ActivityLove is built for each case so that it reads the cache row just
			// rewritten.
			assertEquals(want, texts(love().findViewById(R.id.act_love_item), R.id.listitem_love_sms_txt));
		}
	}

	// The help gallery names each of the 23 types, sets its background colour and the page bar.
	@Test
	public void helpGalleryShowsEachWeather() throws Exception {
		ActivityAbout act = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		Gallery gallery = act.findViewById(R.id.act_help_gallery);
		ViewPageBar bar = act.findViewById(R.id.act_help_page_bar);
		assertEquals(23, gallery.getAdapter().getCount());
		// The Canvas draws nothing. It only records the colour of the last drawRect paint, which
		// is the background fill, and ignores bitmaps.
		final int[] color = new int[1];
		Canvas canvas = new Canvas() {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint paint) {
				color[0] = paint.getColor();
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float l, float t, Paint paint) {
			}
		};
		// For every index, selecting it must show that weather's name as the title, move the page
		// bar to the same index and paint N_ARRAY_WEATHER_BG_COLOR at that index.
		for (int i = 22; i >= 0; i--) {
			gallery.setSelection(i);
			TestHost.idleUntil(() -> true);
			assertEquals(strNames[i], text(act.getWindow().getDecorView(), R.id.act_help_title));
			assertEquals(i, bar.getIndex());
			act.findViewById(R.id.act_help_bg).draw(canvas);
			assertEquals(Config.N_ARRAY_WEATHER_BG_COLOR[i], color[0]);
		}
	}

	// The range page shows the city and its picture, the dialog switches city, the picture opens
	// its weather; a city with no weather while offline shows no picture.
	@Test
	public void rangeSwitchesCity() throws Exception {
		// With GPS off, the city dialog lists exactly the three linked cities in insertion order.
		ToolsArchive.getInstance(app).setArchiveData(Config.N_ARCHIVE_GPS, false);
		db.insertLinkCity("北京", "101010100");
		db.insertLinkCity("哈尔滨", "101050101");
		db.insertLinkCity("上海", "101020100");
		ActivityWeatherRange act = range(null);
		ImageView image = act.findViewById(R.id.act_weather_range);
		// Nothing is cached yet, so the picture appears only after the fetch completes on another
		// thread.
		TestHost.idleUntil(() -> image.getDrawable() != null);
		assertEquals("北京", text(act.getWindow().getDecorView(), R.id.act_weather_range_title));
		assertEquals(dayPicture("101010100"), shadowOf(image.getDrawable()).getCreatedFromResId());
		act.findViewById(R.id.act_weather_range_key).performClick();
		// The city list lives in a dialog window, not the activity layout, so window() finds it.
		View dialog = window(act, R.id.window_range_list);
		ListView list = dialog.findViewById(R.id.window_range_list);
		assertEquals(List.of("北京", "哈尔滨", "上海"), texts(list, R.id.listitem_range_city_name));
		row(list, 1).performClick();
		// Picking a city dismisses the dialog, which removes its window.
		assertNull(window(act, R.id.window_range_list));
		assertEquals("哈尔滨", text(act.getWindow().getDecorView(), R.id.act_weather_range_title));
		// The new city's picture depends on its fetched weather, so the test waits for the cache
		// row before comparing.
		TestHost.idleUntil(() -> db.getWeather("101050101", 0) != null);
		assertEquals(dayPicture("101050101"), shadowOf(image.getDrawable()).getCreatedFromResId());
		// Tapping the picture opens ActivityWeatherCycle for the city shown.
		image.performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityWeatherCycle.class.getName(), next.getComponent().getClassName());
		assertEquals("101050101", next.getStringExtra(Config.STR_INTENT_KEY_CITY_ID));
		// Port 1 leaves the next fetch without an answer. 上海 has no cached weather, so its picture
		// is cleared.
		System.setProperty("http.proxyPort", "1");
		act.findViewById(R.id.act_weather_range_key).performClick();
		row(window(act, R.id.window_range_list).findViewById(R.id.window_range_list), 2).performClick();
		assertEquals("上海", text(act.getWindow().getDecorView(), R.id.act_weather_range_title));
		TestHost.idleUntil(() -> image.getDrawable() == null);
	}

	// Range picture rule: "night" after sunset shows the night picture where the weather has one, else the day one.
	@Test
	public void rangeNightPicture() throws Exception {
		// jrrl is set to "00:01", an early time. Passing "night" makes the page show 晴's night
		// picture (b0_00), while null keeps the day picture.
		cache("101010100", "weather1", "晴", "jrrl", "00:01");
		assertEquals(R.drawable.b0_00, picture(range("night")));
		assertEquals(R.drawable.a0_00, picture(range(null)));
		cache("101010100", "weather1", "阴", "jrrl", "00:01");
		// 阴 has no night picture, so "night" falls back to the day picture at index 2.
		assertEquals(R.drawable.a0_00 + Config.N_ARRAY_WEATHER_IMAGE_A0[2], picture(range("night")));
	}

	// The report dialog shows its report; send, open and close act on it.
	@Test
	public void reportDialogButtons() throws Exception {
		NotificationManager nm = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 7 matches the ACT_SRC value report() passes, and closing the dialog cancels
		// it.
		nm.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.icon).setContentTitle("北京降温").build());
		ActivityReport act = report();
		View dialog = window(act, R.id.window_report_title);
		assertEquals("北京降温", text(dialog, R.id.window_report_title));
		assertEquals("明天降温10度", text(dialog, R.id.window_report_content));
		dialog.findViewById(R.id.window_report_layout_bar_ok).performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Sending joins the report's title and content with a comma and finishes the activity,
		// which also removes the dialog window.
		assertEquals("北京降温,明天降温10度", sms.getStringExtra("sms_body"));
		assertTrue(act.isFinishing());
		assertNull(window(act, R.id.window_report_title));
		// The previous activity has finished, so each button is tested on a freshly built report.
		act = report();
		window(act, R.id.window_report_title).findViewById(R.id.window_report_layout_bar_enter).performClick();
		Intent cycle = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityWeatherCycle.class.getName(), cycle.getComponent().getClassName());
		assertEquals("101010100", cycle.getStringExtra(Config.STR_INTENT_KEY_CITY_ID));
		act = report();
		window(act, R.id.window_report_title).findViewById(R.id.window_report_layout_bar_Back).performClick();
		assertTrue(act.isFinishing());
		assertNull(shadowOf(nm).getNotification(7));
	}

	/** Caches the server's real answer for pid with only the given weatherinfo values replaced. */
	private JSONObject cache(String pid, String... kv) throws Exception {
		// Fetches the real server answer through ToolsNet, then overwrites each key/value pair
		// from kv, which must have an even length. Inserting or updating depending on whether a
		// row exists keeps one row per pid. The current time as _time keeps the row fresh. The
		// returned weatherinfo already holds the replaced values.
		JSONObject o = new JSONObject(ToolsNet.getText(app, "http://forecast.example/weather.api.php?city=" + pid, 1));
		JSONObject w = o.getJSONObject("weatherinfo");
		for (int i = 0; i < kv.length; i += 2) {
			w.put(kv[i], kv[i + 1]);
		}
		if (db.getWeather(pid, 0) == null) {
			db.insertWeather(System.currentTimeMillis(), pid, 0, o.toString());
		} else {
			db.updateWeather(System.currentTimeMillis(), pid, 0, o.toString());
		}
		return w;
	}

	private int index(String strWeather) {
		// Position of the name in weather_image, or -1 when the name is not there.
		return Arrays.asList(strNames).indexOf(strWeather);
	}

	private int dayPicture(String pid) throws Exception {
		// Expected day picture for the cached weather1: the part before 转, mapped through
		// N_ARRAY_WEATHER_IMAGE_A0 as an offset from a0_00.
		String strWeather = new JSONObject((String)db.getWeather(pid, 0).get("info"))
				.getJSONObject("weatherinfo").getString("weather1").split("转")[0];
		return R.drawable.a0_00 + Config.N_ARRAY_WEATHER_IMAGE_A0[index(strWeather)];
	}

	private static int picture(Activity act) {
		return shadowOf(((ImageView)act.findViewById(R.id.act_weather_range)).getDrawable()).getCreatedFromResId();
	}

	private ActivityLove love() {
		// Starts the screen the way the app does, then builds ActivityLove from the intent that
		// gotoLove started, so its extras are the real ones.
		ToolUtils.gotoLove(app, "101010100", "李四", "13800000002");
		return Robolectric.buildActivity(ActivityLove.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private ActivityWeatherRange range(String strNight) {
		ToolUtils.gotoWeatherRange(app, "北京", "101010100", strNight);
		return Robolectric.buildActivity(ActivityWeatherRange.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private ActivityReport report() {
		Intent intent = new Intent(app, ActivityReport.class)
				.putExtra(Config.STR_INTENT_KEY_PARAM_1, "北京降温").putExtra(Config.STR_INTENT_KEY_PARAM_2, "明天降温10度")
				.putExtra(Config.STR_INTENT_KEY_CITY_NAME, "北京").putExtra(Config.STR_INTENT_KEY_CITY_ID, "101010100")
				.putExtra(Config.STR_INTENT_KEY_ACT_SRC, 7);
		return Robolectric.buildActivity(ActivityReport.class, intent).setup().get();
	}

	/** The window the app's ParentDialog added that holds the view id, or null. */
	private static View window(Activity act, int id) {
		// Dialogs add their own windows. Checking the context limits the search to this activity,
		// and the result is null once the dialog is gone.
		ShadowWindowManagerImpl wm = Shadow.extract(act.getWindowManager());
		for (View v : wm.getViews()) {
			if (v.getContext() == act && v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	/** Lays the list out tall enough for every row and returns the row at position. */
	private static View row(ListView list, int position) {
		// An exact 9000-pixel height makes ListView create a child for every row, so child index
		// equals position while the first row is at the top.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 9000);
		return list.getChildAt(position);
	}

	private static List<String> texts(ListView list, int id) {
		// Forces the full layout, then collects the text of each row that contains the view id.
		// Rows of other kinds are skipped.
		row(list, 0);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				ret.add(v.getText().toString());
			}
		}
		return ret;
	}

	private static String text(View root, int id) {
		return ((TextView)root.findViewById(id)).getText().toString();
	}
}
