/*
 * Tests clearing an exception, reached from the unload directory, and reporting one on
 * ExceptionActivity, against the stub back-end. clearExceptionScreen logs in and follows the menu
 * to ClearExceptionActivity, while exceptionScreen builds ExceptionActivity directly with its
 * extras. Codes are entered with Enter like a scanner and the screen queries asynchronously, so
 * tests wait on the displayed vehicle, the dialog title or toasts. ConsignService.exception
 * returning null is used as proof that the stub no longer holds an exception.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privivel.app.hzjykj.service.ConsignService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;

/** 清除异常（卸货目录的异常按钮）与登记异常（ExceptionActivity），对着桩后台。 */
public class ExceptionJobsTest extends BackendTest {

	/** 登录后主菜单“卸货”→卸货目录的异常按钮打开的界面 */
	private static ClearExceptionActivity clearExceptionScreen() throws Exception {
		Activity menu = Robolectric.buildActivity(MainAppActivity.class, login("100001", "123456")).setup().get();
		menu.findViewById(R.id.unloadBtnID).performClick();
		Activity dir = next(menu, UnloadDirActivity.class);
		dir.findViewById(R.id.exceptionBtn).performClick();
		return next(dir, ClearExceptionActivity.class);
	}

	private static ExceptionActivity exceptionScreen() {
		Intent i = new Intent(app(), ExceptionActivity.class).putExtra("consignCode", "YD5001").putExtra("consignID", "5001");
		return Robolectric.buildActivity(ExceptionActivity.class, i).setup().get();
	}

	@Test
	public void clearedExceptionPrintsTheCertificate() throws Exception {
		// The printer is connected before the screen opens, so the certificate printed later lands
		// in the pipe.
		PipedInputStream printer = connectPrinter();
		ClearExceptionActivity a = clearExceptionScreen();
		// The code carries a -2 suffix, yet it is YD5005 whose exception is cleared and whose
		// number is printed.
		enter(a, R.id.consignCodeEdt, "YD5005-2");
		TextView vanCert = (TextView) a.findViewById(R.id.vanCertTxt);
		Wait.until(() -> "浙A12345".contentEquals(vanCert.getText()));
		assertEquals("嘉兴物流园", ((TextView) a.findViewById(R.id.toDeptNameTxt)).getText().toString());

		Button btn = (Button) a.findViewById(R.id.clearExceptionBtn);
		btn.performClick();
		Wait.until(() -> "清除异常成功".contentEquals(shadowOf(latestDialog()).getTitle()));
		// After a successful clear, the same button becomes the print button; a second press
		// prints.
		assertEquals("打印完工证", btn.getText().toString());
		assertNull(new ConsignService(app()).exception(AppInstance.getInstance().getUserContext(), "YD5005"));

		btn.performClick();
		// The certificate is read right after the click, so printing must have finished by the
		// time performClick returns.
		String certificate = printed(printer);
		assertTrue(certificate.contains("YD5005")); // 二维码数据与表头
		assertTrue(certificate.contains("收货完工证"));
		assertTrue(certificate.contains("【车号】: 浙A12345"));
		assertTrue(certificate.contains("【发重】: 29.4"));
		assertTrue(certificate.contains("【操作员】:张三"));
		assertEquals("清除异常", btn.getText().toString()); // 打印后表单复位
		assertFalse(btn.isEnabled());
	}

	@Test
	public void clearActsOnTheQueriedWaybill() throws Exception {
		ClearExceptionActivity a = clearExceptionScreen();
		enter(a, R.id.consignCodeEdt, "YD5005");
		Wait.until(() -> "浙A12345".equals(text(a, R.id.vanCertTxt)));
		EditText code = (EditText) a.findViewById(R.id.consignCodeEdt);
		code.setText("YD500");
		// The key event changes the field but, without Enter, starts no new query.
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)); // 改了运单号，没有回车
		a.findViewById(R.id.clearExceptionBtn).performClick();
		Wait.until(() -> "清除异常成功".contentEquals(shadowOf(latestDialog()).getTitle()));
		// The clear applies to the last queried waybill, YD5005, not to the edited text.
		assertNull(new ConsignService(app()).exception(AppInstance.getInstance().getUserContext(), "YD5005"));
	}

	@Test
	public void nextWaybillAfterAClearIsClearedNotPrinted() throws Exception {
		ClearExceptionActivity a = clearExceptionScreen();
		new ConsignService(app()).signException(AppInstance.getInstance().getUserContext(), "5002"); // YD5002 也有异常
		Button btn = (Button) a.findViewById(R.id.clearExceptionBtn);
		enter(a, R.id.consignCodeEdt, "YD5005");
		// The button is enabled only once the query has found an exception to clear.
		Wait.until(btn::isEnabled);
		btn.performClick();
		Wait.until(() -> "打印完工证".contentEquals(btn.getText()));
		enter(a, R.id.consignCodeEdt, "YD5002"); // 不打印，查下一张
		Wait.until(() -> "浙A67890".equals(text(a, R.id.vanCertTxt)));
		// Querying another waybill instead of printing turns the button back into the clear
		// button.
		assertEquals("清除异常", btn.getText().toString());
	}

	@Test
	public void enterQueriesOnce() throws Exception {
		ClearExceptionActivity a = clearExceptionScreen();
		ShadowToast.reset();
		enter(a, R.id.consignCodeEdt, "YD5001");
		// The key-up of the same Enter must not start a second query.
		a.findViewById(R.id.consignCodeEdt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); // 同一次回车的抬起
		Wait.until(() -> "没有待解除异常".equals(ShadowToast.getTextOfLatestToast()));
		// This query is answered only after the YD5001 one, so its vehicle appearing means the
		// earlier query is done.
		enter(a, R.id.consignCodeEdt, "YD5005"); // 排在前面的查询之后
		Wait.until(() -> "浙A12345".equals(text(a, R.id.vanCertTxt)));
		// Exactly one toast since the reset; a query triggered by the key-up would have added
		// another.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void consignWithoutExceptionIsRefused() throws Exception {
		ClearExceptionActivity a = clearExceptionScreen();
		enter(a, R.id.consignCodeEdt, "YD5001");
		Wait.until(() -> "没有待解除异常".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal empties the code field and keeps clearing disabled.
		assertEquals("", ((EditText) a.findViewById(R.id.consignCodeEdt)).getText().toString());
		assertFalse(a.findViewById(R.id.clearExceptionBtn).isEnabled());
	}

	@Test
	public void reportedExceptionIsKept() throws Exception {
		// exceptionScreen does not log in, so the login is done here first.
		login("100001", "123456");
		ExceptionActivity a = exceptionScreen();
		assertEquals("YD5001", ((TextView) a.findViewById(R.id.consignCodeTxt)).getText().toString());
		((EditText) a.findViewById(R.id.exceptionContent)).setText("封签破损");
		a.findViewById(R.id.unloadSubmitBtn).performClick();
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ScanSealActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("更新异常信息成功", ShadowToast.getTextOfLatestToast());
		// The stub now holds an exception for YD5001.
		assertNotNull(new ConsignService(app()).exception(AppInstance.getInstance().getUserContext(), "YD5001"));
	}

	@Test
	public void emptyTextIsRefused() {
		ExceptionActivity a = exceptionScreen();
		a.findViewById(R.id.unloadSubmitBtn).performClick();
		assertEquals("请填写异常信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void reportWithoutConsignIdFails() throws Exception {
		// Only consignCode is passed and no login is done first; a next screen is still started,
		// but the toast reports failure.
		Intent i = new Intent(app(), ExceptionActivity.class).putExtra("consignCode", "YD5001");
		ExceptionActivity a = Robolectric.buildActivity(ExceptionActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.exceptionContent)).setText("封签破损");
		a.findViewById(R.id.unloadSubmitBtn).performClick();
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("更新异常信息失败", ShadowToast.getTextOfLatestToast());
	}
}
