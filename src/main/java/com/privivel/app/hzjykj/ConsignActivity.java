/*
 * Form for creating a consignment under a job code taken from the launching intent, and for
 * looking up a vehicle to prefill its plate, truck, driver and phone fields. The submit and search
 * buttons each start GetDataTask with a method name. The task copies the fields into the
 * activity's string fields, validates them and calls ConsignService, and onPostExecute shows the
 * result message. A failed check builds a local ConsignInfo with result code "0" and a message, so
 * both validation and the service call reach onPostExecute in the same shape. A search also
 * refills the form when the result code is "1".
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
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.util.HttpUtil;

public class ConsignActivity extends Activity {
	private EditText truckCertEdt;
	private EditText vanCertEdt;
	private EditText driverEdt;
	private EditText phoneEdt;
	private EditText beginBillNoEdt;
	private EditText beginWeightEdt;
	private EditText sealEdt;
	private TextView jobCodeTxt;

	/**
	 * Copies of the field texts taken by GetDataTask before validation and the service call.
	 */
	private String vanCert = null;
	private String truckCert = null;
	private String driver = null;
	private String phone = null;
	private String beginBillNo = null;
	private String beginWeight = null;
	private String seal = null;
	private String jobCode = null;
	private Button searchButton;
	private Button submitButton;
	private Button clearButton;

	private MyApplication app;
	/**
	 * Result of the latest request; gotoMainPage reads its version fields from it.
	 */
	private ConsignInfo consignInfo;

	private UpdateManager mUpdateManager;
	private ProgressDialog m_Dialog;// 进度加载框
	/**
	 * Dialog ids; onCreateDialog maps 3 to the submit message and 4 to the search message.
	 */
	private static final int PROGRESS_ID1 = 3;
	private static final int PROGRESS_ID2 = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consign);
		// The launching intent must carry a "code" extra; it is read once here and shown in
		// jobCodeTxt.
		jobCode = this.getIntent().getExtras().get("code").toString();
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		initPage();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 跳转到主页面
	 */
	private void gotoMainPage() {
		Intent i = new Intent(this, MainAppActivity.class);
		// Needs consignInfo to be set by a request before this runs.
		i.putExtra("MsgVersion", consignInfo.getMsgVersion());
		i.putExtra("NeedUpdate", consignInfo.getNeedUpdate());
		startActivity(i);
	}

	/**
	 * 初始化控件
	 */
	public void initPage() {
		vanCertEdt = (EditText) findViewById(R.id.vanCertEdt);
		truckCertEdt = (EditText) findViewById(R.id.truckCertEdt);
		driverEdt = (EditText) findViewById(R.id.driverEdt);
		phoneEdt = (EditText) findViewById(R.id.phoneEdt);
		beginBillNoEdt = (EditText) findViewById(R.id.beginBillNoEdt);
		beginWeightEdt = (EditText) findViewById(R.id.beginWeightEdt);
		sealEdt = (EditText) findViewById(R.id.sealEdt);
		jobCodeTxt = (TextView) findViewById(R.id.jobCodeTxt);
		jobCodeTxt.setText(jobCode);
		submitButton = (Button) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HttpUtil.isConn(ConsignActivity.this)) {
					new GetDataTask("doAddConsign").execute();// 启动线程
				} else {
					Toast.makeText(ConsignActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
				}
			}
		});
		clearButton = (Button) findViewById(R.id.clearBtn);
		clearButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear(true);
			}
		});
		searchButton = (Button) findViewById(R.id.searchBtn);
		searchButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HttpUtil.isConn(ConsignActivity.this)) {
					new GetDataTask("doSearchVan").execute();// 启动线程
				} else {
					Toast.makeText(ConsignActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 清空参数
	 * 
	 * @param isclearconcode
	 *            是否清空运单号
	 */
	public void clear(boolean isclearconcode) {
		vanCertEdt.setText("");
		truckCertEdt.setText("");
		driverEdt.setText("");
		phoneEdt.setText("");
		beginBillNoEdt.setText("");
		beginWeightEdt.setText("");
		// The seal count is reset to "4" rather than emptied, so the seal check still passes after
		// a clear.
		sealEdt.setText("4");
		// Makes the submit button clickable again and restores its black text.
		submitButton.setClickable(true);
		submitButton.setTextColor(Color.BLACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (PROGRESS_ID1 == id) {
			// 生成圆型进度条的进度对话框
			m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA), getResources().getString(R.string.enterSystemTipD));
			dialog = m_Dialog;
		} else if (PROGRESS_ID2 == id) {
			m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA), getResources().getString(R.string.enterSystemTipE));
			dialog = m_Dialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 创建委运单及查询车辆线程
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ConsignInfo> {
		String methodname;

		public GetDataTask(String name) {
			this.methodname = name;
		}

		@Override
		protected void onPreExecute() {
			if ("doAddConsign".equals(methodname)) {
				showDialog(PROGRESS_ID1);
			}
			if ("doSearchVan".equals(methodname)) {
				showDialog(PROGRESS_ID2);
			}
		}

		@Override
		protected ConsignInfo doInBackground(Void... params) {
			try {
				if ("doAddConsign".equals(methodname)) {
					// jobCode is read again from the label, so the value sent is the one shown.
					jobCode = jobCodeTxt.getText().toString().trim();
					vanCert = vanCertEdt.getText().toString().trim();
					truckCert = truckCertEdt.getText().toString().trim();
					driver = driverEdt.getText().toString().trim();
					phone = phoneEdt.getText().toString().trim();
					beginBillNo = beginBillNoEdt.getText().toString().trim();
					beginWeight = beginWeightEdt.getText().toString().trim();
					seal = sealEdt.getText().toString().trim();
					// The checks run in this order, and only the first failure is reported: an
					// empty plate and an empty weight together report only the plate. The truck
					// number is not required.
					if ("".equals(vanCert)) {
						consignInfo = new ConsignInfo();
						consignInfo.setResultCode("0");
						consignInfo.setResultMsg("请输入车牌号！");
					} else if ("".equals(beginBillNo)) {
						consignInfo = new ConsignInfo();
						consignInfo.setResultCode("0");
						consignInfo.setResultMsg("请输入磅单号！");
					} else if ("".equals(beginWeight)) {
						consignInfo = new ConsignInfo();
						consignInfo.setResultCode("0");
						consignInfo.setResultMsg("请输入装车重量！");
					} else if ("".equals(seal)) {
						consignInfo = new ConsignInfo();
						consignInfo.setResultCode("0");
						consignInfo.setResultMsg("请输入要打印的封条数！");
					} else if ("".equals(driver) || "".equals(phone)) {
						consignInfo = new ConsignInfo();
						consignInfo.setResultCode("0");
						consignInfo.setResultMsg("请输入司机姓名和电话！");
					} else {
						consignInfo = new ConsignService(app).add(AppInstance.getInstance().getUserContext(), jobCode, vanCert, truckCert, driver, phone,
								beginBillNo, beginWeight, seal);// 执行方法
					}
				}
				if ("doSearchVan".equals(methodname)) {
					vanCert = vanCertEdt.getText().toString().trim();
					if ("".equals(vanCert)) {
						consignInfo = new ConsignInfo();
						consignInfo.setResultCode("0");
						consignInfo.setResultMsg("请输入车牌号！");
					} else {
						// Looks up the vehicle by the trimmed plate alone; no other field is read
						// for a search.
						consignInfo = new ConsignService(app).searchVan(AppInstance.getInstance().getUserContext(), vanCert);
					}
				}
				// Every run waits 1000 ms after its work, so the dialog stays up about a second
				// even when validation fails; if the wait is interrupted, the result is still
				// returned.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return consignInfo;// 返回参数
		}

		@Override
		protected void onPostExecute(ConsignInfo result) {
			super.onPostExecute(result);
			if ("doAddConsign".equals(methodname)) {
				dismissDialog(PROGRESS_ID1);
				// A submit only shows the message and leaves the fields as typed, so a failed
				// entry can be corrected and sent again.
				Toast.makeText(ConsignActivity.this, result.getResultMsg(), Toast.LENGTH_LONG).show();
			}
			if ("doSearchVan".equals(methodname)) {
				// All fields are wiped first, including the plate just typed. The result then
				// refills them only when the code is "1", so a failed search leaves the form empty
				// except for the seal count "4".
				clear(false);
				dismissDialog(PROGRESS_ID2);
				if ("1".equals(result.getResultCode())) {
					vanCertEdt.setText(result.getVanCert());
					truckCertEdt.setText(result.getTruckcert());
					driverEdt.setText(result.getDriver());
					phoneEdt.setText(result.getPhone());
				}
				Toast.makeText(ConsignActivity.this, result.getResultMsg(), Toast.LENGTH_LONG).show();
			}
		}
	}
}
