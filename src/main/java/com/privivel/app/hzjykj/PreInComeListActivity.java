/*
 * Loads a list of payment records for the current user and shows them in a list. onCreate finds
 * the container and list in initPage, then starts GetInComeList. Its onPreExecute adds a centered
 * loading header, its doInBackground fetches a JobEntity from JobService.getPayList, and its
 * onPostExecute binds the entity's list or toasts the server message. The back key opens
 * ApprovalActivity with version fields from the loaded entity when one exists.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;

import java.util.List;
import java.util.Map;

public class PreInComeListActivity extends Activity {
	/**
	 * Written by doInBackground and read afterwards on the UI thread; null until a load assigns
	 * it.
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
	private ListView incomeList;
	//List Map Obj
	private List<Map<String,Object>> jobList;
	private SimpleAdapter adapter;
	private static String jobCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_in_come_list);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		// initPage must run before execute, because onPreExecute runs inside execute and adds the
		// loading header to rellayout.
		initPage();
		
		new GetInComeList().execute();
	}
	public void initPage(){
		rellayout = (RelativeLayout) findViewById(R.id.incomelistlayout);
		incomeList = (ListView)findViewById(R.id.inComeList);
	}

	/**
	 * 获取订单列表
	 */
	private class GetInComeList extends AsyncTask<Void,Void,List<Map<String,Object>>>{

		@Override
		protected void onPreExecute() {
			
			// A header centered in the container holds a small progress bar and white "加载中"
			// (loading) text. The 40-pixel left padding keeps the text clear of the bar, since
			// neither child has a placement rule.
			headlayout = new RelativeLayout(PreInComeListActivity.this);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			headparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(headparams);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(PreInComeListActivity.this, null,
					android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(params);
			loadingtext = new TextView(PreInComeListActivity.this);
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
    			// Exceptions from getPayList are swallowed, so en keeps its previous value.
    			en = new JobService(app).getPayList(AppInstance.getInstance().getUserContext(), PreInComeListActivity.this);
    		} catch (Exception e) {
    		}
			return en.getJobList();
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Result code "1" is the success path. The loading header is hidden in both branches
			// if still shown, and an empty list gets a toast instead of an adapter.
			if (en.getUserInfo().getResultCode().equals("1")) {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0) {
				//把取出的结果集放入list
				adapter = new SimpleAdapter(
						PreInComeListActivity.this,
						result, 
						R.layout.jobitem,
						new String[] { "payCode", "operator", "payDate" },
						new int[] { R.id.jobdate, R.id.lineid, R.id.otherid });
				incomeList.setAdapter(adapter);
				}else{
				Toast.makeText(PreInComeListActivity.this, "没有待作业订单！", Toast.LENGTH_LONG).show();
				}
			} else {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				// When the server message is empty, "网络中断" (network interrupted) is shown instead.
				Toast.makeText(PreInComeListActivity.this, "".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	protected void listenBackKey() {
		Intent intent = new Intent(PreInComeListActivity.this, ApprovalActivity.class);
		// Back may arrive before a load assigns en, so the version extras are added only once it
		// exists.
		if (en != null) {
			intent.putExtra("MsgVersion", en.getUserInfo().getMsgVersion());
			intent.putExtra("NeedUpdate", en.getUserInfo().getNeedUpdate());
		}
		startActivity(intent);
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first down event is acted on, and false is returned, so the event is not
			// reported as consumed.
			if (event.getRepeatCount() == 0) {
				listenBackKey();
			}
		}
		return false;
	}	
}
