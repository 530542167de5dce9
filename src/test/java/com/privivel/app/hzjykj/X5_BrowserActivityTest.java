/*
 * Opens X5_BrowserActivity with page index 3. Checks that it loads the empty-vehicle registration
 * page and passes load progress to its progress bar. Then checks that back, forward and home move
 * through the WebView history and that exit finishes the screen.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.privivel.app.hzjykj.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class X5_BrowserActivityTest {

	@Test
	public void loadsEmptyRegisterPageAndButtonsAct() {
		// Index 3 must select /weixin/empty_register.jsp under HttpUtil.BASE_URL, as the first
		// assertion checks.
		Intent intent = new Intent().putExtra("BASE_URL_X5_INDEX", 3);
		X5_BrowserActivity activity = Robolectric.buildActivity(X5_BrowserActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		ShadowWebView shadow = shadowOf(webView);
		String home = HttpUtil.BASE_URL + "/weixin/empty_register.jsp";
		assertEquals(home, shadow.getLastLoadedUrl());

		shadow.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());

		String other = HttpUtil.BASE_URL + "/weixin/other.jsp";
		// 浏览记录：首页后又点开了一个页面
		shadow.pushEntryToHistory(home);
		shadow.pushEntryToHistory(other);
		// ShadowWebView moves through the pushed entries, so back returns home, forward returns to
		// the other page, and home loads the start page again.
		activity.findViewById(R.id.btnBack1).performClick();
		assertEquals(home, webView.getUrl());
		activity.findViewById(R.id.btnForward1).performClick();
		assertEquals(other, webView.getUrl());
		activity.findViewById(R.id.btnHome1).performClick();
		assertEquals(home, webView.getUrl());

		activity.findViewById(R.id.btnExit1).performClick();
		assertTrue(activity.isFinishing());
	}
}
