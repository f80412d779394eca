package com.miui.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.miui.weather.tools.ToolsArchive;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: the host's side. It starts the stand-in weather server once (the JVM reaches it
 * through -Dhttp.proxyHost/Port), keeps the local clock near midday so app and server read the
 * same day, and clears the archive singleton that outlives each test's application.
 */
public final class TestHost {
	public static final int PORT = Integer.getInteger("http.proxyPort", 18080);
	static final String ZONE;

	static {
		long lOffset = 720 - System.currentTimeMillis() / 60000 % 1440;
		ZONE = String.format("GMT%s%02d:%02d", lOffset < 0 ? "-" : "+", Math.abs(lOffset) / 60, Math.abs(lOffset) % 60);
		TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
		try {
			if (!listening()) {
				Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
						"-Duser.timezone=" + ZONE, "stubs/WeatherServer.java", "" + PORT).inheritIO().start();
				Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
				for (int i = 0; i < 300 && !listening(); i++) {
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Call first in each test's setUp. */
	public static void reset() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
		System.setProperty("http.proxyPort", "" + PORT);
		Field f = ToolsArchive.class.getDeclaredField("objInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (threads post to it), at most 10 s. */
	public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/** Registers the contacts stand-in: phone rows 1 张三 13800000001 and 2 李四 13800000002. */
	public static void setupContacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The phone book the host would have: rows picked by id (last path segment) or by number. */
	public static class Contacts extends ContentProvider {
		static final String[][] ROWS = {{"1", "张三", "13800000001"}, {"2", "李四", "13800000002"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				if (args != null ? row[2].equals(args[0]) : row[0].equals(uri.getLastPathSegment())) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = Phone.NUMBER.equals(projection[i]) ? row[2] : row[1];
					}
					c.addRow(values);
				}
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The host's geocoder: answers every location with ADDRESSES (use with @Config(shadows=...)). */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		public static final List<Address> ADDRESSES = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return ADDRESSES;
		}

		@Implementation
		protected static boolean isPresent() {
			return true;
		}
	}
}
