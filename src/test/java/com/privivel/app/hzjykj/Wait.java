/*
 * Polls a condition up to 500 times, 20 ms apart (about ten seconds), running queued main-looper
 * work before each check, then fails with "timed out".
 */
package com.privivel.app.hzjykj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the app's AsyncTasks (real background threads under Robolectric) finish and post their results. */
public class Wait {

	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
