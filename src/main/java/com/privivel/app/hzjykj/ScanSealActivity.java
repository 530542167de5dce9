/*
 * Runs the seal check for one consignment. The first code entered, by keyboard Enter or by the
 * scanner screen, starts a GETDATA GetDataTask that loads the consignment and its seal list. Later
 * codes are matched against that list in doScan, which marks each seal as checked and turns its
 * indicator green. Once enough seals match, the check button sends the consignment through a
 * CHECKPASS task. The print button either marks the consignment as an exception through an
 * EXCEPTION task or prints a receipt over Bluetooth. The fields sealList, consignInfo, printMsg
 * and the counters are written by the background task and read by the click and key handlers.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.tools.SealEntity;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.privivel.app.hzjykj.util.MyUtils;
import com.jinyitms.Zxing.Demo.CaptureActivity;
import com.garleRix.MyBlueToothDaoImp;

import java.util.ArrayList;
import java.util.List;

/**
 * 封条扫描验证
 */
public class ScanSealActivity extends Activity implements View.OnKeyListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each one picks a different
	 * progress message.
	 */
	private static int DIALOG_ID = 1;
	private static int DIALOG_PASS_ID = 2;
	private static int DIALOG_EXCEPTION_ID = 3; //标记异常
	private ProgressDialog m_Dialog;
	/**
	 * A new partial wake lock is made and acquired in each onResume and released in onPause, so
	 * every acquire is paired with one release.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager power;

	private MyApplication app;
	private Button clearBtn;
	private Button scanQr;
	private Button checkBtn;
	private Button printBtn;
	private Button emptyPrintBtn;
	private TextView userNameTxt;
	private TextView deptNameTxtStr;
	private TextView consignCodeTxt;
	private EditText sealEdit;

	private UserInfo userInfo;
	/**
	 * Set by GETDATA, replaced by the CHECKPASS result and cleared by reScan; every task returns
	 * it to onPostExecute.
	 */
	private ConsignInfo consignInfo;
	/**
	 * reScan does not clear this, so after a successful check the receipt can still be printed
	 * from the last result.
	 */
	private ConsignInfo printMsg;//打印信息
	/**
	 * Null means no consignment is loaded, and scanReturn uses that to choose between fetching and
	 * matching.
	 */
	private List<SealEntity> sealList;
	private String packetCode;
	private int SEAL_LENGTH = 18;
	/**
	 * Stays true until a GETDATA returns a seal list; the loading dialog is shown only while it is
	 * true.
	 */
	private boolean firstScan = true;
	private List<ImageView> imageViewList;
	/**
	 * The number of matched seals that enables the check button; it starts at 5 and is replaced by
	 * the consignment's seal value when that value is present.
	 */
	private int allowSealNum = 5;
	/**
	 * Counts the seals moved from state 0 to 1; only reScan resets it.
	 */
	private int scanSuccessNum = 0;

	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.scanseal);
		super.onCreate(savedInstanceState);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		initPage();
	}

	protected void onResume() {
		power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerManager");
		wakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}

	/**
	 * Needs printMsg from a GETDATA or CHECKPASS result. It prints the consign code as a QR code
	 * first, then the receipt table.
	 */
	private void printWeigt() {
		if (printMsg == null) {
			Toast.makeText(ScanSealActivity.this, "请输入运单号查询成功后再进行打印！", Toast.LENGTH_SHORT).show();
		} else {
			MyBlueToothDaoImp.println(this);
			MyBlueToothDaoImp.printQRCode(ScanSealActivity.this, printMsg.getConsignCode(), 20, 72, 5, 120, 2);

			try {
				// substring(5) drops the first five characters of each time string, so a
				// 16-character time keeps its last 11. A shorter string, or a weight that
				// parseDouble cannot read, throws, and the catch below skips the table and says so.
				String[][] tables = new String[][]{
						{"                  " + printMsg.getConsignCode()},
						{"-------------------收货完工证-------------------"},
						{"【船名】: " + printMsg.getCargoShip(), "【发货地】: " + printMsg.getSdsite()},
						{"【货物】: " + printMsg.getGoodsInfo(), "【收货地】: " + printMsg.getRcsite()},
						{"【车号】: " + printMsg.getVanCert(), "【发车】: " + printMsg.getBeginTime().substring(5, printMsg.getBeginTime().length())},
						{"【发重】: " + Arith.format(Double.parseDouble(printMsg.getBeginWeight()), 2, false), "【打印】: " + printMsg.getEndTime().substring(5, printMsg.getEndTime().length())},
						{"", "【单价】:" + printMsg.getWyPrice()},
						{"【卸重】:", "【操作员】:" + AppInstance.getInstance().getUserInfo().getUserName()},
						{"", "【备注】:"}};
				MyBlueToothDaoImp.printTable(ScanSealActivity.this, "", tables, 2);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ScanSealActivity.this, "打印异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void initPage() {
		//获取用户
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		userNameTxt.setText(AppInstance.getInstance().getUserInfo().getUserName());

		deptNameTxtStr = (TextView) findViewById(R.id.deptNameTxtStr);
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo().getDeptName());

		consignCodeTxt = (TextView) findViewById(R.id.consignCodeTxt);

		sealEdit = (EditText) findViewById(R.id.sealEdit);

		checkBtn = (Button) findViewById(R.id.checkBtn);
		checkBtn.setEnabled(false);

		clearBtn = (Button) findViewById(R.id.clearBtn);

		printBtn = (Button) findViewById(R.id.printBtn);
		printBtn.setEnabled(false);

		emptyPrintBtn = (Button) findViewById(R.id.emptyPrintBtn);

		scanQr = (Button) findViewById(R.id.scanQR);

		// A seal's order number indexes this list, so order numbers 0 to 5 map to imageView1 to
		// imageView6.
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

		userInfo = new UserInfo();

		sealEdit.setOnKeyListener(this);

		checkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (HttpUtil.isConn(ScanSealActivity.this)) {
					new GetDataTask("CHECKPASS").execute();
				}
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				reScan();
			}
		});

		scanQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(ScanSealActivity.this, CaptureActivity.class);
				startActivityForResult(i, 0);
			}
		});

		// The click action depends on the label: reScan sets it to "标记异常", which asks for
		// confirmation and runs the EXCEPTION task, and any other label prints.
		printBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("标记异常".equals(printBtn.getText())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanSealActivity.this);
					builder.setTitle("确定标记异常？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							if (HttpUtil.isConn(ScanSealActivity.this)) {
								new GetDataTask("EXCEPTION").execute();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.create().show();
				} else {
					try {
						printWeigt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Same logic as the print button but it reads its own label, which comes from the layout
		// because this class never sets it.
		emptyPrintBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("标记异常".equals(emptyPrintBtn.getText())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanSealActivity.this);
					builder.setTitle("确定标记异常？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							if (HttpUtil.isConn(ScanSealActivity.this)) {
								new GetDataTask("EXCEPTION").execute();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					builder.create().show();
				} else {
					try {
						printWeigt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Only an Enter key-down is acted on; returning true consumes the key when the code was
	 * matched.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = scanReturn();
		}
		return flag;
	}

	public boolean scanReturn() {
		boolean flag = false;
		packetCode = sealEdit.getText().toString().trim();
		// With no seal list yet, Enter on a code only starts the fetch. The list is still null when
		// the next check runs, so this first code is not matched as a seal and the key is reported
		// as not handled.
		if (sealList == null && !"".equals(packetCode)) {
			if (HttpUtil.isConn(ScanSealActivity.this)) {
				new GetDataTask("GETDATA").execute();
			} else {
				Toast.makeText(ScanSealActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
			}
		}
		if (packetCode != null && !"".equals(packetCode) && sealList != null) {
			try {
				doScan();
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Compares packetCode with each seal. If the typed code has no hyphen, only the part of the
	 * stored seal after its first hyphen is compared. For example, a stored "A-B" matches a typed
	 * "B", and a typed "A-B" must match the whole stored seal.
	 */
	private void doScan() {
		if (sealList != null) {
			for (int i = 0; i < sealList.size(); i++) {
				SealEntity se = sealList.get(i);
				String htSeal = se.getSeal();
				if (packetCode.indexOf("-") < 0) {
					htSeal = htSeal.split("-")[1];
				}
				if (htSeal.equals(packetCode)) {
					// State 0 means the seal is not yet checked; the seal records who checked it
					// and when.
					if (se.getState() == 0) {//表示未验证
						//1:表示已验证
						se.setState(1);
						se.setCheckName(AppInstance.getInstance().getUserInfo().getUserName());
						se.setCheckTime(MyUtils.getNowDate());
						sealEdit.requestFocus();
						sealEdit.setText("");
						imageViewList.get(se.getOrderNo()).setBackgroundColor(Color.GREEN);
						scanSuccessNum++;
						break;
					} else {   //表示已验证
						Toast.makeText(ScanSealActivity.this, "该封条已经扫描！", Toast.LENGTH_SHORT).show();
						sealEdit.requestFocus();
						sealEdit.setText("");
						break;
					}
				} else {
					// A match breaks out of the loop, so reaching the last index here means no
					// seal matched, and the message is shown once.
					if (i == sealList.size() - 1) {
						Toast.makeText(ScanSealActivity.this, "该封签与此车不匹配！", Toast.LENGTH_SHORT).show();
					}
					sealEdit.requestFocus();
					sealEdit.setText("");
				}
			}
		}

		// The field is cleared on every path, including an empty seal list.
		sealEdit.requestFocus();
		sealEdit.setText("");

		// Six matches fill all six indicators, so no more input is accepted.
		if (scanSuccessNum == 6) {
			sealEdit.setEnabled(false);
		}

		// With allowSealNum 5, the fifth match enables the check button and disables both print
		// buttons, so printing and exception marking cannot run during the check.
		if (scanSuccessNum >= allowSealNum) {
			checkBtn.setEnabled(true);
			printBtn.setEnabled(false);
			emptyPrintBtn.setEnabled(false);
		}

	}

	/**
	 * 重新开始扫描
	 */
	private void reScan() {
		// printMsg and allowSealNum are left as they are; the counters, the list and the
		// indicators return to their initial state.
		firstScan = true;
		scanSuccessNum = 0;
		sealList = null;
		consignInfo = null;
		printBtn.setEnabled(false);
		printBtn.setText("标记异常");
		emptyPrintBtn.setEnabled(false);
		checkBtn.setEnabled(false);
		sealEdit.setEnabled(true);
		sealEdit.setText("");
		consignCodeTxt.setText("运单: ");
		for (ImageView tempImg : imageViewList) {
			tempImg.setBackgroundColor(Color.GRAY);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DIALOG_ID == id)
		{
			dialog = m_Dialog = ProgressDialog.show(this,
					getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipE));

		} else if (DIALOG_PASS_ID == id)
		{
			dialog = m_Dialog = ProgressDialog.show(this,
					getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipG));
		} else if (DIALOG_EXCEPTION_ID == id) {
			dialog = m_Dialog = ProgressDialog.show(this,
					getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipF));
		} else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	/**
	 * Back leaves for UnloadDirActivity and finishes this screen.
	 */
	protected void listenBackKey() {
		Intent intent = new Intent(this, UnloadDirActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back navigates; repeats from a held key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			listenBackKey();
		}
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the scanner screen. The code is read from AppInstance, not from the Intent,
		// and is then cleared so it is not reused. It is processed as if Enter had been pressed.
		if (requestCode == 0) {
			sealEdit.setText(AppInstance.getInstance().getBarcode());
			AppInstance.getInstance().setBarcode("");
			scanReturn();
		}
	}

	/**
	 * The name given at construction selects one of three server calls. Results are written to the
	 * activity's fields in the background and read in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ConsignInfo> {
		private String asyncTaskName;

		public GetDataTask(String asyncTaskName) {
			this.asyncTaskName = asyncTaskName;
		}

		protected void onPreExecute() {
			if (firstScan && asyncTaskName.equals("GETDATA"))
				showDialog(DIALOG_ID); // 在这儿显示进度对话框

			if ("CHECKPASS".equals(asyncTaskName)) {
				showDialog(DIALOG_PASS_ID);
			}
			if ("EXCEPTION".equals(asyncTaskName)) {
				showDialog(DIALOG_EXCEPTION_ID);
			}
			super.onPreExecute();
		}

		protected ConsignInfo doInBackground(Void... arg0) {
			try {
				if (asyncTaskName.equals("GETDATA")) {
					// The consign code is the text before the first hyphen, so "X-Y" sends "X",
					// and a code with no hyphen is sent whole.
					String consignCode = packetCode.split("-")[0];
					consignInfo = new ConsignService(app).scanSeal(AppInstance.getInstance().getUserContext(), consignCode);
					sealList = consignInfo.getSealList();
					printMsg = consignInfo;
				}

				if (asyncTaskName.equals("CHECKPASS")) {
					consignInfo = new ConsignService(app).unloadSealCheck(AppInstance.getInstance().getUserContext(), consignInfo);
					printMsg = consignInfo;
				}

				if (asyncTaskName.equals("EXCEPTION")) {
					// The exception is marked for printMsg's consignment, and the returned flag is
					// stored on consignInfo for onPostExecute.
					boolean flag = new ConsignService(app).signException(AppInstance.getInstance().getUserContext(), printMsg.getConsignID());
					consignInfo.setUnloadable(flag);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure calls exit on AppInstance, and the task still returns whatever
				// consignInfo holds.
				AppInstance.getInstance().exit();
			}
			return consignInfo;
		}

		@Override
		protected void onPostExecute(ConsignInfo listInfos) {
			try {
				if (asyncTaskName.equals("GETDATA")) {
					dismissDialog(DIALOG_ID);
					// A wareSeal of "1" enables the check button at once, without any seal scans.
					if ("1".equals(listInfos.getWareSeal())) {
						checkBtn.setEnabled(true);
					}
					// Only the exact message "获取成功" counts as success. Any other non-empty message
					// is shown and the scan state is reset; an empty one means the request failed.
					if (!"获取成功".equals(listInfos.getResultMsg()) && !"".equals(listInfos.getResultMsg())) {
						sealEdit.setEnabled(false);
						printBtn.setEnabled(false);
						emptyPrintBtn.setEnabled(false);
						Toast.makeText(ScanSealActivity.this, listInfos.getResultMsg(), Toast.LENGTH_SHORT).show();
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanSealActivity.this);
						builder.setTitle(listInfos.getResultMsg());
						builder.create().show();
						reScan();
					} else {
						// An empty message is shown as a network break and any other message as an
						// unknown consignment. sealList stays null, so the next Enter fetches
						// again.
						if (listInfos.getSealList() == null) {
							if ("".equals(listInfos.getResultMsg())) {
								Toast.makeText(ScanSealActivity.this, "网络中断", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ScanSealActivity.this, "无此运单", Toast.LENGTH_LONG).show();
							}
							sealEdit.requestFocus();
							sealEdit.setText("");
						} else {
							if (listInfos.getSeal() != null && !"".equals(listInfos.getSeal())) {
								// A seal value that is not numeric throws here, and the outer
								// catch skips enabling the buttons.
								allowSealNum = Integer.parseInt(listInfos.getSeal());
							}
							printBtn.setEnabled(true);
							emptyPrintBtn.setEnabled(true);
							sealEdit.setText("");
							sealEdit.requestFocus();
							firstScan = false;
							consignCodeTxt.setText("运单: " + listInfos.getConsignCode());
						}
					}
				}

				if (asyncTaskName.equals("CHECKPASS")) {
					dismissDialog(DIALOG_PASS_ID);
					// reScan runs before the result is read. This clears the seal list, so the
					// next scan fetches again, and it sets the print button's text to "标记异常".
					// On success only "打印" is enabled again, to print the receipt from printMsg.
					reScan();
					// Any message containing "成功" counts as success.
					if (listInfos.getResultMsg().contains("成功")){
						printBtn.setEnabled(false);
						emptyPrintBtn.setEnabled(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanSealActivity.this);
						builder.setTitle(" ");
						builder.setIcon(R.drawable.ok);
						builder.create().show();
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanSealActivity.this);
						builder.setTitle(" ");
						builder.setIcon(R.drawable.error);
						builder.create().show();
					}
				}

				if ("EXCEPTION".equals(asyncTaskName)) {
					dismissDialog(DIALOG_EXCEPTION_ID);
					// isUnloadable carries the flag returned by signException.
					if (listInfos.isUnloadable()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ScanSealActivity.this);
						builder.setTitle("标记异常成功");
						builder.create().show();
						reScan();
					} else {
						Toast.makeText(ScanSealActivity.this, "标记异常失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {

				// Failures here, such as a null result, are only logged.
				e.printStackTrace();
			}
			super.onPostExecute(listInfos);
		}
	}

}
