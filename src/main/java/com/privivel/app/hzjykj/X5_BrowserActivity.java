/*
 * Shows one of the server's web pages in an in-app WebView, chosen by the BASE_URL_X5_INDEX extra,
 * with back, forward, home and exit buttons. JavaScript is enabled and a Page object is exposed as
 * "app". Buttons in the page can then open the native loading and seal registration screens with a
 * plate number and consignment code. The home button reloads the first URL built in onCreate.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.privivel.app.hzjykj.util.HttpUtil;

/**
 * 网页功能（空车登记、空机空车列表、微信用户审批）。
 * 原来由X5浏览器内核显示，该内核是外部渲染引擎，本工程不重建，这里用Android自带的WebView代替。
 */
public class X5_BrowserActivity extends Activity implements View.OnClickListener {
	// 以BASE_URL_X5_INDEX为下标：1 微信用户审批，3 空车登记，4 空机空车列表
	private static final String[] PAGES = { null, "/weixin/user_audit.jsp", null,
			"/weixin/empty_register.jsp", "/weixin/empty_list.jsp" };

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * BASE_URL plus the chosen page path, fixed when the screen opens; later changes to BASE_URL
	 * do not affect it.
	 */
	private String homeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x5_activity_main);
		AppInstance.getInstance().addActivity(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, a tapped link would be handed to an outside browser.
		webView.setWebViewClient(new WebViewClient());// 链接在本页打开
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden once the page reports 100.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.addJavascriptInterface(new Page(), "app");// 网页按钮以 app.load(...) 等调用
		findViewById(R.id.btnBack1).setOnClickListener(this);
		findViewById(R.id.btnForward1).setOnClickListener(this);
		findViewById(R.id.btnHome1).setOnClickListener(this);
		findViewById(R.id.btnExit1).setOnClickListener(this);
		homeUrl = HttpUtil.BASE_URL + PAGES[getIntent().getIntExtra("BASE_URL_X5_INDEX", 0)];
		webView.loadUrl(homeUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack1:
			// Does nothing when this WebView has no earlier page in its history.
			webView.goBack();
			break;
		case R.id.btnForward1:
			webView.goForward();
			break;
		case R.id.btnHome1:
			webView.loadUrl(homeUrl);
			break;
		case R.id.btnExit1:
			finish();
			break;
		}
	}

	/** 网页按钮调用的方法：把车牌、运单号交给装车和车辆封签登记界面 */
	final class Page {
		// 装车：按车牌查询
		@JavascriptInterface
		public void load(String licenseNumber) {
			// JavaScript calls arrive on a WebView thread, not the UI thread, so this only starts
			// the next screen and touches no views.
			startActivity(new Intent(X5_BrowserActivity.this, MLoadActivity.class).putExtra("van_cert", licenseNumber));
		}

		// 车辆封签登记
		@JavascriptInterface
		public void registerSeal(String licenseNumber, String consignCode) {
			// Both values are passed as extras under their own names for RegisterSealActivity to
			// read.
			startActivity(new Intent(X5_BrowserActivity.this, RegisterSealActivity.class)
					.putExtra("licenseNumber", licenseNumber).putExtra("consignCode", consignCode));
		}
	}
}
