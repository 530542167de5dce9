/*
 * Home menu that shows the logged-in user's name and department and routes to the job list, the
 * seal check screen and the mineral load screen. initPage reads both labels from the AppInstance
 * user info set at login, so a login must have completed before this screen is created. The back
 * key opens MainAppActivity.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LoadActivity extends Activity {

	private Button newConsignBtn;
	private Button goSealBtn;
	private Button checkSealBtn;
	private TextView userNameTxt;
	private TextView deptNameTxtStr;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		AppInstance.getInstance().addActivity(this);

		app = (MyApplication) getApplication();
		
	
		
		initPage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.load, menu);
		return true;
	}

	/**
	 * Must run after setContentView, because every findViewById here looks up views in
	 * activity_load.
	 */
	public void initPage() {
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		userNameTxt.setText(AppInstance.getInstance().getUserInfo().getUserName());
		

		deptNameTxtStr = (TextView) findViewById(R.id.deptNameTxtStr);
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		
		newConsignBtn = (Button) findViewById(R.id.newConsignBtn);
		newConsignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each button starts its target with no extras, so this screen passes no state
				// forward through the intent.
				Intent intent = new Intent(LoadActivity.this, ListJobActivity.class);
				startActivity(intent);
			}
		});
		
		goSealBtn = (Button) findViewById(R.id.goSealBtn);
		checkSealBtn = (Button) findViewById(R.id.checkSealBtn);
		
		checkSealBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoadActivity.this, CheckSealActivity.class);
				startActivity(intent);
			}
		});		
		
		goSealBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoadActivity.this, MineralLoadDKActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * MainAppActivity is started with no finish call here.
	 */
	protected void listenBackKey() {

		Intent intent = new Intent(LoadActivity.this, MainAppActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events of a held back key are ignored, so one press gives one MainAppActivity
		// launch.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}
}
