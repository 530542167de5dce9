/*
 * Login screen that restores the saved credentials and server address and loads print-count
 * settings. After a successful login it stores the user in AppInstance and MyApplication and picks
 * the next screen by department code. GetDataTask runs one of two jobs, "getPrint" or "doLogin",
 * and each job has its own progress dialog created in onCreateDialog. The print counts must be
 * loaded into HttpUtil.PRINTTIMES before a login is sent; while that map is empty, the login
 * button fetches the counts instead of logging in. HttpUtil.BASE_URL is shared state, overwritten
 * from the saved config at startup and by the server address dialog.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.db.ConfigDBService;
import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.BaseDataService;
import com.privivel.app.hzjykj.service.LoginService;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.privivel.app.hzjykj.util.StringUtil;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnKeyListener {

	private EditText usernameTxt;
	private EditText passwdTxt;
	private Button loginButton;
	private Button configButton;
	private Button exitButton;
	private UpdateManager mUpdateManager;// apk升级更新
	/**
	 * Starts as an empty UserInfo and is replaced by the login response; a getPrint run returns it
	 * unchanged.
	 */
	private UserInfo userInfo;
	/**
	 * Dialog ids passed to showDialog. onCreateDialog maps PROGRESS_ID to the login message and
	 * PROGRESS_ID2 to the connecting message, and each task dismisses the dialog it showed.
	 */
	private static final int PROGRESS_ID = 1;
	private static final int PROGRESS_ID2 = 2;
	private ProgressDialog m_Dialog;
	private TextView versionView;
	private MyApplication app;
	private JSONObject printTimesJson;// 打印联单打印次数JSON串

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Installed first, so uncaught exceptions on any thread from here on go to the
		// AppException handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());

		app = (MyApplication) getApplication();
		AppInstance.getInstance().retLogin();

		AppInstance.getInstance().addActivity(this);
		userInfo = new UserInfo();
		initPage();
		usernameTxt.setOnKeyListener(this);
		passwdTxt.setOnKeyListener(this);

		// Without a connection the user is sent to the network settings, but startup continues;
		// the later isConn check decides whether the print counts load now.
		if (!HttpUtil.isConn(this))// 检测到网络不可用
		{
			HttpUtil.setNetworkMethod(this); // 进入网络设置
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		String Pixels = dm.widthPixels + " * " + dm.heightPixels;
		app.setPixels(Pixels);
		LoginDBService dbService = new LoginDBService(this);
		// Entries 0 and 1 are the username and password last stored by saveLogin; they are
		// prefilled so the user can log in at once.
		String[] login = dbService.getLogin();
		dbService.closeDB();
		usernameTxt.setText(login[0]);
		passwdTxt.setText(login[1]);

		// 先检测url
		ConfigDBService dbService2 = new ConfigDBService(this);
		String address = dbService2.getConfig();
		dbService2.closeDB();
		// A saved address replaces HttpUtil.BASE_URL only when it is non-empty, so with no saved
		// address the existing value stays.
		if (address != null && !address.equals("")) {
			HttpUtil.BASE_URL = address;
		}

		if (HttpUtil.isConn(this))// 检测到网络可用
		{
			new GetDataTask("getPrint").execute();
		}
		app.launchApp();

	}

	private void initPage() {
		usernameTxt = (EditText) findViewById(R.id.loginNameTxtID);
		loginButton = (Button) findViewById(R.id.login_bt_ok);
		configButton = (Button) findViewById(R.id.configServerID);

		passwdTxt = (EditText) findViewById(R.id.loginPasswdTxtID);
		exitButton = (Button) findViewById(R.id.login_bt_get_out);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String userName = usernameTxt.getText().toString().trim();

				@SuppressWarnings("unused")
				String passwd = passwdTxt.getText().toString().trim();
				// The username must be exactly six digits: "012345" passes, while "12345" or
				// "01234a" is rejected before any network call.
				if (userName.length() != 6 || (!StringUtils.isNumeric(userName))) {
					Toast.makeText(LoginActivity.this, "用户名必须为6位数字", Toast.LENGTH_LONG).show();
					return;
				}
				if (HttpUtil.isConn(LoginActivity.this)) {
					// If the print-count map is null or empty, this tap only fetches it and
					// returns, and the user must tap again to log in once the fetch finishes.
					if (HttpUtil.PRINTTIMES == null || HttpUtil.PRINTTIMES.size() < 1) {
						new GetDataTask("getPrint").execute();
						return;
					}
					new GetDataTask("doLogin").execute();

				} else {
					Toast.makeText(LoginActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
				}
			}

		});

		configButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HttpUtil.isConn(LoginActivity.this)) {
					doConfig();
				} else {
					Toast.makeText(LoginActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
				}
			}

		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppInstance.getInstance().exit();
			}
		});
		// 获取版本信息
		versionView = (TextView) findViewById(R.id.appversionID);
		// The text is built now, and post sets it later from the UI thread's message queue.
		final String versiontxt = "版本号:" + (app != null ? app.getMyVersion() : "");
		versionView.post(new Runnable() {

			@Override
			public void run() {
				versionView.setText(versiontxt);
			}
		});

	}

	private void doConfig() {
		// 声明一个编辑框
		final EditText editView = new EditText(LoginActivity.this);
		ConfigDBService dbService = new ConfigDBService(this);
		String existAddress = dbService.getConfig();
		// An empty stored value falls back to the current BASE_URL, so the dialog opens with an
		// address ready to edit.
		if ("".equals(existAddress)) {
			existAddress = HttpUtil.BASE_URL;
		}
		editView.setText(existAddress);
		dbService.closeDB();
		// 对话框
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(LoginActivity.this);
		inputDialog.setTitle("请输入服务器地址").setIcon(android.R.drawable.ic_dialog_info).setView(editView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConfigDBService dbService = new ConfigDBService(LoginActivity.this);
						String urlString = editView.getText().toString().trim();
						// An empty entry is ignored, which leaves both the stored config and
						// BASE_URL unchanged.
						if (!urlString.equals("")) {
							dbService.saveConfig(urlString);
							HttpUtil.BASE_URL = urlString;
						}
						dbService.closeDB();
					}
				})
				.setNegativeButton("取消", null).show();
	}

	// 定义任务类处理网络数据
	private class GetDataTask extends AsyncTask<Void, Void, UserInfo> {

		/**
		 * Selects the job, "doLogin" or "getPrint"; any other name shows no dialog, makes no
		 * service call and is ignored in onPostExecute.
		 */
		String methodname;

		public GetDataTask(String name) {
			methodname = name;
		}

		@Override
		protected void onPreExecute() {

			if ("doLogin".equals(methodname)) {
				showDialog(PROGRESS_ID);
			} else if ("getPrint".equals(methodname)) {
				showDialog(PROGRESS_ID2);
			}

		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			try {
				// The fields are read again here instead of reusing the values checked in the
				// click handler, so the text present when this runs is what gets sent.
				if ("doLogin".equals(methodname)) {
					// 登录相关的操作

					String userName = usernameTxt.getText().toString().trim();
					String passwd = passwdTxt.getText().toString().trim();

					userInfo = new LoginService(app).login(userName, passwd);
				} else if ("getPrint".equals(methodname)) {
					printTimesJson = new BaseDataService().getPrintTimes();
				}
				// The one-second pause follows either call, so the progress dialog stays up at
				// least that long.
				Thread.sleep(1000);// 线程暂停1秒，单位毫秒
			} catch (InterruptedException e) {
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if ("doLogin".equals(methodname)) {
				// A result code of "1" means success; userInfo is the field the login call set,
				// the same object that arrives as result.
				if ("1".equals(userInfo.getResultCode())) {

					AppInstance.getInstance().setUserContext(userInfo.getUserId());
					AppInstance.getInstance().setUserInfo(userInfo);

					app.setPermission(userInfo.getPermission());
					app.setUsercompany(userInfo.getUsercompany()); // 获取用户所在公司
					app.setLoadRole(userInfo.getLoadRole());
					app.setUnloadRole(userInfo.getUnloadRole());

					LoginDBService dbService = new LoginDBService(LoginActivity.this);
					String login = usernameTxt.getText().toString().trim();
					String password = passwdTxt.getText().toString().trim();
					if (!login.equals("")) {
						dbService.saveLogin(login, password);
					}
					dbService.closeDB();

					// Characters 3 to 5 of the department code choose the next screen. For a code
					// such as "ABC350" they give 350, which lies in [301, 401) and opens
					// MineralLoadActivity, while 300 or 401 opens MainAppActivity.
					int userCode = Integer.parseInt(userInfo.getDeptCode().substring(3, 6));
					saveVersion();

					if (userCode >= 301 && userCode < 401) {
						gotoMineral();
					} else {
						gotoMainPage();
					}

				}
				// The dialog is dismissed and the server message is shown whether the login
				// succeeded or not.
				dismissDialog(PROGRESS_ID);
				Toast.makeText(LoginActivity.this, result.getResultMsg(), Toast.LENGTH_LONG).show();
			} else if ("getPrint".equals(methodname)) {

				// A null response leaves PRINTTIMES untouched, so the login button keeps fetching
				// the counts instead of logging in.
				if (printTimesJson != null) {
					HashMap<String, Integer> printtimes = new HashMap<String, Integer>();
					// The empty map is published before parsing, so after any non-null response
					// PRINTTIMES is non-null, even if parsing fails or yields no entries.
					HttpUtil.PRINTTIMES = printtimes;
					try {
						boolean jsonresult = printTimesJson.getBoolean("result");
						String jsonresultMsg = printTimesJson.getString("resultMsg");
						if (jsonresult) {
							JSONArray array = printTimesJson.getJSONArray("data");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject every = array.getJSONObject(i);
									if (every != null) {
										String dept_code = every.getString("dept_code");
										String print_times = every.getString("print_times");
										// Entries with an empty dept_code or a non-numeric
										// print_times are skipped, and a repeated dept_code keeps
										// the last value.
										if (dept_code != null && !"".equals(dept_code) && print_times != null
												&& StringUtil.isNum(print_times)) {
											printtimes.put(dept_code, Integer.parseInt(print_times));
										}
									}
								}
								HttpUtil.PRINTTIMES = printtimes;
							}
						} else {
							Toast.makeText(LoginActivity.this, "获取打印联单打印次数失败:" + jsonresultMsg, Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						Toast.makeText(LoginActivity.this, "获取打印联单打印次数出错！", Toast.LENGTH_LONG).show();
					}
				}
				dismissDialog(PROGRESS_ID2);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void gotoMainPage() {
		Intent intent = new Intent(LoginActivity.this, MainAppActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter in either field hides the keyboard and moves focus to the login button; returning
		// true consumes the key, and the login itself is not started.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			loginButton.requestFocus();
			return true;
		}
		return false;
	}

	public void saveVersion() {
		// The version and update flag from the login response are stored as NET_VERSION and
		// NEED_UPDATE in the sdwl preferences, and commit writes them synchronously.
		SharedPreferences shared = getSharedPreferences("sdwl",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("NET_VERSION", userInfo.getMsgVersion());
		editor.putString("NEED_UPDATE", userInfo.getNeedUpdate());
		editor.commit();

	}

	public void gotoMineral() {
		Intent intent = new Intent(this, MineralLoadActivity.class);
		startActivity(intent);
	}

	protected void listenBackKey() {
		AppInstance.getInstance().exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the app through AppInstance, and only the first event of a held key acts.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == PROGRESS_ID) {
			// ProgressDialog.show both builds and displays the dialog, and the result is also kept
			// in m_Dialog.
			dialog = m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipB));
		} else if (id == PROGRESS_ID2) {
			dialog = m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA),
					"请稍后，正在联网...");
		}else {

			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
