/*
 * Each test logs in against a fresh stub back-end and walks the approval screens with a chain of
 * helpers: menu logs in and opens ApprovalActivity, open presses one of its buttons, detail taps
 * the first row, and decide answers the confirmation dialog. After a decision the app reopens the
 * list, which next builds from the started intent. Results are checked two ways: the reloaded list
 * has one row fewer, or a service call read straight from the stub shows the new state. Waits are
 * needed because lists and details load asynchronously.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.service.JobService;
import com.privivel.app.hzjykj.service.LoginService;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 审核: the approval menu and its four lists, from the login and the main menu's 审核 button, against the stub back-end. */
public class ApprovalJobsTest extends BackendTest {

	@Test
	public void menuShowsButtonsOfLoadRoleAndCode20() throws Exception {
		ApprovalActivity menu = menu("100003", "123456"); // permission "3,20", load role "2,3"
		// Visibility here comes from the logged-in user's permissions, so this user sees three of
		// the four buttons.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.orderCheck).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.priceBtn).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.orderBtn).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.approvalIn).getVisibility());
	}

	@Test
	public void jobCheckPassMovesJobToApproval() throws Exception {
		Activity list = open(menu("100001", "123456"), R.id.orderCheck, ApprovalCheckJobActivity.class);
		// The count before the decision is kept so the reloaded list can be compared against it.
		int jobs = rows(list, R.id.jobList);
		Activity detail = detail(list, ApprovalJobCheckDetailActivity.class, R.id.weightTxt);
		assertEquals("JB1003", text(detail, R.id.orderNumTxt));
		assertEquals("200 吨", text(detail, R.id.weightTxt));
		assertEquals("5‰", text(detail, R.id.allowLackTxt));
		assertEquals("300.00 元/吨", text(detail, R.id.lackPriceTxt));

		decide(detail, AlertDialog.BUTTON_POSITIVE);
		assertEquals("审核通过", ShadowToast.getTextOfLatestToast());
		// A decision reopens the same list screen rather than returning to the menu.
		Activity reloaded = next(detail, ApprovalCheckJobActivity.class);
		assertEquals(jobs - 1, rows(reloaded, R.id.jobList));
		// The first job on the check list is id 3; after passing, it heads the approval list,
		// which is read through JobService instead of a screen.
		assertEquals("3", new JobService(app())
				.getApprovalJobList(AppInstance.getInstance().getUserContext(), list).getJobList().get(0).get("id"));
	}

	@Test
	public void jobApprovalUnpassLeavesList() throws Exception {
		Activity list = open(menu("100001", "123456"), R.id.orderBtn, ApprovalListJobActivity.class);
		int jobs = rows(list, R.id.jobList);
		// Each row label is the position followed by the order number in brackets.
		assertEquals("  1  [JB1005]", rowText(list, R.id.jobList, 0, R.id.jobdate));
		Activity detail = detail(list, ApprovalJobDetailActivity.class, R.id.weightTxt);
		assertEquals("审批", text(detail, R.id.checkBtn));
		assertEquals("90 吨", text(detail, R.id.weightTxt));
		assertEquals("33.00 元/吨", text(detail, R.id.yfPriceTxt));

		decide(detail, AlertDialog.BUTTON_NEGATIVE);
		Activity reloaded = next(detail, ApprovalListJobActivity.class);
		assertEquals(jobs - 1, rows(reloaded, R.id.jobList));
		// Refusing removes JB1005, so JB1006 moves up to the first row.
		assertEquals("  1  [JB1006]", rowText(reloaded, R.id.jobList, 0, R.id.jobdate));
	}

	@Test
	public void pricePassSetsJobPrice() throws Exception {
		Activity list = open(menu("100001", "123456"), R.id.priceBtn, ApprovalPriceActivity.class);
		int prices = rows(list, R.id.jobList);
		// The list shows the proposed prices, while the detail shows the old 35.00 next to the new
		// 38.00.
		assertEquals("38.00", rowText(list, R.id.jobList, 0, R.id.yfprice));
		assertEquals("13.00", rowText(list, R.id.jobList, 0, R.id.wyprice));
		Activity detail = detail(list, ApprovalPriceDetailActivity.class, R.id.applyNameTxt);
		assertEquals("35.00", text(detail, R.id.oldYFPriceTxt));
		assertEquals("38.00", text(detail, R.id.newYFPriceTxt));
		assertEquals("13.00", text(detail, R.id.newWYPriceTxt));

		decide(detail, AlertDialog.BUTTON_POSITIVE);
		assertEquals("审批通过", ShadowToast.getTextOfLatestToast());
		assertEquals(prices - 1, rows(next(detail, ApprovalPriceActivity.class), R.id.jobList));
		// After the pass, job 1's yfPrice read from the stub is the proposed 38.00.
		assertEquals("38.00", new ConsignService(app())
				.getJobDetails(AppInstance.getInstance().getUserContext(), list, "1").getJobList().get(0).get("yfPrice"));
	}

	@Test
	public void chargePassLeavesList() throws Exception {
		Activity list = open(menu("100001", "123456"), R.id.approvalIn, ApprovalChargeListActivity.class);
		int charges = rows(list, R.id.inComeList);
		assertEquals("1200.00", rowText(list, R.id.inComeList, 0, R.id.amount));
		// Charges have no detail screen; tapping the row raises the dialog directly, which is why
		// decide skips checkBtn for this activity.
		tapRow(list, R.id.inComeList, 0);
		decide(list, AlertDialog.BUTTON_POSITIVE);
		assertEquals("审批通过", ShadowToast.getTextOfLatestToast());
		Activity reloaded = next(list, ApprovalChargeListActivity.class);
		assertEquals(charges - 1, rows(reloaded, R.id.inComeList));
		// With charge 1 passed, charge 2 becomes the first row.
		assertEquals("2", rowText(reloaded, R.id.inComeList, 0, R.id.chargeID));
	}

	@Test
	public void priceListEmptyAfterRefusingAll() throws Exception {
		Activity list = open(menu("100001", "123456"), R.id.priceBtn, ApprovalPriceActivity.class);
		// Refuses every price request in turn, checking that the count drops by one each round and
		// that each refusal reports 单价未修改.
		for (int left = rows(list, R.id.jobList); left > 0; left--) {
			assertEquals(left, rows(list, R.id.jobList));
			Activity detail = detail(list, ApprovalPriceDetailActivity.class, R.id.applyNameTxt);
			decide(detail, AlertDialog.BUTTON_NEGATIVE);
			assertTrue(ShadowToast.showedToast("单价未修改"));
			list = next(detail, ApprovalPriceActivity.class);
		}
		// Once nothing is left, the reopened list reports an empty result through a toast, which
		// appears only after its load finishes.
		Wait.until(() -> "没有待作业订单！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passOfJobDecidedMeanwhileIsRefused() throws Exception {
		Activity list = open(menu("100001", "123456"), R.id.orderCheck, ApprovalCheckJobActivity.class);
		Activity detail = detail(list, ApprovalJobCheckDetailActivity.class, R.id.weightTxt);
		// another approver passes job 3 first
		new JobService(app()).approvalJobPass(AppInstance.getInstance().getUserContext(), "3");
		detail.findViewById(R.id.checkBtn).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		Wait.until(() -> "审核出现异常".equals(ShadowToast.getTextOfLatestToast()));
		// On the refused pass, no next screen is started, so the user stays on the detail.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void jobCheckWithEndedSessionGoesToLogin() throws Exception {
		ApprovalActivity menu = menu("100001", "123456");
		// Logging out through the service ends the session on the stub while the menu stays open,
		// so the next load meets an ended session.
		new LoginService(app()).logout(AppInstance.getInstance().getUserContext());
		menu.findViewById(R.id.orderCheck).performClick();
		Activity list = Robolectric.buildActivity(ApprovalCheckJobActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Wait.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("尚未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadsShowNetworkBreak() throws Exception {
		// The login is done first so that a user context exists before the server is stopped and
		// every later request fails.
		login("100001", "123456");
		server.stop();
		for (Class<? extends Activity> screen : Arrays.asList(ApprovalCheckJobActivity.class, ApprovalListJobActivity.class,
				ApprovalPriceActivity.class, ApprovalChargeListActivity.class, ApprovalJobCheckDetailActivity.class,
				ApprovalPriceDetailActivity.class)) {
			// Toasts are counted before each start, because the failure toast appears only once
			// the asynchronous load has failed.
			int shown = ShadowToast.shownToastCount();
			// The id extra is needed by the detail screens; all six are started the same way.
			start(new Intent(app(), screen).putExtra("id", "1"), screen);
			Wait.until(() -> ShadowToast.shownToastCount() > shown);
			// The screen's name is used as the assertion message, so a failure says which screen
			// did not report the break.
			assertEquals(screen.getName(), "网络中断", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Logs in on LoginActivity and presses the main menu's 审核 button. */
	private static ApprovalActivity menu(String user, String password) throws Exception {
		// start asserts that the login opened MainAppActivity before building it.
		MainAppActivity main = start(login(user, password), MainAppActivity.class);
		main.findViewById(R.id.approveBtnID).performClick();
		return next(main, ApprovalActivity.class);
	}

	/** Presses a menu button the user can see and returns the screen it opens. */
	private static Activity open(ApprovalActivity menu, int button, Class<? extends Activity> screen) {
		// performClick fires even on a hidden view, so visibility is asserted first to keep tests
		// from using buttons the user cannot see.
		assertEquals(View.VISIBLE, menu.findViewById(button).getVisibility());
		menu.findViewById(button).performClick();
		return next(menu, screen);
	}

	/** Taps the first job of the list and returns the screen it opens once that shows the job. */
	private static Activity detail(Activity list, Class<? extends Activity> screen, int shown) throws Exception {
		tapRow(list, R.id.jobList, 0);
		Activity detail = next(list, screen);
		// The detail fills in asynchronously, so the helper returns only once the given field
		// shows text.
		Wait.until(() -> text(detail, shown).length() > 0);
		return detail;
	}

	/** Presses 审核/审批 (or taps a charge), answers the 确定通过? dialog and waits for the list to be reopened. */
	private static void decide(Activity a, int which) throws Exception {
		// The charge list has no checkBtn; its dialog was already raised by tapping the row.
		if (!(a instanceof ApprovalChargeListActivity)) {
			a.findViewById(R.id.checkBtn).performClick();
		}
		click(which);
		// peek leaves the started intent in place so that the caller's next can still consume it.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
	}
}
