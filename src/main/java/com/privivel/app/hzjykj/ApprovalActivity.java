/*
 * Shows the approval menu. It fills in the user's name and department from AppInstance and wires
 * four buttons to the check, order-list, price and charge-approval screens. It then makes buttons
 * visible according to the comma-separated permission codes that MyApplication holds. Back opens
 * MainAppActivity with empty MsgVersion and NeedUpdate extras.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ApprovalActivity extends Activity{

	private Button orderCheck;
	private Button orderBtn;
	private Button approvalIn;
	private Button priceBtn;
	private TextView userNameTxt;
    private TextView deptNameTxtStr;
	private MyApplication app;

	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.approval);

		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		AppInstance.getInstance().addActivity(this);

		// 初始化界面
		initPage();
	}

	public void initPage() {
		// 获取用户信息
		userNameTxt =(TextView)this.findViewById(R.id.userNameTxtStr);
		// Expects AppInstance to already hold user info when this screen opens. The name and
		// department are copied once here and are not refreshed afterwards.
		userNameTxt.setText(AppInstance.getInstance().getUserInfo().getUserName());
		deptNameTxtStr =(TextView)this.findViewById(R.id.deptNameTxtStr);
		deptNameTxtStr.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		// 事件绑定
		orderCheck = (Button) this.findViewById(R.id.orderCheck);
		orderBtn = (Button) this.findViewById(R.id.orderBtn);
		priceBtn = (Button) this.findViewById(R.id.priceBtn);
		approvalIn = (Button) this.findViewById(R.id.approvalIn);
		orderCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApprovalActivity.this,ApprovalCheckJobActivity.class);
				ApprovalActivity.this.startActivity(intent);
			}
		});
		orderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApprovalActivity.this,ApprovalListJobActivity.class);
				ApprovalActivity.this.startActivity(intent);
			}
		});
		priceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApprovalActivity.this,ApprovalPriceActivity.class);
				ApprovalActivity.this.startActivity(intent);
			}
		});
		approvalIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApprovalActivity.this,ApprovalChargeListActivity.class);
				ApprovalActivity.this.startActivity(intent);
			}
		});
		
		// Each permission code is tested against three rules, and visibility is only ever set to
		// VISIBLE, never hidden. A button that no code matches keeps whatever visibility the
		// layout gives it. Example: permissions "3,20" with load role "x,3" make orderCheck and
		// priceBtn visible through the role match and orderBtn through "20", while approvalIn
		// stays as laid out.
		String[] permissions = app.getPermission().split(",");
		for(String permis : permissions){
			if (permis.equals("1")) {
				orderCheck.setVisibility(View.VISIBLE);
				orderBtn.setVisibility(View.VISIBLE);
				priceBtn.setVisibility(View.VISIBLE);
				approvalIn.setVisibility(View.VISIBLE);
			}
			// Compares against the second comma-separated field of the load role, so getLoadRole()
			// must contain at least two fields. The role string is split again for every
			// permission code.
			if (permis.equals(app.getLoadRole().split(",")[1])) {
				orderCheck.setVisibility(View.VISIBLE);
				priceBtn.setVisibility(View.VISIBLE);
			}
			if (permis.equals("20")) {
				orderBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	protected void listenBackKey() {
		// The extras are set to empty strings rather than left out.
		Intent mainSetting = new Intent(this, MainAppActivity.class);
		mainSetting.putExtra("MsgVersion", "");
		mainSetting.putExtra("NeedUpdate", "");
		startActivity(mainSetting);
	}

	// 重写返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press opens the main screen; returning false leaves
		// the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}
}
