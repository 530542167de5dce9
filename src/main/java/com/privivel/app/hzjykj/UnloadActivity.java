/*
 * Runs the unload screen. Pressing Enter in the consignment-code field starts a background search,
 * and its reply fills the labels and unlocks submitting. The submit button sends the typed end
 * weight as an unload, and the print button sends the loaded consignment to the MyBlueToothDaoImp
 * printer helper. Both network steps go through GetDataTask, which picks its work from a method
 * name, stores the reply in the shared consignInfo field and then switches buttons and fields on
 * the UI thread. consignInfo also acts as the search gate: while it is null, Enter starts a
 * search, and clear and failed replies set it back to null.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.util.HttpUtil;
import com.privivel.app.hzjykj.util.MyUtils;
import com.garleRix.MyBlueToothDaoImp;

import java.util.List;

/**
 * 卸车
 */
public class UnloadActivity extends Activity implements View.OnKeyListener {
    /**
     * Trimmed text of the code field, rewritten on every key event and at the start of each task;
     * only the part before the first hyphen is ever sent to the service.
     */
    private String consignCode;
    /**
     * Trimmed end-weight text, read only when an unload runs.
     */
    private String endWeight;
    /**
     * Current time from its sixth character on, set after each search.
     */
    private String printTime;

    private EditText consignCodeTxt;
    private TextView jobCodeTxt;
    private TextView vanCertTxt;
    private TextView driverTxt;
    private TextView phoneTxt;
    private TextView beginWeightTxt;
    private EditText endWeightEdt;
    private Button submitButton;
    private Button clearButton;
    private Button printButton;

    /**
     * Latest service reply or a locally built error reply. Null means nothing is loaded, which is
     * the condition onKey checks before searching and printConsign checks before printing.
     */
    private ConsignInfo consignInfo;
    private UserInfo userInfo;
    private MyApplication app;

    /**
     * Seal list taken from the last search that loaded a consignment.
     */
    private List sealList;
    private String seal;
    private String endBillNo;
    /**
     * Number of trailing characters cut from the begin and end weights received from the server
     * before they are shown.
     */
    private int WEIGHT_SUFFIX_LENGTH = 4;

    /**
     * Passed to showDialog in onPreExecute and to dismissDialog in onPostExecute, so each task
     * closes the same dialog it opened.
     */
    private static final int PROGRESS_ID1 = 5;
    private static final int PROGRESS_ID2 = 6;
    /**
     * Holds whichever progress dialog onCreateDialog built last.
     */
    private ProgressDialog m_Dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unload);
        // Registers with the shared AppInstance, which also supplies the user context, the user
        // info and the scanned barcode used further down.
        AppInstance.getInstance().addActivity(this);
        app = (MyApplication) this.getApplication();

        userInfo = new UserInfo();

        // Must run before any view field is touched, because initPage is where those fields are
        // bound.
        initPage();

        if (consignInfo != null) {
            consignCodeTxt.setText(consignInfo.getConsignCode().toString());
            jobCodeTxt.setText(consignInfo.getJobCode().toString());
            vanCertTxt.setText(consignInfo.getVanCert().toString());
            driverTxt.setText(consignInfo.getDriver().toString());
            phoneTxt.setText(consignInfo.getPhone().toString());
            beginWeightTxt.setText(consignInfo.getBeginWeight().toString());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化页面
     */
    public void initPage() {
        consignCodeTxt = (EditText) findViewById(R.id.consignCodeEdt);
        endWeightEdt = (EditText) findViewById(R.id.endWeightEdt);
        jobCodeTxt = (TextView) findViewById(R.id.unloadJobCodeTxt);
        vanCertTxt = (TextView) findViewById(R.id.vanCertTxt);
        driverTxt = (TextView) findViewById(R.id.driverTxt);
        phoneTxt = (TextView) findViewById(R.id.phoneTxt);
        beginWeightTxt = (TextView) findViewById(R.id.beginWeightTxt);

        consignCodeTxt.setText("");
        // Routes key events from this field to onKey, which is the only place a search is started.
        consignCodeTxt.setOnKeyListener(this);
        jobCodeTxt.setText("");
        vanCertTxt.setText("");
        driverTxt.setText("");
        phoneTxt.setText("");
        beginWeightTxt.setText("");

        submitButton = (Button) findViewById(R.id.unloadSubmitBtn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unload runs only with a connection; otherwise a long toast is shown and the
                // form stays as it is.
                if (HttpUtil.isConn(UnloadActivity.this)) {
                    new GetDataTask("doUnload").execute();
                } else {
                    Toast.makeText(UnloadActivity.this, "网络不可用！", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        clearButton = (Button) findViewById(R.id.unloadClearBtn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing true also empties the code field, so the whole form is reset and Enter
                // searches again.
                clear(true);

            }
        });

        printButton = (Button) findViewById(R.id.unloadPrint);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                printConsign();

            }
        });
        // Printing stays off until a successful unload or a non-unloadable search reply turns it
        // on.
        printButton.setClickable(false);
        printButton.setTextColor(Color.WHITE);
    }

    /**
     * Dropping consignInfo reopens the code field for a new Enter-key search, and the end-weight
     * field takes a weight again. The print button is left as it is.
     */
    public void clear(boolean isclearconscode) {
        // Passing false keeps the code, which onActivityResult relies on right after it fills the
        // field from a barcode.
        if (isclearconscode)
            consignCodeTxt.setText("");
        endWeightEdt.setText("");
        endWeightEdt.setEnabled(true);
        jobCodeTxt.setText("");
        vanCertTxt.setText("");
        driverTxt.setText("");
        phoneTxt.setText("");
        beginWeightTxt.setText("");
        consignCodeTxt.setEnabled(true);
        this.consignInfo = null;
        // Submit is re-enabled even before any search, so an unload can be sent with whatever code
        // is typed; doInBackground still rejects empty fields.
        submitButton.setClickable(true);
        submitButton.setTextColor(Color.BLACK);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns with a scanned barcode held in AppInstance. It is copied into the code
        // field and then emptied so it is not used twice, and clear(false) runs after the copy so
        // the code survives the reset.
        if (requestCode == 0) {
            consignCodeTxt.setText(AppInstance.getInstance().getBarcode());
            AppInstance.getInstance().setBarcode("");
            clear(false);
        } else if (requestCode == 1) {
            AppInstance.getInstance().setBarcode("");
            clear(false);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Both dialogs use the same title string and differ only in their message.
        // ProgressDialog.show displays the dialog as it is built.
        if (id == PROGRESS_ID1) {
            dialog = m_Dialog = ProgressDialog.show(
                    this,
                    getResources().getString(R.string.enterSystemTipA),
                    getResources().getString(R.string.enterSystemTipF));
        } else if (id == PROGRESS_ID2) {
            dialog = m_Dialog = ProgressDialog.show(
                    this,
                    getResources().getString(R.string.enterSystemTipA),
                    getResources().getString(R.string.enterSystemTipE));
        } else
            dialog = super.onCreateDialog(id);

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 数据服务异步线程
     */
    private class GetDataTask extends AsyncTask<Void, Void, ConsignInfo> {
        /**
         * Either "doUnload" or "doSearch". Any other name shows no dialog, does no work, only
         * waits, and returns the current consignInfo.
         */
        String methodname;

        public GetDataTask(String methodname) {
            this.methodname = methodname;
        }

        @Override
        protected void onPreExecute() {
            if ("doUnload".equals(methodname)) {
                showDialog(PROGRESS_ID1);
            }
            if ("doSearch".equals(methodname)) {
                showDialog(PROGRESS_ID2);
            }
        }

        @Override
        protected ConsignInfo doInBackground(Void... params) {
            try {

                // Empty fields never reach the service. Instead, a reply with result code "0" and
                // a message is built locally, so onPostExecute can show it like a server reply.
                if ("doUnload".equals(methodname)) {
                    consignCode = consignCodeTxt.getText().toString().trim();
                    endWeight = endWeightEdt.getText().toString().trim();

                    if ("".equals(consignCode)) {
                        UnloadActivity.this.consignInfo = new ConsignInfo();
                        UnloadActivity.this.consignInfo.setResultCode("0");
                        UnloadActivity.this.consignInfo.setResultMsg("请输入运单号");
                    } else if ("".equals(endWeight)) {
                        UnloadActivity.this.consignInfo = new ConsignInfo();
                        UnloadActivity.this.consignInfo.setResultCode("0");
                        UnloadActivity.this.consignInfo.setResultMsg("必须输入卸车重量！");
                    } else {
                        ConsignService consignService = new ConsignService(
                                UnloadActivity.this.app);
                        // The reply replaces consignInfo, so after an unload, printing reads this
                        // reply rather than the search result. For example, the code "AB123-2" is
                        // sent as "AB123".
                        consignInfo = consignService.unload(
                                AppInstance.getInstance().getUserContext(),
                                consignCode.split("-")[0], endWeight);
                    }

                }
                if ("doSearch".equals(methodname)) {
                    consignCode = consignCodeTxt.getText().toString().trim();
                    if ("".equals(consignCode)) {
                        UnloadActivity.this.consignInfo = new ConsignInfo();
                        UnloadActivity.this.consignInfo.setResultCode("0");
                        UnloadActivity.this.consignInfo.setResultMsg("请输入运单号！");
                    } else {
                        ConsignService consignService = new ConsignService(
                                UnloadActivity.this.app);
                        consignInfo = consignService.search(
                                AppInstance.getInstance().getUserContext(),
                                consignCode.split("-")[0]);
                    }
                    // Keeps the current time from its sixth character on.
                    printTime = MyUtils.getNowTime().substring(5,
                            MyUtils.getNowTime().length());
                }

                // The one-second pause keeps the progress dialog up for at least that long; an
                // interruption only ends the pause early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Returns the shared field, so onPostExecute's result and consignInfo are the same
            // reference at this point.
            return UnloadActivity.this.consignInfo;
        }

        @Override
        protected void onPostExecute(ConsignInfo result) {

            // Pairs with the showDialog call that onPreExecute made for the same name.
            if ("doUnload".equals(methodname)) {
                dismissDialog(PROGRESS_ID1);
                Toast.makeText(UnloadActivity.this, result.getResultMsg(), Toast.LENGTH_LONG).show();
                // Result code "1" means success, and the form flips from submit mode to print
                // mode.
                if ("1".equals(result.getResultCode())) {
                    printButton.setClickable(true);
                    printButton.setTextColor(Color.BLACK);

                    submitButton.setClickable(false);
                    submitButton.setTextColor(Color.WHITE);

                } else if (consignCodeTxt.isEnabled()) {
                    // No consignment is looked up, so the next Enter in the code field still searches.
                    consignInfo = null;
                }
            }
            if ("doSearch".equals(methodname)) {

                try {

                    // Dismissed first and inside the try, so the dialog closes even when filling
                    // the fields later throws.
                    dismissDialog(PROGRESS_ID2);

                    if ("1".equals(result.getResultCode())) {

                        // These two messages arrive with a success code but block the unload. An
                        // alert titled with the message is shown, the whole form is reset, and the
                        // return skips the unloadable check below.
                        if ("此运单未解除异常".equals(result.getResultMsg())
                                || "运单没有检验封签".equals(result.getResultMsg())) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    UnloadActivity.this);
                            builder.setTitle(result.getResultMsg());
                            builder.create().show();
                            clear(true);
                            return;
                        } else {
                            // Locking the code field keeps the shown details tied to the searched
                            // code until clear unlocks it.
                            consignCodeTxt.setEnabled(false);
                            jobCodeTxt.setText(result.getJobCode());
                            vanCertTxt.setText(result.getVanCert());
                            driverTxt.setText(result.getDriver());
                            phoneTxt.setText(result.getPhone());
                            // The server weight carries WEIGHT_SUFFIX_LENGTH (4) trailing characters
                            // that are cut for display, so a 9-character value shows its first 5. A
                            // value shorter than 4 throws, and the catch below handles it.
                            beginWeightTxt.setText(result.getBeginWeight()
                                    .substring(
                                            0,
                                            result.getBeginWeight().length()
                                                    - WEIGHT_SUFFIX_LENGTH));
                            sealList = result.getSealList();
                            submitButton.setClickable(true);
                            submitButton.setTextColor(Color.BLACK);

                        }

                    } else {
                        // A failed search leaves nothing loaded, empties the code field and
                        // focuses it, so the next scan or Enter searches again.
                        consignInfo = null;
                        consignCodeTxt.requestFocus();
                        consignCodeTxt.setText("");
                    }
                    // This is checked whatever the result code was, except after the
                    // blocked-message branch. A non-unloadable consignment shows its stored end
                    // weight trimmed the same way, locks that field, and enables printing only.
                    if (result.isUnloadable()) {
                        consignCodeTxt.setEnabled(false);
                        submitButton.setClickable(true);
                        submitButton.setTextColor(Color.BLACK);
                        printButton.setClickable(false);
                        printButton.setTextColor(Color.WHITE);
                    } else {
                        submitButton.setClickable(false);
                        endWeightEdt
                                .setText(result
                                        .getEndWeight()
                                        .substring(
                                                0,
                                                result.getEndWeight().length()
                                                        - WEIGHT_SUFFIX_LENGTH));
                        endWeightEdt.setEnabled(false);
                        submitButton.setTextColor(Color.WHITE);
                        printButton.setClickable(true);
                        printButton.setTextColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    // Any exception above ends here, such as a weight shorter than four characters
                    // or a missing field. Both buttons are then disabled and a prompt asks for a
                    // valid code.
                    submitButton.setClickable(false);
                    submitButton.setTextColor(Color.WHITE);
                    printButton.setClickable(false);
                    printButton.setTextColor(Color.WHITE);
                    Toast.makeText(UnloadActivity.this, "请输入正确的运单号",
                            Toast.LENGTH_LONG).show();
                }

            }

            super.onPostExecute(result);
        }

    }

    /**
     * A search starts only on Enter's down event while no consignment is loaded. Consuming Enter
     * (down and up) keeps it from reaching the field.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Refreshed on every key event, although the search task reads the field again by itself.
        consignCode = consignCodeTxt.getText().toString().trim();
        if (keyCode == KeyEvent.KEYCODE_ENTER && consignInfo == null) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            // Without a connection a short toast is shown, and Enter is still consumed.
            if (HttpUtil.isConn(UnloadActivity.this)) {
                new GetDataTask("doSearch").execute();
            } else {
                Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return false;
    }

    /**
     * 打印运单
     */
    private void printConsign() {
        // A reply without a code, like the locally built error replies, counts as nothing to
        // print.
        if (consignInfo == null || consignInfo.getConsignCode() == null) {
            Toast.makeText(UnloadActivity.this, "请输入运单号查询成功后再进行打印！",
                    Toast.LENGTH_SHORT).show();
        } else {
            // A line is printed, then a QR code of the consignment code, and only then the table
            // below.
            MyBlueToothDaoImp.println(UnloadActivity.this);
            MyBlueToothDaoImp.printQRCode(UnloadActivity.this,
                    consignInfo.getConsignCode(), 10, 72, 3, 120, 1);
            try {
                // Each row holds one or two cells. A non-numeric weight makes parseDouble throw
                // NumberFormatException.
                String[][] content = new String[][]{
                        {"                  " + consignInfo.getConsignCode()},
                        {"-------------------收货完工证-------------------"},
                        {"【船名】:" + consignInfo.getCargoShip(),
                                "【发货地】:" + consignInfo.getSdsite()},
                        {"【货物】:" + consignInfo.getGoodsInfo(),
                                "【收货地】:" + consignInfo.getRcsite()},
                        {"【车号】:" + consignInfo.getVanCert(),
                                "【发车】:" + consignInfo.getBeginTime().substring(5)},
                        {"【发重】:"
                                + Arith.format(
                                Double.parseDouble(consignInfo
                                        .getBeginWeight()), 2, false),
                                "【打印】:"
                                        + consignInfo
                                        .getEndTime()
                                        .substring(
                                                5,
                                                consignInfo.getEndTime()
                                                        .length())},
                        {"【卸重】:"
                                + Arith.format(
                                Double.parseDouble(consignInfo
                                        .getEndWeight()), 2, false),
                                "【备注】:"}, {"【单价】:" + consignInfo.getWyPrice(),
                        "【经手人】:" + AppInstance.getInstance().getUserInfo().getUserName()},
                        {"", ""},};
                if (Arith.sub(Double.parseDouble(consignInfo.getBeginWeight()),
                        Double.parseDouble(consignInfo.getEndWeight())) < 0) {// 有尾差

                }
                // The table reaches the printer only if every cell was built. The begin and end
                // times lose their first five characters, and the end time fills the print-time
                // cell. Any failure while building or printing is logged and shown with its
                // message in a long toast.
                MyBlueToothDaoImp.printTable(UnloadActivity.this, "", content, 2);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(UnloadActivity.this, "打印异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // 返回键跳转到卸车目录界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated Back press counts, so holding Back does not start the
        // directory screen again and again. False is returned for every key, and super.onKeyDown
        // is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            listenBackKey();

        }
        return false;
    }

    protected void listenBackKey() {

        // Each Back press starts a new directory activity; this activity is not finished here.
        Intent intent = new Intent(UnloadActivity.this, UnloadDirActivity.class);
        startActivity(intent);
    }

}
