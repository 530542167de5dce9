/*
 * Lets the user file an exception note against one consignment passed in by the launching intent.
 * onCreate reads consignCode and consignID from the intent extras, and initPage shows the code and
 * wires the submit button. A click with non-empty text and a live connection starts
 * SignExceptionTask, whose background step calls ConsignService.signException with the current
 * user context and consignID. The task then toasts success or failure and opens ScanSealActivity,
 * the same screen the back key leads to.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.util.HttpUtil;

public class ExceptionActivity extends Activity {

	private TextView consignCodeTxt;
	private EditText exceptionContent;
	private Button exceptionBtn;
	private String exceptionContext;
	private String consignCode;
	private MyApplication app;
	private String consignID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		setContentView(R.layout.exception);
		AppInstance.getInstance().addActivity(this);
		// The launching intent must carry extras, and both values are cast to String; consignID is
		// needed later for the service call.
		consignCode = (String) getIntent().getExtras().get("consignCode");
		consignID = (String) getIntent().getExtras().get("consignID");
		initPage();
	}

	public void initPage() {
		consignCodeTxt = (TextView) findViewById(R.id.consignCodeTxt);
		consignCodeTxt.setText((String) getIntent().getExtras().get(
				"consignCode"));
		exceptionContent = (EditText) findViewById(R.id.exceptionContent);
		exceptionBtn = (Button) findViewById(R.id.unloadSubmitBtn);
		exceptionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exceptionContext = exceptionContent.getText().toString();
				// Blank input stops here with a toast, and no task is started.
				if (exceptionContext == null || "".equals(exceptionContext)) {
					Toast.makeText(ExceptionActivity.this, "请填写异常信息",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (HttpUtil.isConn(ExceptionActivity.this)) {
					new SignExceptionTask("SignException").execute();
				} else {
					Toast.makeText(ExceptionActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 监听返回按钮，跳转到ScanSealActivity
	 */
	protected void listenBackKey() {
		// Opens ScanSealActivity without finishing this one.
		Intent intent = new Intent(ExceptionActivity.this,ScanSealActivity.class);
		startActivity(intent);
	}

	/**
	 * Only the first back-key press (repeat count 0) navigates; returning false reports the key as
	 * unhandled, and the superclass handling is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}

	/**
	 * taskName selects the work: only "SignException" does anything, and any other name yields
	 * false.
	 */
	private class SignExceptionTask extends AsyncTask<Void, Void, Boolean> {
		private String taskName;

		public SignExceptionTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean flag = false;
			if ("SignException".equals(taskName)) {
				// Network and input are checked again off the UI thread, so toasts from here must
				// go through runOnUiThread. Either failure leaves flag false, so onPostExecute
				// shows the failure toast and still navigates.
				if (HttpUtil.isConn(ExceptionActivity.this)) {
					if (exceptionContext != null && consignID != null) {
						ConsignService cs = new ConsignService(app);
						flag = cs.signException(AppInstance.getInstance().getUserContext(),consignID);
					} else {
						runOnUiThread(() -> Toast.makeText(ExceptionActivity.this, "请填写异常信息",
								Toast.LENGTH_SHORT).show());
					}
				} else {
					runOnUiThread(() -> Toast.makeText(ExceptionActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show());
				}
			}
			return new Boolean(flag);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if ("SignException".equals(taskName)) {
				if (result) {
					Toast.makeText(ExceptionActivity.this, "更新异常信息成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ExceptionActivity.this, "更新异常信息失败",
							Toast.LENGTH_SHORT).show();
				}
				// Navigation to ScanSealActivity happens on both success and failure.
				Intent i = new Intent(ExceptionActivity.this,
						ScanSealActivity.class);
				startActivity(i);

			}
			super.onPostExecute(result);
		}
	}
}
