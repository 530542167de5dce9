/*
 * Shows the list of pre-paid orders for the current user. onCreate registers the screen with
 * AppInstance and immediately starts GetJobList. That task puts a small spinner-and-label overlay
 * into joblistlayout, fetches a JobEntity through JobService.getPayList on a background thread,
 * and then binds its job list to the ListView on the UI thread. Tapping a row opens
 * PrePaidJobListActivity with that row's id and payCode, but only when HttpUtil.isConn reports a
 * connection. The fetched JobEntity stays in en, so the back key can pass its message-version and
 * update flags on to ApprovalActivity.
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

public class PrePaidListActivity  extends Activity {

	private ListView listrealteam;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> jobList;
	private RelativeLayout headlayout;
	private ProgressBar pb;
	private RelativeLayout rellayout;
	private TextView loadingtext;
	/**
	 * Written by GetJobList in the background and read in onPostExecute and listenBackKey; it
	 * stays null until a fetch returns, which is why listenBackKey checks it.
	 */
	private JobEntity en;
	private MyApplication app;
	/**
	 * Static, so the value written by launchMemberDetail is shared by every instance of this
	 * activity.
	 */
	private static String jobCode;

	ProgressDialog m_Dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prepaidjoblist);
		AppInstance.getInstance().addActivity(this);

		app = (MyApplication) this.getApplication();
		listrealteam = (ListView) findViewById(R.id.jobList);
		rellayout = (RelativeLayout) findViewById(R.id.joblistlayout);

		// The list has no adapter until onPostExecute runs, so no row click can arrive before the
		// data is bound.
		new GetJobList().execute();

		listrealteam
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {

						if (HttpUtil.isConn(PrePaidListActivity.this)) {

							// Each item is the map handed to SimpleAdapter, so "id" and "payCode"
							// come from the server rows; both are later passed to toString, so
							// neither may be null.
							launchPrePaidJobListDetail(((HashMap) parent.getAdapter().getItem(position)).get("id"),
									((HashMap) parent.getAdapter().getItem(position)).get("payCode"));

						} else {
							Toast.makeText(PrePaidListActivity.this, "网络不可用！",
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}


	protected void launchMemberDetail(Object code) {

		Intent intent = new Intent();
		intent.setClass(this,DoneJobDetailsActivity.class);

		intent.putExtra("code", code.toString());

		jobCode = code.toString();

		this.startActivity(intent);

	}

	protected void launchPrePaidJobListDetail(Object code,Object payCode) {

		Intent intent = new Intent();
		intent.setClass(this,PrePaidJobListActivity.class);

		intent.putExtra("id", code.toString());
		intent.putExtra("payCode",payCode.toString());

		this.startActivity(intent);

	}

	protected void listenBackKey() {
		// Back starts ApprovalActivity explicitly, and the extras are copied only once a fetch has
		// stored en.
		Intent intent = new Intent(this, ApprovalActivity.class);
		if (en != null) {
			intent.putExtra("MsgVersion", en.getUserInfo().getMsgVersion());
			intent.putExtra("NeedUpdate", en.getUserInfo().getNeedUpdate());
		}
		this.startActivity(intent);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 重复事件不执行
			if (event.getRepeatCount() == 0) {
				this.listenBackKey();
			}

			break;
		default:
			break;
		}
		// The key is never reported as consumed, so any further framework handling still follows
		// the launch above.
		return false;
	}

	private class GetJobList extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			// A fresh overlay is built each time the task runs and is centred in rellayout. The
			// 40px left padding on the white label shifts it past the spinner, because both views
			// are placed at the same corner.
			headlayout = new RelativeLayout(PrePaidListActivity.this);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);

			headlayout.setLayoutParams(rl);
			ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			pb = new ProgressBar(PrePaidListActivity.this, null,
					android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(wrapParams);
			loadingtext = new TextView(PrePaidListActivity.this);

			loadingtext.setText("加载中");
			loadingtext.setTextColor(Color.rgb(255, 255, 255));
			loadingtext.setLayoutParams(wrapParams);
			loadingtext.setPadding(40, 0, 0, 0);

			headlayout.addView(pb);
			headlayout.addView(loadingtext);

			rellayout.addView(headlayout);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {

			try {

				// Any exception from the service is discarded, and en keeps whatever value it had
				// before.
				en = (new JobService(app)).getPayList(AppInstance.getInstance()
						.getUserContext(), PrePaidListActivity.this);

			} catch (Exception e) {
			}

			return en.getJobList();

		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Only result code "1" binds the list; every other code shows the server message. Both
			// branches hide the overlay, but only if it is currently shown.
			if (en.getUserInfo().getResultCode().equals("1")) {

				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}


				if ((result != null && result.size() > 0)) {


					// Keys map to views by position: payCode→jobdate, operator→lineid,
					// payDate→otherid.
					adapter = new SimpleAdapter(PrePaidListActivity.this, result,
							R.layout.jobitem, new String[]{"payCode","operator",
							"payDate"}, new int[]{R.id.jobdate, R.id.lineid,
							R.id.otherid});
					listrealteam.setAdapter(adapter);

				} else {

					// Reached for both a null and an empty list; the toast says there are no
					// orders waiting.
					Toast.makeText(PrePaidListActivity.this, "没有待作业订单！",
							Toast.LENGTH_LONG).show();
				}
			} else {

				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}

				// When resultMsg is empty, the toast falls back to the "network interrupted" text.
				Toast.makeText(PrePaidListActivity.this, "".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(),
						Toast.LENGTH_LONG).show();

			}
			super.onPostExecute(result);
		}

	}

}
