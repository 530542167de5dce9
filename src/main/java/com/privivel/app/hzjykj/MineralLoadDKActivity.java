/*
 * Runs the same scan-then-register flow for ore loading, with one AsyncTasks class that performs
 * either the consign lookup or the seal submit. The first non-empty code read is sent to
 * ConsignDkService.sealLoadCheck as a packet code. The string it returns is one of three rejection
 * messages, an empty or null answer, or the consign code to register against. After that, each
 * code is a seal, up to six, and the save button submits consignCode with the seals through
 * ConsignService.sealRelation. Codes arrive through Enter on sealEdt or through CaptureActivity
 * and onActivityResult.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignDkService;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.SealEntity;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.jinyitms.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 运单号铅封登记,矿石装车
 * 
 */
public class MineralLoadDKActivity extends Activity implements OnClickListener, OnKeyListener {

	private final static int DIALOG_SAVESEAL_ID = 1;// 提交密封信息
	private final static int DIALOG_ID = 2;// 加载系统
	private EditText sealEdt;// 条码
	private TextView consignCodeTxt;
	private TextView licenseNumberTxt;
	private Button reScanBtn;
	private Button saveSealBtn;
	private Button scanQr;
	private ProgressDialog proDialog;

	private List<ImageView> imageViewList;

	/**
	 * Seal codes in scan order, at most six; position i lights imageViewList entry i.
	 */
	private List<String> seals;
	private ConsignInfo consignInfo;
	/**
	 * Code from the most recent scanReturn, sent as the lookup key while firstScan is true.
	 */
	private String packetCode;
	private String sealCode;
	/**
	 * True until a lookup returns a consign code; reScan2 sets it back, reScan does not.
	 */
	private boolean firstScan = true;
	/**
	 * Lookup result kept as the consign that SAVESEAL submits.
	 */
	private String consignCode;
	private MyApplication app;
	private List<SealEntity> sealList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineral_load_dk);
		init();
	}

	public void init() {
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication)getApplication();
		consignCodeTxt = (TextView) findViewById(R.id.consignCodeTxt);
		sealEdt = (EditText) findViewById(R.id.sealEdt);
		sealEdt.setOnKeyListener(this);
		sealEdt.requestFocus();
		reScanBtn = (Button) findViewById(R.id.reScanBtn);
		saveSealBtn = (Button) findViewById(R.id.saveSealBtn);
		scanQr = (Button) findViewById(R.id.scanQR);
		// 注册监听事件

		reScanBtn.setOnClickListener(this);
		saveSealBtn.setOnClickListener(this);
		scanQr.setOnClickListener(this);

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

		seals = new ArrayList<String>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.register_seal, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanQR:
			scanQR();
			break;
		case R.id.reScanBtn:
			reScan();
			break;
		case R.id.saveSealBtn:
			saveSeal();
			break;
		default:
			break;
		}
	}

	/*
	 * 重新扫描
	 */
	public void reScan() {

		for (ImageView imageView : imageViewList) {
			imageView.setBackgroundColor(Color.GRAY);
		}
		seals.clear();
	}

	/*
	 * 保存矿石装车封签
	 */
	public void saveSeal() {

		// doScan caps the list at six, so this only blocks a submit with nothing scanned.
		if (seals.size() > 6 || seals.size() < 1) {
			return;
		}
		AsyncTasks task = new AsyncTasks("SAVESEAL");
		task.execute();

	}

	/*
	 * 扫描
	 */
	public void scanQR() {
		Intent i = new Intent(this, CaptureActivity.class);
		startActivityForResult(i, 0);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			// Only the key-down scans; the key-up is consumed as well.
			return event.getAction() != KeyEvent.ACTION_DOWN || scanReturn();
		}
		return false;
	}

	/**
	 * Returns false only when a lookup is due and the network is down; whether doScan took the
	 * seal is not reflected in the result.
	 */
	public boolean scanReturn(){
		boolean  ret =  true;
		packetCode = sealEdt.getText().toString().trim();
		// An empty code starts no lookup; doScan ignores it.
		if (firstScan == true && !"".equals(packetCode)) {
			if(HttpUtil.isConn(this)){
				//查询运单信息
				new AsyncTasks("GETDATA").execute();
			}else{
				ret = false;
				Toast.makeText(this, "网络不可用！",Toast.LENGTH_LONG).show();
			}
		} else {
			doScan();
		}
		 return ret;
	}
	
	/**
	 * @desc 扫描铅封
	 */
	public void doScan() {
		sealCode = sealEdt.getText().toString().trim();
		try {
			if (!"".equals(sealCode)) {
				if (seals.size() < 6) {
					if (seals.contains(sealCode)||"".equals(sealCode)) {
						Toast.makeText(this, "该封签已扫或扫的封签为空",Toast.LENGTH_LONG).show();
						sealEdt.requestFocus();
						sealEdt.setText("");
					}else{
						seals.add(sealCode);
						imageViewList.get(seals.size() - 1).setBackgroundColor(Color.GREEN);
						sealEdt.requestFocus();
						sealEdt.setText("");
					}
				} else {
					Toast.makeText(this, "已确定六条封签",Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sealEdt.requestFocus();
		sealEdt.setText("");

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		if (id == DIALOG_SAVESEAL_ID) {
			d = proDialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipF));
		} else {
			d = super.onCreateDialog(id);
		}
		return d;
	}
	
	//进行实现跳转
	protected void listenBackKey(){
		Intent intent = new Intent(this,LoadActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Back without repeat opens LoadActivity and finishes this screen; every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			listenBackKey();
		}
		return false;
	}

	/**
	 * 
	 * @ClassName: AsyncTasks
	 * @Description: 查询运单信息及保存密封信息
	 */
	private class AsyncTasks extends AsyncTask<Void, Void, String> {
		/**
		 * Either "GETDATA" or "SAVESEAL"; each callback branches on it.
		 */
		private String taskName;
		private String result;

		public AsyncTasks(String taskName) {
			this.taskName = taskName;
		}
		@Override
		/**
		 * @Title:onPreExecute
		 * @Description: 显示加载图
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		protected void onPreExecute() {
			if (firstScan == true && "GETDATA".equals(taskName)) {
				showDialog(DIALOG_ID);
			}
			// 保存密封信息
			if ("SAVESEAL".equals(taskName)) {
				showDialog(DIALOG_SAVESEAL_ID);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 查询运单信息
			if ("GETDATA".equals(taskName)) {
				result = new ConsignDkService(app).sealLoadCheck(
						AppInstance.getInstance().getUserContext(), packetCode);
			}
			// 保存密封信息
			if ("SAVESEAL".equals(taskName)) {
				result = new ConsignService(app).sealRelation(AppInstance
						.getInstance().getUserContext(), consignCode, seals);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (taskName.equals("GETDATA")) {
				
					// These three messages mean the consign cannot take seals here; reScan2
					// returns to the lookup step and the message becomes the alert title.
					if ("该运单已经卸货或不存在此运单".equals(result)
							|| "装车封签已检验".equals(result)
							|| "该运单不是封签登记制运单".equals(result)) {
						reScan2();
						AlertDialog.Builder builder1 = new AlertDialog.Builder(MineralLoadDKActivity.this);
						builder1.setTitle(result);
						builder1.create().show();
					} else {
						// The service answers "" on any failure: no consign is taken then, and
						// "" shows 网络中断, null 无此运单.
						if (result == null || "".equals(result)) {
							if ("".equals(result)) {
								Toast.makeText(MineralLoadDKActivity.this, "网络中断",Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(MineralLoadDKActivity.this, "无此运单",Toast.LENGTH_LONG).show();
							}
							sealEdt.requestFocus();
							sealEdt.setText("");
						} else {
							// The returned string itself is shown and kept as the consign code,
							// and from now on codes count as seals.
							consignCodeTxt.setText(result);
							firstScan = false;
							consignCode = result;
							sealEdt.setText("");
							sealEdt.requestFocus();
						}
					}
			}

			if ("SAVESEAL".equals(taskName)) {

				dismissDialog(DIALOG_SAVESEAL_ID);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MineralLoadDKActivity.this);
				builder.setTitle(" ");
				// Only the exact text 封签登记成功 selects the ok icon; every other answer shows the
				// error icon.
				builder.setIcon("封签登记成功".equals(result) ? R.drawable.ok : R.drawable.error);
				builder.create().show();
				super.onPostExecute(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns to the lookup step and greys the boxes; unlike reScan it leaves the seals list and
	 * sealEdt untouched.
	 */
	private void reScan2() {
		firstScan = true;
		sealList = null;
		consignInfo = null;
		consignCodeTxt.setText("运单: ");

		for (ImageView imageView : imageViewList) {
			imageView.setBackgroundColor(Color.GRAY);

		}
	}

	@Override
	/**
	 * @Title:onActivityResult
	 * @Description: 填充扫描到的条码
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			sealEdt.setText(AppInstance.getInstance().getBarcode());
			AppInstance.getInstance().setBarcode("");
			scanReturn();
		}

	}

}
