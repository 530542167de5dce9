/*
 * Shows a menu with the user's name and department taken from AppInstance. The inbound approval
 * button opens PrePaidListActivity, and the outbound button only shows a not-authorized dialog.
 * Back opens MainAppActivity.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class ChoosePaidDirActivity extends Activity {
	
	private TextView userNameTxtStr;
	private TextView deptNameTxtStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosepaiddir);
		AppInstance.getInstance().addActivity(this);
		initPage();
		
		Button approvalInBtn = (Button)findViewById(R.id.approvalIn);
		Button approvalOutBtn = (Button)findViewById(R.id.approvalOut);
		approvalInBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChoosePaidDirActivity.this,PrePaidListActivity.class);
				startActivity(intent);
			}
		});
		
		approvalOutBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ChoosePaidDirActivity.this).setTitle("提示").setMessage("该功能未获授权").setPositiveButton("确定",null).show();
			}
		});	
	}
	
	public void initPage(){
		userNameTxtStr = (TextView)findViewById(R.id.userNameTxtStr);
		deptNameTxtStr = (TextView)findViewById(R.id.deptNameTxtStr);
		
		userNameTxtStr.setText(AppInstance.getInstance().getUserInfo().getUserName());
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		
	}
	/**
	 * Sends empty MsgVersion and NeedUpdate extras to MainAppActivity and leaves this activity
	 * open.
	 */
	protected void listenBackKey() {
		
		Intent intent = new Intent(this, MainAppActivity.class);
		intent.putExtra("MsgVersion", "");
		intent.putExtra("NeedUpdate", "");
		
		 startActivity(intent);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						listenBackKey();
				}
		return false;
	}

}
