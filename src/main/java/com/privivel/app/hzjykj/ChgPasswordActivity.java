/*
 * Changes the user's password: a background task checks the three fields and, if they pass, calls
 * LoginService.chgPassword. Result code "1" means success, in which case the new password is saved
 * through LoginDBService and the screen closes; the result message is shown as a toast either way.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.LoginService;
import com.privivel.app.hzjykj.util.HttpUtil;

/*
 * 修改密码
 */
public class ChgPasswordActivity extends Activity {

	/**
	 * Dialog ID shared by showDialog, onCreateDialog and dismissDialog.
	 */
	private final static int PROGRESS_ID=7;
	private  Button ensureChgPassBtn;
	private  Button cancelChgBtn;
	private  EditText oldPassEditText;
	private  EditText newPassEditText;
	private  EditText ensurePassEditText;
	private  MyApplication app;
	/**
	 * The task replaces this on each run, and onPostExecute reads this field rather than its
	 * argument.
	 */
	private UserInfo userInfo;
	private ProgressDialog m_ProgressDialog = null;
	 	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.chgpassword);
		AppInstance.getInstance().addActivity(this);

	  app = (MyApplication)this.getApplication();
	  userInfo = new UserInfo();
	  initPage();
	 }
	
	private void  initPage(){
		
		oldPassEditText = (EditText)findViewById(R.id.oldPassTextID);
		newPassEditText = (EditText)findViewById(R.id.newPassTextID);
		ensurePassEditText = (EditText)findViewById(R.id.ensureNewPassTextID);
		ensureChgPassBtn = (Button)findViewById(R.id.ensureChgPassBtnID);
		cancelChgBtn = (Button)findViewById(R.id.cancelChgBtnID);
				
		ensureChgPassBtn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				
				if(HttpUtil.isConn(ChgPasswordActivity.this)){
					new GetDataTask("doChgPassword").execute();
				}else{
					Toast.makeText(ChgPasswordActivity.this, "网络不可用！",Toast.LENGTH_LONG).show();
				}
				
			}
		});
		cancelChgBtn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int proID) {

		Dialog progressDialog = null;

		if (PROGRESS_ID == proID) {

			m_ProgressDialog = ProgressDialog.show(this,
					"请等待",
					"正在执行 ...");

			progressDialog = m_ProgressDialog;

		} else {
			progressDialog = super.onCreateDialog(proID);

		}
		return progressDialog;

	}
	/**
	 * 修改密码
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, UserInfo> {

		String methodname;

		public GetDataTask(String methodname) {
			this.methodname = methodname;
		}

		@Override
		protected void onPreExecute() {

			if ("doChgPassword".equals(methodname)) {

				showDialog(PROGRESS_ID);
			}

		}

		@Override
		protected UserInfo  doInBackground(Void... params) {
			try {
				String newPass = null ;
				String oldPass = null;
				String enPass =null;
				
				// Reads the field text from the background thread.
				newPass = newPassEditText.getText().toString().trim();				
				oldPass = oldPassEditText.getText().toString().trim();
				enPass = ensurePassEditText.getText().toString().trim();
			
				if ("doChgPassword".equals(methodname)) {
				   // If any field is empty, the result gets code "0" and a prompt message instead
				   // of a server call.
				   if(!oldPass.equals("")&&!newPass.equals("")&&!enPass.equals("")){
				    // Mismatched new passwords give code "0" without contacting the server.
				    if(!newPass.equals(enPass)){
	    			userInfo = new UserInfo();
	    			userInfo.setResultCode("0");
	    			userInfo.setResultMsg("两次输入的新密码不一致");
	    		}else{
				userInfo =  new LoginService(app).chgPassword(
				AppInstance.getInstance().getUserContext(),oldPass,newPass);
	    		}
				 
		        }else{
  				userInfo = new UserInfo();
    			userInfo.setResultCode("0");
    			userInfo.setResultMsg("请输入原密码和新密码");
		         }
				}
				
				// Waits one second before returning; an interrupt is ignored and the current
				// userInfo is returned.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {

			super.onPostExecute(result);

			if ("doChgPassword".equals(methodname)) {
				
				// Only code "1" saves the new password locally and finishes the screen; the toast
				// and dismissDialog still run afterwards.
				if("1".equals(userInfo.getResultCode()))
				{
					String newPassWord= newPassEditText.getText().toString().trim();	

					LoginDBService dbService = new LoginDBService(ChgPasswordActivity.this);
	  		        dbService.updateLogin(newPassWord);
					
					finish();
								
				}
				Toast.makeText(ChgPasswordActivity.this, userInfo.getResultMsg(),
						Toast.LENGTH_LONG).show();
				dismissDialog(PROGRESS_ID);

			}
		}

	}
}
