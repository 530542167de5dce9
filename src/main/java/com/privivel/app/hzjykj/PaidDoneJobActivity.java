/*
 * Shows a list of jobs fetched for the current user and lets the user open one. onCreate finds the
 * list and its container, then starts GetJobList. Its onPreExecute adds a centered loading header,
 * its doInBackground asks JobService for a JobEntity, and its onPostExecute either binds the
 * entity's job list to the ListView or toasts the server message. Tapping a row, when a connection
 * is available, passes the row's "id" value to launchMemberDetail, which opens ConsignActivity and
 * records the code in a static field. The back key opens MainAppActivity, carrying version fields
 * from the loaded entity when there is one.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已出结算列表
 *
 */

public class PaidDoneJobActivity extends Activity{
	/**
	 * Result of the last load; written in doInBackground and read in onPostExecute and
	 * listenBackKey, and null until a load assigns it.
	 */
	private JobEntity en;
	private MyApplication app;
	// 主界面容器
	private RelativeLayout rellayout;
	// 提示信息容器
	private RelativeLayout headlayout;
	// 提示信息文本
	private TextView loadingtext;
	// 等待进度条
	private ProgressBar pb;
	ProgressDialog m_Dialog;
	//listview Obj
	private ListView listrealteam;
	//List Map Obj
	private List<Map<String,Object>> jobList;
	private SimpleAdapter adapter;
	/**
	 * Static, so it is shared by every instance; it holds the code of the last row opened and can
	 * be read through getJobCode without an instance.
	 */
	private static String jobCode = null;
	
	public static String getJobCode() {
		return jobCode;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joblist);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		
		listrealteam = (ListView)findViewById(R.id.jobList);
		
		// rellayout must be found before execute, because onPreExecute runs synchronously inside
		// execute and adds the loading header to it.
		rellayout = (RelativeLayout) findViewById(R.id.joblistlayout);
		
		new GetJobList().execute();
		
		listrealteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    					long arg3) {
    				// The detail screen opens only when HttpUtil reports a connection; otherwise a
    				// long toast says "网络不可用" (network unavailable).
    				if (HttpUtil.isConn(PaidDoneJobActivity.this)) {
    					// The adapter wraps the result maps, so getItem returns the tapped row's
    					// map; its "id" entry must be non-null because launchMemberDetail calls
    					// toString on it.
    					HashMap<String, Object> map = (HashMap<String, Object>) arg0.getAdapter().getItem(arg2);
    					// 查看单据
    					launchMemberDetail(map.get("id"));
    				}else{
    					Toast.makeText(PaidDoneJobActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
    				}
    			}
    	});

		
	}
	protected void launchMemberDetail(Object code) {
		Intent intent = new Intent();
		intent.setClass(this, ConsignActivity.class);
		intent.putExtra("code", code.toString());
		// The same string goes both into the intent extra and into the static field.
		jobCode = code.toString();
		startActivity(intent);
	}
	
	/**
	 * 获取待作业订单列表
	 */
	private class GetJobList extends AsyncTask<Void,Void,List<Map<String,Object>>>{

		@Override
		protected void onPreExecute() {
			
			// Builds a header centered in the container, holding a small progress bar and white
			// "加载中" (loading) text. The 40-pixel left padding keeps the text clear of the bar,
			// since neither child has a placement rule inside the header.
			headlayout = new RelativeLayout(PaidDoneJobActivity.this);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			headparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(headparams);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(PaidDoneJobActivity.this, null,
					android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(params);
			loadingtext = new TextView(PaidDoneJobActivity.this);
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
    			// Any exception from JobService is caught and dropped, leaving en as it was.
    			en = new JobService(app).getJobList(AppInstance.getInstance().getUserContext(),PaidDoneJobActivity.this);
    		} catch (Exception e) {
    		}
			return en.getJobList();
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Result code "1" takes the success path; in both branches the loading header is
			// hidden only if it is currently shown.
			if (en.getUserInfo().getResultCode().equals("1")) {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0) {
				//把取出的结果集放入list
				adapter = new SimpleAdapter(
						PaidDoneJobActivity.this,
						result, 
						R.layout.jobitem,
						new String[] { "code", "line", "other" },
						new int[] { R.id.jobdate, R.id.lineid, R.id.otherid });
				listrealteam.setAdapter(adapter);
				}else{
				Toast.makeText(PaidDoneJobActivity.this, "没有待作业订单！", Toast.LENGTH_LONG).show();
				}
			} else {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				// An empty server message is replaced by "网络中断" (network interrupted).
				Toast.makeText(PaidDoneJobActivity.this, "".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	protected void listenBackKey() {
		Intent intent = new Intent(PaidDoneJobActivity.this, MainAppActivity.class);
		// Back can be pressed before a load assigns en, so the version extras are added only when
		// it exists.
		if (en != null) {
			intent.putExtra("MsgVersion", en.getUserInfo().getMsgVersion());
			intent.putExtra("NeedUpdate", en.getUserInfo().getNeedUpdate());
		}
		startActivity(intent);
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a held key opens the main screen; repeats are ignored.
			if (event.getRepeatCount() == 0) {
				listenBackKey();
			}
		}
		// Returns false in every case, so the key event is reported as not consumed.
		return false;
	}	
}
