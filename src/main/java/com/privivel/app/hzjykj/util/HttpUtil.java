/*
 * Network helpers: a connectivity check, a prompt leading to wireless settings, and blocking HTTP
 * GET and POST that return the body as UTF-8 text. Every request goes through query, which builds
 * a one-use client with only an http scheme and the shared timeouts. It throws on any status other
 * than 200 and closes the client afterwards. BASE_URL and PRINTTIMES are mutable statics read by
 * all callers.
 */
package com.privivel.app.hzjykj.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问
 */
public class HttpUtil {
	// 服务器地址，可在登录页配置
	public static String BASE_URL = "http://127.0.0.1:8080";
	// 网点编码 -> 联单打印次数
	public static HashMap<String, Integer> PRINTTIMES;

	/**
	 * 10 s to connect and 30 s of silence on the socket before a read fails; applied to every
	 * request built here.
	 */
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(10000).setSocketTimeout(30000).build();

	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// null means no network at all; a network that is still connecting counts as not
		// connected.
		return info != null && info.isConnected();
	}

	// 提示打开网络设置
	public static void setNetworkMethod(final Context context) {
		// The context must be able to show a dialog, such as an Activity.
		new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	public static HttpPost getHttpPost(String url) {
		HttpPost httpPost = new HttpPost(url);
		// Attaches the shared timeouts; a POST built another way would not carry them.
		httpPost.setConfig(CONFIG);
		return httpPost;
	}

	public static String queryStringForPost(HttpPost request) throws Exception {
		return query(request);
	}

	public static String queryStringForGet(String url) throws Exception {
		HttpGet request = new HttpGet(url);
		request.setConfig(CONFIG);
		return query(request);
	}

	// 执行请求，状态200时返回UTF-8内容，否则抛出异常。
	// 只注册http：Android自带的旧版org.apache.http.conn.ssl类会遮住httpclient的同名类，
	// 默认客户端(含SSL)初始化时会出错
	private static String query(HttpRequestBase request) throws Exception {
		// Built per call, so no connections are pooled between requests, and an https URL has no
		// registered scheme and fails.
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				// For example a 404 reply throws with the message "HTTP 404" and the body is not
				// read.
				throw new Exception("HTTP " + status);
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// In finally so the connection is released on the error paths as well.
			client.close();
		}
	}

	public static int getPrintTimes(String deptCode) {
		// 0 when the map has not been loaded or holds no entry for deptCode.
		Integer times = PRINTTIMES == null ? null : PRINTTIMES.get(deptCode);
		return times == null ? 0 : times;
	}
}
