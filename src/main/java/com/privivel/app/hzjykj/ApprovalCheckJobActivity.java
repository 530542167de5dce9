/*
 * Shows the jobs that await an approval check. onCreate starts GetApprovalJobList, which puts a
 * loading overlay over the list and asks JobService for the jobs on a background thread. It then
 * either binds the rows or reports the server's message, and sends the user to LoginActivity when
 * that message is the not-logged-in text. Tapping a row opens ApprovalJobCheckDetailActivity with
 * the row's "id" as an extra.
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

public class ApprovalCheckJobActivity extends Activity {

	private SimpleAdapter adapter;
	private JobEntity en;
	private List<Map<String, Object>> jobList;
	private RelativeLayout headlayout;
	private ListView listrealteam;
	private RelativeLayout rellayout;
	private ProgressBar pb;
	private TextView loadingtext;
	private MyApplication app;

	/** ProgressDialog **/
	ProgressDialog m_Dialog;

	private static String jobCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_check_job);
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		// The views are looked up before the task starts, because onPreExecute adds the overlay to
		// rellayout and onPostExecute fills listrealteam.
		listrealteam = (ListView) findViewById(R.id.jobList);
		rellayout = (RelativeLayout) findViewById(R.id.joblistlayout);
		new GetApprovalJobList().execute();

		listrealteam
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressWarnings({"unchecked", "rawtypes"})
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (HttpUtil.isConn(ApprovalCheckJobActivity.this)) {
							// Rows are the maps from the SimpleAdapter set in onPostExecute, and
							// this raw cast relies on that adapter.
							HashMap<String, String> selectHash = (HashMap) parent
									.getAdapter().getItem(position);
							launchApprovalJobCheckDetail(selectHash.get("id"));
						} else {
							Toast.makeText(ApprovalCheckJobActivity.this,
									"网络不可用！", Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	protected void launchApprovalJobCheckDetail(Object id) {
		Intent intent = new Intent();
		intent.setClass(this, ApprovalJobCheckDetailActivity.class);
		// The id is sent as a String extra under the key "id".
		intent.putExtra("id", id.toString());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.approval_list_job, menu);
		// Returning true shows the menu inflated from approval_list_job.
		return true;
	}

	protected void listenBackKey() {
		Intent mainSetting = new Intent(this, ApprovalActivity.class);
		startActivity(mainSetting);
	}

	// 重写返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listenBackKey();
		}
		return false;
	}

	private class GetApprovalJobList
			extends
				AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			// Building the overlay is wrapped in a try, so a failure here is only printed and the
			// fetch still runs.
			try {
				headlayout = new RelativeLayout(ApprovalCheckJobActivity.this);
				// RelativeLayout 属性
				RelativeLayout.LayoutParams rel_param = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rel_param.addRule(RelativeLayout.CENTER_IN_PARENT);
				headlayout.setLayoutParams(rel_param);
				// ProgressBar属性
				ViewGroup.LayoutParams pb_param = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pb = new ProgressBar(ApprovalCheckJobActivity.this, null,
						android.R.attr.progressBarStyleSmall);
				pb.setLayoutParams(pb_param);
				loadingtext = new TextView(ApprovalCheckJobActivity.this);
				loadingtext.setText("加载中");
				loadingtext.setTextColor(Color.rgb(255, 255, 255));
				loadingtext.setLayoutParams(pb_param);
				loadingtext.setPadding(40, 0, 0, 0);
				headlayout.addView(pb);
				headlayout.addView(loadingtext);
				rellayout.addView(headlayout);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// en is stored in a field so onPostExecute can read both the rows and the status
				// held in its user info.
				en = new JobService(app).getApprovalJobListCheck(
						AppInstance.getInstance().getUserContext(),
						ApprovalCheckJobActivity.this);
			} catch (Exception e) {
			}
			return en.getJobList();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// A result code of "1" means the fetch succeeded. The overlay is hidden and the rows
			// are shown, or a toast reports that no orders await checking.
			if (en.getUserInfo().getResultCode().equals("1")) {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0) {
					// Each row maps "jobdate", "line" and "goods" to the jobdate, lineid and
					// otherid views of the jobitem layout.
					adapter = new SimpleAdapter(ApprovalCheckJobActivity.this,
							result, R.layout.jobitem,
							new String[]{"jobdate", "line", "goods"},
							new int[]{R.id.jobdate, R.id.lineid, R.id.otherid});
					listrealteam.setAdapter(adapter);

				} else {
					Toast.makeText(ApprovalCheckJobActivity.this,
							"没有待审核订单！", Toast.LENGTH_LONG).show();
				}
			} else {
				// Any other code shows the server's message, or a fixed network notice when that
				// message is empty.
				Toast.makeText(ApprovalCheckJobActivity.this,
						"".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG)
						.show();
				// Only the exact not-logged-in message redirects to LoginActivity; other failures
				// stay on this screen.
				if ("尚未登录！".equals(en.getUserInfo().getResultMsg())) {
					Intent intent = new Intent(ApprovalCheckJobActivity.this,
							LoginActivity.class);
					ApprovalCheckJobActivity.this.startActivity(intent);
				}
				// The overlay is hidden in this branch as well, so it does not stay over the empty
				// list after the message.
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}

	}
}
