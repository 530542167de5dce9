/*
 * Menu page for loading work: shows the signed-in user's name and department and wires buttons
 * that open either an embedded browser page, chosen by an integer extra, or native screens for
 * sealing, print setup and the load list. Creation runs init, which starts the heartbeat service,
 * and then the same stored-version update check as the main page. Back opens an exit dialog whose
 * choices run a background logout and close all activities tracked by AppInstance, optionally
 * deleting the saved login first. onDestroy stops the heartbeat service.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.HeartbeatService;
import com.privivel.app.hzjykj.service.LoginService;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.util.VersionComp;

public class MineralLoadActivity extends Activity {

	private MyApplication app;
	private UpdateManager mUpdateManager;
	private Button emptyRegistraBtn; 		//空机登记
	private Button goSealBtn;				//冲印封签
	private Button printSetBtn;				//打印设置
	private Button emptyListBtn;			//空机空车列表
	private Button loadBtn;					//集装箱装货
	private Button weixinAuditBtn;			//微信用户审批
	private Button weixinAuditedBtn;		//审核微信用户
	private Button loadListBtn;			//装车列表
	private UserInfo userInfo;
	private TextView userNameTxt;
	private TextView deptNameTxt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineral_load);
		// init must follow setContentView because it looks up views, and must come before the
		// version check because it sets app, which the check reads.
		init();
		
		SharedPreferences shared = getSharedPreferences("sdwl", Context.MODE_PRIVATE);
		String msgVersion = shared.getString("NET_VERSION", "");
		String needUpdate = shared.getString("NEED_UPDATE", "");
		// Same check as the main page. Both prefs default to "", and "1" in NEED_UPDATE selects
		// the forced dialog; either dialog carries the server version.
		if(!VersionComp.compareVersion(app.getMyVersion(), msgVersion)){
			// Replaces the UpdateManager already built in init whenever an update dialog is
			// needed.
			mUpdateManager = new UpdateManager(this,app);
			if("1".equals(needUpdate)){
				mUpdateManager.showMustUpdateDialog(msgVersion);
			}else{
				mUpdateManager.showUpdateDialog(msgVersion);
			}	
		}
		
	}

	/**
	 * Registers this activity with AppInstance so that its exit() can close it. It then fills the
	 * user labels from the AppInstance user, attaches the button listeners and starts the
	 * heartbeat service last.
	 */
	public void init() {
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		mUpdateManager = new UpdateManager(this,app);
		userInfo = new UserInfo();
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		deptNameTxt = (TextView) findViewById(R.id.deptNameTxt);
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		userNameTxt.setText(AppInstance.getInstance().getUserInfo().getUserName());
		deptNameTxt = (TextView) findViewById(R.id.deptNameTxtStr);
		deptNameTxt.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		emptyRegistraBtn = (Button) findViewById(R.id.emptyRegistraBtn);
		goSealBtn = (Button) findViewById(R.id.goSealBtn);
		printSetBtn = (Button) findViewById(R.id.printSetBtn);
		emptyListBtn = (Button) findViewById(R.id.emptyListBtn);
		loadListBtn = (Button) findViewById(R.id.loadListBtn);
			
		emptyRegistraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MineralLoadActivity.this, X5_BrowserActivity.class);
				// Browser buttons pass an integer under BASE_URL_X5_INDEX: 3 here, 4 for the empty
				// list and 1 for the WeChat audit. All three use request code 0.
				intent.putExtra("BASE_URL_X5_INDEX", 3);		
				MineralLoadActivity.this.startActivityForResult(intent,0);
			}
		});
		goSealBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MineralLoadActivity.this, MineralLoadCSActivity.class);
				startActivity(intent);
			}
		});
		printSetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MineralLoadActivity.this, Androidprint_c80_myActivity.class);
				startActivity(intent);
			}
		});
		
		emptyListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MineralLoadActivity.this, X5_BrowserActivity.class);
				intent.putExtra("BASE_URL_X5_INDEX", 4);	
				MineralLoadActivity.this.startActivityForResult(intent,0);
			}
		});
		loadListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MineralLoadActivity.this, MLoadListActivity.class);
				startActivity(intent);
			}
		});
		
		weixinAuditBtn = (Button)this.findViewById(R.id.weixinAuditBtnId);
		weixinAuditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineralLoadActivity.this,X5_BrowserActivity.class);
				intent.putExtra("BASE_URL_X5_INDEX", 1);
				MineralLoadActivity.this.startActivityForResult(intent,0);
			}
		});
		System.out.println("启动************************8启动心跳222");
		startService();
	}

	//启动心跳服务
	protected void startService() {
		Log.i("心跳", "启动...");
		Intent intent = new Intent(this, HeartbeatService.class);
		startService(intent);
		Log.i("心跳", "启动成功");
	}

	//停止服务
	protected void stopService() {
		Intent intent = new Intent(this, HeartbeatService.class);
		stopService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mineral_load, menu);
		// Returning true keeps the inflated menu shown.
		return true;
	}
	//监听返回按键事件
	protected void listenBackKey() {
		doExit();
	}
	/**
	 * Only logs the action of each broadcast it receives. onDestroy unregisters it inside a try,
	 * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action"+action);
			
		}
	};
	/**
	 * The heartbeat service is stopped even when unregistering fails, since that exception is
	 * caught. This happens before super.onDestroy().
	 */
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);  //取消注册 广播接收者
		} catch (IllegalArgumentException e) {
			//此页面未注册该接收者
		}
		stopService();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press opens the exit dialog, and held-key repeats
		// are ignored. False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			listenBackKey();	
		}
		return false;
	}
	//确定退出
	private void doExit() {
		// Confirm logs out and exits. The neutral choice deletes the stored login first and then
		// does the same. Cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您是否确定要退出本软件？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				
			new android.content.DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				   // The logout task is started before AppInstance.exit(), so the request runs in
				   // the background while the activities close.
				   new GetDataTask("doExit").execute();
				   AppInstance.getInstance().exit();
				}
			});
		builder.setNeutralButton("确定并清除", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginDBService dbService=new LoginDBService(MineralLoadActivity.this);
				// The saved login is deleted before the logout task starts, so it is gone whatever
				// the logout returns.
				dbService.deleteLogin();
				new GetDataTask("doExit").execute();
				AppInstance.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消",
				
			new android.content.DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				   dialog.dismiss();
				}
			});
		builder.create().show();
		}




	private class GetDataTask extends AsyncTask<Void, Void, UserInfo> {
		/**
		 * Only "doExit" triggers a logout; any other name just sleeps and returns the current
		 * userInfo.
		 */
		String methodname;
		public GetDataTask(String name) {
			methodname = name;
		}

		@Override
		protected void onPreExecute() {
			boolean isExit = "doExit".equals(methodname);
		}
		@Override
		protected UserInfo doInBackground(Void... params) {
			try {
				if ("doExit".equals(methodname)) {
					// Writes the logout result into the activity's userInfo field, which this
					// method also returns.
					userInfo = new LoginService(app).logout(AppInstance.getInstance().getUserContext());
				}
				// Waits one second after the logout call. An interrupt ends the wait silently,
				// while other exceptions are printed and the prior userInfo is kept.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if ("doExit".equals(methodname)) {
				boolean success = "1".equals(userInfo.getResultCode());
			}			
		}
	}
}
