/*
 * Shows the empty-van registrations for one job chosen from a spinner, and lets the user delete
 * them. On start, init wires the listeners and, if the network is connected, runs a JOBLIST task
 * whose result fills the spinner. Picking a spinner item runs an EMPREGLIST task that rebuilds the
 * list. Long-pressing a row and confirming runs DELCONSIGN, which redraws the list from the
 * server's reply when its result code is "1". All three requests go through AsyncTasks, keyed by a
 * task name, and share the jobEntity field and one progress dialog.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.KeyValue;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MEmptyListActivity extends Activity  implements View.OnClickListener{

	/**
	 * Holds the result of whichever task ran last, written in doInBackground; initSpinner reads
	 * its job list from here.
	 */
	private JobEntity jobEntity = null;
	private Spinner orderNumSpinner;
	private MyApplication app;
	private ListView emptyLView;//运单列表
	private ProgressDialog proDialog;//加载进度框
   	/**
   	 * All three task types show and dismiss this one id, so onCreateDialog only has to build a
   	 * single progress dialog.
   	 */
   	private static int DIALOG_JOBLIST_ID = 3;//进度框ID
	private TextView text1Num;//司机运单个数显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mempty_list);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mempty_list,menu);
		return true;
	}

	
	/**
	 * 初始化变量，控件
	 */
	private void init() {
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		orderNumSpinner = (Spinner) findViewById(R.id.newConsignBtn1);
		text1Num = (TextView)findViewById(R.id.showview1s);
		orderNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		   	@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position,
		                long id) {
				// The count reads 0 until initListView sets the new total from the reloaded list.
				text1Num.setText("0");//重新加载前清零运单数
				emptyLView.removeAllViewsInLayout();
			    // Spinner items are the KeyValue objects built in initSpinner, whose key is the
			    // job's "id"; that key is sent to the server as orderAndPriceID.
			    String orderAndPriceID=((KeyValue) parent.getItemAtPosition(position)).getKey();
			       if (HttpUtil.isConn(MEmptyListActivity.this)) {
						// A fresh task is built for each request because an AsyncTask instance can
						// be executed only once.
						AsyncTasks asyncTask = new AsyncTasks("EMPREGLIST");
						asyncTask.setOrderAndPriceID(orderAndPriceID);
						asyncTask.execute();
					} else {
						Toast.makeText(MEmptyListActivity.this, "网络未连接",
								Toast.LENGTH_SHORT).show();
					}
	            }
		   		            
			   	@Override
				public void onNothingSelected(AdapterView<?> parent) {
			   		 // With nothing selected there is no order to load.
			   		 if (orderNumSpinner.getSelectedItem() == null) {
			   			 return;
			   		 }
			   		 String orderAndPriceID=((KeyValue) orderNumSpinner.getSelectedItem()).getKey();
			   		 if (HttpUtil.isConn(MEmptyListActivity.this)) {
							AsyncTasks asyncTask = new AsyncTasks("EMPREGLIST");
							asyncTask.setOrderAndPriceID(orderAndPriceID);
							asyncTask.execute();
						} else {
							Toast.makeText(MEmptyListActivity.this, "网络未连接",
									Toast.LENGTH_SHORT).show();
						}
				}
	    	 
	     });
		 
		// The spinner listener reads emptyLView only when it is called, and the spinner gets no
		// items until the JOBLIST task finishes after init returns, so assigning it here is in
		// time.
		emptyLView  = (ListView) findViewById(R.id.showview);
		emptyLView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					 int position, long id) {
				// Row 0 is the header, not a registration.
				if (position == 0) {
					return false;
				}
				// The "ID" that initListView copied from the server row identifies the
				// registration to delete.
				final String consignID = (String)((Map)parent.getItemAtPosition(position)).get("ID");
				// Both ids are captured when the row is pressed, so the delete uses the job that
				// was selected at that moment.
				final String orderAndPriceID  = ((KeyValue) orderNumSpinner.getSelectedItem()).getKey();
				new AlertDialog.Builder(MEmptyListActivity.this).setTitle("请选择操作")
				.setItems(R.array.yloperations, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MEmptyListActivity.this);
						builder.setTitle("确定要删除?");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface confirmDialog, int button) {
								if (HttpUtil.isConn(MEmptyListActivity.this)) {
									AsyncTasks asyncTask = new AsyncTasks("DELCONSIGN");
									asyncTask.setConsignID(consignID);
									asyncTask.setOrderAndPriceID(orderAndPriceID);
									asyncTask.execute();
								} else {
									Toast.makeText(MEmptyListActivity.this, "网络未连接",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
						builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface confirmDialog, int button) {
							}
						});
						builder.create().show();
					}
				}).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// The first load fetches the job list; the registration list follows once a spinner item
		// is selected.
		if (HttpUtil.isConn(this)) {
			AsyncTasks asyncTask = new AsyncTasks("JOBLIST");
			asyncTask.execute();
		} else {
			Toast.makeText(MEmptyListActivity.this, "网络未连接",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化运单列表，第一行为表头
	 * @param jobEntity
	 */private void initListView(JobEntity jobEntity) {
		// The header is an ordinary map with ID "0" and padded labels, so the same item layout
		// draws it as a data row; this is why position 0 is skipped on long press.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("ID", "0");
		listItem.put("regTime", "     时间");
		listItem.put("vanCert", "             车号");
		listItem.put("Price", "                运费");
		listItem.put("vanWeight", "   皮重");
		listItems.add(listItem );
		// Counts data rows only; for example, three charges give four list rows and a displayed
		// count of "3".
		int ss=0;//运单数
		for (Iterator<Map<String, Object>> iterator = jobEntity
				.getChargeList().iterator(); iterator.hasNext();) {
			Map<String, Object> itemSource = iterator.next();
			Map<String, Object> listItem2 = new HashMap<String, Object>();
				// Server keys such as RegTime and VanCert are copied under the lowercase keys that
				// the adapter binds.
				listItem2.put("ID", itemSource.get("ID"));//长按删除时使用
				listItem2.put("regTime", itemSource.get("RegTime"));
				listItem2.put("Price", itemSource.get("Price"));
				listItem2.put("vanCert", itemSource.get("VanCert"));
				listItem2.put("vanWeight", itemSource.get("VanWeight"));
 			ss = ss+1;
			listItems.add(listItem2);
		}

		
		text1Num.setText(ss+"");
		// Binds regTime, Price, vanCert and vanWeight to the four TextViews in that order; ID
		// stays in each map for the long-press lookup but is not displayed.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				listItems,// 数据源
				R.layout.empty_list_item,// ListItem的XML实现
				// 动态数组中与ListItem对应的键
				new String[] { "regTime", "Price", "vanCert", "vanWeight" },
				// ListItem中对应的TextView ID
				new int[] { R.id.orderNumTV1, R.id.priceTV , R.id.carNumTV,R.id.vanWeightTV});
		// 添加并且显示
		emptyLView.setAdapter(simpleAdapter);
	}
	
	
	/**
	 * 处理运单号信息，加载到页面的下拉菜单上
	 */
	public void initSpinner() {
		try {
			// If the JOBLIST request left jobEntity null, the spinner gets no adapter, so no
			// registration list is ever requested.
			if (jobEntity != null) {
				List<KeyValue> list = new ArrayList<KeyValue>();
				String pricer;
				List<Map<String, Object>> jobList = jobEntity.getJobList();
				for (Map<String, Object> map : jobList) {
					pricer = (String) map.get("price");
					// The key is the job's id and the label joins code and goods with four spaces;
					// for example, id "7", code "A1" and goods "coal" give key "7" and label "A1
					// coal".
					KeyValue l = new KeyValue((String) map.get("id"),(String) map.get("code") + "    "+ map.get("goods"));
					list.add(l);
				}
				ArrayAdapter<KeyValue> adapter = new ArrayAdapter<KeyValue>(
						MEmptyListActivity.this, android.R.layout.simple_spinner_item,
						list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Giving the spinner a non-empty adapter selects its first item, which fires
				// onItemSelected and loads that job's registrations.
				orderNumSpinner.setAdapter(adapter);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 用AsyncTask处理任务列表查询、运单列表查询和运单删除
	 */
	private class AsyncTasks extends AsyncTask<Void, Void, JobEntity> {
		/**
		 * One of "JOBLIST", "EMPREGLIST" or "DELCONSIGN"; any other name sends no request and
		 * shows no dialog.
		 */
		private String taskName;
		private String orderAndPriceID;
		private String consignID;
		public void setOrderAndPriceID(String orderAndPriceID) {
			this.orderAndPriceID = orderAndPriceID;
		}
		public AsyncTasks(String taskName) {//构造函数
			this.taskName = taskName;
		}
		public void setConsignID(String consignID)
		{
			this.consignID = consignID;
		}
		
		@Override
		protected void onPreExecute() {
			if ("JOBLIST".equals(taskName)) {
				showDialog(DIALOG_JOBLIST_ID);
			}
			if ("EMPREGLIST".equals(taskName)) {
				showDialog(DIALOG_JOBLIST_ID);
			}
			if ("DELCONSIGN".equals(taskName)) {
				showDialog(DIALOG_JOBLIST_ID);
			}
			
			super.onPreExecute();
		}

		@Override
		protected JobEntity doInBackground(Void... params) {
			// Runs off the UI thread and stores the reply in the activity's jobEntity field; the
			// same object is passed on to onPostExecute.
			if ("JOBLIST".equals(taskName)) {
				jobEntity = new JobService(app).getEmptyJobList(AppInstance.getInstance().getUserContext(),MEmptyListActivity.this);
			}
			if ("EMPREGLIST".equals(taskName)) {//运单列表请求
				// Sends the selected job id together with the fixed list type "EMPTYLIST".
				jobEntity = new ConsignService(app).getConsignLists(AppInstance.getInstance().getUserContext(),orderAndPriceID,"EMPTYLIST");
				
			}
			if ("DELCONSIGN".equals(taskName)) {
				// The delete carries both the registration id and the job id; the entity it
				// returns is what gets redrawn on success.
				jobEntity = new ConsignService(app).delConsignByID(AppInstance.getInstance().getUserContext(),consignID,orderAndPriceID);
			}
			return jobEntity;
		}

		@Override
		protected void onPostExecute(JobEntity jobEntity) {
			if ("JOBLIST".equals(taskName)) {
				dismissDialog(DIALOG_JOBLIST_ID);
				initSpinner();
			}
			if ("EMPREGLIST".equals(taskName)) {
				dismissDialog(DIALOG_JOBLIST_ID);
				// If initListView throws on a bad reply, the catch shows the server's result
				// message as a toast, or "网络中断" when that message is empty.
				try {
					initListView(jobEntity); 
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MEmptyListActivity.this, "".equals(jobEntity.getUserInfo().getResultMsg()) ? "网络中断" : jobEntity.getUserInfo().getResultMsg(),Toast.LENGTH_SHORT).show();
				}
			}
			if ("DELCONSIGN".equals(taskName)) {
				dismissDialog(DIALOG_JOBLIST_ID);				
				String code = jobEntity.getUserInfo().getResultCode();
				// Only result code "1" redraws the list; on any other code the old rows stay, but
				// the server message is still shown.
				if ("1".equals(code)) {
					initListView(jobEntity); 
				}
				Toast.makeText(MEmptyListActivity.this, jobEntity.getUserInfo().getResultMsg(),Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(jobEntity);
				
		}
		
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity-managed dialogs are cached by id, so this builds the progress dialog once and
		// later showDialog calls reuse it.
		if (DIALOG_JOBLIST_ID == id) {
			proDialog = ProgressDialog.show(MEmptyListActivity.this,
					getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipE));
			dialog = proDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
}
