/*
 * Lets an operator look up a consignment's pending exception by its code, clear that exception,
 * and then print a completion certificate over Bluetooth. Pressing Enter in the code field stores
 * consignCode and runs ExceptionListTask as "EXCEPTION"; its map fills the text views and enables
 * the button under the clear label. A click under that label runs the "PASSCHARGE" task, which
 * stores consignInfo and, on success, relabels the button for printing, so the next click prints
 * and resets the form through clear(). The button's label is the state that decides which action a
 * click takes, and both requests send only the part of the code before the first "-".
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.garleRix.MyBlueToothDaoImp;

import java.util.Map;

/**
 * 清除运单异常类
 */
public class ClearExceptionActivity extends Activity implements View.OnKeyListener {
	/**
	 * Map from the last exception query; doInBackground returns this field whichever task name it
	 * runs.
	 */
	private Map<String, Object> exception;
	/**
	 * Set by the clearing request; a non-null value is what switches the button to printing, and
	 * printWeigt builds every printed row from it.
	 */
	private ConsignInfo consignInfo;
	private EditText consignCodeEdt;
	private Button clearExceptionBtn;
	private TextView vanCertTxt;
	private TextView cargoShipTxt;
	private TextView deptNameTxt;
	private TextView toDeptNameTxt;
	private TextView wareNameTxt;
	private TextView beginTimeTxt;
	/**
	 * Consignment id copied from the query result's "ConsignID" entry.
	 */
	private String id;
	private String consignCode;
	private MyApplication app;
	private ProgressDialog m_Dialog;
	/**
	 * Dialog ids passed to showDialog and dismissDialog; onCreateDialog maps 1 to the query
	 * message and 2 to the clearing message.
	 */
	private static int DIALOG_ID = 1;
	private static int DIALOG_PASS_ID = 2;
	private SimpleAdapter adapter;
	private boolean checkFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_exception);
		AppInstance.getInstance().addActivity(this);
		// Passed to each ConsignService the task creates.
		app = (MyApplication) getApplication();
		// Must run after setContentView, because findViewById only finds views in the inflated
		// layout.
		initPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clear_exception, menu);
		return true;
	}

	/**
	 * 清空参数
	 */
	public void clear() {
		// Returns the form to its state before a query, disabling the button under the clear label
		// so no click acts until a new query succeeds.
		consignCodeEdt.setText("");
		vanCertTxt.setText("");
		cargoShipTxt.setText("");
		deptNameTxt.setText("");
		toDeptNameTxt.setText("");
		wareNameTxt.setText("");
		beginTimeTxt.setText("");
		clearExceptionBtn.setText("清除异常");
		clearExceptionBtn.setEnabled(false);
	}

	/**
	 * 初始化控件
	 */
	public void initPage() {
		consignCodeEdt = (EditText) findViewById(R.id.consignCodeEdt);
		consignCodeEdt.setOnKeyListener(this);
		vanCertTxt = (TextView) findViewById(R.id.vanCertTxt);
		cargoShipTxt = (TextView) findViewById(R.id.cargoShipTxt);
		deptNameTxt = (TextView) findViewById(R.id.deptNameTxt);
		toDeptNameTxt = (TextView) findViewById(R.id.toDeptNameTxt);
		wareNameTxt = (TextView) findViewById(R.id.wareNameTxt);
		beginTimeTxt = (TextView) findViewById(R.id.beginTimeTxt);
		clearExceptionBtn = (Button) findViewById(R.id.clearExceptionBtn);
		// Stays disabled until a query returns an exception record.
		clearExceptionBtn.setEnabled(false);
		clearExceptionBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label is compared first with the print label, then with the clear label; any
				// other text makes the click do nothing.
				if ("打印完工证".equals(clearExceptionBtn.getText())) {
					try {
						// Print errors are only logged, and the form is cleared whether or not
						// printing worked.
						printWeigt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					clear();
				} else if ("清除异常".equals(clearExceptionBtn.getText())) {
					// consignCode is only set when Enter is pressed in the field, so a click
					// before that does nothing.
					if (consignCode != null) {
						if (HttpUtil.isConn(ClearExceptionActivity.this)) {
							new ExceptionListTask("PASSCHARGE").execute();// 启动线程
						} else {
							Toast.makeText(ClearExceptionActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}

	/**
	 * 打印称重
	 */
	private void printWeigt() {
		if (null == consignInfo) {
			Toast.makeText(ClearExceptionActivity.this, "请输入运单号查询成功后再进行打印！", Toast.LENGTH_SHORT).show();
		} else {
			MyBlueToothDaoImp.println(ClearExceptionActivity.this);
			// Prints the consignment code as a QR code, with fixed layout arguments passed as
			// given.
			MyBlueToothDaoImp.printQRCode(ClearExceptionActivity.this, consignInfo.getConsignCode(), 20, 72, 3, 120, 2);
			try {
				// Each inner array is one printed row of one or two cells. substring(5) drops the
				// first five characters of the begin and end times, so a "yyyy-MM-dd HH:mm" value
				// prints as "MM-dd HH:mm". A null time or a non-numeric begin weight throws here
				// and is reported by the catch below.
				String[][] printtable = {
						{ "                  " + consignInfo.getConsignCode() },
						{ "-------------------收货完工证-------------------" },
						{ "【船名】: " + consignInfo.getCargoShip(), "【发货地】: " + consignInfo.getSdsite() },
						{ "【货物】: " + consignInfo.getGoodsInfo(), "【收货地】: " + consignInfo.getRcsite() },
						{ "【车号】: " + consignInfo.getVanCert(),
								"【发车】: " + consignInfo.getBeginTime().substring(5, consignInfo.getBeginTime().length()) },
						{ "【发重】: " + Arith.format(Double.parseDouble(consignInfo.getBeginWeight()), 2, false),
								"【打印】: " + consignInfo.getEndTime().substring(5, consignInfo.getEndTime().length()) },
						{ "", "【单价】:" + consignInfo.getWyPrice() },
						{ "【卸重】:", "【操作员】:" + AppInstance.getInstance().getUserInfo().getUserName() },
						{ "", "【备注】:" + "" },

				};
				MyBlueToothDaoImp.printTable(ClearExceptionActivity.this, "", printtable, 2);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ClearExceptionActivity.this, "打印异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 回车事件
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Read on Enter only, so consignCode stays the queried code if the field is edited afterwards.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// trim() removes the spaces around a scanned or typed code before it is sent.
			consignCode = consignCodeEdt.getText().toString().trim();
		}
		// Only the down event of Enter starts a query, not its up event as well.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) && (null != consignCode)) {
			// Offline, the Enter key silently does nothing, unlike the button, which shows a
			// toast.
			if (HttpUtil.isConn(this)) {
				new ExceptionListTask("EXCEPTION").execute();// 启动线程
			}
		}
		// Returning false leaves the key to the EditText's own handling as well.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (DIALOG_ID == id) {
			// ProgressDialog.show already displays the dialog; it is also returned so showDialog
			// and dismissDialog can manage it by id.
			m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA), getResources().getString(R.string.enterSystemTipE));
			dialog = m_Dialog;
		} else if (DIALOG_PASS_ID == id) {
			m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA), getResources().getString(R.string.enterSystemTipF));
			dialog = m_Dialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 返回上一页
	 */
	protected void listenBackKey() {
		// Back opens UnloadDirActivity as a new screen instead of finishing this one.
		Intent i = new Intent(ClearExceptionActivity.this, UnloadDirActivity.class);
		startActivity(i);
	}

	/**
	 * 重写回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held Back key triggers navigation once, not for every
		// repeat.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			this.listenBackKey();
		}
		return false;
	}

	/**
	 * 异常运单查询及清除异常线程
	 */
	private class ExceptionListTask extends AsyncTask<Void, Void, Map<String, Object>> {
		/**
		 * Either "EXCEPTION" or "PASSCHARGE"; each hook checks it, so any other name shows no
		 * dialog, sends no request and updates nothing.
		 */
		private String taskName;

		public ExceptionListTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		protected void onPreExecute() {
			if ("EXCEPTION".equals(taskName)) {
				showDialog(DIALOG_ID);
			}
			if ("PASSCHARGE".equals(taskName)) {
				showDialog(DIALOG_PASS_ID);
			}
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			if ("EXCEPTION".equals(taskName)) {
				// split("-")[0] turns "ABC-2" into "ABC"; a code without "-" is sent whole.
				exception = new ConsignService(app).exception(AppInstance.getInstance().getUserContext(), consignCode.split("-")[0]);
			}
			if ("PASSCHARGE".equals(taskName)) {
				consignInfo = new ConsignService(app).exceptionCheck(AppInstance.getInstance().getUserContext(), consignCode.split("-")[0]);
			}
			// For "PASSCHARGE" this is the map from the earlier query, which onPostExecute does
			// not read for that task.
			return exception;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if ("EXCEPTION".equals(taskName)) {
				dismissDialog(DIALOG_ID);
				// A null map means no exception is pending; only the code field is emptied, and
				// the views keep any earlier values.
				if (null == result) {
					Toast.makeText(ClearExceptionActivity.this, "没有待解除异常", Toast.LENGTH_SHORT).show();
					consignCodeEdt.setText("");
				} else {
					// Each key is read with toString(), so the map must hold a non-null value for
					// every one of these keys.
					id = result.get("ConsignID").toString();
					vanCertTxt.setText(result.get("VanCert").toString());
					cargoShipTxt.setText(result.get("CargoShip").toString());
					deptNameTxt.setText(result.get("DeptName").toString());
					toDeptNameTxt.setText(result.get("ToDeptName").toString());
					wareNameTxt.setText(result.get("WareName").toString());
					beginTimeTxt.setText(result.get("BeginTime").toString());
					clearExceptionBtn.setText("清除异常");
					clearExceptionBtn.setEnabled(true);
				}
			}
			if ("PASSCHARGE".equals(taskName)) {
				dismissDialog(DIALOG_PASS_ID);
				// A null result leaves the clear label in place, so the operator can click again.
				if (null != consignInfo) {
					clearExceptionBtn.setText("打印完工证");
					AlertDialog.Builder builder = new AlertDialog.Builder(ClearExceptionActivity.this);
					builder.setTitle("清除异常成功");
					builder.create().show();
				}
			}
			super.onPostExecute(result);
		}
	}
}
