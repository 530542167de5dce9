/*
 * Edits the tare and gross weights of one consignment chosen on the list screen. init fills the
 * fields from intent extras, and leaving either weight field recomputes the net weight. The modify
 * button refreshes the net weight, asks for confirmation and runs a background task that sends
 * consignID, tare and gross to ConsignService; a result code of "1" disables editing. Back, by
 * button or key, reopens MLoadListActivity and finishes this screen.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.util.HttpUtil;

/**
 * 运单修改界面
 */
public class MLoadModifyActivity extends Activity implements View.OnClickListener {
	private MyApplication app;
	private EditText tareEdt;//皮重
	private EditText netWeightEdt;//净重
	private EditText grossWeightEdt;//毛重
	private Button modifyBtn;
	private Button backBtn;
	/**
	 * Read from the extras in init and sent with every submit.
	 */
	private String consignID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mload_modify);
		init();
	}

	private void init() {
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		// Requires extras; the list screen supplies them under these keys.
		consignID = (String) this.getIntent().getExtras().get("consignID");
		
		EditText licenseNumberEdt = (EditText) findViewById(R.id.licenseNumberEdt);//车牌号
		licenseNumberEdt.setText((String) this.getIntent().getExtras().get("VanCert"));
		tareEdt        = (EditText) findViewById(R.id.tareEdt);
		grossWeightEdt = (EditText) findViewById(R.id.grossWeightEdt);
		// Net weight is refreshed only when a weight field loses focus, not on each keystroke.
		tareEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					calcNetWeight();
				}
			}
		});
		grossWeightEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					calcNetWeight();
				}
			}
		});
		netWeightEdt   = (EditText) findViewById(R.id.netWeightEdt1);
		
		tareEdt.setText((String) this.getIntent().getExtras().get("VanWeight"));
		grossWeightEdt.setText((String) this.getIntent().getExtras().get("GrossWeight"));
		// The stored begin weight is only a hint, shown until a computed net replaces it.
		netWeightEdt.setHint((String) this.getIntent().getExtras().get("BeginWeight"));
		modifyBtn = (Button) findViewById(R.id.modifyBtn);
		backBtn   = (Button) findViewById(R.id.backBtn1);
		
		modifyBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 计算净重
	 */
	private void calcNetWeight() {
		String tare        = tareEdt.getText().toString().trim();
		String grossWeight = grossWeightEdt.getText().toString().trim();
		
		// If either weight is empty or not a number, only a toast appears and the net field keeps
		// its old text.
		if ("".equals(tare) || "".equals(grossWeight)) {
			Toast.makeText(this, "请填写毛、皮重", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Net is Arith.sub(gross, tare). new Double throws NumberFormatException on
				// non-numeric text such as "12a", which is caught below.
				double net = Arith.sub(new Double(grossWeight), new Double(tare));
				netWeightEdt.setText(String.valueOf(net));
			} catch (NumberFormatException e) {
				Toast.makeText(this, "重量格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mload_modify, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyBtn:
			modify();
			break;
		case R.id.backBtn1:
			back();
			break;
		}

	}
	/**
	 * 修改运单
	 */
	private void modify() {
		// Refreshes the net field first. The confirm dialog still appears even when that step
		// shows an error toast, and only tare and gross are sent.
		calcNetWeight();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定修改?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (HttpUtil.isConn(MLoadModifyActivity.this)) {
					new AsyncTasks("SUBMITMODIFY").execute();
				} else {
					Toast.makeText(MLoadModifyActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * 返回运单列表
	 */
	private void back() {
		// Starts a new list screen, whose onCreate loads the orders from the server again.
		Intent intent = new Intent(this, MLoadListActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 禁用所有编辑项
	 */
	private void clear() {
		// Called only after a successful submit; the back button stays enabled.
		tareEdt.setEnabled(false);
		grossWeightEdt.setEnabled(false);
		netWeightEdt.setEnabled(false);
		(findViewById(R.id.modifyBtn)).setEnabled(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat returns to the list. Other keys keep their default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			back();
		}
		return false;
	}
	
	/**
	 * SUBMITMODIFY is the only task; any other name makes doInBackground return null.
	 */
	private class AsyncTasks extends AsyncTask<Void, Void, JobEntity> {
		private String taskName;// 任务名称

		public AsyncTasks(String taskName) {
			this.taskName = taskName;
		}
		
		@Override
		protected void onPreExecute() {
			if ("SUBMITMODIFY".equals(taskName)) {
			}
			super.onPreExecute();
		}

		@Override
		protected JobEntity doInBackground(Void... params) {
			if ("SUBMITMODIFY".equals(taskName)) {
				// Reads the fields' current text at the moment the background work runs.
				return new ConsignService(app).submitModify(AppInstance.getInstance().getUserContext(),
						MLoadModifyActivity.this.consignID, 
						MLoadModifyActivity.this.tareEdt.getText().toString().trim(), 
						MLoadModifyActivity.this.grossWeightEdt.getText().toString().trim());
			}
			return null;
		}

		@Override
		protected void onPostExecute(JobEntity result) {
			if ("SUBMITMODIFY".equals(taskName)) {// 提交修改
				// Code "1" means success; the server message is shown as a toast in both cases.
				if ("1".equals(result.getUserInfo().getResultCode())) {
					clear();
				}
				Toast.makeText(MLoadModifyActivity.this, result.getUserInfo().getResultMsg(), Toast.LENGTH_SHORT).show();
			} 
			super.onPostExecute(result);
		}
	}
	
}
