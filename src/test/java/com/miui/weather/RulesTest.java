/*
 * Checks ToolUtils' pure rules under Robolectric: the day offset of cached data, night detection,
 * weather picture indices, temperature parsing and the order in which a widget cycles through
 * cities. Several cases depend on the time of day, so tests change the default TimeZone to move
 * the wall clock instead of mocking time. setUp calls TestHost.reset, which restores the midday
 * zone and clears the ToolsArchive singleton, so zone and archive changes do not carry from one
 * test to the next.
 */
package com.miui.weather;

import static org.junit.Assert.*;

import android.app.Application;

import com.miui.weather.model.ModelWeather.Info;
import com.miui.weather.tools.ToolUtils;
import com.miui.weather.tools.ToolsArchive;
import com.miui.weather.tools.ToolsDB;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pure rules of ToolUtils that the screens and services rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Robolectric's application for the current test; ToolUtils, ToolsDB and ToolsArchive take it
	 * as their Context.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so that ToolsArchive.getInstance builds a fresh archive for this
		// test's application, and the clock reads near midday before any time-based assertion.
		TestHost.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Wall-clock time minutes from now as "HH:mm", the form used for sunrise and sunset. For
	 * example, at 12:30 hm(-60) gives "11:30". Because TestHost keeps the clock near midday,
	 * offsets of ±120 do not wrap past midnight.
	 */
	static String hm(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/**
	 * Date days from now in the date_y form, year年month月day日. The month gets +1 because Calendar
	 * months start at 0.
	 */
	static String dateY(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	// days: yesterday's data read just after midnight gives day 2; day labels; same-day test at midnight
	@Test
	public void days() {
		TimeZone.setDefault(BackgroundTest.zoneAt(10));
		ArrayList<Info> list = new ArrayList<Info>(Arrays.asList(new Info("date_y", dateY(-1)),
				new Info("temp1", "5℃~1℃"), new Info("temp2", "3℃~-2℃")));
		// With yesterday's date_y, getTimeMistake reports a one-day offset, so the "temp" lookup
		// skips temp1 and returns temp2, i.e. the value for day 1 + offset.
		assertEquals(1, ToolUtils.getTimeMistake(app, dateY(-1)));
		assertEquals("3℃~-2℃", ToolUtils.getModelWeatherOffsetValue(app, list, "temp"));
		TimeZone.setDefault(BackgroundTest.zoneAt(23 * 60 + 50));
		assertEquals(0, ToolUtils.getTimeMistake(app, dateY(0)));
		// The last argument adds days, so 2026年12月31日 plus 1 rolls into the next year and takes
		// that day's weekday.
		assertEquals("12月16日 星期三", ToolUtils.getTime_WD(app, "2026年12月16日", 0));
		assertEquals("1月1日 星期五", ToolUtils.getTime_WD(app, "2026年12月31日", 1));
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 1);
		// start is 00:00:01 today, so start + 86398000 ms is 23:59:59 of the same day. start -
		// 2000 is 23:59:59 of the previous day.
		long start = c.getTimeInMillis();
		assertTrue(ToolUtils.isSameDay(start, start + 86398000L));
		assertFalse(ToolUtils.isSameDay(start - 2000, start));
	}

	// night: before sunrise or after sunset, 6 and 18 o'clock without times; the night picture tables
	@Test
	public void night() {
		// Sunrise an hour ago and sunset an hour ahead is day. Both times ahead means before
		// sunrise, and both past means after sunset, so both count as night. At midday, an empty
		// or null time is not night.
		assertFalse(ToolUtils.isNightTime(hm(-60), hm(60)));
		assertTrue(ToolUtils.isNightTime(hm(60), hm(120)));
		assertTrue(ToolUtils.isNightTime(hm(-120), hm(-60)));
		assertFalse(ToolUtils.isNightTime("", null));
		// By day the night picture is -1. At night, weather index 1 gives 1, the true flag gives
		// 0, and index 6 gives -1 because it has no night picture.
		assertEquals(Arrays.asList(-1, 1, 0, -1), Arrays.asList(ToolUtils.getWeatherNightImageResID(hm(-60), hm(60), 1, false),
				ToolUtils.getWeatherNightImageResID(hm(60), "", 1, false), ToolUtils.getWeatherNightImageResID(hm(60), "", 1, true),
				ToolUtils.getWeatherNightImageResID(hm(60), "", 6, false)));
		// Without sunrise and sunset times, the hour alone decides: 19:00 and 05:30 fall outside
		// the 6-to-18 day.
		TimeZone.setDefault(BackgroundTest.zoneAt(19 * 60));
		assertTrue(ToolUtils.isNightTime("", ""));
		TimeZone.setDefault(BackgroundTest.zoneAt(5 * 60 + 30));
		assertTrue(ToolUtils.isNightTime(null, ""));
	}

	// weather name -> picture index: "A转B" reads A, exact names first, unknown text still a valid index
	@Test
	public void weatherIndex() {
		// "小雨转阴" gets the index of its first part before 转.
		assertEquals(Arrays.asList(0, 6, 11, 7), Arrays.asList(ToolUtils.getWeatherImageResID(app, "晴"),
				ToolUtils.getWeatherImageResID(app, "暴雨"), ToolUtils.getWeatherImageResID(app, "小雨转阴"),
				ToolUtils.getWeatherImageResID(app, "雷阵雨伴有冰雹")));
		for (String s : new String[] {"龙卷风", "", null}) {
			int i = ToolUtils.getWeatherImageResID(app, s);
			// Any other text, empty or null, still maps to one of the 23 pictures, so the index is
			// in 0..22.
			assertTrue(s, i >= 0 && i < 23);
		}
	}

	// temperatures: the range, its integers (negative, single, none), the nearest whole degree
	@Test
	public void temperatures() {
		assertArrayEquals(new String[] {"12℃", "3℃"}, ToolUtils.getTemp("12℃~3℃"));
		assertArrayEquals(new int[] {-2, -11}, ToolUtils.getIntegerTemp("-2℃~-11℃"));
		// A single value fills both ends, and empty text gives 0 for both.
		assertArrayEquals(new int[] {5, 5}, ToolUtils.getIntegerTemp("5℃"));
		assertArrayEquals(new int[] {0, 0}, ToolUtils.getIntegerTemp(""));
		// Rounding is to the nearest whole degree on both signs: 12.6 gives 13 and -2.6 gives -3.
		assertEquals(Arrays.asList("13", "-3"), Arrays.asList(ToolUtils.getNearTemp("12.6"), ToolUtils.getNearTemp("-2.6")));
	}

	// widget change order: the GPS city first when on, then the linked cities, wrapping
	@Test
	public void nextLinkCity() {
		// Two cities are linked and widget 7 shows the second one. With GPS on and a GPS city id
		// set, the next city is the GPS one.
		ToolsDB db = new ToolsDB();
		db.openDB(app);
		db.insertLinkCity("北京", "101010100");
		db.insertLinkCity("哈尔滨", "101050101");
		db.insertWidget(7, 0, 0L, "101050101");
		ToolsArchive arc = ToolsArchive.getInstance(app);
		arc.setArchiveData(Config.N_ARCHIVE_PID, "101050201");
		assertEquals("101050201", ToolUtils.getNextLinkCityId(app, db, 7));
		// From the GPS city the cycle moves to the first linked city.
		db.updateWidget(7, "101050201");
		assertEquals("101010100", ToolUtils.getNextLinkCityId(app, db, 7));
		// With GPS off, the last linked city wraps around to the first.
		arc.setArchiveData(Config.N_ARCHIVE_GPS, false);
		db.updateWidget(7, "101050101");
		assertEquals("101010100", ToolUtils.getNextLinkCityId(app, db, 7));
		db.close();
	}
}
