package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void opensWithTheVersionOfTheManifest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("版本号:1.0", ((TextView) login.findViewById(R.id.appversionID)).getText().toString());
	}
}
