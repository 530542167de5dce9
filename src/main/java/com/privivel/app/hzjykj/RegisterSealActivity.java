/*
 * Binds exactly six seal codes to one consignment. The consignment code and licence number arrive
 * as intent extras. Seal codes reach sealEdt either from a keyed-in or scanner entry ended with
 * Enter, or from CaptureActivity, whose result is read from AppInstance's barcode slot. scanReturn
 * appends each new, unique code to seals and turns the matching one of six gray indicators green,
 * so the list and the indicators stay in step. With six collected, the save button runs
 * AsyncTasks("SAVESEAL"), which shows a progress dialog, calls ConsignService.sealRelation off the
 * UI thread and toasts the string it returns.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.service.ConsignService;
import com.jinyitms.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class RegisterSealActivity extends Activity implements View.OnClickListener,View.OnKeyListener {

	/**
	 * The same id is used by showDialog, onCreateDialog and dismissDialog, so the progress dialog
	 * is built on first show and dismissed by id.
	 */
	private static int DIALOG_SAVESEAL_ID = 1;// 显示保存加载框
	private MyApplication app;
	private EditText sealEdt;
	private Button reScanBtn, saveSealBtn, emptyRegBtn, goMainBtn, goLoadBtn,scanQr;
	private ProgressDialog proDialog;
	private String consignCode,licenseNumber,sealCode;
	private TextView licenseNumberTxt,consignCodeTxt;
	/**
	 * Order matters: entry i is shown by imageViewList.get(i), and scanReturn keeps the size at
	 * six or below.
	 */
	private List<String> seals;
	private List<ImageView> imageViewList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_seal);
		init();
	}
	
	public void init(){
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) this.getApplication();
		// Both values are read from the launching intent's extras, so the caller must supply them
		// as strings.
		licenseNumber = (String) getIntent().getExtras().get("licenseNumber");
		consignCode = (String) getIntent().getExtras().get("consignCode");
		licenseNumberTxt = (TextView) findViewById(R.id.licenseNumberTxt);
		licenseNumberTxt.setText(licenseNumber);
		consignCodeTxt = (TextView) findViewById(R.id.consignCodeTxt);
		consignCodeTxt.setText(consignCode);
		sealEdt = (EditText) findViewById(R.id.sealEdt);
		// Scanner or keyboard input finished with Enter reaches scanReturn through this listener.
		sealEdt.setOnKeyListener(this);
		sealEdt.requestFocus();
		reScanBtn = (Button) findViewById(R.id.reScanBtn);
		saveSealBtn = (Button) findViewById(R.id.saveSealBtn);
		saveSealBtn = (Button) findViewById(R.id.saveSealBtn);
		goLoadBtn = (Button) findViewById(R.id.goLoadBtn);
		emptyRegBtn = (Button) findViewById(R.id.emptyRegBtn);
		goMainBtn = (Button) findViewById(R.id.goMainBtn);
		scanQr = (Button) findViewById(R.id.scanQR);
		reScanBtn.setOnClickListener(this);
		saveSealBtn.setOnClickListener(this);
		goLoadBtn.setOnClickListener(this);
		emptyRegBtn.setOnClickListener(this);
		goMainBtn.setOnClickListener(this);
		scanQr.setOnClickListener(this);
		// The indicators are kept in order imageView1 to imageView6; gray marks an empty slot.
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register_seal, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanQR:
			scanQR();
			break;
		case R.id.goLoadBtn:
			goLoad();
			break;
		case R.id.goMainBtn:
			goMain();
			break;
		case R.id.reScanBtn:
			reScan();
			break;
		case R.id.saveSealBtn:
			saveSeal();
			break;
		case R.id.emptyRegBtn:
			emptyReg();
			break;
		}
	}
	
	//重新扫描
	public void reScan(){
		// Both the colours and the list are cleared together, so the next code lands in slot 0
		// again.
		for (ImageView imageView : imageViewList){
			imageView.setBackgroundColor(Color.GRAY);
		}
		seals.clear();
	}
	
	//装货界面
	public void goLoad(){
		Intent intent = new Intent (this, MLoadActivity.class);
		startActivity(intent);
	}
	
	//空车登记
	public void emptyReg(){
		 Intent intent = new Intent();
	     intent.setClass(this, X5_BrowserActivity.class);
	     intent.putExtra("BASE_URL_X5_INDEX", 3);
	     // This uses request code 0, the same as scanQR, so on return onActivityResult copies
	     // AppInstance's barcode into the field and runs scanReturn. An empty barcode only clears
	     // the field.
	     startActivityForResult(intent, 0);
	}
	
	public void goMain(){
		Intent intent = new Intent (this, MineralLoadActivity.class);
		startActivity(intent);
	}
	
	//保存关联绑定
	public void saveSeal(){
		// With fewer than six codes the button does nothing and shows no message.
		if (seals.size()==6){
			AsyncTasks task = new AsyncTasks("SAVESEAL");
			task.execute();
		}
	}
	
	public void scanQR(){
		Intent i = new Intent(this, CaptureActivity.class);
		startActivityForResult(i, 0);
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// onKey runs on both key-down and key-up of Enter. The first call clears the field, so the
		// second finds an empty code and only refocuses.
		if (keyCode==KeyEvent.KEYCODE_ENTER) {
			return scanReturn();
		}
		return false;
	}
	
	public boolean scanReturn(){
		sealCode = sealEdt.getText().toString().trim();
		try {
			if (!"".equals(sealCode)){
				// A seventh code is refused with a toast, and the field is left holding it.
				if (seals.size()>=6){
					Toast.makeText(this, "已确定六条封签", Toast.LENGTH_LONG).show();
					return false;
				}
				// A duplicate is refused and the field is cleared for the next scan.
				if (seals.contains(sealCode)){
					Toast.makeText(this, "该封签已扫", Toast.LENGTH_LONG).show();
					sealEdt.requestFocus();
					sealEdt.setText("");
					return false;
				}
				seals.add(sealCode);
				// After the add, size-1 is the new code's index; for example, the third code gives
				// size 3, which lights imageView3.
				imageViewList.get(seals.size()-1).setBackgroundColor(Color.GREEN);
				sealEdt.requestFocus();
				sealEdt.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Empty input also ends here: the field is refocused and cleared, and Enter counts as
		// handled.
		sealEdt.requestFocus();
		sealEdt.setText("");
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_SAVESEAL_ID) {
			// ProgressDialog.show both builds and shows the dialog; proDialog keeps a reference to
			// it.
			dialog = proDialog = ProgressDialog
					.show(this,
							getResources()
									.getString(R.string.enterSystemTipA),
							getResources()
									.getString(R.string.enterSystemTipF));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	protected void listenBackKey() {
		// Back leads to MLoadActivity, the same screen as goLoad.
		Intent intent = new Intent(this, MLoadActivity.class);
		this.startActivity(intent);

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 重复事件不执行
			if (event.getRepeatCount() == 0) {
				this.listenBackKey();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			sealEdt.setText(AppInstance.getInstance().getBarcode());
			// The slot is emptied after reading, so a later return with request code 0 does not
			// read the same value again.
			AppInstance.getInstance().setBarcode("");
			this.scanReturn();
			break;
		}
	}
	
	private class AsyncTasks extends AsyncTask<Void, Void, String>{
		
		/**
		 * result holds sealRelation's string, and stays null for any task name other than
		 * "SAVESEAL".
		 */
		private String taskName,result;
		
		public AsyncTasks(String taskName){
			this.taskName = taskName;
		}
		
		@Override
		protected void onPreExecute() {
			if ("SAVESEAL".equals(taskName)){
				showDialog(DIALOG_SAVESEAL_ID);
			}
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			if ("SAVESEAL".equals(taskName)){
				// The seals list itself is passed to the service, and this call runs off the UI
				// thread.
				result = new ConsignService(app).sealRelation(AppInstance.getInstance().getUserContext(), consignCode, seals);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ("SAVESEAL".equals(taskName)){
				dismissDialog(DIALOG_SAVESEAL_ID);
				Toast.makeText(RegisterSealActivity.this, result, Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
		}
		
	}

}
