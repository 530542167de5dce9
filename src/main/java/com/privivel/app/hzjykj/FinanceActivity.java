/*
 * Finance payment menu that shows the logged-in user's name and department from the shared
 * AppInstance user info. The first button opens PrePaidListActivity, and the second only answers
 * with a dialog saying the feature is not authorized. The back key leads to ApprovalActivity
 * instead of simply closing this screen.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 财务付款选择Activity
 */
public class FinanceActivity extends Activity {

	private TextView userNameTxtStr;

	private TextView deptNameTxtStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosepaiddir);
		AppInstance.getInstance().addActivity(this);
		AppInstance.getInstance().addActivity(this);
		initPage();
		Button approvalInBtn = (Button) findViewById(R.id.approvalIn);
		Button approvalOutBtn = (Button) findViewById(R.id.approvalOut);
		approvalInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到预付款页面
				Intent intent = new Intent(FinanceActivity.this,
						PrePaidListActivity.class);
				startActivity(intent);
			}
		});
		// No navigation happens here; the dialog's confirm button has no listener, so pressing it
		// only dismisses the dialog.
		approvalOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 对外付款
				new AlertDialog.Builder(FinanceActivity.this)
				.setTitle("提示").setMessage("该功能未获授权")
				.setPositiveButton("确定", null).show();
			}
		});

	}

	public void initPage() {
		userNameTxtStr = (TextView) findViewById(R.id.userNameTxtStr);
		deptNameTxtStr = (TextView) findViewById(R.id.deptNameTxtStr);
		// AppInstance must already hold user info, since both name and department are read from it
		// without a check.
		userNameTxtStr.setText(AppInstance.getInstance().getUserInfo()
				.getUserName());
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo()
				.getDeptName());
	}
	/**
	 * 监听返回按钮，跳转到ApprovalActivity
	 */ 
	protected void listenBackKey() {
		// ApprovalActivity receives empty MsgVersion and NeedUpdate extras from this path.
		Intent intent = new Intent(FinanceActivity.this,ApprovalActivity.class);
		intent.putExtra("MsgVersion", "");
		intent.putExtra("NeedUpdate", "");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back navigates, and false is returned so the key is not marked
		// as handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}


}
