/*
 * Registers an empty vehicle against a job: the user enters a plate, phone and tare weight, picks
 * a job from a spinner and saves. Every network call goes through GetDataTask, whose taskName
 * ("JOBCODETASK", "SAVEREGISTER" or "JOBLIST") selects the progress dialog, the ConsignService or
 * JobService call and the UI follow-up. init starts the job-list load, search looks up a plate and
 * fills phone and tare through initControl, and save checks the inputs and sends a RegCar. The
 * activity field jobEntity is shared by the worker thread, initSpinner and clear.
 */
package com.privivel.app.hzjykj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.privivel.app.hzjykj.db.EmptyRegisterDBService;
import com.privivel.app.hzjykj.domain.KeyValue;
import com.privivel.app.hzjykj.domain.RegCar;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EmptyRegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Dialog ids, one per GetDataTask kind; onCreateDialog builds the same progress dialog for
	 * each of them.
	 */
	private static int DIALOG_JOBCODE_ID =1;
	private static int DIALOG_SAVEREGISTER_ID =2;
	private static int DIALOG_JOBLIST_ID =3;
	private Button searchBtn,saveBtn,registerAgainBtn,goLoadBtn,goMainBtn;
	private EditText licenseNumberEdt,mobilePhoneEdt,tareEdt;
	private Spinner sppiner;
	private JobEntity jobEntity = null;
	private ProgressDialog proDialog;
	private RegCar regCar;
	private EmptyRegisterDBService dbService;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_register);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void init(){
		
		AppInstance.getInstance().addActivity(this);
		app = (MyApplication) getApplication();
		dbService = new EmptyRegisterDBService(this);
		
		this.licenseNumberEdt =(EditText)this.findViewById(R.id.licenseNumberEdt);
		this.mobilePhoneEdt =(EditText)this.findViewById(R.id.mobilePhoneEdt);
		this.tareEdt =(EditText)this.findViewById(R.id.tareEdt);
		
		this.searchBtn =(Button)this.findViewById(R.id.searchBtn);
		this.saveBtn =(Button)this.findViewById(R.id.saveBtn);
		this.registerAgainBtn =(Button)this.findViewById(R.id.registerAgainBtn);
		this.goLoadBtn =(Button)this.findViewById(R.id.goLoadBtn);
		this.goMainBtn =(Button)this.findViewById(R.id.goMainBtn);
		
		
		// Holds the KeyValue items built by initSpinner; save reads the selected item's key.
		this.sppiner =(Spinner)this.findViewById(R.id.jobCodeEdt);
		
		
		//事件监听
		this.searchBtn.setOnClickListener(this);
		this.saveBtn.setOnClickListener(this);
		this.registerAgainBtn.setOnClickListener(this);
		this.goLoadBtn.setOnClickListener(this);
		this.goMainBtn.setOnClickListener(this);
		this.licenseNumberEdt.setOnFocusChangeListener( new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean hasFocus) {
		       // The plate is upper-cased whenever the field loses focus, so "abc123" becomes
		       // "ABC123" before save or search reads it.
		       if (!hasFocus) {
		    	  String licenseNumber = licenseNumberEdt.getText().toString();
	  			  licenseNumber = licenseNumber.toUpperCase();
	  			  licenseNumberEdt.setText(licenseNumber);
		       }
		    }
		});
		
	
		// JOBLIST fetches the jobs of JobService.getEmptyJobList into jobEntity. Its onPostExecute
		// closes the dialog and calls initSpinner, which fills the spinner only when jobEntity is non-null.
		GetDataTask task = new GetDataTask("JOBLIST");
		task.execute();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.empty_register, menu);
		return true;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, JobEntity> {

		/**
		 * Task-local inputs and outputs: licenseNumber feeds JOBCODETASK, regCar is both the
		 * SAVEREGISTER input and the JOBCODETASK result (shadowing the activity field), and result
		 * holds the save reply.
		 */
		private String licenseNumber;
		private RegCar regCar;
		private String result;
		
		public GetDataTask(){
			
		}
		/**
		 * taskName must be one of the three names; with any other value, or from the no-argument
		 * constructor, no branch runs and only the current jobEntity is returned.
		 */
		public GetDataTask(String taskName){
			this.taskName = taskName;
		}
		
		private String taskName;
		public void setLicenseNumber(String licenseNumber){
			this.licenseNumber = licenseNumber;
		}
		
		public void setRegCar(RegCar regCar){
			this.regCar = regCar;
		}
		
		@Override
		protected void onPreExecute() {
			// Separate ifs rather than else-if; the names differ, so at most one branch runs.
			if("JOBCODETASK".equals(taskName)){
				showDialog(DIALOG_JOBCODE_ID);
			}
			if("SAVEREGISTER".equals(taskName)){
				showDialog(DIALOG_SAVEREGISTER_ID);
			}
			if("JOBLIST".equals(taskName)){
				showDialog(DIALOG_JOBLIST_ID);
			}
			super.onPreExecute();
		}
		
		@Override
		protected JobEntity doInBackground(Void... arg0) {
			if("JOBCODETASK".equals(taskName)){
				this.regCar = new ConsignService(app).searchFromCert(AppInstance.getInstance()
						.getUserContext(),this.licenseNumber);
			}
			if("SAVEREGISTER".equals(taskName)){
				result = new ConsignService(app).saveRegCar(AppInstance.getInstance()
						.getUserContext(),this.regCar);
			}
			if("JOBLIST".equals(taskName)){
				jobEntity = new JobService(app).getEmptyJobList(AppInstance.getInstance().getUserContext(),EmptyRegisterActivity.this);
			}
			
			// Every task kind returns the activity field jobEntity; initSpinner reads that field,
			// not the onPostExecute parameter that shadows it.
			return jobEntity;
		}

		@Override
		protected void onPostExecute(JobEntity jobEntity) {
			
			if("JOBCODETASK".equals(taskName)){
				dismissDialog(DIALOG_JOBCODE_ID);
				try {
					// A null lookup result leaves the form unchanged, but the dialog is still
					// dismissed first.
					if(this.regCar != null){
						EmptyRegisterActivity.this.initControl(this.regCar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if("JOBLIST".equals(taskName)){
				dismissDialog(DIALOG_JOBLIST_ID);
				EmptyRegisterActivity.this.initSpinner();
			}
			
			if("SAVEREGISTER".equals(taskName)){
				
				dismissDialog(DIALOG_SAVEREGISTER_ID);
				// Both branches show the reply; only a reply other than the unloaded-vehicle
				// message has result reset to null afterwards.
				if("该车未卸车".equals(result)){
					Toast.makeText(EmptyRegisterActivity.this, this.result, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(EmptyRegisterActivity.this, this.result, Toast.LENGTH_LONG).show();
					result = null;
				}
				// Re-enables the button that save disabled while the request was pending, then
				// resets the form after every save reply.
				saveBtn.setEnabled(true);
				clear();
			}
			
			super.onPostExecute(jobEntity);
		}
	}
	
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.saveBtn:
			save();
			break;
		case R.id.registerAgainBtn:
			clear();
			break;
		case R.id.goLoadBtn:
			goLoad();
			break;
		case R.id.goMainBtn:
			goMain();
			break;
		case R.id.searchBtn:
			search();
			break;
		default:break;
		}
		
	}
	

	
	public void clear(){
		// Resets the plate to its one-character prefix, and setSelection(1) puts the cursor after
		// it so typing continues the plate.
		this.licenseNumberEdt.setText("冀");
		// Clearing jobEntity does not empty the spinner, because its adapter keeps the list it was
		// given.
		this.jobEntity = null;
		this.mobilePhoneEdt.setText("");
		this.tareEdt.setText("");
		saveBtn.setEnabled(true);
		this.licenseNumberEdt.requestFocus();
		this.licenseNumberEdt.setSelection(1);

	}
	
	public void save(){
		String licenseNumber = this.licenseNumberEdt.getText().toString();
		KeyValue selectedJob = (KeyValue)sppiner.getSelectedItem();
		// With no selected job, for example before the job list loads, the id is "" and the check
		// below rejects the form.
		String orderAPriceID = selectedJob == null ? "" : selectedJob.getKey();
		String mobilePhone = this.mobilePhoneEdt.getText().toString();
		String tare = this.tareEdt.getText().toString();
		if(!("".equals(licenseNumber) || "".equals(orderAPriceID)
				|| "".equals(mobilePhone) || "".equals(tare))){
			// The plate must be exactly seven characters, the prefix plus six; it is sent as
			// typed, upper-cased only if the field already lost focus.
			if(licenseNumber.length() ==7)
			{
				RegCar regCar = new RegCar(orderAPriceID, licenseNumber, mobilePhone, tare);
				// Disabled until the SAVEREGISTER task's onPostExecute, so a second tap cannot
				// send a duplicate registration.
				saveBtn.setEnabled(false);
				GetDataTask task = new GetDataTask("SAVEREGISTER");
				task.setRegCar(regCar);
				task.execute();
			}else{
				Toast.makeText(this, "请输入正确车牌号", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "请完善信息", Toast.LENGTH_LONG).show();
		}
	}

	public void search(){
		
		try {
			String licenseNumber = this.licenseNumberEdt.getText().toString();
			licenseNumber = licenseNumber.toUpperCase();
			licenseNumberEdt.setText(licenseNumber);
			// Re-enables save in case an earlier lookup with result code "0" disabled it.
			saveBtn.setEnabled(true);
			if(licenseNumber !=null){
				GetDataTask task = new GetDataTask("JOBCODETASK");
				task.setLicenseNumber(licenseNumber);
				task.execute();
			}
		} catch (Exception e) {
			Toast.makeText(this, "查询失败，请重新查询", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	@SuppressLint("UseValueOf")
	public void initControl(RegCar regCar) {
		// Result code "0" shows the server message and blocks saving until the next search or
		// clear; otherwise phone and tare are filled in, the tare through Double, so 12 shows as
		// "12.0".
		if("0".equals(regCar.getResultCode())){
			Toast.makeText(this, regCar.getResultMsg(), Toast.LENGTH_LONG).show();
			saveBtn.setEnabled(false);
		}else{
			mobilePhoneEdt.setText(regCar.getMobile());
			tareEdt.setText(new Double(regCar.getTare()).toString());
		}
	}
	
	
	public void initSpinner(){
		if (jobEntity !=null){
			
			List<KeyValue> list = new ArrayList<KeyValue>();
			for (Map<String,Object> m :jobEntity.getJobList()) {
				String price =(String)m.get("price");
				// The key is the job id, and the label joins code, goods and price with four
				// spaces, e.g. "J1    ore    30".
				KeyValue kv = new KeyValue((String)m.get("id"),(String)m.get("code")+"    "+m.get("goods")+"    "+price);
				list.add(kv);
			}
			
			ArrayAdapter<KeyValue> adapter = new ArrayAdapter<KeyValue>(this,android.R.layout.simple_spinner_item,list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.sppiner.setAdapter(adapter);
		}
	}
	
	/**
	 * Starts clazz; context is used only to build the intent.
	 */
	public void goActivity(Context context , Class clazz ){
		Intent intent = new Intent(context,clazz);
		this.startActivity(intent);
	}

	public void goLoad(){
		Intent intent = new Intent(EmptyRegisterActivity.this,MLoadActivity.class);
		this.startActivity(intent);
	}
	
	public void goMain(){
		Intent intent = new Intent(EmptyRegisterActivity.this,MineralLoadActivity.class);
		this.startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if (DIALOG_JOBCODE_ID == id) {
			proDialog = ProgressDialog.show(this,this.getResources().getString(R.string.enterSystemTipA),
					this.getResources().getString(R.string.enterSystemTipE));
			return proDialog;
		}else if(DIALOG_SAVEREGISTER_ID == id){
			proDialog = ProgressDialog.show(this,this.getResources().getString(R.string.enterSystemTipA),
					this.getResources().getString(R.string.enterSystemTipE));
			return proDialog;
		}else if(DIALOG_JOBLIST_ID == id){
			proDialog = ProgressDialog.show(this, this.getResources().getString(R.string.enterSystemTipA),
					this.getResources().getString(R.string.enterSystemTipE));
			return proDialog;
		}
		else {
			return super.onCreateDialog(id);
		}
	}
	
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Scanner key: input of the form "plate,?,phone" fills plate and phone
		if(keyCode == KeyEvent.KEYCODE_F9){
			 // indexOf > 0 needs a comma after the first character; StringUtils.split merges
			 // adjacent commas, so "P1,X,555" gives three parts (plate "P1", phone "555") while
			 // "P1,,555" gives two and is ignored.
			 if ( this.licenseNumberEdt.getText().toString().indexOf(",")>0 )
			 {
				 String[] parts = StringUtils.split   (licenseNumberEdt.getText().toString(), ",");
				 if(parts.length==3){
					 this.licenseNumberEdt.setText(parts[0]);
					this.mobilePhoneEdt.setText(parts[2]);
					// The tare is the one field the scan leaves empty, so focus moves there.
					this.tareEdt.requestFocus();
				 }
			 }

		}
		return super.onKeyUp(keyCode, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The first back press opens MineralLoadActivity and returns false; repeated back events
		// and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(EmptyRegisterActivity.this,MineralLoadActivity.class);
			this.startActivity(intent);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			listenBackKey();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	/**
	 * Opens the same screen as the back key.
	 */
	protected void listenBackKey() {
		
		Intent intent = new Intent(EmptyRegisterActivity.this,MineralLoadActivity.class);
		this.startActivity(intent);
	}
}
