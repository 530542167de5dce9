/*
 * Shows one job's details for review and lets the user pass or reject it. onCreate reads the job
 * id from the launching Intent, binds the views in initPage, then starts DoneJobListAsyncTask,
 * which fetches the job through ConsignService off the main thread and fills the text views from
 * the first row of the returned list. The review button opens a dialog whose two buttons, after a
 * connectivity check, start ApprovalJobAsyncTask with "PASSJOB" or "UNPASSJOB"; that task calls
 * JobService and, on success, opens ApprovalCheckJobActivity. Both tasks use jobID, which is set
 * before either runs, and jobEntity is written by the background fetch and read back on the main
 * thread.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.List;
import java.util.Map;

public class ApprovalJobCheckDetailActivity extends Activity {

    private MyApplication app;
    private ConsignInfo consignInfo;
    /**
     * Filled by DoneJobListAsyncTask on a worker thread; its user info carries the result code and
     * message that onPostExecute checks afterwards.
     */
    private JobEntity jobEntity;
    private SimpleAdapter adapter;

    private ListView odListView;

    private Button checkBtn;
    private Button scanBtn;
    private RelativeLayout headlayout;
    private RelativeLayout rellayout;
    private TextView orderNumTxt;
    private TextView cargoShipTxt;
    private TextView loadNameTxt;
    private TextView clientNameTxt;
    private TextView supplierNameTxt;
    private TextView wareNameTxt;
    private TextView weightTxt;
    private TextView deptNameTxt;
    private TextView toDeptNameTxt;
    private TextView allowLackTxt;
    private TextView yfPriceTxt;
    private TextView wyPriceTxt;
    private TextView lackPriceTxt;

    private TextView orderNumTV;
    
    private static final int PROGRESS_ID1 = 3;
    private static final int PROGRESS_ID2 = 4;
    private TextView loadingtext;
    private ProgressBar pb;
    private ProgressDialog m_Dialog;

    private UpdateManager mUpdateManager;

    /**
     * Set once in onCreate from the "id" extra and sent with the detail request and with either
     * review decision.
     */
    private String jobID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_job_detail);
        // The launching Intent must carry extras with an "id" string, otherwise this line throws
        // before the page is built.
        jobID = getIntent().getExtras().getString("id").toString();
        AppInstance.getInstance().addActivity(ApprovalJobCheckDetailActivity.this);
        app = (MyApplication) getApplication();
        // Views are bound before the fetch starts because the fetch's onPostExecute writes
        // straight into them.
        initPage();
        new DoneJobListAsyncTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_job_detail, menu);
        return true;
    }


    public void initPage() {
        this.orderNumTxt = (TextView) findViewById(R.id.orderNumTxt);
        this.cargoShipTxt = (TextView) findViewById(R.id.cargoShipTxt);
        this.loadNameTxt = (TextView) findViewById(R.id.loadNameTxt);
        this.clientNameTxt = (TextView) findViewById(R.id.clientNameTxt);
        this.supplierNameTxt = (TextView) findViewById(R.id.supplierNameTxt);
        this.wareNameTxt = (TextView) findViewById(R.id.wareNameTxt);
        this.deptNameTxt = (TextView) findViewById(R.id.deptNameTxt);
        this.toDeptNameTxt = (TextView) findViewById(R.id.toDeptNameTxt);
        this.weightTxt = (TextView) findViewById(R.id.weightTxt);
        this.allowLackTxt = (TextView) findViewById(R.id.allowLackTxt);
        this.yfPriceTxt = (TextView) findViewById(R.id.yfPriceTxt);
        this.wyPriceTxt = (TextView) findViewById(R.id.wyPriceTxt);
        this.lackPriceTxt = (TextView) findViewById(R.id.lackPriceTxt);
        this.orderNumTV=(TextView)findViewById(R.id.orderNumTV);

        // The layout's button serves as the review button; its label is set here in code rather
        // than in the layout.
        checkBtn = (Button) findViewById(R.id.checkBtn);
        checkBtn.setText("审核");

        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ApprovalJobCheckDetailActivity.this);
                builder.setTitle("确定通过?");
                // The positive button submits a pass and the negative one a rejection; both check
                // connectivity first, so no request is made when HttpUtil reports no network and
                // only a long toast is shown.
                builder.setPositiveButton("通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (HttpUtil.isConn(ApprovalJobCheckDetailActivity.this)) {
                            new ApprovalJobAsyncTask("PASSJOB").execute();
                        } else {
                            Toast.makeText(ApprovalJobCheckDetailActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("未通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (HttpUtil.isConn(ApprovalJobCheckDetailActivity.this)) {
                            new ApprovalJobAsyncTask("UNPASSJOB").execute();
                        } else {
                            Toast.makeText(ApprovalJobCheckDetailActivity.this, "网络不可用！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    //审核作业单
    private class ApprovalJobAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Either "PASSJOB" or "UNPASSJOB"; any other value makes doInBackground return false and
         * onPostExecute do nothing.
         */
        private String name;

        public ApprovalJobAsyncTask(String name) {
            this.name = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false unless the matching JobService call returns true, so an unrecognised
            // name counts as a failure.
            boolean approcalFlag = false;
            if ("PASSJOB".equals(name)) {
                // Runs on a worker thread, taking the current user context from the AppInstance
                // singleton and the job id from the activity's jobID field.
                approcalFlag = new JobService(app).approvalJobPass(AppInstance.getInstance().getUserContext() ,jobID);
            }
            if ("UNPASSJOB".equals(name)) {
                approcalFlag = new JobService(app).approvalJobUnPass(AppInstance.getInstance().getUserContext() ,jobID);
            }
            return approcalFlag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a pass reports its outcome in a toast: success opens the review list, while a
            // false result shows an error toast and keeps this page open.
            if ("PASSJOB".equals(name)) {
                if (result) {
                    //返回审核列表
                    Intent i = new Intent(ApprovalJobCheckDetailActivity.this, ApprovalCheckJobActivity.class);
                    startActivity(i);
                    Toast.makeText(ApprovalJobCheckDetailActivity.this, "审核通过", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ApprovalJobCheckDetailActivity.this, "审核出现异常", Toast.LENGTH_SHORT).show();
                }
            }
            // A successful rejection returns to the review list without a toast.
            if ("UNPASSJOB".equals(name)) {
                if (result) {
                    //返回审核列表
                    Intent i = new Intent(ApprovalJobCheckDetailActivity.this, ApprovalCheckJobActivity.class);
                    startActivity(i);
                }

            }
            super.onPostExecute(result);
        }
    }

    //获取作业单明细
    private class DoneJobListAsyncTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            try {
                jobEntity = new ConsignService(app).getJobDetails(AppInstance.getInstance().getUserContext() ,ApprovalJobCheckDetailActivity.this ,jobID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception during the fetch is printed and jobEntity keeps its earlier value, so a
            // failed first fetch returns a null list.
            return jobEntity == null ? null : jobEntity.getJobList();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            try {
                // Only result code "1" counts as success. Any exception raised anywhere in this
                // block is printed and otherwise ignored, leaving the views unchanged.
                if (jobEntity.getUserInfo().getResultCode().equals("1")) {
                    if (result != null && result.size() > 0) {
                        // Only the first row is shown; every value is cast to String, so each key
                        // is expected to map to a String or null.
                        orderNumTxt.setText((String) result.get(0).get("orderNum"));
                        cargoShipTxt.setText((String) result.get(0).get("cargoShip"));
                        loadNameTxt.setText((String) result.get(0).get("loadName"));
                        clientNameTxt.setText((String) result.get(0).get("clientName"));
                        supplierNameTxt.setText((String) result.get(0).get("supplierName"));
                        wareNameTxt.setText((String) result.get(0).get("wareName"));
                        deptNameTxt.setText((String) result.get(0).get("deptName"));
                        toDeptNameTxt.setText((String) result.get(0).get("toDeptName"));
                        // Units are appended to the raw text: a weight of "32.5" shows as "32.5
                        // 吨", an allowLack of "3" as "3‰", and each price as its value followed by
                        // " 元/吨".
                        weightTxt.setText((String) result.get(0).get("weight") + " 吨");
                        allowLackTxt.setText((String) result.get(0).get("allowLack") + "‰");
                        yfPriceTxt.setText((String) result.get(0).get("yfPrice") + " 元/吨");
                        wyPriceTxt.setText((String) result.get(0).get("wyPrice") + " 元/吨");
                        lackPriceTxt.setText((String) result.get(0).get("lackPrice") + " 元/吨");
                    } else {
                        // A success code with a null or empty list means there is no job to show,
                        // which is reported in a long toast.
                        Toast.makeText(ApprovalJobCheckDetailActivity.this, "没有待作业订单！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // On any code other than "1" the server's message is shown, and a fixed
                    // network-interruption text replaces it when that message is empty.
                    Toast.makeText(ApprovalJobCheckDetailActivity.this, "".equals(jobEntity.getUserInfo().getResultMsg()) ? "网络中断" : jobEntity.getUserInfo().getResultMsg(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

}
