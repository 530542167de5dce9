/*
 * Shows the signed-in user's name and department, reveals feature buttons according to the
 * comma-separated permission string held by the application, and sends each button to its own
 * screen. On creation it may raise an update dialog from stored version prefs, starts the
 * heartbeat service, registers a receiver for the heartbeat action and installs a process-wide
 * crash handler. onDestroy undoes the last three of these. Exit goes through a confirm dialog
 * whose choices run a background logout and then close every activity held by AppInstance,
 * optionally wiping the stored login first.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.HeartbeatService;
import com.privivel.app.hzjykj.service.LoginService;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.privivel.app.hzjykj.util.VersionComp;
import com.garleRix.MyBlueToothActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 主页面
 *
 */
public class MainAppActivity extends Activity  {

	/**
	 * Holds the logout result: the background task overwrites it off the main thread and
	 * onPostExecute reads it back through this field.
	 */
	private UserInfo userInfo;
	private MyApplication app;
	private TextView userNameTxt;
	private TextView deptNameTxtStr;
	private Button approveBtn;														//审核
	private Button loadBtn;															//装货
	private Button unloadBtn;														//卸货
	private Button printerSetupBtn;													//打印
	private Button chgPasswordBtn;													//修改密码
	private Button retLoginPageBtn;													//退出
	private Button switchBtn;
	private IntentFilter mIntentFilter;
	private UpdateManager mUpdateManager;
	/**
	 * Captured in onCreate before the replacement handler is installed, and put back in onDestroy;
	 * capturing it afterwards would make onDestroy reinstall this page's own handler.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;						//本页面之前的异常处理
	
	/**
	 * Only logs the action of each broadcast it receives. It is registered for the heartbeat
	 * action in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action"+action);
			
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppInstance.getInstance().addActivity(this);
		this.app = (MyApplication) this.getApplication();
		
		// Starts as an empty UserInfo, so the logout task still has a value to return when the
		// logout call throws.
		userInfo = new UserInfo();
		// initPage runs after setContentView because every findViewById call in it needs the
		// inflated layout.
		initPage();
		initFun();
		
		// Both keys default to "" when absent. "1" in NEED_UPDATE picks the forced update dialog;
		// either dialog carries the server version.
		SharedPreferences shared = getSharedPreferences("sdwl", Context.MODE_PRIVATE);
        String msgVersion = shared.getString("NET_VERSION", "");
        String needUpdate = shared.getString("NEED_UPDATE", "");
        // The update dialog is built only when compareVersion returns false for the installed
        // version against the stored server version.
        if(!VersionComp.compareVersion(app.getMyVersion(), msgVersion)){
        	mUpdateManager = new UpdateManager(this,app);
            if("1".equals(needUpdate)){
            	mUpdateManager.showMustUpdateDialog(msgVersion);
            }else{
            	mUpdateManager.showUpdateDialog(msgVersion);
            }	
        }
		
		//启动发送心跳
		startService();
		
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.android.my.hearbeataction");
		//注册广播接收者  
		registerReceiver(mReceiver, mIntentFilter);  
		//注册程序异常处理
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Replaces the handler for every thread in the process. Any uncaught exception opens the
		// login page and then kills this process, so the earlier handler is not called while this
		// one is installed.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {  
            @Override
			public void uncaughtException(Thread t, Throwable e) { 
            	//打开登录页面  
		        Intent i = new Intent(MainAppActivity.this, LoginActivity.class);    
		        startActivity(i);  
		        //结束出错的进程
		        android.os.Process.killProcess(android.os.Process.myPid());
            }  
        }); 
	}
	/***
	* 界面初始化
	*/
	public void initPage(){
		userNameTxt = (TextView) this.findViewById(R.id.userNameTxtStr);
		userNameTxt.setText(AppInstance.getInstance().getUserInfo().getUserName());
		
		deptNameTxtStr = (TextView) this.findViewById(R.id.deptNameTxtStr);
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		
		approveBtn = (Button)this.findViewById(R.id.approveBtnID);
		approveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainAppActivity.this,ApprovalActivity.class);
				MainAppActivity.this.startActivityForResult(intent,0);
			}
		});
		
		loadBtn = (Button)this.findViewById(R.id.loadBtnID);
		loadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainAppActivity.this,LoadActivity.class);
				MainAppActivity.this.startActivityForResult(intent,1);
			}
		});
		
		unloadBtn = (Button)this.findViewById(R.id.unloadBtnID);
		unloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainAppActivity.this,UnloadDirActivity.class);
				MainAppActivity.this.startActivityForResult(intent,1);
			}
		});
		
		
		chgPasswordBtn = (Button)this.findViewById(R.id.chgPasswordBtnID);
		chgPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password page opens only when HttpUtil.isConn reports a connection;
				// otherwise a long toast says the network is unavailable.
				if(HttpUtil.isConn(MainAppActivity.this)){
					Intent i = new Intent(MainAppActivity.this, ChgPasswordActivity.class);
					MainAppActivity.this.startActivityForResult(i,0);
				}
				else
					Toast.makeText(MainAppActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();	
			}
		});
		
		retLoginPageBtn = (Button)this.findViewById(R.id.exitBtnID);
		retLoginPageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doExit();
			}
		});
		
		//打印
		printerSetupBtn = (Button)this.findViewById(R.id.printerSetupBtnID);
		printerSetupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainAppActivity.this,MyBlueToothActivity.class);
				MainAppActivity.this.startActivityForResult(intent,1);
			}
		});
		
		
		// Each permission code is tested on its own, and buttons are only ever made visible here,
		// never hidden. Code "1" shows all four feature buttons. The first comma field of the load
		// role shows load, the unload role shows unload and printer, and the second field of the
		// load role or code "20" shows approve. With permissions "1,20", the first code already
		// shows everything. The load role must hold at least two comma fields for index [1] to
		// exist.
		String[] permissions = app.getPermission().split(",");
		for(String permis: permissions){
			if(permis.equals("1")){
				loadBtn.setVisibility(View.VISIBLE);
				unloadBtn.setVisibility(View.VISIBLE);
				approveBtn.setVisibility(View.VISIBLE);
				printerSetupBtn.setVisibility(View.VISIBLE);
			}
			//装货登记
			if(permis.equals(app.getLoadRole().split(",")[0])){
				loadBtn.setVisibility(View.VISIBLE);
			}
			
			//卸货
			if(permis.equals(app.getUnloadRole())){
				unloadBtn.setVisibility(View.VISIBLE);
				printerSetupBtn.setVisibility(View.VISIBLE);
			}
			
			//包装线审核或绑定用户
			if(permis.equals(app.getLoadRole().split(",")[1])||permis.equals("20")){
				approveBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Splits the permission string the same way initPage does and prints each code to standard
	 * output; it changes no state.
	 */
	public void initFun(){
		
		String pm[] = app.getPermission().split(",");
		List<String> pl = Arrays.asList(pm);
		for(String s: pl){
			System.out.println(s);
		}
	}
	/**
	 * Reverses onCreate's setup in order: unregisters the receiver, restores the saved crash
	 * handler, then stops the heartbeat service.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);  //取消注册 广播接收者
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);  //取消注册 程序异常处理
		
		stopService();
		
	}
	
	//启动心跳服务
	protected void startService() {
		Log.i("心跳", "启动...");
		// Calls the inherited startService(Intent) with an explicit intent for HeartbeatService;
		// the stopService wrapper below is its counterpart, called from onDestroy.
		Intent intent = new Intent(this, HeartbeatService.class);
		startService(intent);
		Log.i("心跳", "启动成功");
	}
	
	//停止服务
	protected void stopService() {
		Intent intent = new Intent(this, HeartbeatService.class);
		stopService(intent);
	}
	//确定退出
		private void doExit() {
			// Offers three choices. Confirm logs out and exits. The neutral choice first deletes
			// the stored login through LoginDBService and then does the same. Cancel only
			// dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您是否确定要退出本软件？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					
				new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					   // The logout task starts before AppInstance.exit(), so the request runs on
					   // a background thread while the activities close.
					   new GetDataTask("doExit").execute();
					   AppInstance.getInstance().exit();
					}
				});
			builder.setNeutralButton("确定并清除", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoginDBService dbService=new LoginDBService(MainAppActivity.this);
					// Deletion happens before the logout task starts, so the stored login is
					// removed whatever the logout returns.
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
		
		
		
		
		//监听返回按键事件
		protected void listenBackKey() {
			doExit();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first down event of a back press opens the exit dialog; repeat events from
			// a held key are ignored. The method returns false for every key, including back.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				listenBackKey();	
			}
			return false;
		}
		//登出-异步调用
		private class GetDataTask extends AsyncTask<Void, Void, UserInfo> {
			/**
			 * Selects the work to do: only "doExit" triggers a logout, and any other name just
			 * sleeps and returns the current userInfo.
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
						// The logout result goes into the activity's userInfo field, which is also
						// what this method returns.
						userInfo = new LoginService(app).logout(AppInstance.getInstance().getUserContext());
					}
					// Pauses one second after the logout call. An interrupt ends the wait
					// silently; any other exception is printed, and the previous userInfo is
					// returned.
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
