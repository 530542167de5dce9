/*
 * Exercises the loading menu's screens under Robolectric against the back-end run by BackendTest,
 * with user 100001 logged in before every test. A test reaches its screen in one of two ways. open
 * clicks a LoadActivity button and builds whatever activity the started Intent names;
 * consignScreen starts ConsignActivity the way a tapped job row would. Input goes in through type
 * and enter. Results are read with toastAfter and dialogAfter, which only accept a toast or dialog
 * that appears after the step, so stale ones and progress dialogs are not taken for answers. Some
 * tests repoint the static HttpUtil.BASE_URL at a local socket to make requests hang or fail.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jinyitms.Zxing.Demo.CaptureActivity;
import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 装货菜单(LoadActivity)的各项作业和扫码，对着桩后台 */
public class LoadJobsTest extends BackendTest {

	/**
	 * Like Runnable, but it may throw checked exceptions, so lambdas passed to toastAfter and
	 * dialogAfter can call helpers such as open.
	 */
	interface Step {
		void run() throws Exception;
	}

	@Before
	public void logIn() throws Exception {
		login("100001", "123456");
	}

	@Test
	public void jobListOpensConsignOfTappedJob() throws Exception {
		ListJobActivity list = open(R.id.newConsignBtn);
		ListView jobs = (ListView) list.findViewById(R.id.jobList);
		// The adapter is set only once the job list has loaded, so rows are counted after it
		// appears.
		Wait.until(() -> jobs.getAdapter() != null);
		assertEquals(2, jobs.getAdapter().getCount());
		// Each row is a map whose code entry is the one-based index padded with spaces, then the
		// job code in brackets; the tapped row hands on only the bare code JB1001.
		assertEquals("  1  [JB1001]", ((Map<?, ?>) jobs.getAdapter().getItem(0)).get("code"));
		jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
		Intent consign = shadowOf(list).getNextStartedActivity();
		assertEquals(ConsignActivity.class.getName(), consign.getComponent().getClassName());
		assertEquals("JB1001", consign.getStringExtra("code"));
	}

	@Test
	public void emptyJobListGivesItsToast() throws Exception {
		// Logs in again on top of the @Before login; user 100003 has no pending jobs, so opening
		// the list gives a toast instead of rows.
		login("100003", "123456");
		assertEquals("没有待作业订单！", toastAfter(() -> open(R.id.newConsignBtn)));
	}

	@Test
	public void backBeforeJobListLoadEndsAndFailedLoadShowNetworkBreak() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // 收下请求不应答，关闭时断开
			HttpUtil.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
			ListJobActivity list = open(R.id.newConsignBtn);
			// Back is pressed while the list request still waits for an answer, and the screen
			// must return to LoadActivity without waiting for it.
			list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(LoadActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}
		// The socket was closed at the end of the try block, which drops the pending request, so
		// the load fails and its toast appears even though the screen was left.
		assertEquals("网络中断", toastAfter(() -> {}));
	}

	@Test
	public void newConsignFillsVanAndIsStoredWithItsSeals() throws Exception {
		ConsignActivity c = consignScreen();
		type(c, R.id.vanCertEdt, "浙A12345");
		// A known plate makes the search fill the truck plate, driver and phone fields checked
		// below.
		assertEquals("查询成功", toastAfter(() -> c.findViewById(R.id.searchBtn).performClick()));
		assertEquals("浙A1234挂", text(c, R.id.truckCertEdt));
		assertEquals("刘一", text(c, R.id.driverEdt));
		assertEquals("13900000001", text(c, R.id.phoneEdt));
		type(c, R.id.beginBillNoEdt, "B0101");
		type(c, R.id.beginWeightEdt, "30.5");
		type(c, R.id.sealEdt, "2");
		String msg = toastAfter(() -> c.findViewById(R.id.submitBtn).performClick());
		assertTrue(msg, msg.matches("运单YD\\d+已生成"));
		// The toast reads 运单<code>已生成, so cutting two characters from the front and three from the
		// end leaves the code; for example, 运单YD123已生成 gives YD123.
		String code = msg.substring(2, msg.length() - 3);
		ConsignInfo stored = new ConsignService(app()).sealLoadCheck(AppInstance.getInstance().getUserContext(), code);
		assertEquals("2", stored.getSeal());
		// With a seal count of 2, the second stored seal is the waybill code followed by -2.
		assertEquals(code + "-2", stored.getSealList().get(1).getSeal());
	}

	@Test
	public void unknownPlateAndEmptyFieldsAreRefused() throws Exception {
		ConsignActivity c = consignScreen();
		type(c, R.id.vanCertEdt, "浙Z00000");
		// The unknown plate fills nothing, so the driver and phone fields stay empty for the rest
		// of the test.
		assertEquals("无此车辆", toastAfter(() -> c.findViewById(R.id.searchBtn).performClick()));
		// 字段按代码的顺序检查，空的给出自己的提示，不发请求（服务端的提示不同）；挂车号可不填
		assertEquals("请输入车牌号！", submitAfter(c, R.id.truckCertEdt, "浙A1234挂"));
		assertEquals("请输入磅单号！", submitAfter(c, R.id.vanCertEdt, "浙A12345"));
		assertEquals("请输入装车重量！", submitAfter(c, R.id.beginBillNoEdt, "B0102"));
		type(c, R.id.beginWeightEdt, "30");
		// Emptying the seal count after the weight is set brings back its own message; restoring
		// it leaves only driver and phone, which were never filled.
		assertEquals("请输入要打印的封条数！", submitAfter(c, R.id.sealEdt, ""));
		assertEquals("请输入司机姓名和电话！", submitAfter(c, R.id.sealEdt, "2"));
	}

	@Test
	public void loadingSealCheckTurnsSealsGreenAndSavesThem() throws Exception {
		CheckSealActivity s = open(R.id.checkSealBtn);
		// The first entry of a seal code loads its waybill; entering the same seal again counts it
		// as scanned and colours its indicator green.
		enter(s, R.id.checkSealEdit, "YD5001-1");
		Wait.until(() -> "运单: YD5001".equals(text(s, R.id.consignCodeTxt)));
		enter(s, R.id.checkSealEdit, "YD5001-1");
		assertEquals(Color.GREEN, color(s, R.id.imageView1));
		assertEquals("该封签已经扫描！", toastAfter(() -> enter(s, R.id.checkSealEdit, "YD5001-1")));
		// The check button stays disabled until every seal of YD5001 is scanned, here seals 2 to 4
		// after seal 1.
		for (int i = 2; i <= 4; i++) {
			assertFalse(s.findViewById(R.id.checkBtn).isEnabled());
			enter(s, R.id.checkSealEdit, "YD5001-" + i);
		}
		AlertDialog saved = dialogAfter(() -> s.findViewById(R.id.checkBtn).performClick());
		assertEquals(R.drawable.ok, shadowOf(saved).getIconId());
		// Scanning a seal of a waybill whose check is already saved opens a dialog instead of
		// loading the waybill again.
		AlertDialog again = dialogAfter(() -> enter(s, R.id.checkSealEdit, "YD5001-1"));
		assertEquals("装车封签已检验", shadowOf(again).getTitle());
	}

	@Test
	public void unknownConsignHasNoSealsToCheck() throws Exception {
		CheckSealActivity s = open(R.id.checkSealBtn);
		assertEquals("无此运单", toastAfter(() -> enter(s, R.id.checkSealEdit, "YD9999-1")));
	}

	@Test
	public void oreSealRegistrationStoresScannedSeals() throws Exception {
		MineralLoadDKActivity dk = open(R.id.goSealBtn);
		// The first entry is taken as the waybill code; entries after it are read as seals.
		enter(dk, R.id.sealEdt, "YD5006");
		Wait.until(() -> "YD5006".equals(text(dk, R.id.consignCodeTxt)));
		enter(dk, R.id.sealEdt, "F01");
		assertEquals("该封签已扫或扫的封签为空", toastAfter(() -> enter(dk, R.id.sealEdt, "F01")));
		enter(dk, R.id.sealEdt, "F02");
		// The second seal scanned marks the second indicator.
		assertEquals(Color.GREEN, color(dk, R.id.imageView2));
		assertEquals(R.drawable.ok, shadowOf(dialogAfter(() -> dk.findViewById(R.id.saveSealBtn).performClick())).getIconId());
		assertEquals("该运单已进行封签登记",
				new ConsignService(app()).sealLoadCheck1(AppInstance.getInstance().getUserContext(), "YD5006").getResultMsg());
	}

	@Test
	public void oreSealRegistrationFailedSaveKeepsTheSeals() throws Exception {
		MineralLoadDKActivity dk = open(R.id.goSealBtn);
		enter(dk, R.id.sealEdt, "YD5006");
		Wait.until(() -> "YD5006".equals(text(dk, R.id.consignCodeTxt)));
		enter(dk, R.id.sealEdt, "F01");
		server.stop(); // 保存请求失败
		assertEquals(R.drawable.error, shadowOf(dialogAfter(() -> dk.findViewById(R.id.saveSealBtn).performClick())).getIconId());
		// The failed save leaves the screen as it was, with the waybill still shown and the first
		// seal still green.
		assertEquals("YD5006", text(dk, R.id.consignCodeTxt));
		assertEquals(Color.GREEN, color(dk, R.id.imageView1));
	}

	@Test
	public void oreSealRegistrationRefusalsAndFailedLookup() throws Exception {
		MineralLoadDKActivity dk = open(R.id.goSealBtn);
		// Each pair is a waybill that cannot be registered and the title of the dialog it gets.
		String[][] refused = {{"YD5004", "该运单已经卸货或不存在此运单"}, {"YD5001", "该运单不是封签登记制运单"}, {"YD5007", "装车封签已检验"}};
		for (String[] r : refused) {
			assertEquals(r[1], shadowOf(dialogAfter(() -> enter(dk, R.id.sealEdt, r[0]))).getTitle());
		}
		// 请求失败时服务类答""：提示网络中断，不把""当运单号
		try (ServerSocket closed = new ServerSocket(0)) {
			// The socket is closed when the block ends, so nothing listens on that port and the
			// next request fails at once.
			HttpUtil.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();
		}
		String shown = text(dk, R.id.consignCodeTxt);
		assertEquals("网络中断", toastAfter(() -> enter(dk, R.id.sealEdt, "YD5006")));
		// The code shown before the failed lookup stays in place.
		assertEquals(shown, text(dk, R.id.consignCodeTxt));
		// Points back at the running server, so the same waybill now loads.
		HttpUtil.BASE_URL = "http://127.0.0.1:" + server.port();
		enter(dk, R.id.sealEdt, "YD5006");
		Wait.until(() -> "YD5006".equals(text(dk, R.id.consignCodeTxt)));
	}

	@Test
	public void scannerHandsCodeToCallersOnActivityResult() throws Exception {
		CheckSealActivity s = open(R.id.checkSealBtn);
		s.findViewById(R.id.scanQR).performClick();
		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
		Intent request = started.intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame in a 4:2:0 layout such as the default NV21 holds one luma byte per
		// pixel, followed by half as many chroma bytes; 640x480 gives 460800 bytes. Filling with
		// 255 makes the whole image white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		// The code is drawn as a square whose side is the preview height, so every row of it lands
		// inside the frame.
		BitMatrix qr = new QRCodeWriter().encode("YD5001-1", BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Only the luma plane is written: module (x, y) goes to byte y * width + x, so in
				// a 640-wide frame row 1 starts at offset 640, and dark modules become 0 on the
				// white ground.
				frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Decoding a readable code finishes the capture screen.
		capture.onPreviewFrame(frame, camera);
		assertTrue(capture.isFinishing());
		// The result carries no data Intent, so the check screen cannot take the code from it; the
		// waybill still loads and the barcode held by AppInstance is left empty.
		shadowOf(s).receiveResult(request, shadowOf(capture).getResultCode(), null);
		Wait.until(() -> "运单: YD5001".equals(text(s, R.id.consignCodeTxt)));
		assertEquals("", AppInstance.getInstance().getBarcode());
	}

	/** 从装货菜单按 button 打开它的页面 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(int button) throws Exception {
		// Builds the started screen with the very Intent the click produced, so its extras arrive;
		// because of the unchecked cast, the caller's variable type must match the screen the
		// button opens, or the assignment throws ClassCastException.
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		load.findViewById(button).performClick();
		Intent next = shadowOf(load).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** 订单列表点开的新建委运单页面 */
	private static ConsignActivity consignScreen() {
		// Carries the same code extra a tapped job row passes, so the screen opens as for job
		// JB1001.
		return Robolectric.buildActivity(ConsignActivity.class, new Intent().putExtra("code", "JB1001")).setup().get();
	}

	private static String submitAfter(Activity a, int field, String value) throws Exception {
		// Fills one field and submits, returning the submit's toast; each call in a sequence fills
		// one more field, so the next missing one is reported.
		type(a, field, value);
		return toastAfter(() -> a.findViewById(R.id.submitBtn).performClick());
	}

	private static void type(Activity a, int field, String value) {
		((EditText) a.findViewById(field)).setText(value);
	}

	private static int color(Activity a, int view) {
		// The view's background must be a plain ColorDrawable; any other drawable fails the cast.
		return ((ColorDrawable) a.findViewById(view).getBackground()).getColor();
	}

	private static String toastAfter(Step step) throws Exception {
		// Counting toasts before the step lets a repeated text still count as new, and the latest
		// toast is read only after the count grows.
		int shown = ShadowToast.shownToastCount();
		step.run();
		Wait.until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static AlertDialog dialogAfter(Step step) throws Exception {
		// The newest dialog is compared by identity with the one that was newest before the step,
		// and progress dialogs shown while a request runs are skipped, so the result dialog is
		// returned.
		AlertDialog before = latestDialog();
		step.run();
		Wait.until(() -> latestDialog() != before && !(latestDialog() instanceof ProgressDialog));
		return latestDialog();
	}
}
