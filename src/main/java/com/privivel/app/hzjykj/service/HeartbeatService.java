/*
 * Keeps a background heartbeat running: one worker thread wakes every 60 seconds, posts an
 * encrypted XML request to the server and counts attempts that got no usable reply. A parsed reply
 * resets that count and refreshes user data, checks the server's version against the installed one
 * and may show an update dialog on the main activity's UI thread. Once more than ten attempts in a
 * row fail, it sends an offline broadcast, but only while one of this package's activities is on
 * top. onStart starts the thread only once, and onDestroy interrupts it and unregisters the
 * receiver set up in onCreate.
 */
package com.privivel.app.hzjykj.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.privivel.app.hzjykj.AppInstance;
import com.privivel.app.hzjykj.MainAppActivity;
import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.tools.XmlUtil;
import com.privivel.app.hzjykj.util.DES;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.privivel.app.hzjykj.util.VersionComp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 后台的心跳包服务，用来监测服务器断开和连接情况
 * 
 */
public class HeartbeatService extends Service implements Runnable {
	private static String mRestMsg = HttpUtil.BASE_URL + "/ajax/pda_alive.jsp"; // 心跳包信息
	private static String KEY_REST_MSG = "KEY_REST_MSG";
	/**
	 * Rises by one after every send attempt and goes back to 0 in onStart and after each parsed
	 * reply. It is read and written both by the worker thread and by onStart.
	 */
	public int count = 0; // 未得到响应的心跳次数
	private MyApplication app; // 全局变量
	public static final int NOTIFY_ID = 1;
	private Thread mThread = null;
	Notification mNotification;
	public static NotificationManager mNotificationManager;
	/**
	 * Written here only by the receiver below, which clears it whenever a delNotification
	 * broadcast arrives; it is never read in this class.
	 */
	public static boolean isShowed = true; // 标志是否已经显示过了
	/**
	 * Lets the offline broadcast go out once per outage; run clears it, and only a parsed reply in
	 * sendHeartbeatPackage sets it again.
	 */
	private boolean isTip = true; // 是否提示

	private PowerManager power;
	// 关闭Notify
	private BroadcastReceiver nReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			isShowed = false;
			System.out.println("action" + action);
		}
	};
	private IntentFilter nIntentFilter;
	// 用于不休眠
	private PowerManager.WakeLock wakeLock;
	private UserInfo userInfo;
	private UpdateManager mUpdateManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// app must be set before the worker thread sends anything, since sendHeartbeatPackage uses
		// it; onCreate always runs before onStart.
		app = (MyApplication) getApplication();
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nIntentFilter = new IntentFilter();
		// 监听用户主动关闭Notify
		nIntentFilter.addAction("delNotification");
		// 注册接收
		registerReceiver(nReceiver, nIntentFilter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// 关闭消息监听
		unregisterReceiver(nReceiver);
		// 结束心跳线程
		if (mThread != null) {
			// The interrupt makes Thread.sleep in run throw InterruptedException, which ends the
			// loop.
			mThread.interrupt();
		}
		super.onDestroy();
	}

	// Service开启，系统会默认调用此方法。
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("@qi", "service onStart");
		// 多次启动只有一个心跳线程
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
		count = 0;
		super.onStart(intent, startId);
	}

	// 线程实现主方法
	@Override
	public void run() {
		while (true) {
			try {
				// Sleeping before sending means the first heartbeat goes out 60 seconds after the
				// thread starts.
				Thread.sleep(60000);
				if (count > 10) {
					// 提示用户网络断开
					Log.i("@qi", "offline");
					// Setting count to 1 rather than 0 makes the next alert come after ten more
					// failures: count runs 2..11, and the check after the eleventh value fires.
					count = 1;
					if (isTip) {
						// 如果程序在前台运行，发送广播
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						// Up to 100 running tasks are scanned, and at most one broadcast is sent,
						// for the first task whose top activity belongs to this package.
						List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
						for (ActivityManager.RunningTaskInfo rti : taskInfo) {
							if (rti.topActivity.getPackageName().equals(this.getPackageName())) {
								// 发送广播
								Intent intent = new Intent(
										"com.android.my.hearbeataction");
								intent.putExtra("msg", true);
								sendBroadcast(intent);
								break;
							}
						}
						// This is cleared even when no task matched, so no further offline
						// broadcast is sent until a reply succeeds.
						isTip = false;
					}
				}
				// 如果全局信息不为空，执行发送心跳包
				if (mRestMsg != "" && mRestMsg != null) {
					sendHeartbeatPackage(mRestMsg);
					// The increment follows every attempt, successful or not. After a success,
					// sendHeartbeatPackage sets count to 0 and this line makes it 1.
					count++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

	}

	// 发送心跳包
	private void sendHeartbeatPackage(String msg) {
		String requestresult = "";
		// 查看发送信息
		Log.i("心跳包", msg);
		System.err.println("心跳包:" + msg);
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(msg);
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
			reqDocument.setRootElement(rootElement);
			rootElement.addElement("BusiCode").setText("7");
			rootElement.addElement("UserLogin").setText(AppInstance.getInstance().getUserContext());
			app.setBasicRootElement(rootElement);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(reqDocument.asXML()))));
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpentity);

			requestresult = HttpUtil.queryStringForPost(httpPost);
			// A reply that is not XML makes parseText throw, which jumps to the catch before count
			// is reset.
			Document doc = DocumentHelper.parseText(requestresult);
			// Read here but stored on app only further down, and only when UnreadBulletin is not
			// "0".
			String aliveMaxBulletinId = doc.getRootElement().elementText(
					"aliveMaxBulletinId");
			userInfo = new UserInfo();
			app
					.setBasicResponse(userInfo, doc);
			userInfo.setUnreadBulletin(doc.getRootElement().elementText("UnreadBulletin"));
			// Reached only after the request, the parse and setBasicResponse have all succeeded.
			count = 0;
			isTip = true;
			MainAppActivity mainAppActivity = AppInstance.getInstance().getMainAppActivity();

			// A false result from VersionComp.compareVersion, comparing the installed version with
			// the server's MsgVersion, starts the update flow.
			if (!VersionComp.compareVersion(app
					.getMyVersion(), userInfo.getMsgVersion())) {
				// 定义升级类
				mUpdateManager = new UpdateManager(mainAppActivity,app);
				// 如果更新窗口正在显示（还没有弹出过时为null）
				if (UpdateManager.updateDialog != null && UpdateManager.updateDialog.isShowing()) {
					// 关闭提示的升级框
					UpdateManager.updateDialog.dismiss();
				}
			
				// Posted to the main activity's UI thread because dialogs have to be shown there.
				// Nothing is shown while app reports a download in progress. NeedUpdate "1" gives
				// the forced dialog, and otherwise the optional one is shown only when the
				// server's version differs from app.getUpdateVersion().
				Runnable updateThread = new Runnable(){
					@Override
					public void run() {
						try{
							if (!app.isDownload()) {
								if ("1".equals(userInfo
										.getNeedUpdate())) {
									// 提示用户更新
									mUpdateManager
											.showMustUpdateDialog(userInfo.getMsgVersion());
								} else {
									if (!userInfo.getMsgVersion().equals(app.getUpdateVersion())) {
										mUpdateManager.showUpdateDialog(userInfo.getMsgVersion());
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				mainAppActivity.runOnUiThread(updateThread);
			}
			// 同步未读公告数
			if (!"0".equals(userInfo.getUnreadBulletin())) {
				app.setAliveMaxBulletinId(aliveMaxBulletinId);
			}
		} catch (Exception e) {
			// The fallback object is kept only in the field, since this method returns nothing.
			// ResultMsg holds the raw reply, or "" if the failure came before any reply.
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(requestresult);
		}
	}
}
