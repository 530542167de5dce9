/*
 * Shows the logged-in user's name and department, read from the user info held by AppInstance, and
 * binds two buttons for orders and prices.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 经营界面
 * 
 * 
 */
public class BusinessActivity extends Activity {
	private TextView userNameTxt;// 用户名称
	private TextView deptNameTxtStr;// 单位名称
	private Button orderBtn;// 审批订单
	private Button priceBtn;// 审核单据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		AppInstance.getInstance().addActivity(this);

		// initPage must run before the listeners are set, because it is where orderBtn and
		// priceBtn are looked up.
		initPage();
		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		priceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	public void initPage() {
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		// The user info must already be set in AppInstance when this screen is created, because
		// both text lines read from it.
		userNameTxt.setText(AppInstance.getInstance().getUserInfo()
				.getUserName());
		deptNameTxtStr = (TextView) findViewById(R.id.deptNameTxtStr);
		deptNameTxtStr
				.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		orderBtn = (Button) findViewById(R.id.orderBtn);
		priceBtn = (Button) findViewById(R.id.priceBtn);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.business, menu);
		return true;
	}
}
