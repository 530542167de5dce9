/*
 * Shows the dispatch records of one job and lets the user approve that job. The job code comes
 * from the launching intent. onCreate starts DoneJobListAsyncTask, which lays a spinner and label
 * over the root layout and fetches the dispatches on a worker thread into the shared
 * dispatchEntity field. It then binds them to the list or shows the server's message. The approve
 * button asks for confirmation before ApprovalJobAsyncTask sends jobCode to JobService and shows
 * the outcome in a toast. The scan button opens CaptureActivity, and on return the barcode is read
 * from the AppInstance singleton into the edit field.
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
import com.privivel.app.hzjykj.service.DispatchService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.DispatchEntity;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.jinyitms.Zxing.Demo.CaptureActivity;

import java.util.List;
import java.util.Map;

public class DoneJobDetailsActivity extends Activity {
	
	/**
	 * Dialog ids handled by onCreateDialog: both use the enterSystemTipA title, ID1 with the
	 * enterSystemTipD message and ID2 with enterSystemTipE.
	 */
	private static final int PROGRESS_ID1 = 3;
	private static final int PROGRESS_ID2 = 4;
	private ConsignInfo consignInfo;
	private UpdateManager mUpdateManager;
	private ProgressDialog m_Dialog ;
	private MyApplication app;
	private SimpleAdapter adapter;
	private RelativeLayout headlayout = null;
	private RelativeLayout rellayout = null;
	private TextView loadingtext = null;
	private ProgressBar pb = null;
	private EditText consginCodeEdt;//订单号
	private TextView orderNumTV;//订单号
	private ListView odListView;
	/**
	 * Written in DoneJobListAsyncTask.doInBackground on the worker thread and read in
	 * onPostExecute on the UI thread, which AsyncTask runs only after doInBackground has returned.
	 */
	private DispatchEntity dispatchEntity;
	private Button checkBtn,scanBtn;
	private String jobCode = null;//订单编号
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.donejobdetails);
		// The launching intent must carry a "code" extra, because toString is called on it
		// directly; the value is shown in orderNumTV and sent with both the list request and the
		// approval.
		this.jobCode = this.getIntent().getExtras().get("code").toString();
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		
		rellayout = (RelativeLayout)findViewById(R.id.donejoblistlayout);
		odListView = (ListView)findViewById(R.id.odListView);
		//加载业务
		DoneJobListAsyncTask task = new DoneJobListAsyncTask();
		// The task's onPostExecute runs on the UI thread only after onCreate returns, so the views
		// bound in initPage are already set when results arrive.
		task.execute();
		initPage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void gotoMainPage(){
		Intent intent=new Intent(this,MainAppActivity.class);
		intent.putExtra("MsgVersion", this.consignInfo.getMsgVersion());
		intent.putExtra("NeedUpdate", this.consignInfo.getNeedUpdate());
		this.startActivity(intent);
	}
	
	public void initPage(){
		consginCodeEdt = (EditText)findViewById(R.id.consgincode);
		orderNumTV = (TextView)findViewById(R.id.orderNumTV);
		orderNumTV.setText(jobCode);
		checkBtn = (Button)findViewById(R.id.checkBtn);
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder =  new AlertDialog.Builder(DoneJobDetailsActivity.this);
				builder.setTitle("确定审批?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Approval is sent only from the positive button; the negative button's
						// empty handler just lets the dialog close.
						ApprovalJobAsyncTask task = new ApprovalJobAsyncTask();
						task.execute();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.create().show();
			}
		});
		
		scanBtn = (Button)findViewById(R.id.scanBtn);
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	        	Intent intent = new Intent(DoneJobDetailsActivity.this,
						CaptureActivity.class);
	        	// Request code 0 is the value onActivityResult checks to pick up the scan.
	        	startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: the scanned value travels through the AppInstance singleton,
		// not the result intent, and is reset to "" so a later return does not copy the same code
		// again.
		if(requestCode == 0){
			consginCodeEdt.setText(AppInstance.getInstance().getBarcode());
			AppInstance.getInstance().setBarcode("");
			// false keeps the scanned code in the field and only restores the check button.
			clear(false);
		}
	}
	
	/**
	 * true also empties the code field; either way the check button becomes clickable again with
	 * black text.
	 */
	public void clear(boolean isclearconscode){
		if(isclearconscode){
			consginCodeEdt.setText("");
		}
		checkBtn.setClickable(true);
		checkBtn.setTextColor(Color.BLACK);
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		if(id==PROGRESS_ID1){
			m_Dialog = ProgressDialog.show(this,this.getResources().getString(R.string.enterSystemTipA),
					this.getResources().getString(R.string.enterSystemTipD));
			return m_Dialog;
		}else if(id==PROGRESS_ID2){
			m_Dialog = ProgressDialog.show(this,this.getResources().getString(R.string.enterSystemTipA),
					this.getResources().getString(R.string.enterSystemTipE));
			return m_Dialog;
		}
		else
			return super.onCreateDialog(id);
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	private class DoneJobListAsyncTask extends AsyncTask<Void, Void, List<Map<String,Object>>>{
		@Override
		protected void onPreExecute() {
			
			// Builds the loading overlay in code: a wrap-content layout centred in the parent,
			// holding a small progress bar and a white label.
			headlayout = new RelativeLayout(DoneJobDetailsActivity.this);
			RelativeLayout.LayoutParams paramscc =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			paramscc.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(paramscc);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(DoneJobDetailsActivity.this, null,android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(params);
			loadingtext = new TextView(DoneJobDetailsActivity.this);
			loadingtext.setText("加载中");
			loadingtext.setTextColor(Color.rgb(255, 255, 255));
			loadingtext.setLayoutParams(params);
			// Both children have no position rules and so sit at the overlay's top-left; the
			// 40-pixel left padding moves the label text clear of the spinner.
			loadingtext.setPadding(40, 0, 0, 0);
			headlayout.addView(pb);
			headlayout.addView(loadingtext);
			rellayout.addView(headlayout);
		}
		@Override
		protected List<Map<String,Object>> doInBackground(Void... arg0) {
			try {
				DispatchService service=new DispatchService(app);
				dispatchEntity = service.getDispatchs(AppInstance.getInstance()
						.getUserContext(),DoneJobDetailsActivity.this,jobCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dispatchEntity.getDispatchList();
		}
		@Override
		protected void onPostExecute(List<Map<String,Object>> result){
			// Both branches hide the overlay; isShown is true only while the view and all its
			// ancestors are visible.
			if(dispatchEntity.getUserInfo().getResultCode().equals("1")){//调用接口是否成功
				if(headlayout.isShown()){
					headlayout.setVisibility(View.GONE);
				}
				if(result!=null&&result.size()>0){
					//绑定页面数据
					adapter = new SimpleAdapter(DoneJobDetailsActivity.this, result,R.layout.odlistitem,new String[]{"DispatchCode", "Driver", "Phone"} , new int[] {R.id.dispatchCodeID,  R.id.driverID,R.id.phoneID});
					odListView.setAdapter(adapter);
				}else{
					Toast.makeText(DoneJobDetailsActivity.this, "没有待作业订单！", Toast.LENGTH_LONG).show();
				}
			}else{
				if(headlayout.isShown()){
					headlayout.setVisibility(View.GONE);
				}
				// An empty result message is replaced by a fixed fallback text before it is shown.
				Toast.makeText(DoneJobDetailsActivity.this, "".equals(dispatchEntity.getUserInfo().getResultMsg()) ? "网络中断" : dispatchEntity.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();	
			}
			super.onPostExecute(result);
		}
	}
	
	private class ApprovalJobAsyncTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs on the worker thread; the Boolean goes to onPostExecute, which picks one of two
			// toasts.
			return new JobService(app).approval(AppInstance.getInstance()
					.getUserContext(),jobCode);
		}
		@Override
		protected void onPostExecute(Boolean result){
			if(result){
				Toast.makeText(DoneJobDetailsActivity.this, "审批通过", Toast.LENGTH_SHORT).show();	
			}else{
				Toast.makeText(DoneJobDetailsActivity.this, "审批未通过", Toast.LENGTH_SHORT).show();	
			}
			super.onPostExecute(result);
		}
	}
}
