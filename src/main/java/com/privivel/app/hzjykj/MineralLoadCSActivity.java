/*
 * Registers up to six seals against one consign on a scanning screen. The first code read is
 * looked up as a consign, and each later code is kept as a seal; codes arrive either by typing and
 * pressing Enter or from CaptureActivity. scanReturn is the single entry for both inputs. It uses
 * firstScan to choose between GetDataTask, which checks the consign on a background thread, and
 * doScan, which records a seal and turns the matching box green. The check button sends
 * consign_code and sealList through GetDataTask1, the clear button resets everything back to the
 * consign step, and a partial wake lock is held from onResume to onPause.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.SealEntity;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.jinyitms.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class MineralLoadCSActivity extends Activity implements OnKeyListener{
	private final static int  DIALOG_ID = 1;//加载系统
	/**
	 * Progress dialog id shown while seals are submitted; DIALOG_ID is the one shown during the
	 * consign lookup.
	 */
	private final static int DIALOG_ID_C = 2;//加载系统
	private MyApplication app;
	private EditText checkSealEdit;
	private TextView userNameTxt;
	private TextView deptNameTxt;
	private TextView consignCodeTxt;
	/**
	 * Seal codes in scan order, capped at six by doScan; entry i lights imageViewList entry i.
	 */
	private List<String> sealList;
	private ConsignInfo cn;
	private Button checkBtn;
	private Button clearBtn;
	private Button scanQr;
	private ProgressDialog m_Dialog;
	private List<ImageView> imageViewList;
	/**
	 * Trimmed text read by every scanReturn call, so after the consign step it holds the latest
	 * seal code rather than the consign.
	 */
	private String consign;
	/**
	 * While true, the next code read is treated as a consign number; it turns false only when the
	 * lookup accepts the consign, and reScan sets it back.
	 */
	private boolean firstScan = true;
	/**
	 * Consign number saved when the lookup accepts it; this, not consign, is what GetDataTask1
	 * submits.
	 */
	private String consign_code;
	private PowerManager power;
	private WakeLock wakeLock;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mineral_load_cs);
		AppInstance.getInstance().addActivity(this);
		app= (MyApplication)getApplication();
        initPage();
	}
	
	/**
	 * A new wake lock is created and acquired on each resume and released in onPause, so the pair
	 * stays balanced over repeated pause and resume cycles; a partial lock keeps the CPU running
	 * but not the screen.
	 */
	@Override
	protected void onResume() {
		// 获取电源管理器对象
		power = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		// 获取PowerManager.WakeLock对象，最后的参数是Tag
		wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  "PowerManager");
		//获取唤醒锁
		wakeLock.acquire();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		//释放
		wakeLock.release();
		super.onPause();
	}

	/**
	 * Looks up the views, shows the user and department from AppInstance, greys the six seal boxes
	 * and wires the buttons; the order of the imageViewList adds fixes which box each seal
	 * position lights.
	 */
	public void initPage(){
		//姓名
		userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
		//部门
		deptNameTxt = (TextView) findViewById(R.id.deptNameTxt);
		//姓名
	    userNameTxt = (TextView) findViewById(R.id.userNameTxtStr);
	    userNameTxt.setText(AppInstance.getInstance().getUserInfo().getUserName());
	    //部门
	    deptNameTxt = (TextView) findViewById(R.id.deptNameTxtStr);
	    deptNameTxt.setText(AppInstance.getInstance().getUserInfo().getDeptName());
		
	    //consign number
		consignCodeTxt = (TextView) findViewById(R.id.consignCodeTxt1);
		//clear
		clearBtn = (Button) findViewById(R.id.clearBtn1);
		//find checkBtn
		checkBtn = (Button) findViewById(R.id.checkBtn1);
		//scanQR
		scanQr = (Button) findViewById(R.id.scanQR1);
		//编辑铅封条码
		checkSealEdit = (EditText) findViewById(R.id.checkSealEdit1);
		//edit事件
		checkSealEdit.setOnKeyListener(this);
		//铅封imageviewList
		imageViewList = new ArrayList<ImageView>();
		//铅封状态1
		ImageView imageView1=(ImageView)findViewById(R.id.imageView11);
		//默认情况下灰色
		imageView1.setBackgroundColor(Color.GRAY);
		//加入list集合
		imageViewList.add(imageView1);
		//铅封状态2
		ImageView imageView2=(ImageView)findViewById(R.id.imageView22);
		//默认情况下灰色
		imageView2.setBackgroundColor(Color.GRAY);
		//加入list集合
		imageViewList.add(imageView2);
		//铅封状态3
		ImageView imageView3=(ImageView)findViewById(R.id.imageView33);
		//默认情况下灰色
		imageView3.setBackgroundColor(Color.GRAY);
		//加入list集合
		imageViewList.add(imageView3);
		//铅封状态4
		ImageView imageView4=(ImageView)findViewById(R.id.imageView44);
		//默认情况下灰色
		imageView4.setBackgroundColor(Color.GRAY);
		//加入list集合
		imageViewList.add(imageView4);
		//铅封状态5
		ImageView imageView5=(ImageView)findViewById(R.id.imageView55);
		//默认情况下灰色
		imageView5.setBackgroundColor(Color.GRAY);
		//加入list集合
		imageViewList.add(imageView5);
		//铅封状态6
		ImageView imageView6=(ImageView)findViewById(R.id.imageView66);
		//默认情况下灰色
		imageView6.setBackgroundColor(Color.GRAY);
		//加入list集合
		imageViewList.add(imageView6);
		
		sealList=new ArrayList<String>();
		// reScan
		clearBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			  reScan();
			}
			
		});
		//保存铅封
		checkBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				saveSeal();
			}
		});
		//扫描二维码
		scanQr.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//扫描二维码
				Intent i = new Intent(MineralLoadCSActivity.this, CaptureActivity.class);
				// Request code 0 is what onActivityResult checks before reading the scanned code.
				startActivityForResult(i, 0);
			}
			
		});
		
	}
	/**
	 * 保存铅封
	 */
	public void saveSeal(){
		// doScan never lets more than six in, so in practice this only stops a submit with no
		// seals scanned.
		if(sealList.size()>6||sealList.size()<1){	
			return;
		}
		new GetDataTask1("CHECKPASS").execute();
	}
	
	@Override
	//Enter按钮事件
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			// Only the key-down scans. Returning true consumes the Enter key, so the EditText does
			// not also handle it.
			return event.getAction() != KeyEvent.ACTION_DOWN || scanReturn();
		}
		return false;
	}
	
	/**
	 * Returns false when nothing was read, the network is down or doScan rejects the seal; true
	 * means the code was taken or a lookup was started. The lookup answer arrives later in
	 * GetDataTask.onPostExecute, so true here does not mean the consign was accepted.
	 */
	public boolean scanReturn(){
		boolean  ret =  true;
		//得到扫描的铅封
		 consign = checkSealEdit.getText().toString().trim();
		 if(consign ==null || "".equals(consign)){
			 return false;
		 }
		 if(firstScan == true){
			 if(HttpUtil.isConn(this)){
					//查询运单信息
					new GetDataTask("GETDATA").execute();
			 }else{
					ret = false;
					Toast.makeText(this, "网络不可用！",Toast.LENGTH_LONG).show();
				}
		}else{
			ret = doScan();
		}
		 return ret;
	}
	
	/**
	 * Rewrites each seal in place to the second piece of a split on hyphens, so "A-B-C" becomes
	 * "B"; a seal with no hyphen splits into one piece and index 1 throws
	 * ArrayIndexOutOfBoundsException. The same object is returned.
	 */
	public ConsignInfo mineralSealFunc( ConsignInfo consignInfo){
		List<SealEntity> list = consignInfo.getSealList();
		for (SealEntity s : list) {
			s.setSeal(s.getSeal().split("-")[1]);
		}
		return consignInfo;
	}
	
	
	/**
	 * Adds one seal code and returns true, or returns false when six are already held, the code
	 * was already scanned or an exception is caught. Example: with two seals held, a new code
	 * makes the size three and get(2) colours the third box green. The edit is cleared afterwards
	 * except when six are held or an exception is caught.
	 */
	public boolean doScan() {
		//得到edit的值
		String sealStr = checkSealEdit.getText().toString().trim();
		try {
			if (!"".equals(sealStr)) {
				if (sealList.size() < 6) {
					if (sealList.contains(sealStr)||"".equals(sealStr)) {
						Toast.makeText(this, "该封签已扫或扫的封签为空",Toast.LENGTH_LONG).show();
						checkSealEdit.requestFocus();
						checkSealEdit.setText("");
						return false;
					}else{
						sealList.add(sealStr);
						imageViewList.get(sealList.size() - 1).setBackgroundColor(Color.GREEN);
						checkSealEdit.requestFocus();
						checkSealEdit.setText("");
					}
				} else {
					Toast.makeText(this, "已确定六条封签",Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		//获取焦点
		checkSealEdit.requestFocus();
		checkSealEdit.setText("");
		return true;

	}
	
	/**
	 * @Title: reScan
	 * @Description: 重新扫描
	 * @return void 返回类型
	 */
	private void reScan(){
		firstScan = true;
	    checkSealEdit.setText("");
        checkSealEdit.setEnabled(true);
	    consignCodeTxt.setText("运单: ");
		sealList.clear();
		for (ImageView image : imageViewList) {
			image.setBackgroundColor(Color.GRAY);
		}
	}
	
	//进行实现跳转
	protected void listenBackKey(){
		Intent intent = new Intent(this,MineralLoadActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Back without repeat leaves for MineralLoadActivity and finishes this screen; false is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			listenBackKey();
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			listenBackKey();
		}
		
		return false;
	}
	
	@Override
	/**
	 * @Title:onCreateDialog
	 * @Description: 加载系统
	 * @return Dialog
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		//加载系统
		if (DIALOG_ID == id) {
			d = m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipE));
		}else if(DIALOG_ID_C == id){
			d = m_Dialog = ProgressDialog.show(this, getResources().getString(R.string.enterSystemTipA),
					getResources().getString(R.string.enterSystemTipG));	
		}else
			d = super.onCreateDialog(id);
		return d;
	}
	
	 /**
     * 
    * @Title: onActivityResult
    * @Description: 用来实现自动填充功能
    * @param requestCode
    * @param resultCode
    * @param data    
    * @return void  
    *
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			checkSealEdit.setText(AppInstance.getInstance().getBarcode());
			AppInstance.getInstance().setBarcode("");
			scanReturn();
		}
    }
	
    /**
     * 
    * @ClassName: GetDataTask
    * @Description: 查询运单信息
     */
    private class GetDataTask extends AsyncTask<Void, Void, ConsignInfo>{
    	/**
    	 * Task selector; only "GETDATA" triggers the lookup and the dialog handling.
    	 */
    	private String name;
    	private String resultMsg;
    	
    	public GetDataTask(String name){
    		this.name = name;
    	}
    	
		@Override
		/**
		 * @Title:onPreExecute
		 * @Description: figure load
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		protected void onPreExecute() {
			if(firstScan == true && "GETDATA".equals(name)){
				showDialog(DIALOG_ID);
			}

			super.onPreExecute();
		}
		
		@Override
		protected ConsignInfo doInBackground(Void... params) {
			try {
				if ("GETDATA".equals(name)) {
					//查询密封信息
					 cn = new ConsignService(app).sealLoadCheck1(AppInstance.getInstance().getUserContext(), consign);
				}
				Thread.sleep(1 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
				AppInstance.getInstance().exit();
			}
			return cn;
		}

		@Override
		protected void onPostExecute(ConsignInfo result) {
			// The consign is accepted only when the result message is exactly that text; any other
			// message resets the screen through reScan and becomes the alert title.
			if (name.equals("GETDATA")) {
					dismissDialog(DIALOG_ID);
					//判断是否可以进行密封登记
					if(!"可以进行封签登记".equals(result.getResultMsg())){
						reScan();
						AlertDialog.Builder builder1 = new AlertDialog.Builder(MineralLoadCSActivity.this);
						builder1.setTitle(result.getResultMsg());
						builder1.create().show();
					  }else{
						  consignCodeTxt.setText("运单: " + consign);
						  firstScan = false;
						  consign_code = consign;
						  checkSealEdit.setText("");
						  checkSealEdit.requestFocus();
					  }
			}
			super.onPostExecute(result);
		}
		
    }
    /**
     * 
    * @ClassName: GetDataTask1
    * @Description: 保存数据
     */
    private class GetDataTask1 extends AsyncTask<Void, Void, String>{
    	
    	private String name;
    	private String result;

    	
    	public GetDataTask1(String name){
    		this.name = name;
    	}
    	@Override
		/**
		 * @Title:onPreExecute
		 * @Description: 显示加载图
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		protected void onPreExecute() {
			if("CHECKPASS".equals(name)){
				showDialog(DIALOG_ID_C);
			}

			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				//保存密封信息
				if("CHECKPASS".equals(name)){
					result = new ConsignService(app).sealRelation(AppInstance.getInstance().getUserContext(), consign_code,sealList);
				}
				Thread.sleep(1 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
				AppInstance.getInstance().exit();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if("CHECKPASS".equals(name)){
				dismissDialog(DIALOG_ID_C);
				AlertDialog.Builder builder = new AlertDialog.Builder(MineralLoadCSActivity.this);
				builder.setTitle(" ");
				// Only the exact text 封签登记成功 picks the ok icon; any other answer, null included,
				// shows the error icon under a blank title, and the scanned seals stay in place.
				builder.setIcon("封签登记成功".equals(result) ? R.drawable.ok : R.drawable.error);
				builder.create().show();
				super.onPostExecute(result);
			}
			super.onPostExecute(result);
		}
		
    }  
    
    
}
