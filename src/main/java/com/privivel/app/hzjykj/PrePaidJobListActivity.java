/*
 * Shows the consignments attached to one payment, identified by the "id" and "payCode" extras of
 * the starting intent, and lets the user approve that payment. onCreate reads both extras and
 * starts DoneJobListAsyncTask, which fetches the consignment list from ConsignService for the
 * payment id and binds it to the list. initPage then shows the pay code and wires the approve
 * button. Pressing that button asks for confirmation, and only the positive answer runs
 * ApprovalJobAsyncTask, which sends the payment id to ChargeService and toasts whether approval
 * passed. A result returning with request code 0 fills the consignment code field from the barcode
 * held in AppInstance.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ChargeService;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.tools.UpdateManager;

import java.util.List;
import java.util.Map;

public class PrePaidJobListActivity extends Activity {
    /**
     * Dialog ids handled by onCreateDialog; both show the same title with different messages.
     */
    private static final int PROGRESS_ID1 = 3;
    private static final int PROGRESS_ID2 = 4;
    private Button scanBtn;
    private EditText consginCodeEdt;
    private Button checkBtn;
    private ConsignInfo consignInfo;
    private MyApplication app;
    private UpdateManager mUpdateManager;
    private ProgressDialog m_Dialog;
    //listview
    private ListView odListView;
    private SimpleAdapter adapter;
    private TextView orderNumTV;
    // 主界面容器
  	private RelativeLayout rellayout;
	// 提示信息容器
	private RelativeLayout headlayout;
	// 提示信息文本
	private TextView loadingtext;
	// 等待进度条
	private ProgressBar pb;
	/**
	 * List result, written in doInBackground and read in onPostExecute on the UI thread.
	 */
	private JobEntity jobEntity;
    /**
     * Both are filled from the intent extras in onCreate. payID is sent to the list and approval
     * services; payCode is only displayed.
     */
    private String payID = null;
    private String payCode = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaidchargejob);
        // The intent must carry extras with non-null "id" and "payCode" strings, since getExtras
        // and toString are called on them directly.
        payID = getIntent().getExtras().getString("id").toString();
        payCode = getIntent().getExtras().getString("payCode").toString();
        AppInstance.getInstance().addActivity(this);
        app = (MyApplication) getApplication();
        // The container is found before execute because onPreExecute runs synchronously inside
        // execute and adds the loading header to it. initPage can follow execute because the
        // result is bound later, in onPostExecute.
        rellayout = (RelativeLayout) findViewById(R.id.donejoblistlayout);
        odListView = (ListView)findViewById(R.id.odListView);
        new DoneJobListAsyncTask().execute();
        initPage();
    }
    @Override
    protected void onResume() {
        super.onResume();
        
    }

    
    private void gotoMainPage() {
        Intent intent = new Intent(PrePaidJobListActivity.this, MainAppActivity.class);
        // Passes consignInfo's version fields to MainAppActivity, so consignInfo must be non-null
        // when this runs.
        intent.putExtra("MsgVersion", consignInfo.getMsgVersion());
        intent.putExtra("NeedUpdate", consignInfo.getNeedUpdate());
        startActivity(intent);
    }

    
    /**
     * 执行初始化
     */
    public void initPage() {
        consginCodeEdt = (EditText) findViewById(R.id.consgincode);
        orderNumTV = (TextView)findViewById(R.id.orderNumTV);
        // Shows the pay code passed in the intent.
        orderNumTV.setText(payCode);
        checkBtn = (Button) findViewById(R.id.checkBtn);
        checkBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(PrePaidJobListActivity.this);
                builder.setTitle("确定审批?");
                
                // Approval is sent only after the user confirms; the negative button does nothing
                // beyond closing the dialog.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
                        public void onClick(DialogInterface arg0, int arg1) {
                            new ApprovalJobAsyncTask().execute();
                        }
                    });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {

                            }

                        });
                builder.create().show();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
       super.onActivityResult(requestCode, resultCode, data);
       
        // Only request code 0 is handled. The barcode stored in AppInstance is copied into the
        // code field, then reset to an empty string so a later read does not return the same code.
        if(requestCode == 0){
            consginCodeEdt.setText(AppInstance.getInstance().getBarcode());
            AppInstance.getInstance().setBarcode("");
            // false keeps the field just filled and only re-enables the check button.
            clear(false);
        }
    }
    
    /**
     * 恢复输入内容
     * 
     * @param isclearconscode
     */
    public void clear(boolean isclearconscode) {
        // Passing true also empties the consignment code field; the button is made clickable with
        // black text in either case.
        if (isclearconscode) {
            consginCodeEdt.setText("");
        }
        checkBtn.setClickable(true);
        checkBtn.setTextColor(Color.BLACK);
       
    }    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == PROGRESS_ID1) {
            // ProgressDialog.show builds and displays the dialog; the same instance is stored in
            // m_Dialog and returned.
            m_Dialog = ProgressDialog.show(PrePaidJobListActivity.this, this
                    .getResources().getString(R.string.enterSystemTipA), this
                    .getResources().getString(R.string.enterSystemTipD));
            return m_Dialog;
        } else if (id == PROGRESS_ID2) {
            m_Dialog = ProgressDialog.show(PrePaidJobListActivity.this, this
                    .getResources().getString(R.string.enterSystemTipA), this
                    .getResources().getString(R.string.enterSystemTipE));
            return m_Dialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 远程调用，提交审批
     */
    private class ApprovalJobAsyncTask extends  AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Runs off the UI thread; the Boolean from ChargeService decides which toast
            // onPostExecute shows.
            return new ChargeService(app).approval(AppInstance.getInstance()
                    .getUserContext(), payID);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // true shows "审批通过" (approved); false shows "审批未通过" (not approved).
            if(result){
            	Toast.makeText(PrePaidJobListActivity.this, "审批通过", Toast.LENGTH_SHORT).show();
            }else{
            	Toast.makeText(PrePaidJobListActivity.this, "审批未通过", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }
  
    /**
	 * 获取作业已完成订单列表
	 */
	private class DoneJobListAsyncTask extends AsyncTask<Void,Void,List<Map<String,Object>>>{

		@Override
		protected void onPreExecute() {
			
			// Centered header with a small progress bar and white loading text; the 40-pixel
			// padding keeps the text clear of the bar.
			headlayout = new RelativeLayout(PrePaidJobListActivity.this);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			headparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(headparams);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(PrePaidJobListActivity.this, null,
					android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(params);
			loadingtext = new TextView(PrePaidJobListActivity.this);
			loadingtext.setText("加载中");
			loadingtext.setTextColor(Color.rgb(255, 255, 255));
			loadingtext.setLayoutParams(params);
			loadingtext.setPadding(40, 0, 0, 0);

			headlayout.addView(pb);
			headlayout.addView(loadingtext);

			rellayout.addView(headlayout);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// Fetches the consignments for payID. An exception is printed and otherwise
				// ignored, so jobEntity keeps its previous value.
				jobEntity = new ConsignService(app).getConsignLists(AppInstance.getInstance()
						.getUserContext(),PrePaidJobListActivity.this,payID);
			} catch (Exception e) {
				e.printStackTrace();				
			}
			return jobEntity.getJobList();
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Result code "1" is the success path; the loading header is hidden in both branches
			// if still shown.
			if (jobEntity.getUserInfo().getResultCode().equals("1")) {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0) {
				//把取出的结果集放入list
				adapter = new SimpleAdapter(
						PrePaidJobListActivity.this,
						result, 
						R.layout.odlistitem,
						new String[] { "consignCode", "cert","driver" },
						new int[] { R.id.dispatchCodeID, R.id.driverID, R.id.phoneID });
				odListView.setAdapter(adapter);
				}else{
				// A null or empty list produces a toast and leaves the list without an adapter.
				Toast.makeText(PrePaidJobListActivity.this, "没有待作业订单！", Toast.LENGTH_LONG).show();
				}
			} else {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				// An empty server message is shown as "网络中断" (network interrupted).
				Toast.makeText(PrePaidJobListActivity.this, "".equals(jobEntity.getUserInfo().getResultMsg()) ? "网络中断" : jobEntity.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
