/*
 * Checks that the login screen opens showing version 1.0 in its version label.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginActivityTest extends BackendTest {

	@Test
	public void opensWithTheVersionOfTheManifest() throws Exception {
		assertEquals("版本号:1.0", text(loginScreen(), R.id.appversionID));
	}
}
