/*
 * Registration screen that collects a real name, a phone number (prefilled from MyApplication), a
 * password and its confirmation. Pressing register with a network connection runs
 * GetDataTask("doRegistration"). The task shows a progress dialog, validates the fields and calls
 * RegistrationService.register in the background. Back on the UI thread, result code "1" saves the
 * phone and password through LoginDBService and opens LoginActivity. Every result's message is
 * toasted before the dialog is dismissed. The userInfo field carries the outcome from the
 * background step to the UI step.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.RegistrationService;
import com.privivel.app.hzjykj.util.HttpUtil;

public class RegistrationActivity extends Activity implements View.OnKeyListener {

	/**
	 * Used by showDialog in onPreExecute, by dismissDialog in onPostExecute and by onCreateDialog
	 * to build the dialog.
	 */
	private static final int PROGRESS_ID = 2; // 显示进度

	private Button registrationBtn;

	private Button backBtn;
	private String realname;
	private String loginname;
	private String phoneNumber;
	private String password;
	private String confirmpassword;
	private EditText loginNameText, passwordText, confirmpasswordText,
			realnameText, phoneNumberText, carNumberText;
	/**
	 * Set in onCreate so it is never null, then replaced by each validation branch or by the
	 * service result.
	 */
	private UserInfo userInfo;
	private MyApplication app;

	private ProgressDialog m_Dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);

		app = (MyApplication) this.getApplication();
		// 加入列表
		AppInstance.getInstance().addActivity(this);

		userInfo = new UserInfo();

		initPage();

		// Only the name and phone fields get this listener; the password fields do not.
		realnameText.setOnKeyListener(this);
		phoneNumberText.setOnKeyListener(this);

	}

	private void initPage() {

		registrationBtn = (Button) this.findViewById(R.id.registration_bt_ok);

		backBtn = (Button) this.findViewById(R.id.backBtn);

		passwordText = (EditText) findViewById(R.id.registrationInputloginPasswd);

		confirmpasswordText = (EditText) findViewById(R.id.registrationConfirmloginPasswd);

		realnameText = (EditText) findViewById(R.id.realName);
		phoneNumberText = (EditText) findViewById(R.id.registraterphoneNumber);
		phoneNumberText.setText(app.getPhoneNumber());

		registrationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (HttpUtil.isConn(RegistrationActivity.this)) {
					// 注册按钮
					(new GetDataTask("doRegistration")).execute();
				} else {
					Toast.makeText(RegistrationActivity.this, "网络不可用！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoLoginPage();
			}
		});

	}

	private void gotoLoginPage() {
		Intent intent = new Intent(this, LoginActivity.class);

		this.startActivity(intent);

	}

	// 按回车键

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Any key on these fields hides the soft keyboard when the input method is active. Enter
		// also moves focus to the register button and is consumed; other keys pass through.
		boolean keyResult = false;
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			registrationBtn.requestFocus();
			keyResult = true;
		}

		return keyResult;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == PROGRESS_ID) {
			dialog = m_Dialog = ProgressDialog
					.show(this,
							getResources()
									.getString(R.string.enterSystemTipA),
							getResources()
									.getString(R.string.enterSystemTipC));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private class GetDataTask extends AsyncTask<Void, Void, UserInfo> {

		String methodname;

		public GetDataTask(String methodanme) {
			this.methodname = methodanme;
		}

		protected void onPreExecute() {

			if ("doRegistration".equals(methodname)) {

				showDialog(PROGRESS_ID);

			}

		}

		@Override
		protected UserInfo doInBackground(Void... arg0) {

			try {

				if ("doRegistration".equals(methodname)) {

					realname = realnameText.getText().toString().trim();
					// The login name is always the real name; no separate login-name field is
					// read.
					loginname = realname;
					phoneNumber = phoneNumberText.getText().toString().trim();
					password = passwordText.getText().toString().trim();
					confirmpassword = confirmpasswordText.getText().toString()
							.trim();

					// Checks run in order (name and phone, then both passwords, then whether they
					// match), and the first failure wins with code "0".
					if ("".equals(realname) || "".equals(phoneNumber)) {
						userInfo = new UserInfo();
						userInfo.setResultCode("0");
						userInfo.setResultMsg("请输入用户名和手机号！");
					} else if ("".equals(password) || "".equals(confirmpassword)) {

						userInfo = new UserInfo();
						userInfo.setResultCode("0");
						userInfo.setResultMsg("请输入密码");
					} else {
						if (!password.equals(confirmpassword)) {
							userInfo = new UserInfo();
							userInfo.setResultCode("0");
							userInfo.setResultMsg("两次输入的密码不一致，请重新输入！");
						} else {

							userInfo = new RegistrationService(app).register(loginname, password, realname, phoneNumber);

						}

					}

				}

				// Every run waits one second before returning, including validation failures; an
				// interrupt only cuts the wait short.
				Thread.sleep(1 * 1000);

			} catch (InterruptedException e) {

			}
			return userInfo;

		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);

			if ("doRegistration".equals(methodname)) {

				// This reads the userInfo field, which is the same object doInBackground returned
				// as result.
				if ("1".equals(userInfo.getResultCode())) {

					LoginDBService  dbService = new LoginDBService(
							RegistrationActivity.this);
					// The phone and password are read from the fields again, so the stored values
					// are what the fields hold now; an empty phone skips the save.
					String phone=phoneNumberText.getText().toString().trim();
					String pwd=passwordText.getText().toString().trim();

					if(!phone.equals("")){
						dbService.saveLogin(phone,pwd);
					}

					// The database is closed right after the single save.
					dbService.closeDB();

					// The login page is started on success, and the toast and the dialog dismissal
					// below still run.
					gotoLoginPage();
				}

				Toast.makeText(RegistrationActivity.this,
						userInfo.getResultMsg(), Toast.LENGTH_LONG).show();
				dismissDialog(PROGRESS_ID);

			}

		}

	}
}
