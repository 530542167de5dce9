/*
 * Shows one pending unit-price change and lets the user approve or reject it. onCreate reads the
 * "id" extra into priceTraceID, binds the views, and starts PriceDetailsAsyncTask, which fetches
 * the details through JobService and fills the text views from the first returned row. The check
 * button opens a dialog whose two buttons each run ApprovalPriceAsyncTask with an action name,
 * either "PASSPRICE" or "UNPASSPRICE". After either action, the task toasts the outcome and starts
 * ApprovalPriceActivity, so the list is built and loaded again.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.List;
import java.util.Map;

/**
 * 单价审核详情
 * 
 * 
 */
public class ApprovalPriceDetailActivity extends Activity {

	private TextView oldYFPrice;// 原运费单价
	private TextView newYFPrice;// 新运费单价
	private TextView oldWYPrice;// 原物域模单价
	private TextView newWYPrice;// 新物域模单价
	private TextView fromSiteTxt;// 发货单位
	private TextView toSiteTxt;// 收货单位
	private TextView changeDateTxt;// 变更日期
	private TextView workTimeTxt;// 工作量
	private TextView applyNameTxt;// 申请人
	private TextView orderNumTV;// 订单号
	private Button checkBtn;
	private JobEntity jobEntity;
	private MyApplication app;

	private String priceTraceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_price_detail);
		AppInstance.getInstance().addActivity(this);

		app = (MyApplication) getApplication();
		// The activity must be started with a String extra "id", which ApprovalPriceActivity
		// supplies. Without any extras, getExtras() returns null.
		priceTraceID = (String) getIntent().getExtras().get("id");
		// initPage has to run before the task starts, because onPostExecute writes into the views
		// that initPage looks up.
		initPage();
		PriceDetailsAsyncTask task = new PriceDetailsAsyncTask();
		task.execute();

	}

	public void initPage() {
		oldYFPrice = (TextView) findViewById(R.id.oldYFPriceTxt);
		newYFPrice = (TextView) findViewById(R.id.newYFPriceTxt);
		oldWYPrice = (TextView) findViewById(R.id.oldWYPriceTxt);
		newWYPrice = (TextView) findViewById(R.id.newWYPriceTxt);
		fromSiteTxt = (TextView) findViewById(R.id.fromSiteTxt);
		toSiteTxt = (TextView) findViewById(R.id.toSiteTxt);
		changeDateTxt = (TextView) findViewById(R.id.changeDateTxt);
		workTimeTxt = (TextView) findViewById(R.id.workTimeTxt);
		applyNameTxt = (TextView) findViewById(R.id.applyNameTxt);
		orderNumTV = (TextView) findViewById(R.id.orderNumTV);
		checkBtn = (Button) findViewById(R.id.checkBtn);
		// The approve and reject requests are only sent from the dialog, never by the button press
		// itself.
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(
						ApprovalPriceDetailActivity.this);
				build.setTitle("确定通过?");
				build.setPositiveButton("通过", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The network is checked when the dialog button is pressed, not when the
						// dialog opens.
						if (HttpUtil.isConn(ApprovalPriceDetailActivity.this)) {
							ApprovalPriceAsyncTask approvalPriceAsyncTask = new ApprovalPriceAsyncTask(
									"PASSPRICE");
							approvalPriceAsyncTask.execute();

						} else {
							Toast.makeText(ApprovalPriceDetailActivity.this,
									"网络不可用！", Toast.LENGTH_LONG).show();
						}
					}

				});
				build.setNegativeButton("未通过", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (HttpUtil.isConn(ApprovalPriceDetailActivity.this)) {
							ApprovalPriceAsyncTask approvalPriceAsyncTask = new ApprovalPriceAsyncTask(
									"UNPASSPRICE");
							approvalPriceAsyncTask.execute();
						} else {
							Toast.makeText(ApprovalPriceDetailActivity.this,
									"网络不可用！", Toast.LENGTH_LONG).show();
						}
					}
				});
				build.create().show();
			}
		});
	}

	private void initPageData(List<Map<String, Object>> result) {
		// Only the first row is shown, and onPostExecute calls this method only when the list is
		// non-empty.
		Map<String, Object> map = result.get(0);
		// Each of the ten keys read here must be present with a non-null value, because toString
		// is called on every value.
		orderNumTV.setText(map.get("JobCode").toString());
		oldYFPrice.setText(map.get("OldYFPrice").toString());
		newYFPrice.setText(map.get("NewYFPrice").toString());
		oldWYPrice.setText(map.get("OldWYPrice").toString());
		newWYPrice.setText(map.get("NewWYPrice").toString());
		fromSiteTxt.setText(map.get("FromSite").toString());
		toSiteTxt.setText(map.get("ToSite").toString());
		changeDateTxt.setText(map.get("ChangeDate").toString());
		workTimeTxt.setText(map.get("WorkTime").toString());
		applyNameTxt.setText(map.get("ApplyName").toString());

	}

	/**
	 * The action name passed to the constructor chooses both the service call and the toasts that
	 * follow.
	 */
	private class ApprovalPriceAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private String name;

		public ApprovalPriceAsyncTask(String name) {
			this.name = name;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean approcalFlag = false;
			// "PASSPRICE" sends the user context and priceTraceID to approvalPrice.
			if ("PASSPRICE".equals(name)) {
				approcalFlag = new JobService(app).approvalPrice(AppInstance
						.getInstance().getUserContext(), priceTraceID);
			}
			if ("UNPASSPRICE".equals(name)) {
				// "UNPASSPRICE" also sends the logged-in user's name and returns that call's
				// result directly.
				return new JobService(app).unApprovalPrice(
						AppInstance.getInstance().getUserContext(),
						AppInstance.getInstance().getUserInfo().getUserName(),
						priceTraceID);
			}
			// Any other action name leaves the flag false.
			return approcalFlag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On approval, both outcomes return to ApprovalPriceActivity and differ only in their
			// toast.
			if ("PASSPRICE".equals(name)) {
				if (result) {
					Toast.makeText(ApprovalPriceDetailActivity.this, "审批通过",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ApprovalPriceDetailActivity.this, ApprovalPriceActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ApprovalPriceDetailActivity.this, "审批未通过",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ApprovalPriceDetailActivity.this, ApprovalPriceActivity.class);
					startActivity(intent);
				}
			}
			// On rejection, the first toast reports whether the service call succeeded, and the
			// second one then always reports the rejection.
			if ("UNPASSPRICE".equals(name)) {
				if (result) {
					Toast.makeText(ApprovalPriceDetailActivity.this, "单价未修改",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ApprovalPriceDetailActivity.this,
							"单价修改出现异常", Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(ApprovalPriceDetailActivity.this, "审批未通过",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ApprovalPriceDetailActivity.this, ApprovalPriceActivity.class);
				startActivity(intent);
			}
			super.onPostExecute(result);
		}
	}

	private class PriceDetailsAsyncTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// getPriceDetails receives priceTraceID from the launching Intent. Exceptions are
				// printed, and the list is then read from jobEntity.
				jobEntity = new JobService(app).getPriceDetails(AppInstance
						.getInstance().getUserContext(),
						ApprovalPriceDetailActivity.this, priceTraceID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jobEntity.getPriceList();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// The catch prints any exception raised while reading the entity or filling the views,
			// instead of letting it escape from the UI-thread callback.
			try {
				// A result code of "1" fills the page from the rows. Any other code toasts the
				// server message, or the fallback text when that message is "".
				if (jobEntity.getUserInfo().getResultCode().equals("1")) {
					if (result != null && result.size() > 0) {
						initPageData(result);
					} else {
						Toast.makeText(ApprovalPriceDetailActivity.this,
								"没有待作业订单！", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(ApprovalPriceDetailActivity.this,
							"".equals(jobEntity.getUserInfo().getResultMsg()) ? "网络中断" : jobEntity.getUserInfo().getResultMsg(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
