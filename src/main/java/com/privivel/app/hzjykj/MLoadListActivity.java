/*
 * Lets a user pick an order, then either list its consignments or fetch load statistics for a
 * date-time range. On creation it loads the order list in the background and fills the spinner.
 * Both buttons read the spinner's selected KeyValue and start an AsyncTasks instance named by its
 * task; the task writes the shared jobEntity field off the UI thread and then updates the views.
 * Date and time fields open picker dialogs whose listeners write formatted text back to the field
 * whose view id they hold. Choosing a consignment from the list dialog opens MLoadModifyActivity
 * with that row's values as extras.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.KeyValue;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运单列表界面
 */
public class MLoadListActivity extends Activity {

	/**
	 * Passed to each service constructor in the background tasks.
	 */
	private MyApplication app;
	private ProgressDialog proDialog;
	private EditText startDateEdt;
	private EditText startTimeEdt;
	private EditText endDateEdt;
	private EditText endTimeEdt;
	private Spinner  orderNumSpinner;
	private EditText loadNumEdt;
	private EditText vanWeightEdt;
	private EditText beginWeightEdt;
	
	/**
	 * Written by every background task in doInBackground and read again by initSpinner; it holds
	 * only the latest task's response.
	 */
	private JobEntity jobEntity;
	/**
	 * Rebuilt from scratch on each initSpinner run.
	 */
	private List<KeyValue> keyValues;
	/**
	 * Dialog id handled by onCreateDialog.
	 */
	private final static int LOADLISTID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mload_list);
		init();
	}

	private void init() {
		// Read once when the screen is set up, so every picker opens at the date and time of
		// creation, not at the current moment or at the field's value.
		final Calendar cal = Calendar.getInstance();
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		
		startDateEdt   = (EditText) findViewById(R.id.startDateEdt);
		startTimeEdt   = (EditText) findViewById(R.id.startTimeEdt);
		endDateEdt     = (EditText) findViewById(R.id.endDateEdt);
		endTimeEdt     = (EditText) findViewById(R.id.endTimeEdt);
		loadNumEdt     = (EditText) findViewById(R.id.loadNumEdt);
		vanWeightEdt   = (EditText) findViewById(R.id.vanWeightEdt);
		beginWeightEdt = (EditText) findViewById(R.id.beginWeightEdt);
		
		// The start date opens its picker on click only; the other three fields also open theirs
		// on gaining focus.
		startDateEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each dialog gets a new listener that records which field opened it, so onDateSet
				// knows which field to write.
				DateSetListener dateListener = new DateSetListener();
				dateListener.setId(v.getId());
				new DatePickerDialog(MLoadListActivity.this, dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		startTimeEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimeSetListener timeListener = new TimeSetListener();
				timeListener.setId(v.getId());
				new TimePickerDialog(MLoadListActivity.this, timeListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});
		
		startTimeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TimeSetListener timeListener = new TimeSetListener();
					timeListener.setId(v.getId());
					new TimePickerDialog(MLoadListActivity.this, timeListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
				}
				
			}
		});
		
		endDateEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateSetListener dateListener = new DateSetListener();
				dateListener.setId(v.getId());
				new DatePickerDialog(MLoadListActivity.this, dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		endDateEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					DateSetListener dateListener = new DateSetListener();
					dateListener.setId(v.getId());
					new DatePickerDialog(MLoadListActivity.this, dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				}
				
			}
		});
		
		endTimeEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimeSetListener timeListener = new TimeSetListener();
				timeListener.setId(v.getId());
				new TimePickerDialog(MLoadListActivity.this, timeListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});
		
		endTimeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TimeSetListener timeListener = new TimeSetListener();
					timeListener.setId(v.getId());
					new TimePickerDialog(MLoadListActivity.this, timeListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
				}
				
			}
		});
		
		orderNumSpinner = (Spinner) findViewById(R.id.orderNumEdt);
		
		(findViewById(R.id.showWorksBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String startDate = startDateEdt.getText().toString().trim();
				String startTime = startTimeEdt.getText().toString().trim();
				String endDate   = endDateEdt.getText().toString().trim();
				String endTime   = endTimeEdt.getText().toString().trim();
				
				// Both dates are required but times are not: an empty time leaves the date
				// followed by one space in the range sent to the server.
				if ("".equals(startDate) || "".equals(endDate)) {
					Toast.makeText(MLoadListActivity.this, "请填写完起止日期", Toast.LENGTH_SHORT).show();
				} else {
					// Null until the JOBLIST task has filled the spinner, or when the returned
					// list has no orders.
					KeyValue value = (KeyValue) orderNumSpinner.getSelectedItem();
					if (value == null) {
						Toast.makeText(MLoadListActivity.this, "请先选择订单", Toast.LENGTH_SHORT).show();
					} else {
						String orderID = value.getKey();
						AsyncTasks as = new AsyncTasks("WORKLOADSTATISTICS");
						as.setStartDateAndTime(startDate + " " + startTime);
						as.setEndDateAndTime(  endDate  + " " + endTime);
						as.setOrderID(orderID);
						// Connectivity is checked before execute; without it the task is never
						// started and only a toast appears.
						if (HttpUtil.isConn(MLoadListActivity.this)) {
							as.execute();
						} else {
							Toast.makeText(MLoadListActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		(findViewById(R.id.showConsignListBtn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyValue value = (KeyValue) orderNumSpinner.getSelectedItem();
				if (value == null) {
					Toast.makeText(MLoadListActivity.this, "请先选择订单", Toast.LENGTH_SHORT).show();
				} else {
					String orderID = value.getKey();
					if (HttpUtil.isConn(MLoadListActivity.this)) {
						AsyncTasks as = new AsyncTasks("LOADCONLIST");
						as.setOrderID(orderID);
						as.execute();
					} else {
						Toast.makeText(MLoadListActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//如果网络连接,获取作业列表
		if (HttpUtil.isConn(this)) {
			// Its result reaches the spinner through initSpinner, called from onPostExecute.
			new AsyncTasks("JOBLIST").execute();
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by both date fields. setId must be called before the dialog is shown, because an id
	 * that matches neither case writes nothing.
	 */
	private class DateSetListener implements DatePickerDialog.OnDateSetListener {
		private int id;
		
		public void setId(int id) {
			this.id = id;
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 2 becomes 3 and is padded to "03". substring(2) then
			// drops the first two digits of the four-digit year, which leaves yy-MM-dd.
			int month = monthOfYear + 1;
			String date = year + "-" + (month > 9 ? month : "0" + month) + "-" + (dayOfMonth > 9 ? dayOfMonth : "0" + dayOfMonth);
			switch (id) {
			case R.id.startDateEdt:
				startDateEdt.setText(date.substring(2, date.length()));
				break;
			case R.id.endDateEdt:
				endDateEdt.setText(date.substring(2, date.length()));
				break;
			}
		}
	}
	
	private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		private int id;
		
		public void setId(int id) {
			this.id = id;
		}
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			switch (id) {
			case R.id.startTimeEdt:
				// Hour and minute are zero-padded below 10, so 7 and 5 give "07:05" in 24-hour
				// form.
				startTimeEdt.setText((hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + ":" + (minute > 9 ? minute : "0" + minute));
				break;
			case R.id.endTimeEdt:
				endTimeEdt.setText((hourOfDay > 9 ? hourOfDay : "0" + hourOfDay) + ":" + (minute > 9 ? minute : "0" + minute));
				break;
			}
		}
	}


	/**
	 * One task class serves three jobs chosen by taskName: JOBLIST, LOADCONLIST and
	 * WORKLOADSTATISTICS. Each instance runs once, and its setters must be called before execute.
	 */
	private class AsyncTasks extends AsyncTask<Void, Void, JobEntity> {
		private String taskName;// 任务名称
		private String orderID;
		private String consignID;
		private String startDateAndTime;
		private String endDateAndTime;
		
		public void setStartDateAndTime(String startDateAndTime) {
			this.startDateAndTime = startDateAndTime;
		}

		public void setEndDateAndTime(String endDateAndTime) {
			this.endDateAndTime = endDateAndTime;
		}

		public AsyncTasks(String taskName) {
			this.taskName = taskName;
		}
		
		public void setOrderID(String orderID) {
			this.orderID = orderID;
		}
		
		public void setConsignID(String consignID) {
			this.consignID = consignID;
		}

		@Override
		protected void onPreExecute() {
			if ("JOBLIST".equals(taskName)) {
			} else if ("LOADCONLIST".equals(taskName)) {
			} else if ("WORKLOADSTATISTICS".equals(taskName)) {
			}
			super.onPreExecute();
		}

		@Override
		protected JobEntity doInBackground(Void... params) {
			// The three checks are separate ifs, and any one name matches at most one of them. An
			// unknown name returns whatever jobEntity already held.
			if ("JOBLIST".equals(taskName)) {
				jobEntity = new JobService(app).getEmptyJobList(AppInstance.getInstance().getUserContext(), MLoadListActivity.this);
			} 
			if ("LOADCONLIST".equals(taskName)) {
				jobEntity = new ConsignService(app).getConsignLists(AppInstance.getInstance().getUserContext(), orderID, "LOADLIST");
			}
			if ("WORKLOADSTATISTICS".equals(taskName)) {// 运单统计
				jobEntity = new ConsignService(app).getWorkLoadStatistics(AppInstance.getInstance().getUserContext(), orderID, startDateAndTime, endDateAndTime);
			} 
			return jobEntity;
		}

		@Override
		protected void onPostExecute(JobEntity result) {
			// JOBLIST ignores result and rebuilds the spinner from the jobEntity field set in
			// doInBackground.
			if ("JOBLIST".equals(taskName)) {
				initSpinner();
			} 
			if ("LOADCONLIST".equals(taskName)) {
				// Result code "1" marks success; the server message is shown as a toast either
				// way.
				if ("1".equals(result.getUserInfo().getResultCode())) {
					initListView(result);
				}
				Toast.makeText(MLoadListActivity.this, result.getUserInfo().getResultMsg(), Toast.LENGTH_SHORT).show();
			}
			if ("WORKLOADSTATISTICS".equals(taskName)) {
				// On success the three totals fill their fields. Otherwise only the server message
				// is shown, as a long toast.
				if ("1".equals(result.getUserInfo().getResultCode())) {
					loadNumEdt.setText(result.getLoadNum());
					vanWeightEdt.setText(result.getSumVanWeight());
					beginWeightEdt.setText(result.getSumBeginWeight());
				}else{
					Toast.makeText(MLoadListActivity.this, result.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Each map must carry the keys built by initListView; the four listed keys bind, in order, to
	 * the row's text views.
	 */
	private void showDialogList(final List<Map<String, Object>> lists) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("运单列表");
		
		SimpleAdapter adapter = new SimpleAdapter(this, lists, R.layout.empty_list_item, new String[] {"regTime", "price", "vanCert", "beginWeight"}, new int[] {R.id.orderNumTV1, R.id.priceTV, R.id.carNumTV, R.id.vanWeightTV});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// which is the tapped row's position in lists, used to pull out the values passed
				// on to the edit screen.
				final String id          = (String) lists.get(which).get("ID");
				final String vanCert     = (String) lists.get(which).get("vanCert");
				final String grossWeight = (String) lists.get(which).get("grossWeight");
				final String vanWeight   = (String) lists.get(which).get("vanWeight");
				final String beginWeight = (String) lists.get(which).get("beginWeight");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MLoadListActivity.this);
				builder.setTitle("确定要修改?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// These extra keys must match the ones MLoadModifyActivity reads in its
						// init.
						Intent i = new Intent(MLoadListActivity.this, MLoadModifyActivity.class);
						i.putExtra("consignID",  	id);
						i.putExtra("VanCert",       vanCert);
						i.putExtra("GrossWeight",   grossWeight);
						i.putExtra("VanWeight",     vanWeight);
						i.putExtra("BeginWeight",   beginWeight);
						startActivity(i);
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
		builder.show();
	}
	
	private void initListView(JobEntity entity) {
		List<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
		// Renames the server's capitalised keys to the keys that showDialogList binds and reads,
		// copying the values as they are. An empty charge list still opens the dialog, with no
		// rows.
		for (Map<String, Object> m : entity.getChargeList()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID",         m.get("ID"));
			map.put("regTime",    m.get("RegTime"));
			map.put("price",      m.get("Price"));
			map.put("vanCert",    m.get("VanCert"));
			map.put("grossWeight",m.get("GrossWeight"));
			map.put("vanWeight",  m.get("VanWeight"));
			map.put("beginWeight",m.get("BeginWeight"));
			lists.add(map);
		}
		showDialogList(lists);
	}

	private void initSpinner() {
		try {
			if (jobEntity != null) {
				keyValues = new ArrayList<KeyValue>();
				for (Map<String, Object> m : jobEntity.getJobList()) {
					// The key is the order id sent to the server; the label is code and goods
					// separated by four spaces.
					KeyValue keyValue = new KeyValue((String)m.get("id"), (String)m.get("code") + "    " + m.get("goods"));
					keyValues.add(keyValue);
				}
				ArrayAdapter<KeyValue> orderAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_spinner_item, keyValues);
				orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				orderNumSpinner.setAdapter(orderAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mload_list, menu);
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADLISTID:
			ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA), getResources().getString(R.string.enterSystemTipE));
			dialog = proDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat opens MineralLoadActivity in place of this screen. Other keys keep
		// their default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			startActivity(new Intent(this, MineralLoadActivity.class));
			finish();
		}
		return false;
	}
	
}
