/*
 * Exercises the two screens of the unload menu, seal checking (ScanSealActivity) and unloading
 * (UnloadActivity), against StubServer, after the login that logIn makes before each test.
 * Waybills, seals and weights come from the back-end data, and the checked and unloaded state it
 * keeps is then asked for directly through ConsignService. Receipts are read back as text from the
 * printer stream that connectPrinter returns.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privivel.app.hzjykj.service.ConsignService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;

/** 卸货：封签检验（扫描封签）与卸车，对着桩后台。 */
public class UnloadJobsTest extends BackendTest {

	@Before
	public void logIn() throws Exception {
		login("100001", "123456");
	}

	/** 卸货目录的“扫描封签”打开的界面 */
	private static ScanSealActivity openScanSeal() {
		UnloadDirActivity dir = Robolectric.buildActivity(UnloadDirActivity.class).setup().get();
		dir.findViewById(R.id.scansealBtn).performClick();
		return next(dir, ScanSealActivity.class);
	}

	private static String dialogTitle() {
		// Null while no dialog has been shown, so a poll can start before the first dialog exists.
		return latestDialog() == null ? null : String.valueOf(shadowOf(latestDialog()).getTitle());
	}

	@Test
	public void checkedSealsPrintTheReceipt() throws Exception {
		PipedInputStream printer = connectPrinter();
		ScanSealActivity a = openScanSeal();
		enter(a, R.id.sealEdit, "YD5001-1"); // 第一个封签取回运单及其 4 个封签
		TextView consign = (TextView) a.findViewById(R.id.consignCodeTxt);
		Wait.until(() -> "运单: YD5001".contentEquals(consign.getText()));
		// The scan that fetched the waybill does not count as a checked seal, so all four are
		// scanned, including -1 again.
		for (int i = 1; i <= 4; i++) {
			enter(a, R.id.sealEdit, "YD5001-" + i);
		}
		Button check = (Button) a.findViewById(R.id.checkBtn), print = (Button) a.findViewById(R.id.emptyPrintBtn);
		assertTrue(check.isEnabled());
		check.performClick();
		Wait.until(print::isEnabled);
		print.performClick();
		String receipt = printed(printer);
		assertTrue(receipt.contains("1P0YD5001")); // 二维码数据
		assertTrue(receipt.contains("收货完工证"));
		assertTrue(receipt.contains("【车号】: 浙A12345"));
		assertTrue(receipt.contains("【发重】: 32.5"));
		assertTrue(receipt.contains("【收货地】: 宁波港货场"));

		enter(a, R.id.sealEdit, "YD5001-1"); // 已检验的运单再扫被拒绝
		// The back-end refuses a waybill whose unload check is already done, and the screen shows
		// the reason as the dialog title.
		Wait.until(() -> "卸货封签已检验".equals(dialogTitle()));
	}

	@Test
	public void unknownAndRepeatedSealsAreTold() throws Exception {
		ScanSealActivity a = openScanSeal();
		enter(a, R.id.sealEdit, "YD5001-1");
		Wait.until(() -> "运单: YD5001".equals(text(a, R.id.consignCodeTxt)));
		enter(a, R.id.sealEdit, "YD5001-9"); // YD5001 只有 4 个封签
		assertEquals("该封签与此车不匹配！", ShadowToast.getTextOfLatestToast());
		// Because the fetching scan does not count, the first of these two is accepted and only
		// the second is reported as repeated.
		enter(a, R.id.sealEdit, "YD5001-1");
		enter(a, R.id.sealEdit, "YD5001-1");
		assertEquals("该封条已经扫描！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markingAnExceptionIsKept() throws Exception {
		ScanSealActivity a = openScanSeal();
		enter(a, R.id.sealEdit, "YD5002-1");
		// For this waybill printBtn serves as the mark-exception button, so its label is checked
		// before clicking.
		Button mark = (Button) a.findViewById(R.id.printBtn);
		Wait.until(mark::isEnabled);
		assertEquals("标记异常", mark.getText().toString());
		mark.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		Wait.until(() -> "标记异常成功".equals(dialogTitle()));
		// Asking the back-end directly shows the mark was stored there and not only on the screen.
		assertNotNull(new ConsignService(app()).exception(AppInstance.getInstance().getUserContext(), "YD5002"));
	}

	/** 卸货目录的“卸货”打开的界面 */
	private static UnloadActivity openUnload() {
		UnloadDirActivity dir = Robolectric.buildActivity(UnloadDirActivity.class).setup().get();
		dir.findViewById(R.id.unloadBtn).performClick();
		return next(dir, UnloadActivity.class);
	}

	/** 查运单，等到发重显示 */
	private static void search(UnloadActivity a, String consign, String beginWeight) throws Exception {
		enter(a, R.id.consignCodeEdt, consign);
		// beginWeight is the shown text: StubServer sends BeginWeight with six decimals, e.g.
		// 28.600000, and the screen cuts four characters, leaving 28.60.
		Wait.until(() -> text(a, R.id.beginWeightTxt).equals(beginWeight));
	}

	/** 填卸重并提交，等这次的答复（服务器的或界面自己的提示）显示出来 */
	private static void submit(UnloadActivity a, String weight, String message) throws Exception {
		((EditText) a.findViewById(R.id.endWeightEdt)).setText(weight);
		// Cleared so that a toast with the same text left by an earlier submit cannot satisfy the
		// wait.
		ShadowToast.reset();
		a.findViewById(R.id.unloadSubmitBtn).performClick();
		Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unloadsOneWaybillAfterAnotherAndPrints() throws Exception {
		PipedInputStream printer = connectPrinter();
		UnloadActivity a = openUnload();
		search(a, "YD5003", "28.60");
		// An empty weight is refused by the screen before any request.
		submit(a, "", "必须输入卸车重量！");
		submit(a, "28.5", "卸货成功");
		Button print = (Button) a.findViewById(R.id.unloadPrint);
		assertTrue(print.isClickable());
		print.performClick();
		String receipt = printed(printer), end = new ConsignService(app()).search(AppInstance.getInstance().getUserContext(), "YD5003").getEndTime();
		assertTrue(receipt.contains("1P0YD5003"));
		assertTrue(receipt.contains("【发重】:28.6"));
		// StubServer stores the unload time to the minute as yyyy-MM-dd HH:mm; the receipt prints
		// it without its first five characters, the year and its dash.
		assertTrue(receipt.contains("【打印】:" + end.substring(5)));
		assertTrue(receipt.contains("【卸重】:28.5"));

		a.findViewById(R.id.unloadClearBtn).performClick(); // 再查：卸重来自服务器，已锁定
		EditText endWeight = (EditText) a.findViewById(R.id.endWeightEdt);
		enter(a, R.id.consignCodeEdt, "YD5003");
		Wait.until(() -> !endWeight.isEnabled());
		// 28.5 was stored as 28.50, sent back with six decimals (28.500000) and shown with four
		// characters cut.
		assertEquals("28.50", endWeight.getText().toString());
		assertFalse(a.findViewById(R.id.unloadSubmitBtn).isClickable());

		a.findViewById(R.id.unloadClearBtn).performClick(); // 下一张运单又能填卸重
		assertTrue(endWeight.isEnabled());
		search(a, "YD5008", "27.90");
		submit(a, "27.8", "卸货成功");
		print.performClick();
		assertTrue(printed(printer).contains("【卸重】:27.8"));
	}

	@Test
	public void unknownConsignIsRefused() throws Exception {
		// Opened directly rather than through the unload menu, since only the search is tested.
		UnloadActivity a = Robolectric.buildActivity(UnloadActivity.class).setup().get();
		enter(a, R.id.consignCodeEdt, "YD9999");
		Wait.until(() -> "请输入正确的运单号".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed search, submit must stay unclickable.
		assertFalse(a.findViewById(R.id.unloadSubmitBtn).isClickable());
	}

	@Test
	public void enterSearchesOnce() throws Exception {
		UnloadActivity a = Robolectric.buildActivity(UnloadActivity.class).setup().get();
		ShadowToast.reset();
		enter(a, R.id.consignCodeEdt, "YD9999");
		a.findViewById(R.id.consignCodeEdt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); // 同一次回车的抬起
		Wait.until(() -> "请输入正确的运单号".equals(ShadowToast.getTextOfLatestToast()));
		search(a, "YD5003", "28.60"); // 排在前面的查询之后
		// Only the unknown-waybill toast may have been shown: the key-up started no second search,
		// and the successful search shows none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void unloadOfConsignWithExceptionIsRefused() throws Exception {
		UnloadActivity a = Robolectric.buildActivity(UnloadActivity.class).setup().get();
		((EditText) a.findViewById(R.id.consignCodeEdt)).setText("YD5005");
		((EditText) a.findViewById(R.id.endWeightEdt)).setText("29");
		a.findViewById(R.id.unloadSubmitBtn).performClick();
		// The progress dialog closing means the back-end's answer has been handled.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.findViewById(R.id.unloadPrint).isClickable());
		// Unloadable stays true while the waybill has no end weight, so the refused unload changed
		// nothing.
		assertTrue(new ConsignService(app()).search(AppInstance.getInstance().getUserContext(), "YD5005").isUnloadable());
	}
}
