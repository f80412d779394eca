package com.miui.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host part: launches the launcher activity as the phone would, follows the
 * screen it opens and prints what that screen shows. Run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestHost.reset();
		Activity activity = Robolectric.buildActivity(ActivityWeatherCycle.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		TestHost.idleUntil(() -> true);
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		print(activity.getWindow().getDecorView(), sb);
		System.out.print(sb);
	}

	private static void print(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			sb.append(((TextView)view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				print(((ViewGroup)view).getChildAt(i), sb);
			}
		}
	}
}
