/*
 * Shows the list of pending unit-price changes and opens ApprovalPriceDetailActivity for a tapped
 * row. onCreate starts GetApprovalPriceList, which puts a loading header over the list layout,
 * fetches a JobEntity through JobService on a background thread, and then binds the entity's price
 * rows or toasts the server's message. The entity is held in the field en between those two steps.
 * A row tap sends that row's "ID" value to the detail screen when the network is up, and the back
 * key starts ApprovalActivity.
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
 * 审核单价页面
 * 
 * 
 */
public class ApprovalPriceActivity extends Activity {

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
		setContentView(R.layout.activity_approval_price);
		AppInstance.getInstance().addActivity(this);

		app = (MyApplication) getApplication();
		listrealteam = (ListView) findViewById(R.id.jobList);
		rellayout = (RelativeLayout) findViewById(R.id.pricelistlayout);

		GetApprovalPriceList job = new GetApprovalPriceList();
		// The load is started before the click listener is set, but rows only appear once
		// onPostExecute installs the adapter.
		job.execute();

		listrealteam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 判断网络状态
				if (HttpUtil.isConn(ApprovalPriceActivity.this)) {
					// getItem returns the row map given to SimpleAdapter, so each price row must
					// be a HashMap for this cast to succeed.
					HashMap<String, Object> map = (HashMap<String, Object>) arg0
							.getAdapter().getItem(arg2);
					// Unlike the order list's "id", the key here is upper-case "ID".
					// ApprovalPriceDetailActivity reads this value back as its price trace id.
					Object id = map.get("ID");
					launchApprovalPriceListDetail(id);
				} else {
					Toast.makeText(ApprovalPriceActivity.this, "网络不可用！",
							Toast.LENGTH_LONG).show();
				}
			}

		});

	}

	/**
	 * 跳转到单价审核详情页面
	 * 
	 */
	protected void launchApprovalPriceListDetail(Object id) {
		Intent intent = new Intent();
		intent.setClass(ApprovalPriceActivity.this,
				ApprovalPriceDetailActivity.class);
		// ApprovalPriceDetailActivity casts this extra straight to String, so it must be sent as
		// text.
		intent.putExtra("id", id.toString());
		startActivity(intent);
	}

	/**
	 * 点击返回审核页面
	 */
	protected void listenBackKey() {
		Intent intent = new Intent(ApprovalPriceActivity.this,
				ApprovalActivity.class);
		startActivity(intent);
	}

	/**
	 * 按下手机回退按钮 返回审核页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first press starts ApprovalActivity, so repeats from a held key are ignored.
		// super.onKeyDown is skipped, and false is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			listenBackKey();
		}
		return false;
	}

	private class GetApprovalPriceList extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			headlayout = new RelativeLayout(ApprovalPriceActivity.this);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(params1);

			ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(ApprovalPriceActivity.this, null,
					android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(params2);

			loadingtext = new TextView(ApprovalPriceActivity.this);
			loadingtext.setText("加载中");
			loadingtext.setTextColor(Color.rgb(255, 255, 255));
			loadingtext.setLayoutParams(params2);
			// The spinner and the text both sit at the header's top-left corner, and the 40-pixel
			// left padding shifts the text past the spinner.
			loadingtext.setPadding(40, 0, 0, 0);

			headlayout.addView(pb);
			headlayout.addView(loadingtext);
			rellayout.addView(headlayout);
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// This runs on a background thread. The entity is kept in en so that onPostExecute
				// can check its result code and message.
				en = new JobService(app).getApprovalPrice(AppInstance
						.getInstance().getUserContext(),
						ApprovalPriceActivity.this);
			} catch (Exception e) {

			}
			return en.getPriceList();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Only a result code of "1" leads to binding rows. Every other code goes to the
			// message toast.
			if (en.getUserInfo().getResultCode().equals("1")) {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
					// The text is set GONE on its own as well as through its hidden parent header.
					loadingtext.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0) {
					// The keys "JobCode", "YFPrice" and "WYPrice" fill jobid, yfprice and wyprice
					// in that order, and must match the keys in each price row map.
					adapter = new SimpleAdapter(ApprovalPriceActivity.this,
							result, R.layout.priceitem, new String[] {
									"JobCode", "YFPrice", "WYPrice" }, // 自定义数据库字段
							new int[] { R.id.jobid, R.id.yfprice, R.id.wyprice });
					listrealteam.setAdapter(adapter);
				} else {
					Toast.makeText(ApprovalPriceActivity.this, "没有待作业订单！",
							Toast.LENGTH_LONG).show();
				}

			} else {
				if (headlayout.isShown()) {
					headlayout.setVisibility(View.GONE);
					loadingtext.setVisibility(View.GONE);
				}
				// If the server message is the empty string, the fixed fallback text is shown
				// instead. For example, code "0" with message "" shows the fallback.
				Toast.makeText(ApprovalPriceActivity.this,
						"".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}
	}

}
