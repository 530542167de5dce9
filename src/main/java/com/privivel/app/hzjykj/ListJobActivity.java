/*
 * Shows the pending job list fetched in the background and opens ConsignActivity for a tapped job.
 * onCreate starts GetJobList. GetJobList adds a centred spinner and label to the page, calls
 * JobService off the UI thread, and then either binds the rows to the list or shows a toast. The
 * fetched JobEntity is kept in en, and the back key later reuses it to pass version fields to
 * LoadActivity. The last tapped job id is kept in a static field so other screens can read it
 * through getJobCode.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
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

public class ListJobActivity extends Activity
{
	/**
	 * Static, so it outlives this activity instance; launchMemberDetail writes it and getJobCode
	 * reads it without a reference to the activity.
	 */
	private static String jobCode;
	private ListView listrealteam;
	private List<Map<String, Object>> jobList;
	private SimpleAdapter adapter;
	/**
	 * Holds the last fetch result. doInBackground sets it, and onPostExecute and listenBackKey
	 * read it on the UI thread, so it is null until the first fetch assigns it.
	 */
	private JobEntity en;
	private RelativeLayout headlayout;
	private ProgressBar pb;
	private TextView loadingtext;
	private RelativeLayout rellayout;
	private MyApplication app;
	public static String getJobCode() {
		return jobCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joblist);
		AppInstance.getInstance().addActivity(this);
		
		app = (MyApplication) getApplication();
		listrealteam = (ListView) findViewById(R.id.jobList);
		rellayout = (RelativeLayout)findViewById(R.id.joblistlayout);
		
		
		// The fetch starts before the click listener is set, but rows only exist once
		// onPostExecute attaches an adapter, so no tap can arrive earlier.
		new GetJobList().execute();
	
		
		listrealteam.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Connectivity is checked on every tap; without a connection nothing is opened and
				// only a toast is shown.
				if (HttpUtil.isConn(ListJobActivity.this))
				{
					ListView listView = (ListView) arg0;
					// getItem returns the row map from the list given to SimpleAdapter, and its
					// "id" entry is what gets passed on to launchMemberDetail.
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) listView.getAdapter().getItem(arg2);
					launchMemberDetail(map.get("id"));
				}
				else
					Toast.makeText(ListJobActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private class GetJobList extends AsyncTask<Void, Void, List<Map<String, Object>>>
	{
		
		@Override
		protected void onPreExecute()
		{
			// The loading indicator is built in code and added to the page layout on the UI thread
			// before the background work starts; later it is hidden, not removed.
			headlayout = new RelativeLayout(ListJobActivity.this);
			RelativeLayout.LayoutParams head = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			head.addRule(RelativeLayout.CENTER_IN_PARENT);
			headlayout.setLayoutParams(head);
			
			ViewGroup.LayoutParams pbLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pb = new ProgressBar(ListJobActivity.this, null, android.R.attr.progressBarStyleSmall);
			pb.setLayoutParams(pbLayoutParams);

			loadingtext = new TextView(ListJobActivity.this);
			loadingtext.setText("加载中");
			loadingtext.setTextColor(Color.rgb(255, 255, 255));
			loadingtext.setLayoutParams(pbLayoutParams);
			// Neither child has positioning rules, so both sit at the top-left of headlayout; the
			// 40-pixel left padding keeps the label text clear of the spinner.
			loadingtext.setPadding(40, 0, 0, 0);
			
			headlayout.addView(pb);
			headlayout.addView(loadingtext);
			
			rellayout.addView(headlayout);
			
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params)
		{
			// Any exception from the service is swallowed here, which leaves en at whatever value
			// it already had.
			try
			{
				en = new JobService(app).getJobList(AppInstance.getInstance().getUserContext(), ListJobActivity.this);
			}
			catch (Exception e)
			{
			}
			// The list comes from the entity, and onPostExecute reads the result code from that
			// same entity.
			return en.getJobList();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result)
		{
			// A result code of "1" counts as success; only then is the list shown, and a null or
			// empty list gives a toast instead of an adapter.
			if (en.getUserInfo().getResultCode().equals("1"))
			{
				if(headlayout.isShown()){
					headlayout.setVisibility(View.GONE);
				}
				if (result != null && result.size() > 0)
				{
					// Keys and view ids pair by array position, so each row's code, line and other
					// values fill jobdate, lineid and otherid in the jobitem layout.
					adapter = new SimpleAdapter(ListJobActivity.this, result, R.layout.jobitem, new String[] { "code",
							"line", "other" }, new int[] { R.id.jobdate, R.id.lineid, R.id.otherid });
					listrealteam.setAdapter(adapter);
				}
				else
				{
					Toast.makeText(ListJobActivity.this, "没有待作业订单！", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				if(headlayout.isShown()){
					headlayout.setVisibility(View.GONE);
				}
				// An empty server message is replaced by a fixed network-interrupted text, so the
				// toast is never blank.
				Toast.makeText(ListJobActivity.this, "".equals(en.getUserInfo().getResultMsg()) ? "网络中断" : en.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * The job id is sent both as the "code" extra and through the static jobCode; toString turns
	 * any id type into the string ConsignActivity receives.
	 */
	protected void launchMemberDetail(Object code)
	{
		Intent intent = new Intent();
		intent.setClass(this, ConsignActivity.class);
		intent.putExtra("code", code.toString());
		jobCode = code.toString();
		startActivity(intent);
	}
	
	protected void listenBackKey()
	{
		Intent intent = new Intent(this, LoadActivity.class);
		// en is still null if back is pressed before the first fetch assigns it, so the version
		// extras are added only once a result exists.
		if (en != null) {
			intent.putExtra("MsgVersion", en.getUserInfo().getMsgVersion());
			intent.putExtra("NeedUpdate", en.getUserInfo().getNeedUpdate());
		}

		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts, so holding the key does not start
		// LoadActivity repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(headlayout.isShown()){
				headlayout.setVisibility(View.GONE);
			}
			listenBackKey();
		}

		return false;
	}
}
