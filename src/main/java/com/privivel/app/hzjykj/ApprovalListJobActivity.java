/*
 * Shows the list of orders waiting for approval and opens a detail screen for a tapped row.
 * onCreate starts GetApprovalJobList, which adds a loading header on the UI thread, fetches a
 * JobEntity through JobService on a background thread, and then either binds the entity's job rows
 * to the ListView or toasts the server's message. The entity is held in the field en between the
 * background step and the UI step. A row tap reads that row's "id" value and, if the network is
 * up, starts ApprovalJobDetailActivity with it, while the back key starts ApprovalActivity.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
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
 * 审核订单页面
 * 
 * 
 */
public class ApprovalListJobActivity extends Activity {

	private ListView listrealteam;

	private JobEntity en;
	private List<Map<String, Object>> jobList;

	private RelativeLayout rellayout;
	private RelativeLayout headlayout;
	private ProgressBar pb;
	private TextView loadingtext;

	private SimpleAdapter adapter;
	ProgressDialog m_Dialog;

	private static String jobCode;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_list_job);
		AppInstance.getInstance().addActivity(this);

		app = (MyApplication) getApplication();
		listrealteam = (ListView) findViewById(R.id.jobList);
		rellayout = (RelativeLayout) findViewById(R.id.joblistlayout);

		GetApprovalJobList job = new GetApprovalJobList();
		job.execute();

		listrealteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 判断网络状态
				if (HttpUtil.isConn(ApprovalListJobActivity.this)) {
					// The cast needs each row in the adapter's data to be a HashMap, because
					// getItem returns the row map that was handed to SimpleAdapter for this
					// position.
					HashMap<String, Object> map = (HashMap<String, Object>) arg0
							.getAdapter().getItem(arg2);
					Object id = map.get("id");
					launchApprovalJobListDetail(id);
				} else {
					Toast.makeText(ApprovalListJobActivity.this, "网络不可用！",
							Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	/**
	 * 跳转到订单审核详情页面
	 * 
	 */
	protected void launchApprovalJobListDetail(Object id) {
		Intent intent = new Intent();
		intent.setClass(ApprovalListJobActivity.this,
				ApprovalJobDetailActivity.class);
		// The id is sent as a String extra named "id", whatever type it has in the row map.
		intent.putExtra("id", id.toString());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.approval_list_job, menu);
		return true;
	}

	/**
	 * 点击返回订单审核页面
	 */
	protected void listenBackKey() {
		Intent intent = new Intent(ApprovalListJobActivity.this,
				ApprovalActivity.class);
		startActivity(intent);
	}

	/**
	 * 按下手机回退按钮 返回审核页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press starts ApprovalActivity, so a held key (repeat count above 0) does
		// nothing more. super.onKeyDown is never called, and false is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			listenBackKey();
		}
		return false;
	}

	private class GetApprovalJobList extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			headlayout = new RelativeLayout(ApprovalListJobActivity.this);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(params1);

			ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(ApprovalListJobActivity.this, null,
					android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(params2);

			loadingtext = new TextView(ApprovalListJobActivity.this);
			loadingtext.setText("加载中");
			loadingtext.setTextColor(Color.rgb(255, 255, 255));
			loadingtext.setLayoutParams(params2);
			// Children of a RelativeLayout that have no position rules stack at its top-left
			// corner, so this 40-pixel left padding is what moves the text clear of the spinner.
			loadingtext.setPadding(40, 0, 0, 0);

			headlayout.addView(pb);
			headlayout.addView(loadingtext);
			// The header is placed over the list layout, and onPostExecute later hides it rather
			// than removing it.
			rellayout.addView(headlayout);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// This runs off the UI thread. The entity is stored in en so that onPostExecute
				// can read its result code and message as well as the returned list.
				en = new JobService(app).getApprovalJobList(
						AppInstance.getInstance().getUserContext(),
						ApprovalListJobActivity.this);
			} catch (Exception e) {

			}
			return en.getJobList();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// A result code of "1" is treated as a successful load, and any other code shows the
			// entity's message instead.
			if (en.getUserInfo().getResultCode().equals("1")) {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0) {
					// The keys "code", "line" and "goods" fill jobdate, lineid and otherid in that
					// order. A key missing from a row shows as empty text.
					adapter = new SimpleAdapter(ApprovalListJobActivity.this,
							result, R.layout.jobitem, new String[] { "code",
									"line", "goods" }, // 自定义数据库字段
							new int[] { R.id.jobdate, R.id.lineid,
									R.id.otherid });
					listrealteam.setAdapter(adapter);
				} else {
					Toast.makeText(ApprovalListJobActivity.this, "没有待作业订单！",
							Toast.LENGTH_LONG).show();
				}

			} else {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				// An empty message is replaced by the fixed fallback text. For example, code "0"
				// with message "" shows the fallback, while a non-empty message is shown as it is.
				Toast.makeText(ApprovalListJobActivity.this,
						"".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}
	}
}
