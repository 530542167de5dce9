/*
 * Runs the load-seal check screen: the user types a code or scans a QR code, and Enter or the scan
 * result passes it to scanReturn. The first code fetches the waybill and its seal list in a
 * GetDataTask ("GETDATA"). Later codes are matched in doScan, which marks each found seal and
 * turns one of six image slots green. Once enough seals match, the check button starts a
 * "CHECKPASS" task that saves the seal states, and then reScan resets the screen. sealList,
 * consignInfo and packetCode are shared between the UI thread and the background task.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.SealEntity;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.jinyitms.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 装车封签检验
 * 
 */
public class CheckSealActivity extends Activity implements OnKeyListener {
	private TextView userNameTxt;
	private TextView consignCodeTxt;
	private TextView deptNameTxtStr;

	private Button checkBtn; // 提交按钮
	private Button clearBtn; // 清除按钮
	private Button scanQr;   // 扫描按钮

	/**
	 * Passed to every ConsignService the task creates.
	 */
	private MyApplication app;

	private EditText checkSealEdit;
	/**
	 * Stays null until a "GETDATA" task loads a waybill, and reScan sets it back to null; while it
	 * is null, codes go to the fetch instead of to doScan.
	 */
	private List<SealEntity> sealList;
	/**
	 * Holds imageView1 to imageView6 in order, so a seal's getOrderNo() of 0 to 5 picks its slot.
	 */
	private List<ImageView> imageViewList;

	/**
	 * Stays true until a waybill loads, so the loading dialog appears only for a fetch that starts
	 * from the empty state.
	 */
	private boolean firstScan = true;
	/**
	 * Counts seals newly marked as scanned; re-scanning a marked seal does not add to it.
	 */
	private int scanSuccessNum = 0;
	/**
	 * Parsed from the loaded waybill's getSeal(); the check button enables once scanSuccessNum
	 * reaches this number.
	 */
	private int allowSealNum = 0;
	/**
	 * Holds the last trimmed entry; the background task splits it to get the waybill code.
	 */
	private String packetCode;
	private ProgressDialog m_Dialog;
	private ConsignInfo consignInfo;
	private static int DIALOG_ID = 1;
	private static int DIALOG_PASS_ID = 2;	
	// 得到一个电源管理器对象
	private PowerManager power;
	/**
	 * Created and acquired in each onResume and released in onPause, so acquire and release stay
	 * paired across the lifecycle.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_seal);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) this.getApplication();
		initPage();
	}

	/**
	 * 开启当手机锁屏时CPU还保持运行
	 */
	@Override
	protected void onResume() {

		power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"PowerManager");
		wakeLock.acquire();

		super.onResume();
	}

	/**
	 * 关闭当手机锁屏时CPU还保持运行
	 */
	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}

	public void initPage() {
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		userNameTxt.setText(AppInstance.getInstance().getUserInfo()
				.getUserName());
		deptNameTxtStr = (TextView) findViewById(R.id.deptNameTxtStr);
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo()
				.getDeptName());
		consignCodeTxt = (TextView) findViewById(R.id.consignCodeTxt);

		checkBtn = (Button) findViewById(R.id.checkBtn);
		// Stays disabled until doScan counts enough matching seals.
		checkBtn.setEnabled(false);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		scanQr = (Button) findViewById(R.id.scanQR);
		
		checkSealEdit = (EditText) findViewById(R.id.checkSealEdit);
		// Routes key events from the input field to onKey, which acts only on Enter.
		checkSealEdit.setOnKeyListener(this);
		// 封签背景图集合
		imageViewList = new ArrayList<ImageView>();
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setBackgroundColor(Color.GRAY);
		imageViewList.add(imageView1);
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setBackgroundColor(Color.GRAY);
		imageViewList.add(imageView2);
		ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView3.setBackgroundColor(Color.GRAY);
		imageViewList.add(imageView3);
		ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView4.setBackgroundColor(Color.GRAY);
		imageViewList.add(imageView4);
		ImageView imageView5 = (ImageView) findViewById(R.id.imageView5);
		imageView5.setBackgroundColor(Color.GRAY);
		imageViewList.add(imageView5);
		ImageView imageView6 = (ImageView) findViewById(R.id.imageView6);
		imageView6.setBackgroundColor(Color.GRAY);
		imageViewList.add(imageView6);
		// 运单检验
		checkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HttpUtil.isConn(CheckSealActivity.this)) {
					new GetDataTask("CHECKPASS").execute();
				} else {
					Toast.makeText(CheckSealActivity.this, "网络不可用！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// 扫描清除
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reScan();// 重新扫描
			}
		});
		
		// 二维码扫描
		scanQr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 启动二维码扫描程序
				Intent i = new Intent(CheckSealActivity.this,
						CaptureActivity.class);
				// Request code 0 is the one onActivityResult checks before it reads the scanned
				// barcode.
				CheckSealActivity.this.startActivityForResult(i, 0);
			}
		});

	}

	/**
	 * 扫描return
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Checking ACTION_DOWN makes one Enter press act once instead of twice, for down and up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			return scanReturn();
		}

		return false;
	}

	public boolean scanReturn() {

		boolean isFlag = false;

		packetCode = checkSealEdit.getText().toString().trim();

		// With no seal list, a press on a code only starts the waybill fetch. The list is filled
		// asynchronously, so doScan does not run until a later press.
		if (sealList == null && !"".equals(packetCode)) {
			if (HttpUtil.isConn(this)) {
				new GetDataTask("GETDATA").execute();
			} else {
				Toast.makeText(this, "网络不可用！", Toast.LENGTH_LONG).show();
			}
		}
		// Returns true, consuming the key, only when doScan handled the code; otherwise the field
		// keeps normal key handling.
		if (packetCode != null && !"".equals(packetCode) && sealList != null) {
			doScan();// 执行扫描

			isFlag = true;
		}

		return isFlag;
	}

	/**
	 * 执行扫描
	 */
	private void doScan() {

		if (sealList != null) {

			// Compares the code with each seal in list order and stops at the first match.
			for (int i = 0; i < sealList.size(); i++) {
				SealEntity se = sealList.get(i);
				if (se.getSeal().equals(packetCode)) {
					// State 0 means not yet scanned and 1 means scanned; only a 0 to 1 change
					// counts toward scanSuccessNum.
					if (se.getState() == 0) {
						se.setState(1);
						se.setCheckName(AppInstance.getInstance()
								.getUserInfo().getUserName());
						checkSealEdit.requestFocus();
						checkSealEdit.setText("");					
						// getOrderNo() indexes imageViewList, so it has to fall between 0 and 5.
						imageViewList.get(se.getOrderNo()).setBackgroundColor(
								Color.GREEN);
						scanSuccessNum++;						
						break;
					} else {
						Toast.makeText(CheckSealActivity.this, "该封签已经扫描！",
								Toast.LENGTH_SHORT).show();
						checkSealEdit.requestFocus();
						checkSealEdit.setText("");
						break;
					}
				} else {
					// The mismatch toast fires only at the last seal, which the loop reaches only
					// when no earlier seal matched.
					if (i == sealList.size() - 1) {
						Toast.makeText(CheckSealActivity.this, "该封签与此车不匹配！",
								Toast.LENGTH_SHORT).show();
					}
					checkSealEdit.requestFocus();
					checkSealEdit.setText("");
				}
			}
		}

		// Example: with allowSealNum 3, the third distinct match makes scanSuccessNum 3 and
		// enables the check button.
		if (scanSuccessNum >= allowSealNum) {
			checkBtn.setEnabled(true);
		}
		// Six matches fill all six image slots, so input is disabled.
		if (scanSuccessNum == 6) {
			checkSealEdit.setEnabled(false);
		}
	}

	/**
	 * 重新扫描
	 */
	private void reScan() {
		// Clears the shared waybill state so the next code starts a new fetch.
		firstScan = true;
		scanSuccessNum = 0;
		sealList = null;
		consignInfo = null;
		checkBtn.setEnabled(false);
		checkSealEdit.setText("");
		checkSealEdit.setEnabled(true);
		consignCodeTxt.setText("运单: ");
		for (ImageView view : imageViewList) {
			view.setBackgroundColor(Color.GRAY);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listenBackKey();
		}

		return false;
	}

	/**
	 * Opens LoadActivity and finishes this screen.
	 */
	protected void listenBackKey() {

		Intent intent = new Intent(this, LoadActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * The name picks the job: "GETDATA" loads the waybill and its seals, and "CHECKPASS" saves
	 * their states.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ConsignInfo> {

		private String name;

		public GetDataTask(String string) {
			this.name = string;
		}

		@Override
		protected void onPreExecute() {
			if (firstScan && "GETDATA".equals(name)) {
				showDialog(DIALOG_ID);
			}
			if ("CHECKPASS".equals(name)) {
				showDialog(DIALOG_PASS_ID);
			}
			super.onPreExecute();
		}

		@Override
		protected ConsignInfo doInBackground(Void... arg0) {
			try {

				if ("GETDATA".equals(name)) {
					// The waybill code is the text before the first "-", so "A12-3" gives "A12"; a
					// code without "-" is used whole.
					String consignCode = packetCode.split("-")[0];
					consignInfo = new ConsignService(app).sealLoadCheck(
							AppInstance.getInstance().getUserContext(),
							consignCode);
					// Set here on the background thread and read by doScan on the UI thread after
					// a later key press.
					sealList = consignInfo.getSealList();
					return consignInfo;
				} else if (name.equals("CHECKPASS")) {
					return new ConsignService(app).saveSealState(AppInstance
							.getInstance().getUserContext(), consignInfo);
				}

				// Reached only when the name matches neither job.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				AppInstance.getInstance().exit();
			}
			return consignInfo;
		}

		@Override
		protected void onPostExecute(ConsignInfo result) {

			if (name.equals("GETDATA")) {
				dismissDialog(DIALOG_ID);
				// A waybill that was already checked resets the screen and shows the message as a
				// dialog title.
				if ("装车封签已检验".equals(result.getResultMsg())) {
					reScan();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CheckSealActivity.this);
					builder.setTitle(result.getResultMsg());
					builder.create().show();
				} else {
					// With no seal list, an empty message shows the network-lost toast and any
					// other message shows the no-such-waybill toast.
					if (result.getSealList() == null) {
						if ("".equals(result.getResultMsg())) {
							Toast.makeText(CheckSealActivity.this, "网络中断",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(CheckSealActivity.this, "无此运单",
									Toast.LENGTH_LONG).show();
						}

						checkSealEdit.requestFocus();
						checkSealEdit.setText("");
					} else {
						consignCodeTxt.setText("运单: "
								+ result.getConsignCode());
						firstScan = false;
						allowSealNum = Integer.parseInt(result.getSeal());
						checkSealEdit.setText("");
						checkSealEdit.requestFocus();
					}
				}
			}
			if (name.equals("CHECKPASS")) {
				dismissDialog(DIALOG_PASS_ID);
				// Resets the screen before showing the outcome, so success and failure both end
				// with a cleared screen.
				reScan();// 重新扫描
				// "成功" shows the ok icon; any other message shows the error icon.
				if (result.getResultMsg().equals("成功")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CheckSealActivity.this);
					builder.setTitle(" ");
					builder.setIcon(R.drawable.ok);
					builder.setTitle(" ");
					builder.create().show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CheckSealActivity.this);
					builder.setTitle(" ");
					builder.setIcon(R.drawable.error);
					builder.create().show();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected Dialog onCreateDialog(int ID) {

		Dialog dialog = null;

		if (DIALOG_ID == ID) {

			// ProgressDialog.show creates and shows the dialog, which onPostExecute closes through
			// dismissDialog with the same ID.
			m_Dialog = ProgressDialog.show(
					this,
					getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipE));

			dialog = m_Dialog;

		} else if (DIALOG_PASS_ID == ID) {

			m_Dialog = ProgressDialog.show(
					this,
					getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipG));

			dialog = m_Dialog;

		} else {

			dialog = super.onCreateDialog(ID);

		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// The scanner hands the code over through AppInstance; it is cleared after reading so
			// a later result cannot reuse it, and scanReturn then runs as for Enter.
			checkSealEdit.setText(AppInstance.getInstance().getBarcode());
			AppInstance.getInstance().setBarcode("");
			scanReturn();//   扫描二维码
		}
	}
}
