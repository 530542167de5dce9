/*
 * Looks up the package's launch intent and loads the class it names as an Activity. It builds that
 * activity with the intent, then walks the decor view depth-first, printing every visible
 * TextView's text.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER activity) in Robolectric and prints
 * what the screen shows. Not part of the test run: `mvn test -Dtest=AppStart` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Any non-visible view, GONE or INVISIBLE, is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// The hint is appended only when the text is empty and a hint exists, so an empty
			// field still shows what it asks for.
			System.out.println("[" + v.getClass().getSimpleName() + "] " + t.getText() + ("".contentEquals(t.getText()) && t.getHint() != null ? t.getHint() : ""));
		}
		// Children are visited in index order, so output follows layout order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
