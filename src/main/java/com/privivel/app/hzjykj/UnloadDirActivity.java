/*
 * Shows the unload menu with the signed-in user's name and department taken from AppInstance.
 * Three buttons open the seal-scan, unload and exception-clearing screens. initPage binds the
 * buttons and fills the labels, so it has to run before onCreate attaches the click handlers.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 卸车管理目录界面
 *
 */
public class UnloadDirActivity extends Activity {
    private TextView userNameTxt;
    private TextView deptNameTxtStr;
    private Button exceptionBtn;
    private Button unloadBtn, scanSealBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unloaddir);
        AppInstance.getInstance().addActivity(this);
        initPage();

        // Each button starts a plain new activity, so repeated taps can stack several copies of
        // the same screen.
        scanSealBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(UnloadDirActivity.this,
                        ScanSealActivity.class);
                startActivity(i);

            }
        });

        unloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i=new Intent(UnloadDirActivity.this,UnloadActivity.class);
				UnloadDirActivity.this.startActivity(i);
			}
		});

        exceptionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(UnloadDirActivity.this, ClearExceptionActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * 初始化页面
     */
    public void initPage() {
        // Reads AppInstance's user info; if no user info has been set, getUserName here throws.
        scanSealBtn = (Button) findViewById(R.id.scansealBtn);
        unloadBtn = (Button) findViewById(R.id.unloadBtn);
        exceptionBtn = (Button) findViewById(R.id.exceptionBtn);
        userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
        userNameTxt.setText(AppInstance.getInstance().getUserInfo()
                .getUserName());
        deptNameTxtStr = (TextView) findViewById(R.id.deptNameTxtStr);
        deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo()
                .getDeptName());

    }


    // 返回键跳转到主界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated Back press starts the main screen. False is returned for
        // every key, and super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            listenBackKey();

        }
        return false;
    }

    protected void listenBackKey() {

        // Each Back press starts a new main-screen activity; this one is not finished.
        Intent intent = new Intent(UnloadDirActivity.this, MainAppActivity.class);
        startActivity(intent);
    }

}
