/*
 * Starts the finance, payment approval, dispatch, handover and registration screens directly with
 * the extras each reads, and checks them against the BackendTest server, mostly as user 100001.
 * Lists are read with rows and rowText and tapped with tapRow. Approvals go through approve, which
 * confirms the dialog and waits for the outcome toast. After an action, some tests query the
 * server again through the service classes or the audit page to see what was stored. The last test
 * points HttpUtil.BASE_URL at a silent socket, so each list screen's load hangs and then fails.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.service.HandoverService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.service.LoginService;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Payment, dispatch, handover and registration screens, started with the extras they read, against the stub back-end. */
public class PaymentJobsTest extends BackendTest {

	@Test
	public void financeMenusOpenPayListOrRefuseOutwardPay() throws Exception {
		login();
		// Both menus share the same buttons and answers, so one loop checks them.
		for (Class<? extends Activity> menu : Arrays.asList(FinanceActivity.class, ChoosePaidDirActivity.class)) {
			Activity a = start(menu, new Intent());
			assertEquals("张三", text(a, R.id.userNameTxtStr));
			a.findViewById(R.id.approvalIn).performClick();
			assertEquals(PrePaidListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			a.findViewById(R.id.approvalOut).performClick();
			assertEquals("该功能未获授权", shadowOf(latestDialog()).getMessage().toString());
			// getNextStartedActivity already took the earlier Intent, so null here means the
			// refused click started nothing.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void payAndIncomeListsShowPaysAndPayRowOpensItsConsigns() throws Exception {
		login();
		Activity income = start(PreInComeListActivity.class, new Intent());
		assertEquals(2, rows(income, R.id.inComeList));
		// Rows show the one-based index padded with spaces before the code in brackets.
		assertEquals("  1  [FK20240501]", rowText(income, R.id.inComeList, 0, R.id.jobdate));
		Activity pays = start(PrePaidListActivity.class, new Intent());
		assertEquals("李四", rowText(pays, R.id.jobList, 1, R.id.lineid));
		tapRow(pays, R.id.jobList, 1);
		Intent next = shadowOf(pays).getNextStartedActivity();
		assertEquals(PrePaidJobListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		// The tapped row passes its id and its displayed code text unchanged, index prefix
		// included.
		assertEquals("  2  [FK20240502]", next.getStringExtra("payCode"));
	}

	@Test
	public void payApprovalListsConsignsAndApprovesPay() throws Exception {
		login();
		// These are the extras the pay list passes for its first row.
		Activity a = start(PrePaidJobListActivity.class, new Intent().putExtra("id", "1").putExtra("payCode", "  1  [FK20240501]"));
		assertEquals(2, rows(a, R.id.odListView));
		assertEquals("  1  [YD5004]", rowText(a, R.id.odListView, 0, R.id.dispatchCodeID));
		// The driver column joins the plate and the trailer plate with a dash.
		assertEquals("浙A67890-浙A6789挂", rowText(a, R.id.odListView, 0, R.id.driverID));
		approve(a, "审批通过");
		// After pay 1 is approved, the pending list starts with pay 2.
		assertEquals("2", new JobService(app()).getPayList(AppInstance.getInstance().getUserContext(), a).getJobList().get(0).get("id"));
	}

	@Test
	public void dispatchListOfJobAndJobApproval() throws Exception {
		login();
		Activity a = start(DoneJobDetailsActivity.class, new Intent().putExtra("code", "JB1001"));
		assertEquals(2, rows(a, R.id.odListView));
		assertEquals("PC1001", rowText(a, R.id.odListView, 0, R.id.dispatchCodeID));
		assertEquals("刘一", rowText(a, R.id.odListView, 0, R.id.driverID));
		approve(a, "审批通过");
		assertFalse(new JobService(app()).approval(AppInstance.getInstance().getUserContext(), "JB1001")); // already closed
	}

	@Test
	public void settledJobRowOpensConsign() throws Exception {
		login();
		Activity a = start(PaidDoneJobActivity.class, new Intent());
		assertEquals(2, rows(a, R.id.jobList));
		tapRow(a, R.id.jobList, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsignActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("JB1001", next.getStringExtra("code"));
	}

	@Test
	public void handoverOfSearchedDispatchIsRecorded() throws Exception {
		login();
		Activity a = search("PC1001", "查询成功");
		assertEquals("杭州北货场-宁波港货场", text(a, R.id.linetxt));
		assertEquals("浙A12345", text(a, R.id.vancerttxt));
		assertEquals("13900000001", text(a, R.id.phonetxt));
		assertEquals("3", text(a, R.id.billnotxt));
		assertEquals("3600.00", text(a, R.id.amounttxt));
		// Submit is clickable because the searched dispatch can still be handed over.
		assertTrue(a.findViewById(R.id.handoversubmitBtn).isClickable());
		((RadioButton) a.findViewById(R.id.handoverYC)).setChecked(true);
		((EditText) a.findViewById(R.id.handovermemo)).setText("封条破损");
		a.findViewById(R.id.handoversubmitBtn).performClick();
		Wait.until(() -> "交接成功".equals(ShadowToast.getTextOfLatestToast()));
		// A recorded handover clears the dispatch field.
		assertEquals("", text(a, R.id.distcodeEdtID));
		UserInfo again = new HandoverService(app()).search(AppInstance.getInstance().getUserContext(), "PC1001");
		// Searching again shows the dispatch as no longer open to handover.
		assertEquals("0", again.getIsCanhandover());
	}

	@Test
	public void handoverNotAllowedDisablesSubmit() throws Exception {
		login();
		Activity a = search("PC1002", "该派车单已交接");
		assertEquals("浙A67890", text(a, R.id.vancerttxt));
		assertFalse(a.findViewById(R.id.handoversubmitBtn).isClickable());
	}

	@Test
	public void registeredUserLogsInOnceApprovedOnThePage() throws Exception {
		Activity a = register("abc123", "abc123", "钱八", "13800000010");
		// Registration answers asynchronously; the screen goes to LoginActivity once the server
		// gives the new login name 100004.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("注册成功，您的登录名是100004，请等待审核", ShadowToast.getTextOfLatestToast());
		// The local login store keeps the phone and the password, in that order.
		assertArrayEquals(new String[] {"13800000010", "abc123"}, new LoginDBService(a).getLogin());
		// Until the user is approved, logging in is refused.
		assertEquals("该用户尚未审核通过", new LoginService(app()).login("100004", "abc123").getResultMsg());

		String page = HttpUtil.BASE_URL + "/weixin/user_audit.jsp";
		assertTrue(HttpUtil.queryStringForGet(page).contains("<a href=\"?approve=100004\">通过</a>"));
		// Requesting the page with approve=100004 does what the approval link on it does.
		HttpUtil.queryStringForGet(page + "?approve=100004"); // 点“通过”
		assertEquals(MainAppActivity.class.getName(), login("100004", "abc123").getComponent().getClassName());
	}

	@Test
	public void registrationRefusesMissingOrMismatchedInput() throws Exception {
		// Each case is password, confirmation, name, phone and the expected toast; a fresh screen
		// is built for each.
		String[][] cases = {{"abc123", "abc123", "", "13800000010", "请输入用户名和手机号！"},
				{"", "", "钱八", "13800000010", "请输入密码"},
				{"abc123", "abc124", "钱八", "13800000010", "两次输入的密码不一致，请重新输入！"}};
		for (String[] c : cases) {
			Activity a = register(c[0], c[1], c[2], c[3]);
			Wait.until(() -> c[4].equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void businessAndTakedeliveryOpenWithTheirLayouts() throws Exception {
		login();
		Activity business = start(BusinessActivity.class, new Intent());
		assertEquals("杭州北货场", text(business, R.id.deptNameTxtStr));
		assertEquals(View.VISIBLE, business.findViewById(R.id.orderBtn).getVisibility());
		Activity delivery = start(TakedeliveryActivity.class, new Intent());
		assertEquals(1, ((ViewGroup) delivery.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void backBeforeLoadEndsAndFailedLoadShowNetworkBreak() throws Exception {
		login();
		Intent extras = new Intent().putExtra("id", "1").putExtra("payCode", "  1  [FK20240501]").putExtra("code", "JB1001");
		// Each entry is a screen and, where present, the screen Back must return to; single-entry
		// screens are left without pressing Back.
		Class<?>[][] screens = {{PaidDoneJobActivity.class, MainAppActivity.class}, {PreInComeListActivity.class, ApprovalActivity.class},
				{PrePaidListActivity.class, ApprovalActivity.class}, {PrePaidJobListActivity.class}, {DoneJobDetailsActivity.class}};
		for (Class<?>[] s : screens) {
			// The toast count is taken before the socket opens, so the failure toast shown after
			// it closes counts as new.
			int shown = ShadowToast.shownToastCount();
			try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers; closing drops it
				HttpUtil.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
				Activity a = start(s[0].asSubclass(Activity.class), extras);
				if (s.length > 1) {
					a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					assertEquals(s[1].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
				}
			}
			Wait.until(() -> ShadowToast.shownToastCount() > shown);
			// The screen's class name is the assertion message, so a failure names the screen.
			assertEquals(s[0].getName(), "网络中断", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Logs in as 100001 on LoginActivity. */
	private static void login() throws Exception {
		// The Intent the login produces must lead to MainAppActivity.
		assertEquals(MainAppActivity.class.getName(), login("100001", "123456").getComponent().getClassName());
	}

	private static Activity start(Class<? extends Activity> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras).setup().get();
	}

	private static Activity search(String dispatch, String message) throws Exception {
		Activity a = start(HandoverActivity.class, new Intent());
		((EditText) a.findViewById(R.id.distcodeEdtID)).setText(dispatch);
		a.findViewById(R.id.dispsearchBtn).performClick();
		Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private static Activity register(String password, String confirm, String name, String phone) {
		Activity a = start(RegistrationActivity.class, new Intent());
		((EditText) a.findViewById(R.id.registrationInputloginPasswd)).setText(password);
		((EditText) a.findViewById(R.id.registrationConfirmloginPasswd)).setText(confirm);
		((EditText) a.findViewById(R.id.realName)).setText(name);
		((EditText) a.findViewById(R.id.registraterphoneNumber)).setText(phone);
		a.findViewById(R.id.registration_bt_ok).performClick();
		return a;
	}

	/** Presses 审批 and confirms 确定审批?. */
	private static void approve(Activity a, String outcome) throws Exception {
		a.findViewById(R.id.checkBtn).performClick();
		// Confirms the approval dialog with its positive button.
		click(AlertDialog.BUTTON_POSITIVE);
		Wait.until(() -> outcome.equals(ShadowToast.getTextOfLatestToast()));
	}
}
