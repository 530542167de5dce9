/*
 * Shows the takedelivery layout and registers the screen with AppInstance. It only sets up its
 * fields and wires no controls.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.privivel.app.hzjykj.domain.UserInfo;

/**
 * 提货页面
 */
public class TakedeliveryActivity extends Activity {

    private MyApplication app;
    private UserInfo userInfo;
    private Button submitbtn;
    private Button clearbtn;
    private EditText memoedt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.takedelivery);
        AppInstance.getInstance().addActivity(this);
        app = (MyApplication) getApplication();
        userInfo = new UserInfo();
        initPage();
    }

    /**
     * Left empty, so the buttons and memo field are never looked up.
     */
    private void initPage(){

    }
}
