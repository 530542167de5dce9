/*
 * Handles handover of a dispatch order. The user types or scans a dispatch code, and a search
 * through HandoverService.search fills in line, vehicle, driver, phone, bill number and amount; it
 * also enables or disables submit from the result's isCanhandover flag. Submit validates the form
 * and calls HandoverService.handover with the code, the state ("1" normal, "0" abnormal) and the
 * memo. Both actions run in GetDataTask behind a progress dialog. They share the userInfo field,
 * which each run replaces, and the handoverstate field, which the radio group and clear() keep in
 * step.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.HandoverService;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.jinyitms.Zxing.Demo.CaptureActivity;

/**
 * 派车单交接Activity
 */
public class HandoverActivity extends Activity {
	private Button scanButton;
	private Button searchButton;
	private Button submitButton;
	private Button clearButton;
	private RadioGroup handoverstaterg;
	private EditText dispCodeEdt;
	private EditText memoEdt;
	private TextView linetxt;
	private TextView vancerttxt;
	private TextView drivertxt;
	private TextView phonetxt;
	private TextView billnotxt;
	private TextView amounttxt;
	private String dispcode;
	private String memo;
	/**
	 * "1" means a normal handover and "0" an abnormal one; the radio listener and clear() keep
	 * this value matched to the checked button.
	 */
	private String handoverstate = "1";
	private String line;
	private String vancert;
	private String driver;
	private String phone;
	private UserInfo userInfo;
	private MyApplication app;
	/**
	 * Ids of the two managed progress dialogs: PROGRESS_ID1 while submitting and PROGRESS_ID2
	 * while searching.
	 */
	private static final int PROGRESS_ID1 = 5;
	private static final int PROGRESS_ID2 = 6;
	private RadioButton ycbtn,zcbtn;
	private ProgressDialog m_Dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handover);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		// Starts with an empty result so userInfo is not null before the first task runs.
		userInfo = new UserInfo();
		initPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initPage() {
		dispCodeEdt = (EditText) findViewById(R.id.distcodeEdtID);
		memoEdt = (EditText) findViewById(R.id.handovermemo);
		handoverstaterg = (RadioGroup) findViewById(R.id.handoverRG);
		zcbtn = (RadioButton) findViewById(R.id.handoverZC);
		ycbtn = (RadioButton) findViewById(R.id.handoverYC);
		linetxt = (TextView) findViewById(R.id.linetxt);
		vancerttxt = (TextView) findViewById(R.id.vancerttxt);
		drivertxt = (TextView) findViewById(R.id.drivertxt);
		phonetxt = (TextView) findViewById(R.id.phonetxt);
		billnotxt = (TextView) findViewById(R.id.billnotxt);
		amounttxt = (TextView) findViewById(R.id.amounttxt);
		handoverstaterg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						getHandoverstate(checkedId);
					}
				});
		submitButton = (Button) findViewById(R.id.handoversubmitBtn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submit checks the connection before starting a task; the search button does not.
				if (HttpUtil.isConn(HandoverActivity.this)) {
					new GetDataTask("doHandover").execute();
				} else {
					Toast.makeText(HandoverActivity.this, "网络不可用！", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		clearButton = (Button) findViewById(R.id.handoverclearBtn);
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clear(true);
			}
		});
		scanButton = (Button) this.findViewById(R.id.dispScanBtn);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HandoverActivity.this,
						CaptureActivity.class);
				startActivityForResult(i, 0);
			}
		});

		searchButton = (Button) findViewById(R.id.dispsearchBtn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GetDataTask("doSearch").execute();
			}
		});
	}

	/**
	 * Maps the checked radio id to a state code; any other id leaves handoverstate unchanged.
	 */
	public void getHandoverstate(int checkedId) {
		int zcID = zcbtn.getId();
		int ycID = ycbtn.getId();

		if (checkedId == ycID) {
			handoverstate = "0";
		} else if (checkedId == zcID) {
			handoverstate = "1";
		}

	}

	/**
	 * Wipes the memo and search details, resets to a normal handover and re-enables submit,
	 * undoing any disable set by a search. The flag decides whether the dispatch code itself is
	 * also erased.
	 */
	public void clear(boolean iscleardispcode) {
		if (iscleardispcode) {
			dispCodeEdt.setText("");
		}
		memoEdt.setText("");
		linetxt.setText("");
		vancerttxt.setText("");
		drivertxt.setText("");
		phonetxt.setText("");
		billnotxt.setText("");
		amounttxt.setText("");
		zcbtn.setChecked(true);
		handoverstate = "1";
		submitButton.setClickable(true);
		submitButton.setTextColor(Color.BLACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the scanner. The scanned code is read from AppInstance rather than from
		// data, and this runs whatever resultCode is.
		switch (requestCode) {
		case (0): {
			dispCodeEdt.setText(AppInstance.getInstance().getBarcode());
			// Reset so that a later return does not reuse the same code.
			AppInstance.getInstance().setBarcode("");
			// Keeps the new code but drops details from the previous search, so the new code must
			// be searched before submit will pass validation.
			clear(false);
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog from the task calls this to build the dialog for its id; the dialog is also
		// kept in m_Dialog.
		Dialog dialog = null;
		if (id == PROGRESS_ID1) {
			dialog = m_Dialog = ProgressDialog.show(this, getResources()
					.getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipF));
		} else if (id == PROGRESS_ID2) {
			dialog = m_Dialog = ProgressDialog.show(this, getResources()
					.getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipE));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	// 从网络获取数据
	private class GetDataTask extends AsyncTask<Void, Void, UserInfo> {
		String methodname;

		public GetDataTask(String name) {
			methodname = name;
		}

		protected void onPreExecute() {
			if ("doHandover".equals(methodname))
				showDialog(PROGRESS_ID1);
			if ("doSearch".equals(methodname))
				showDialog(PROGRESS_ID2);
		}

		@Override
		protected UserInfo doInBackground(Void... arg0) {
			try {
				// Validation runs in this order: blank code, then missing line, vehicle or driver
				// (no search shown), then abnormal state with a blank memo. Each failure builds a
				// local result with code "0" and its message and skips the service; for example,
				// state "0" with memo "" returns "0" with the memo prompt.
				if ("doHandover".equals(methodname)) {
					dispcode = dispCodeEdt.getText().toString().trim();
					memo = memoEdt.getText().toString().trim();
					line = linetxt.getText().toString().trim();
					vancert = vancerttxt.getText().toString().trim();
					driver = drivertxt.getText().toString().trim();
					phone = phonetxt.getText().toString().trim();
					if ("".equals(dispcode)) {
						userInfo = new UserInfo();
						userInfo.setResultCode("0");
						userInfo.setResultMsg("请输入派车单号！");
					} else if ("".equals(line) || "".equals(vancert)
							|| "".equals(driver)) {
						userInfo = new UserInfo();
						userInfo.setResultCode("0");
						userInfo.setResultMsg("请先点击“查询”按钮查看派车单信息后再提交！");
					} else if ("0".equals(handoverstate) && "".equals(memo)) {
						userInfo = new UserInfo();
						userInfo.setResultCode("0");
						userInfo.setResultMsg("本单是非正常交接，请填写备注后再提交！");
					} else {
						HandoverService hs = new HandoverService(app);
						userInfo = hs.handover(AppInstance.getInstance()
								.getUserContext(), dispcode, handoverstate,
								memo);
					}
				}
				if ("doSearch".equals(methodname)) {
					dispcode = dispCodeEdt.getText().toString().trim();
					if ("".equals(dispcode)) {
						userInfo = new UserInfo();
						userInfo.setResultCode("0");
						userInfo.setResultMsg("请输入派车单号！");
					} else {
						HandoverService cs = new HandoverService(app);
						userInfo = cs.search(AppInstance.getInstance()
								.getUserContext(), dispcode);
					}
				}
				// Adds a fixed one-second pause on every path before the result is returned.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The returned object is the shared userInfo field, which onPostExecute reads
			// directly.
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if ("doHandover".equals(methodname)) {
				// Result code "1" means success; a successful handover clears the whole form,
				// including the code.
				if ("1".equals(userInfo.getResultCode()))
					clear(true);
				dismissDialog(PROGRESS_ID1);
				Toast.makeText(HandoverActivity.this, userInfo.getResultMsg(),
						Toast.LENGTH_LONG).show();
			}
			if ("doSearch".equals(methodname)) {
				// Old details are cleared before filling, so a failed search leaves the detail
				// fields blank.
				clear(false);
				dismissDialog(PROGRESS_ID2);
				if ("1".equals(userInfo.getResultCode())) {
					linetxt.setText(userInfo.getLine());
					vancerttxt.setText(userInfo.getVancert());
					drivertxt.setText(userInfo.getDriver());
					phonetxt.setText(userInfo.getPhone());
					billnotxt.setText(userInfo.getBillnumber());
					amounttxt.setText(userInfo.getTotalamount());
				}
				// Submit is enabled only when isCanhandover is "1". Any other value, including
				// null, disables it and turns its text white, independent of resultCode.
				if ("1".equals(userInfo.getIsCanhandover())) {
					submitButton.setClickable(true);
					submitButton.setTextColor(Color.BLACK);
				} else {
					submitButton.setClickable(false);
					submitButton.setTextColor(Color.WHITE);
				}
				Toast.makeText(HandoverActivity.this, userInfo.getResultMsg(),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
