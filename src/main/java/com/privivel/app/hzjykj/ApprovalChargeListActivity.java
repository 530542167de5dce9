/*
 * Lists charges that await approval and lets the user approve one. On start, a GetInComeList task
 * in GETDATA mode shows a loading overlay, fetches the charges through JobService on a background
 * thread and binds them to the list view. Tapping an item stores its id in chargeID and opens a
 * pass/not-pass dialog. The pass choice runs the task in PASSCHARGE mode against that id and, on
 * success, starts this screen again so the list is fetched anew. The mode string given to the task
 * decides which branch of each step runs.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalChargeListActivity extends Activity {
	private SimpleAdapter adapter;
	private JobEntity en;
	private List<Map<String, Object>> jobList;
	private RelativeLayout headlayout;
	private ListView chargeList;
	private RelativeLayout rellayout;
	private ProgressBar pb;
	private TextView loadingtext;
	private MyApplication app;
	/**
	 * Id of the charge picked in the dialog. launchMemberDetail sets it before any PASSCHARGE task
	 * starts, and that task reads it on its background thread.
	 */
	private String chargeID;

	/** ProgressDialog **/
	ProgressDialog m_Dialog;

	private static String jobCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_charge_list);

		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();

		initPage();
	}

	public void initPage() {
		rellayout = (RelativeLayout) findViewById(R.id.incomelistlayout);
		chargeList = (ListView) findViewById(R.id.inComeList);
		// The list is requested only when HttpUtil reports a connection. Otherwise a toast is
		// shown and the list stays empty.
		if (HttpUtil.isConn(this)) {
			new GetInComeList("GETDATA").execute();
		} else {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}

		// 绑定单击事件
		chargeList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (HttpUtil.isConn(ApprovalChargeListActivity.this)) {
							// Items are the maps held by the SimpleAdapter built in onPostExecute,
							// so this cast assumes that adapter. "id" is the same key the adapter
							// shows in the chargeID view.
							@SuppressWarnings("unchecked")
							HashMap<String, String> selectHash = (HashMap<String, String>) parent
									.getAdapter().getItem(position);
							launchMemberDetail(selectHash.get("id"));
						} else {
							Toast.makeText(ApprovalChargeListActivity.this,
									"网络不可用！", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	protected void launchMemberDetail(Object object) {
		// trim() removes surrounding whitespace from the id before JobService.approvalCharge
		// receives it.
		chargeID =object.toString().trim();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定通过?");
		builder.setPositiveButton("通过",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						if (HttpUtil.isConn(ApprovalChargeListActivity.this)) {
							new GetInComeList("PASSCHARGE").execute();
						} else {
							Toast.makeText(ApprovalChargeListActivity.this,
									"网络不可用！", Toast.LENGTH_LONG).show();
						}

					}

				});
		builder.setNegativeButton("未通过",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						if (HttpUtil.isConn(ApprovalChargeListActivity.this)) {
							new GetInComeList("UNPASSCHARGE").execute();
						} else {
							Toast.makeText(ApprovalChargeListActivity.this,
									"网络不可用！", Toast.LENGTH_LONG).show();
						}

					}

				});
		builder.create().show();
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

	/**
	 * Runs one network action chosen by the mode string passed to the constructor. GETDATA and
	 * PASSCHARGE each have their own branch in every step. The returned list carries the rows for
	 * GETDATA and a success marker for PASSCHARGE.
	 */
	private class GetInComeList
			extends
				AsyncTask<Void, Void, List<Map<String, Object>>> {

		private String name = "";

		public GetInComeList(String name) {
			this.name = name;
		}

		@Override
		protected void onPreExecute() {

			// The loading overlay is built only in GETDATA mode, so headlayout exists only once a
			// list load has started. It holds a small spinner and a white label and is centred in
			// the list layout.
			if ("GETDATA".equals(name)) {

				headlayout = new RelativeLayout(
						ApprovalChargeListActivity.this);
				// RelativeLayout 属性
				RelativeLayout.LayoutParams rel_param = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rel_param.addRule(RelativeLayout.CENTER_IN_PARENT);
				headlayout.setLayoutParams(rel_param);

				// ProgressBar属性
				ViewGroup.LayoutParams pb_param = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				pb = new ProgressBar(ApprovalChargeListActivity.this, null,
						android.R.attr.progressBarStyleSmall);
				pb.setLayoutParams(pb_param);

				loadingtext = new TextView(ApprovalChargeListActivity.this);
				loadingtext.setText("加载中");
				loadingtext.setTextColor(Color.rgb(255, 255, 255));
				loadingtext.setLayoutParams(pb_param);

				// Both views sit at the same corner of headlayout, so a 40 px left padding keeps
				// the label from covering the spinner.
				loadingtext.setPadding(40, 0, 0, 0);
				headlayout.addView(pb);
				headlayout.addView(loadingtext);

				rellayout.addView(headlayout);

			}
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> chargeList = new ArrayList<Map<String, Object>>();

			if ("GETDATA".equals(name)) {
				try {
					en = new JobService(app).getChargeList(
							AppInstance.getInstance().getUserContext(),
							ApprovalChargeListActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The rows come from the JobEntity the service returned. en is also kept in a
				// field so onPostExecute can read its result code and message.
				chargeList = en.getChargeList();
			}

			if ("PASSCHARGE".equals(name)) {
				boolean flag =  new JobService(app).approvalCharge(
						AppInstance.getInstance().getUserContext(),
						ApprovalChargeListActivity.this, chargeID);
				// An approval returns no rows, so success is signalled by adding one empty map.
				// onPostExecute treats a non-empty result as approved and an empty one as not
				// approved.
				if(flag){
					chargeList.add(new HashMap<String, Object>());
				}
			}

			return chargeList;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			if ("GETDATA".equals(name)) {
				// A result code of "1" marks a successful load. Any other code hides the overlay
				// and shows the server's message, or a fixed network notice when that message is
				// empty.
				if (en.getUserInfo().getResultCode().equals("1")) {
					if (headlayout.isShown()) {
						headlayout.setVisibility(View.GONE);
					}
					if (result != null && result.size() > 0) {
						// Binds each map's "id" and "amount" entries to the chargeID and amount
						// views of the chargeitem row.
						adapter = new SimpleAdapter(
								ApprovalChargeListActivity.this, result,
								R.layout.chargeitem, new String[]{"id","amount"},
								new int[]{R.id.chargeID, R.id.amount});
						chargeList.setAdapter(adapter);

					} else {
						Toast.makeText(ApprovalChargeListActivity.this,
								"没有待作业订单！", Toast.LENGTH_LONG).show();
					}
				} else {
					if (headlayout.isShown()) {
						headlayout.setVisibility(View.GONE);
					}
					Toast.makeText(ApprovalChargeListActivity.this,
							"".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG)
							.show();
				}
			}
			
			if ("PASSCHARGE".equals(name)) {
				// In PASSCHARGE mode, size 1 means approvalCharge returned true and size 0 means
				// it returned false.
				if (result.size() > 0) {
					Toast.makeText(ApprovalChargeListActivity.this,
							"审批通过", Toast.LENGTH_SHORT).show();
					// Starting this activity again runs a fresh GETDATA load, so the list is
					// fetched again after the approval.
					Intent i = new Intent(ApprovalChargeListActivity.this,ApprovalChargeListActivity.class);  
					startActivity(i);
				} else {
					Toast.makeText(ApprovalChargeListActivity.this,
							"审批未通过", Toast.LENGTH_SHORT).show();
				}
			}

			super.onPostExecute(result);
		}

	}
}
