/*
 * Builds a small printing screen whose text field starts out holding a prompt string. One button
 * opens the Bluetooth connection screen, and the other passes the field's current text to
 * MyBlueToothDaoImp.printQRCode. The activity registers itself with AppInstance while its views
 * are set up. Pressing back starts MineralLoadActivity.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garleRix.MyBlueToothActivity;
import com.garleRix.MyBlueToothDaoImp;

/**
 * Screen with a print text field and two buttons: one opens the Bluetooth screen, the other prints
 * the typed text as a QR code.
 */
public class Androidprint_c80_myActivity extends Activity 
{
    private static String TAG = "Androidprint_c80_myActivity";  
	private EditText edittext_printstr;

	private Button button2;
	private Button printQRCode;

    private static int nTextAlign = 0;
    private static int nFontSize = 0;
    private static int nFontStyle = 0;
    private static int nLineHeight = 25;
    private static int nRightSpace = 0;
    private static int nScaleTimesWidth = 0;
    private static int nScaleTimesHeight = 0;
    
	private MyApplication app;
    
    /**
     * Default content of the print field. If the user prints without editing the field, this
     * prompt itself is what gets sent.
     */
    String strChinese = "请输入您要打印的内容！";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybluetooth_main);
        InitView();
    }
    
    public void InitView() 
    {
    	// Adds this activity to AppInstance's list of activities. AppException later asks
    	// AppInstance for a current activity when it needs one to show its crash dialog on.
    	AppInstance.getInstance().addActivity(this);
    	app = (MyApplication)getApplication();

		edittext_printstr = (EditText)findViewById(R.id.edittext_printstr);
		// The field is filled on every InitView call, so any earlier text is replaced by the
		// prompt.
		edittext_printstr.setText(strChinese);


		button2 = (Button)findViewById(R.id.button_printconfig22);// 配置
        printQRCode = (Button)findViewById(R.id.printQRCode);//打印条码
        
        // Only button2 uses the shared ClickLisitener; the print button has its own anonymous
        // listener instead.
        button2.setOnClickListener(new ClickLisitener());  
        printQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prints the text in edittext_printstr; the numeric arguments are passed unchanged.
				MyBlueToothDaoImp.printQRCode(Androidprint_c80_myActivity.this, edittext_printstr.getText().toString(), 20, 72, 3, 120, 2);
			}
		});
    }
    
	protected void listenBackKey()
	{
		Intent mainSetting = new Intent(this, MineralLoadActivity.class);
		startActivity(mainSetting);
	}
	
	// 重写返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// getRepeatCount() == 0 limits the launch to the first key-down, so holding back does not
		// start MineralLoadActivity again for each auto-repeat. Returning false reports the event
		// as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0)
		{
			listenBackKey();
		}
		return false;
	}
	
    /**
     * Dispatches on the clicked view's id. Only button2's id is matched, so clicks from any other
     * view attached to this listener do nothing.
     */
    class ClickLisitener 
    		implements android.view.View.OnClickListener 
    {
        public void onClick(View v) 
        {
            if (v.getId() == button2.getId() ) 
            {
                Intent serverIntent=new Intent(Androidprint_c80_myActivity.this,MyBlueToothActivity.class);
                Androidprint_c80_myActivity.this.startActivity(serverIntent);
            } 
        }
    }

}
