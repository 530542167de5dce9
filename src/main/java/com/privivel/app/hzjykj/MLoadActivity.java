/*
 * Runs a vehicle loading screen: it looks up a consignment by licence plate, keeps tare, gross and
 * net weight fields consistent, saves the weights through ConsignService, and prints slips on a
 * Bluetooth printer. search() and save() each start a GetDataTask, whose background step stores
 * the service result in the shared printMsg field. Its UI-thread step then fills the form through
 * initControl or, after a save, prints at once through print(). The isSent flag is set by
 * initControl and reset by clear(); it changes how many copies print and how the slip heading
 * reads.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.service.HeartbeatService;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.garleRix.MyBlueToothActivity;
import com.garleRix.MyBlueToothDaoImp;

import org.apache.commons.lang.StringUtils;

public class MLoadActivity extends Activity implements View.OnClickListener {
	private MyApplication app;
	private EditText licenseNumberEdt, tareEdt, remindWeightEdt,
			grossWeightEdt, grossWeightEdt2, netWeightEdt1, netWeightEdt2, consignNumberEdt;
	private Button searchBtn, saveBtn, printBtn, loadAgainBtn, goEmptyBtn, emptyPrintBtn;
	private static int infoTime = 2;
	private ProgressDialog proDialog;
	/**
	 * Both ids equal 1, so search and save show and dismiss the same progress dialog built in
	 * onCreateDialog.
	 */
	private static int DIALOG_CONSIGN_ID = 1, DIALOG_SVAE_ID = 1;
	/**
	 * Holds the editable key listener taken from grossWeightEdt. The net weight listeners compare
	 * against it to tell whether their field accepts typing; netWeightEdt1 gets a null listener in
	 * init, so its recompute is skipped.
	 */
	private KeyListener kln;
	private String van_cert = "";
	/**
	 * Last ConsignInfo returned by either background task. Every print path reads from it.
	 */
	private ConsignInfo printMsg = null;
	/**
	 * Set to true when a search returns result code "2" and reset by clear(). While true,
	 * printInfo prints a single copy and printWeigt drops the copy number from the heading.
	 */
	private boolean isSent = false;// 是否发货
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mload);

		init();
	}

	/**
	 * Binds the views and makes tare and the first net weight read-only by clearing their key
	 * listeners. It then registers click and focus listeners, searches at once when started with a
	 * plate, and finally checks the printer link.
	 */
	public void init() {
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		licenseNumberEdt = (EditText) findViewById(R.id.licenseNumberEdt);
		tareEdt = (EditText) findViewById(R.id.tareEdt);
		tareEdt.setKeyListener(null);
		remindWeightEdt = (EditText) findViewById(R.id.remindWeightEdt);
		grossWeightEdt = (EditText) findViewById(R.id.grossWeightEdt);
		// Captured before any field's listener is replaced, so it is the default editing listener
		// used for the comparisons below.
		kln = grossWeightEdt.getKeyListener();
		grossWeightEdt2 = (EditText) findViewById(R.id.grossWeightEdt2);
		netWeightEdt1 = (EditText) findViewById(R.id.netWeightEdt1);
		netWeightEdt1.setKeyListener(null);
		netWeightEdt2 = (EditText) findViewById(R.id.netWeightEdt2);
		consignNumberEdt = (EditText) findViewById(R.id.consignNumberEdt);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		printBtn = (Button) findViewById(R.id.printBtn);
		loadAgainBtn = (Button) findViewById(R.id.loadAgainBtn);
		goEmptyBtn = (Button) findViewById(R.id.goEmptyBtn);
		emptyPrintBtn = (Button) findViewById(R.id.emptyPrintBtn);

		searchBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		printBtn.setOnClickListener(this);
		loadAgainBtn.setOnClickListener(this);
		goEmptyBtn.setOnClickListener(this);
		emptyPrintBtn.setOnClickListener(this);


		// When the intent has no extras the exception is swallowed by the empty catch, and the
		// form opens blank.
		try {
			van_cert = getIntent().getExtras().getString("van_cert");

			// A non-empty plate passed in by the caller starts a lookup right away, so the form
			// arrives filled.
			if(!"".equals(van_cert)){
				licenseNumberEdt.setText(van_cert);
				search() ;
			}
		} catch (Exception e) {

		}

		licenseNumberEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The plate is upper-cased only when focus leaves the field; search() upper-cases
				// it again on its own.
				if (!hasFocus) {
					String licenseNumber = licenseNumberEdt.getText().toString();
					licenseNumber = licenseNumber.toUpperCase();
					licenseNumberEdt.setText(licenseNumber);
				}

			}
		});

		grossWeightEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 毛重失去焦点算净重
				if (!hasFocus) {
					String tare = tareEdt.getText().toString();
					String grossWeight = grossWeightEdt.getText().toString();
					// Nothing is computed until both tare and gross hold text. A value that fails
					// the checks is cleared so that no stale net weight stays beside it.
					if (!"".equals(tare) && !"".equals(grossWeight)) {
						try {
							// 毛重须大于皮重且不超过250
							if (Double.valueOf(grossWeight) <= Double.valueOf(tare)) {
								Toast.makeText(MLoadActivity.this, "毛重必须大于皮重", Toast.LENGTH_LONG).show();
								grossWeightEdt.setText("");
							} else if (Double.valueOf(grossWeight) > 250) {
								Toast.makeText(MLoadActivity.this, "毛重必须小于250", Toast.LENGTH_LONG)
										.show();
								grossWeightEdt.setText("");
							} else {
								// Net is gross minus tare, e.g. gross 49.5 and tare 15.2 give 34.3
								// in netWeightEdt1.
								double netWeight1 = Arith.sub(Double.valueOf(grossWeight),
										Double.valueOf(tare));
								netWeightEdt1.setText(netWeight1 + "");
							}
						} catch (NumberFormatException e) {
							Toast.makeText(MLoadActivity.this, "重量格式不正确", Toast.LENGTH_LONG).show();
							grossWeightEdt.setText("");
						}

					}
				}
			}
		});
		grossWeightEdt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 毛重失去焦点算净重
				if (!hasFocus) {
					String tare = tareEdt.getText().toString();
					String grossWeight = grossWeightEdt2.getText().toString();
					// Unlike the first gross field there is no range check here. Gross 48.2 with
					// tare 15.2 puts 33.0 into netWeightEdt2.
					if (!"".equals(tare) && !"".equals(grossWeight)) {
						try {
							double netWeight2 = Arith.sub(Double.valueOf(grossWeight),
									Double.valueOf(tare));
							netWeightEdt2.setText(netWeight2 + "");
						} catch (NumberFormatException e) {
							Toast.makeText(MLoadActivity.this, "重量格式不正确", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		netWeightEdt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 净重1失去焦点算毛重
				if (!hasFocus) {
					// Recomputing gross from net only happens while this field still has the
					// default editing listener.
					if (netWeightEdt1.getKeyListener() != kln) {
						return;
					}
					String tare = tareEdt.getText().toString();
					String netWeight1 = netWeightEdt1.getText().toString();
					if (!"".equals(tare) && !"".equals(netWeight1)) {
						// Gross is net plus tare, e.g. net 34.3 and tare 15.2 give 49.5 in
						// grossWeightEdt.
						double grossWeight = Arith
								.add(Double.valueOf(netWeight1), Double.valueOf(tare));
						grossWeightEdt.setText(grossWeight + "");
					}
				}
			}
		});
		netWeightEdt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 净重2失去焦点算毛重
				if (!hasFocus) {
					if (netWeightEdt2.getKeyListener() != kln) {
						return;
					}
					String tare = tareEdt.getText().toString();
					String netWeight2 = netWeightEdt2.getText().toString();
					if (!"".equals(tare) && !"".equals(netWeight2)) {
						try {
							double grossWeight2 = Arith
									.add(Double.valueOf(netWeight2), Double.valueOf(tare));
							grossWeightEdt2.setText(grossWeight2 + "");
						} catch (NumberFormatException e) {
							Toast.makeText(MLoadActivity.this, "重量格式不正确", Toast.LENGTH_LONG).show();
						}
					}
				}
			}

		});

		// 连接蓝牙打印机
		boolean linked = MyBlueToothDaoImp.linkPrint();
		// When linkPrint reports no connection the user may open the Bluetooth setup screen. This
		// class is passed as the "activity" extra; cancelling only closes the dialog.
		if (!linked) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("尚未连接蓝牙打印机，将不能进行打印，是否进行打印机设置？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MLoadActivity.this, MyBlueToothActivity.class);
					intent.putExtra("activity", MLoadActivity.class);
					startActivity(intent);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

	}
	/**
	 * Starts HeartbeatService with an explicit intent. The second log line is written once the
	 * start request returns, not when the service is running.
	 */
	protected void startService() {
		Log.i("心跳", "启动...");
		Intent intent = new Intent(this, HeartbeatService.class);
		startService(intent);
		Log.i("心跳", "启动成功");

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mload, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to one action; other ids are ignored.
		switch (v.getId()) {
		case R.id.saveBtn:
			save();
			break;
		case R.id.searchBtn:
			search();
			break;
		case R.id.printBtn:
			print();
			break;
		case R.id.loadAgainBtn:
			clear();
			break;
		case R.id.goEmptyBtn:
			goEmptyRegister();
			break;
		case R.id.emptyPrintBtn:
			printemp();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets to the single-load layout by hiding the second gross/net pair and re-enabling both
	 * print buttons; initControl shows the pair again for multi-load results. The trimmed,
	 * upper-cased plate is looked up on a background thread.
	 */
	public void search() {
		printBtn.setEnabled(true);
		emptyPrintBtn.setEnabled(true);
		grossWeightEdt2.setVisibility(View.INVISIBLE);
		netWeightEdt2.setVisibility(View.INVISIBLE);
		String licenseNumber = licenseNumberEdt.getText().toString().trim();
		licenseNumber = licenseNumber.toUpperCase();
		licenseNumberEdt.setText(licenseNumber);
		if (licenseNumber != null) {
			GetDataTask task = new GetDataTask("CONSIGNTASK");
			task.setLicenseNumber(licenseNumber);
			task.execute();
		}
	}

	/**
	 * Returns the form to its initial state: every field is emptied, the second weight pair is
	 * hidden, isSent is reset, all action buttons are enabled and focus goes back to the plate.
	 */
	public void clear() {
		licenseNumberEdt.setText("");
		tareEdt.setText("");
		remindWeightEdt.setText("");
		grossWeightEdt.setText("");
		grossWeightEdt2.setVisibility(View.INVISIBLE);
		netWeightEdt1.setText("");
		netWeightEdt2.setText("");
		netWeightEdt2.setVisibility(View.INVISIBLE);
		consignNumberEdt.setText("");
		isSent = false;
		printBtn.setEnabled(true);
		emptyPrintBtn.setEnabled(true);
		saveBtn.setEnabled(true);
		licenseNumberEdt.requestFocus();

	}

	/**
	 * Builds a SAVEDATA task from the form. Any parse failure is caught below and its message
	 * shown as a toast.
	 */
	public void save() {
		try {
			String tare = tareEdt.getText().toString();
			String grossWeight = grossWeightEdt.getText().toString();

			// In multi-load mode the gross weight sent is both gross values minus one tare. For
			// example, 49.5 + 48.2 − 15.2 gives 82.5.
			if (grossWeightEdt2.getVisibility() == View.VISIBLE) {
				String grossWeight2 = grossWeightEdt2.getText().toString();
				double dGrossWeight = Arith.add(Double.valueOf(grossWeight),
						Double.valueOf(grossWeight2));
				double duzhong = Arith.sub(dGrossWeight, Double.valueOf(tare));
				grossWeight = duzhong + "";
			}

			String netWeight1 = netWeightEdt1.getText().toString();// "发重"
			String licenseNumber = licenseNumberEdt.getText().toString().trim();
			// Plate, gross and first net weight are required; the second net weight is optional.
			if ("".equals(grossWeight) || "".equals(licenseNumber) || "".equals(netWeight1)) {
				Toast.makeText(this, "请完善信息", Toast.LENGTH_LONG).show();
			} else {
				String netWeight2 = netWeightEdt2.getText().toString();// 多次发，然后判断有没有一次发第二次发的值
				GetDataTask task = new GetDataTask("SAVEDATA");
				task.setGrossWeight(grossWeight);
				task.setNetWeight1(netWeight1);
				// When the second pair is hidden, "0" is sent instead of whatever text the hidden
				// field holds.
				if (netWeightEdt2.getVisibility() == View.VISIBLE) {
					task.setNetWeight2(netWeight2);
				} else {
					task.setNetWeight2("0");
				}
				task.setLicenseNumber(licenseNumber);
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The copy count comes from HttpUtil.getPrintTimes for the consignment's department. Any
	 * exception from that lookup or from printing is caught and shown as the same look-up-first
	 * prompt.
	 */
	public void print() {
		 try {
			 if (printMsg == null) {
				 Toast.makeText(this, "请先查找车牌，填完整信息", Toast.LENGTH_LONG).show();
			 }
			 // 读取打印次数
			 int times = HttpUtil.getPrintTimes(printMsg.getDeptName());
			 // A count below 1 only warns. printInfo then prints no copies unless isSent forces
			 // one, but still sends its closing println.
			 if (times < 1) {
				 Toast.makeText(this, "联单打印次数异常，请联系管理员处理.", Toast.LENGTH_LONG).show();
			 }
			 if (printMsg != null) {
				 printInfo(times);
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
			 Toast.makeText(this, "请先查找车牌，填完整信息", Toast.LENGTH_LONG).show();
		 }
	}

	/**
	 * Empty-vehicle slips always print exactly one copy, with no remote copy-count lookup.
	 */
	public void printemp() {
		try {
			if (printMsg == null) {
				Toast.makeText(this, "请先查找车牌，填完整信息。", Toast.LENGTH_LONG).show();
			}
			int times = 1;
			if (printMsg != null) {
				printInfoEmp(times);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请先查找车牌，填完整信息"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens MineralLoadActivity without finishing this screen.
	 */
	public void goMain() {
		Intent intent = new Intent(this, MineralLoadActivity.class);
		startActivity(intent);
	}

	/**
	 * 去空车登记
	 */
	public void goEmptyRegister() {
		// Opens X5_BrowserActivity with page index 3, using request code 0.
		Intent intent = new Intent(this, X5_BrowserActivity.class);
		intent.putExtra("BASE_URL_X5_INDEX", 3);
		startActivityForResult(intent, 0);
	}

	/**
	 * Prints time copies per load. Weights come from printMsg, while the single- or multi-load
	 * choice follows the second net field's visibility on screen.
	 */
	public void printInfo(int time) {
		String netWeight1 = printMsg.getbWeight1();// 发重1
		String netWeight2 = printMsg.getbWeight2();// 发重2

		if (isSent) {
			time = 1;
		}

		if ("".equals(netWeight1)) {
			Toast.makeText(this, "请先查找车牌，填完整信息", Toast.LENGTH_LONG).show();
		} else if (netWeightEdt2.getVisibility() == View.VISIBLE) {
			// Gross per load is tare plus that load's weight before formatting; tare 15.2 and
			// bWeight1 34.3 give 49.5.
			String grossWeight1 = Arith.format(
					Double.parseDouble(printMsg.getTareWeight())
							+ Double.parseDouble(printMsg.getbWeight1()), 2, false);
			String grossWeight2 = Arith.format(
					Double.parseDouble(printMsg.getTareWeight())
							+ Double.parseDouble(printMsg.getbWeight2()), 2, false);

			// All copies for the first load print before any copy for the second load.
			for (int i = 0; i < time; i++) {
				printWeigt(netWeight1, grossWeight1, i);
			}
			for (int i = 0; i < time; i++) {
				printWeigt(netWeight2, grossWeight2, i);
			}
		} else {
			String grossWeight = Arith.format(
					Double.parseDouble(printMsg.getTareWeight())
							+ Double.parseDouble(printMsg.getbWeight1()), 2, false);
			for (int i = 0; i < time; i++) {
				printWeigt(netWeight1, grossWeight, i);
			}
		}
		// Called once after all copies have been queued.
		MyBlueToothDaoImp.println(this);
	}

	public void printInfoEmp(int time) {
		for (int i = 0; i < time; i++) {
			printWeigtEmp("0", "0", i);
		}
		MyBlueToothDaoImp.println(this);
	}

	/**
	 * 测试打印次数
	 * 
	 * @param time
	 */
	public void printTestT(int time) {
		// Writes time copies of the summary to standard output instead of the printer.
		for (int i = 0; i < time; i++) {
			printTest();
		}
	}

	/**
	 * 将所有内容输出到控制台
	 */
	private void printTest() {
		System.out.println("**************************************");
		System.out.println(printMsg.getConsignCode());

		System.out.println("【船名】: " + printMsg.getCargoShip());
		System.out.println("【发货地】: " + printMsg.getSdsite());
		System.out.println("【货物】: " + printMsg.getGoodsInfo());
		System.out.println("【收货地】: " + printMsg.getRcsite());
		System.out.println("【车号】: " + printMsg.getVanCert());
		// Drops the first five characters, so a "yyyy-MM-dd HH:mm" value prints as "MM-dd HH:mm".
		System.out.println("【发车】: " + printMsg.getBeginTime().substring(5, printMsg.getBeginTime().length())); // 格式化日期
		System.out.println("【发重】: "
				+ Arith.format(Double.parseDouble(printMsg.getBeginWeight()), 2, false));
		System.out.println("【单价】:" + printMsg.getWyPrice());
		System.out.println("【操作员】:" + AppInstance.getInstance().getUserInfo().getUserName());
		System.out.println("**************************************");

	}

	/**
	 * Prints one copy: a QR code of the consignment code, then either the remark template or the
	 * fixed table. Any exception is only logged, so a failed copy is skipped after its QR code has
	 * been sent.
	 */
	private void printWeigt(String weight, String grossWeight, int time) {
		if (printMsg != null) {
			// 打印二维码
			MyBlueToothDaoImp.printQRCode(this, printMsg.getConsignCode(), 20, 72, 5, 120, 3);

			String digit = null;
			// The caller passes a 0-based loop index. After this increment, index 0 is numbered 壹
			// and index 8 is numbered 玖.
			time = time + 1;
			try {
				if (time == 0) {
					digit = "零";
				} else if (time == 1) {
					digit = "壹";
				} else if (time == 2) {
					digit = "贰";
				} else if (time == 3) {
					digit = "叁";
				} else if (time == 4) {
					digit = "肆";
				} else if (time == 5) {
					digit = "伍";
				} else if (time == 6) {
					digit = "陆";
				} else if (time == 7) {
					digit = "柒";
				} else if (time == 8) {
					digit = "捌";
				} else if (time == 9) {
					digit = "玖";
				}
				String isWy = "";
				// A printMsg isWy of "1" prefixes the heading with "WY".
				if ("1".equals(printMsg.getIsWy())) {
					isWy = "WY";
				}
				// 有分隔符时按备注模板逐行打印
				String splitStr = printMsg.getSplitStr();
				// String.split treats splitStr as a regular expression. Each piece becomes a
				// one-cell row after its placeholders are filled with the space, both weights and
				// the operator name.
				if (!"".equals(splitStr)) {
					String remark = printMsg.getTestRemark();
					String[] remarkArray = remark.split(splitStr);
					String[][] contents = new String[remarkArray.length][];
					for (int i = 0; i < remarkArray.length; i++) {
						String tempStr = remarkArray[i];
						tempStr = tempStr.replaceAll("【空格】", " ");
						tempStr = tempStr.replaceAll("【gross_weight】", Arith.format(Double.parseDouble(grossWeight),2,true));
						tempStr = tempStr.replaceAll("【weight】", Arith.format(Double.parseDouble(weight),2,true));
						tempStr = tempStr.replaceAll("【经办Name】", AppInstance.getInstance().getUserInfo().getUserName());
						contents[i] = new String[] { tempStr };
					}
					MyBlueToothDaoImp.printTable(this, "", contents, 2);
				} else {
					// Fixed layout of 12 rows: one-cell rows for header lines, and two-cell rows
					// pairing related fields.
					String[][] contents = new String[12][];

					contents[0] = new String[] { "   合同：" + printMsg.getContractCode() };
					contents[1] = new String[] { "   物流编号：" + printMsg.getLogisticsCode() };
					contents[2] = new String[] { "                  " + printMsg.getConsignCode() };
					// Once isSent is true the heading reads 完工证 with no copy number; otherwise it
					// reads, for example, 完工证-壹联.
					if (isSent) {
						contents[3] = new String[] { "                     " + isWy + "完工证" };
					} else {
						contents[3] = new String[] { "                     " + isWy + "完工证-" + digit + "联" };
					}
					// StringUtils.substring keeps at most the first 16 characters, such as
					// "yyyy-MM-dd HH:mm", and yields null rather than throwing for a null end
					// time.
					contents[4] = new String[] { "                 " + StringUtils.substring(printMsg.getEndTime(), 0, 16) };
					contents[5] = new String[] { "【供方】: " + printMsg.getSdname() };
					contents[6] = new String[] { "【货物】: " + printMsg.getGoodsInfo(), "【起止】: " + printMsg.getSdsite() + "-" + printMsg.getRcsite() };
					contents[7] = new String[] { "【车号】: " + printMsg.getVanCert(), "【船名】: " + printMsg.getCargoShip() };
					contents[8] = new String[] { "【毛重】: " + Arith.format(Double.parseDouble(grossWeight),2,true), "【电话】: " + printMsg.getPhone() };
					contents[9] = new String[] { "【发重】: " + Arith.format(Double.parseDouble(weight),2,true), "【皮重】: " + Arith.format(Double.parseDouble(printMsg.getTareWeight()),2,true) };
					// The 收重 cell is printed with no value after its label.
					contents[10] = new String[] { "【经办】: " + AppInstance.getInstance().getUserInfo().getUserName(), "【收重】: " };
					contents[11] = new String[] { "【承运】: " + printMsg.getRcname(), "【备注】: " + printMsg.getWyPrice(), " " };
					MyBlueToothDaoImp.printTable(this, "", contents, 2);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 空车的打印
	private void printWeigtEmp(String weight, String grossWeight, int time) {
		if (printMsg != null) {
			// 打印二维码
			MyBlueToothDaoImp.printQRCode(this, printMsg.getConsignCode(), 20, 72, 5, 120, 3);

			try {
				String[][] contents = {
					{"【派车时间】: " + StringUtils.substring(printMsg.getBeginTime(),0,16)},
					{"【车号】: " + printMsg.getVanCert()},
					{"【货物】: " + printMsg.getGoodsInfo()}
				 };
				MyBlueToothDaoImp.printTable(this, "", contents, 2);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "打印异常："+e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}



	/**
	 * Fills the form from a lookup result according to its result code. "0" and "3" clear the form
	 * and show the service message. "2" fills every weight and locks saving. Any other code fills
	 * only plate, tare and remaining weight for new entry.
	 */
	public void initControl(ConsignInfo ci) {
		String resultCode = ci.getResultCode();
		if ("0".equals(resultCode)) {
			clear();
			Toast.makeText(this, ci.getResultMsg(), Toast.LENGTH_LONG).show();
		} else if ("2".equals(resultCode)) {
			isSent = true;
			saveBtn.setEnabled(false);
			licenseNumberEdt.setText(ci.getVanCert());
			tareEdt.setText(new Double(ci.getTareWeight()) + "");
			grossWeightEdt.setText(new Double(ci.getGrossWeight()) + "");
			consignNumberEdt.setText(ci.getConsignCode());

			// A second load weight that formats to "0" means a single load. Otherwise both pairs
			// are shown, each gross being tare plus that load's weight. For example, tare 15.2
			// with loads 34.3 and 33.0 give 49.5 and 48.2.
			if ("0".equals(Arith.format(ci.getbWeight2(), 2, false))) {
				netWeightEdt1.setText(new Double(ci.getNetWeight()) + "");
			} else { // 多次发
				grossWeightEdt.setText(Arith.format(Arith.add(
						Double.parseDouble(ci.getTareWeight()),
						Double.parseDouble(ci.getbWeight1())), 2, false));
				netWeightEdt1.setText(new Double(ci.getbWeight1()) + "");
				grossWeightEdt2.setVisibility(View.VISIBLE);
				grossWeightEdt2.setText(Arith.format(Arith.add(
						Double.parseDouble(ci.getTareWeight()),
						Double.parseDouble(ci.getbWeight2())), 2, false));
				netWeightEdt2.setVisibility(View.VISIBLE);
				netWeightEdt2.setText(new Double(ci.getbWeight2()) + "");
			}
		} else if ("3".equals(resultCode)) {
			clear();
			Toast.makeText(this, ci.getResultMsg(), Toast.LENGTH_LONG).show();
		} else {
			licenseNumberEdt.setText(ci.getVanCert());
			tareEdt.setText(new Double(ci.getTareWeight()) + "");
			remindWeightEdt.setText(new Double(ci.getRemindWeight()) + "");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DIALOG_CONSIGN_ID == id) {
			proDialog = ProgressDialog.show(
					this,
					getResources().getString(R.string.enterSystemTipA),
					getResources()
							.getString(R.string.enterSystemTipE));
			dialog = proDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 监听返回--跳转到主界面
	 */
	protected void listenBackKey()
	{
		Intent intent = new Intent(this, MineralLoadActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press navigates. The method returns false for every key
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}

	/**
	 * 异步线程，获取数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ConsignInfo> {

		private String taskName;
		private String licenseNumber;
		private String grossWeight;
		private String netWeight1;
		private String netWeight2;

		/**
		 * Leaves taskName null, so no branch runs and doInBackground returns the existing
		 * printMsg.
		 */
		public GetDataTask() {
		}

		public void setLicenseNumber(String licenseNumber) {
			this.licenseNumber = licenseNumber;
		}

		public void setGrossWeight(String grossWeight) {
			this.grossWeight = grossWeight;
		}

		public void setNetWeight1(String netWeight1) {
			this.netWeight1 = netWeight1;
		}

		public void setNetWeight2(String netWeight2) {
			this.netWeight2 = netWeight2;
		}

		public GetDataTask(String taskName) {
			this.taskName = taskName;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the progress dialog is up while
			// the service call runs.
			if ("CONSIGNTASK".equals(taskName)) {
				showDialog(DIALOG_CONSIGN_ID);
			}
			if ("SAVEDATA".equals(taskName)) {
				showDialog(DIALOG_SVAE_ID);
			}

			super.onPreExecute();
		}

		@Override
		protected ConsignInfo doInBackground(Void... params) {
			if ("CONSIGNTASK".equals(taskName)) {
				// printMsg is assigned on the worker thread and read on the UI thread in
				// onPostExecute, which AsyncTask runs after doInBackground completes.
				printMsg = new ConsignService(app).searchForLoad(
						AppInstance.getInstance().getUserContext(), licenseNumber);
			}
			if ("SAVEDATA".equals(taskName)) {
				printMsg = new ConsignService(app).updateConsign(AppInstance.getInstance()
						.getUserContext(), licenseNumber, grossWeight, netWeight1, netWeight2);
				System.out.println("==========="+printMsg.getContractCode());
			}

			return printMsg;
		}

		@Override
		protected void onPostExecute(ConsignInfo ci) {
			// The form is cleared before initControl so fields from the previous vehicle never mix
			// with the new result. clear() also resets isSent, which initControl may set again.
			if ("CONSIGNTASK".equals(taskName)) {
				dismissDialog(DIALOG_CONSIGN_ID);
				clear();
				initControl(ci);
			}
			// A result code of "0" only shows the service message. Otherwise the consignment code
			// is shown and slips print immediately. Saving stays enabled only when wareSeal is
			// "1".
			if ("SAVEDATA".equals(taskName)) {
				dismissDialog(DIALOG_SVAE_ID);
				if ("0".equals(printMsg.getResultCode())) {
					Toast.makeText(MLoadActivity.this, printMsg.getResultMsg(), Toast.LENGTH_LONG)
							.show();
				} else {
					consignNumberEdt.setText(printMsg.getConsignCode());
					try {
						print();

						if (!"1".equals(printMsg.getWareSeal())) {
							saveBtn.setEnabled(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(ci);
		}
	}
}
