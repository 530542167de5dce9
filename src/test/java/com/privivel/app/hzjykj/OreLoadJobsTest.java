/*
 * Covers the ore loading user's screens. It logs in as 200001 and drives MineralLoadActivity, and
 * the screens it or its browser pages open, against the BackendTest server. Menu buttons are
 * followed with next, and browser pages are driven by calling the WebView's app JavaScript
 * interface as the page itself would. search and gross wrap the plate lookup and gross weight
 * entry of MLoadActivity, and most results are read from the latest toast or dialog. Printing
 * tests attach a printer stream with connectPrinter and inspect what printed returns after a save.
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
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garleRix.MyBlueToothActivity;
import com.privivel.app.hzjykj.service.ConsignService;
import com.privivel.app.hzjykj.util.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.util.Map;
import java.util.function.Consumer;

/** 矿石装车（登录后进入 MineralLoadActivity 的各屏），对同一 JVM 里的桩服务器；每个测试一份新的服务器数据。 */
public class OreLoadJobsTest extends BackendTest {

	/** 在登录页以矿石用户 200001 登录（登录页先取联单打印次数），返回登录后打开的矿石装车主页 */
	private static MineralLoadActivity login() throws Exception {
		// The Intent the login produces is started as MineralLoadActivity, the screen this user
		// reaches.
		return start(login("200001", "123456"), MineralLoadActivity.class);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static boolean toast(String s) {
		// Compares with the latest toast only, so a check must come right after the step that
		// shows it.
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	/** 输入车牌点查询，等到结果显示（皮重或提示） */
	private static void search(MLoadActivity load, String plate) throws Exception {
		// Clearing toasts first means toast() after the search can only see this search's answer.
		ShadowToast.reset();
		// The tare field is set to "-" as a marker; a found vehicle writes its tare and a refusal
		// empties the field, so the wait ends either way.
		type(load, R.id.tareEdt, "-");
		type(load, R.id.licenseNumberEdt, plate);
		load.findViewById(R.id.searchBtn).performClick();
		Wait.until(() -> !text(load, R.id.tareEdt).equals("-"));
	}

	/** 输入毛重后焦点移开（界面此时检查毛重并算发重） */
	private static void gross(MLoadActivity load, String weight) {
		// Focus is put in the field before typing, so moving it to the plate field afterwards is a
		// real loss of focus.
		load.findViewById(R.id.grossWeightEdt).requestFocus();
		type(load, R.id.grossWeightEdt, weight);
		load.findViewById(R.id.licenseNumberEdt).requestFocus();
	}

	private static boolean resultDialogShown() {
		AlertDialog d = latestDialog();
		// Progress dialogs shown while a request runs, and dialogs already closed, do not count as
		// the result.
		return d != null && !(d instanceof ProgressDialog) && d.isShowing();
	}

	@Test
	public void menuOpensTheBrowserPages() throws Exception {
		MineralLoadActivity menu = login();
		int[] buttons = { R.id.weixinAuditBtnId, R.id.emptyRegistraBtn, R.id.emptyListBtn };
		String[] pages = { "/weixin/user_audit.jsp", "/weixin/empty_register.jsp", "/weixin/empty_list.jsp" };
		// buttons and pages are parallel arrays, paired by index.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			X5_BrowserActivity browser = next(menu, X5_BrowserActivity.class);
			String url = shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl();
			// The browser loads BASE_URL plus the page path, so pages follow whichever server the
			// tests point at.
			assertEquals(HttpUtil.BASE_URL + pages[i], url);
			assertTrue(HttpUtil.queryStringForGet(url).startsWith("<!DOCTYPE html>")); // 服务器有这一页
		}
	}

	/** 从主页打开的网页，按网页按钮调用 X5_BrowserActivity 的 app 接口时打开的界面 */
	private static Intent pageButton(MineralLoadActivity menu, int button, Consumer<X5_BrowserActivity.Page> call) {
		menu.findViewById(button).performClick();
		X5_BrowserActivity browser = next(menu, X5_BrowserActivity.class);
		// Fetches the object the browser registered under the JavaScript name app and hands it to
		// call, as a page button would, then returns the Intent that call started.
		call.accept((X5_BrowserActivity.Page) shadowOf((WebView) browser.findViewById(R.id.webView1)).getJavascriptInterface("app"));
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void browserPageButtonsOpenLoadingAndSealRegistration() throws Exception {
		MineralLoadActivity menu = login();
		// The empty list page's button passes its plate to app.load, which the call below
		// reproduces with the same plate.
		assertTrue(HttpUtil.queryStringForGet(HttpUtil.BASE_URL + "/weixin/empty_list.jsp").contains("app.load(this.value)\" value=\"浙L55555\""));
		MLoadActivity load = start(pageButton(menu, R.id.emptyListBtn, page -> page.load("浙L55555")), MLoadActivity.class);
		// Opening with a plate runs the search at once, so the 14.9 tare of 浙L55555 appears
		// without pressing search.
		Wait.until(() -> text(load, R.id.tareEdt).equals("14.9")); // 打开即按车牌查询

		RegisterSealActivity seal = start(pageButton(menu, R.id.emptyRegistraBtn, page -> page.registerSeal("浙L55555", "KS6003")), RegisterSealActivity.class);
		assertEquals("浙L55555", text(seal, R.id.licenseNumberTxt));
		assertEquals("KS6003", text(seal, R.id.consignCodeTxt));
	}

	@Test
	public void sealRegistrationByConsign() throws Exception {
		MineralLoadActivity menu = login();
		menu.findViewById(R.id.goSealBtn).performClick();
		MineralLoadCSActivity cs = next(menu, MineralLoadCSActivity.class);
		EditText scan = (EditText) cs.findViewById(R.id.checkSealEdit1);
		// The first code entered is taken as the waybill and the next ones as seals; the shown
		// waybill must stay KS6001 after each.
		for (String code : new String[] { "KS6001", "F1001", "F1002" }) {
			scan.setText(code);
			scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			Wait.until(() -> text(cs, R.id.consignCodeTxt1).equals("运单: KS6001"));
		}
		cs.findViewById(R.id.checkBtn1).performClick();
		Wait.until(OreLoadJobsTest::resultDialogShown);
		assertEquals(R.drawable.ok, shadowOf(latestDialog()).getIconId());

		ConsignService service = new ConsignService(app());
		// A second lookup of the registered waybill answers that it is already registered.
		assertEquals("该运单已进行封签登记", service.sealLoadCheck1(AppInstance.getInstance().getUserContext(), "KS6001").getResultMsg());
	}

	@Test
	public void sealRegistrationFailedSaveShowsTheErrorIcon() throws Exception {
		login();
		MineralLoadCSActivity cs = Robolectric.buildActivity(MineralLoadCSActivity.class).setup().get();
		EditText scan = (EditText) cs.findViewById(R.id.checkSealEdit1);
		scan.setText("KS6001");
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Wait.until(() -> text(cs, R.id.consignCodeTxt1).equals("运单: KS6001"));
		scan.setText("F1001");
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		server.stop(); // 保存请求失败
		cs.findViewById(R.id.checkBtn1).performClick();
		Wait.until(OreLoadJobsTest::resultDialogShown);
		assertEquals(R.drawable.error, shadowOf(latestDialog()).getIconId());
	}

	@Test
	public void sealRegistrationRefusesOtherWaybills() throws Exception {
		login();
		MineralLoadCSActivity cs = Robolectric.buildActivity(MineralLoadCSActivity.class).setup().get();
		EditText scan = (EditText) cs.findViewById(R.id.checkSealEdit1);
		scan.setText("YD5001");
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Wait.until(OreLoadJobsTest::resultDialogShown);
		assertEquals("该运单不是封签登记制运单", shadowOf(latestDialog()).getTitle().toString());
		// The refused waybill is not shown, leaving only the label prefix.
		assertEquals("运单: ", text(cs, R.id.consignCodeTxt1));
	}

	@Test
	public void loadByPlateSavesAndPrintsTheDepartmentsCopies() throws Exception {
		login();
		PipedInputStream printer = connectPrinter();
		MLoadActivity load = Robolectric.buildActivity(MLoadActivity.class).setup().get();
		search(load, "浙L66666"); // 先看一辆已发货的车
		// A vehicle already shipped cannot be saved again, so save stays disabled.
		assertFalse(load.findViewById(R.id.saveBtn).isEnabled());
		search(load, "浙l88888");
		// The plate was typed in lower case and is shown upper-cased after the search.
		assertEquals("浙L88888", text(load, R.id.licenseNumberEdt));
		assertEquals("16.2", text(load, R.id.tareEdt));
		assertEquals("467.5", text(load, R.id.remindWeightEdt)); // 订单 KS1001 共 500 吨，已装 32.5 吨
		gross(load, "48.2");
		// Net weight is gross minus tare: 48.2 - 16.2 = 32.0.
		assertEquals("32.0", text(load, R.id.netWeightEdt1));
		load.findViewById(R.id.saveBtn).performClick();
		Wait.until(() -> text(load, R.id.consignNumberEdt).equals("KS6001"));

		// 订单 KS1001 到 330100，该部门联单打印 2 次
		String out = printed(printer);
		// Exactly two copies print, the first and the second, matching the department's print
		// count of 2.
		assertTrue(out.contains("WY完工证-壹联") && out.contains("WY完工证-贰联") && !out.contains("叁联"));
		assertFalse(load.findViewById(R.id.saveBtn).isEnabled());

		// 重新装车再查这辆车：服务器答“已发货”（"2"），显示保存的重量
		load.findViewById(R.id.loadAgainBtn).performClick();
		search(load, "浙L88888");
		// The weight saved earlier comes back for the shipped vehicle.
		assertEquals("48.2", text(load, R.id.grossWeightEdt));
		assertFalse(load.findViewById(R.id.saveBtn).isEnabled());
	}

	@Test
	public void loadRefusesUnregisteredAndClosedOrderPlates() throws Exception {
		login();
		MLoadActivity load = Robolectric.buildActivity(MLoadActivity.class).setup().get();
		search(load, "浙L00000");
		assertTrue(toast("该车辆未进行空车登记"));
		search(load, "浙L33333");
		assertTrue(toast("该车辆登记的订单已关闭"));
		// A refused plate leaves the tare empty.
		assertEquals("", text(load, R.id.tareEdt));
	}

	@Test
	public void grossWeightNotANumberBelowTareOrAbove250IsRefused() throws Exception {
		login();
		MLoadActivity load = Robolectric.buildActivity(MLoadActivity.class).setup().get();
		search(load, "浙L55555");
		// 10 is below the 14.9 tare of 浙L55555; each refusal also empties the field.
		gross(load, "10");
		assertTrue(toast("毛重必须大于皮重"));
		assertEquals("", text(load, R.id.grossWeightEdt));
		gross(load, "251");
		assertTrue(toast("毛重必须小于250"));
		assertEquals("", text(load, R.id.grossWeightEdt));
		// 4O.5 has a letter O in place of a zero, so it is not a number.
		gross(load, "4O.5");
		assertTrue(toast("重量格式不正确"));
		assertEquals("", text(load, R.id.grossWeightEdt));
	}

	@Test
	public void departmentWithoutPrintTimesGetsNoCopy() throws Exception {
		login();
		PipedInputStream printer = connectPrinter();
		MLoadActivity load = Robolectric.buildActivity(MLoadActivity.class).setup().get();
		search(load, "浙L77777"); // 订单 KS1004 到 330500，该部门没有联单打印次数
		gross(load, "45.5");
		load.findViewById(R.id.saveBtn).performClick();
		Wait.until(() -> text(load, R.id.consignNumberEdt).equals("KS5990"));
		// Without a print count the screen warns and prints no copy, though the save still gives
		// waybill KS5990.
		assertTrue(toast("联单打印次数异常，请联系管理员处理."));
		assertFalse(printed(printer).contains("完工证"));
	}

	@Test
	public void loadWithoutPrinterOffersPrinterSetup() {
		// No printer is connected, so the screen opens with its printer setup offer.
		MLoadActivity load = Robolectric.buildActivity(MLoadActivity.class).setup().get();
		AlertDialog offer = latestDialog();
		assertEquals("尚未连接蓝牙打印机，将不能进行打印，是否进行打印机设置？", shadowOf(offer).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MyBlueToothActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadListStatisticsAndWeightModification() throws Exception {
		MineralLoadActivity menu = login();
		menu.findViewById(R.id.loadListBtn).performClick();
		MLoadListActivity list = next(menu, MLoadListActivity.class);
		Spinner orders = (Spinner) list.findViewById(R.id.orderNumEdt);
		// The spinner fills once the order list has loaded, here with two orders.
		Wait.until(() -> orders.getCount() == 2);
		assertEquals("KS1001    铁矿石", orders.getSelectedItem().toString());

		list.findViewById(R.id.showConsignListBtn).performClick();
		Wait.until(() -> toast("查询成功"));
		AlertDialog consigns = latestDialog();
		assertEquals(1, consigns.getListView().getCount()); // 该订单已装的 KS6002（浙L66666）
		shadowOf(consigns).clickOnItem(0);
		// Choosing the only consign and confirming opens the modify screen for it.
		click(AlertDialog.BUTTON_POSITIVE);

		MLoadModifyActivity modify = next(list, MLoadModifyActivity.class);
		assertEquals("浙L66666", text(modify, R.id.licenseNumberEdt));
		assertEquals("15.8", text(modify, R.id.tareEdt));
		type(modify, R.id.grossWeightEdt, "50.3");
		modify.findViewById(R.id.modifyBtn).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		Wait.until(() -> toast("修改成功"));
		// A saved modification disables the modify button.
		assertFalse(modify.findViewById(R.id.modifyBtn).isEnabled());

		// 该订单 24-05-20 当天的统计已是修改后的重量
		type(list, R.id.startDateEdt, "24-05-20");
		type(list, R.id.endDateEdt, "24-05-20");
		list.findViewById(R.id.showWorksBtn).performClick();
		// The modified net weight is 50.3 - 15.8 = 34.5, shown with two decimals for the one load
		// that day.
		Wait.until(() -> text(list, R.id.beginWeightEdt).equals("34.50"));
		assertEquals("1", text(list, R.id.loadNumEdt));
		assertEquals("15.80", text(list, R.id.vanWeightEdt));
	}

	@Test
	public void loadStatisticsRefuseAnEmptyDate() throws Exception {
		MineralLoadActivity menu = login();
		menu.findViewById(R.id.loadListBtn).performClick();
		MLoadListActivity list = next(menu, MLoadListActivity.class);
		type(list, R.id.startDateEdt, "24-05-20");
		// Only the start date is filled, so the statistics are refused.
		list.findViewById(R.id.showWorksBtn).performClick();
		assertTrue(toast("请填写完起止日期"));
	}

	@Test
	public void modificationRefusesNonNumericAndEmptyWeights() throws Exception {
		login();
		// 装车列表点一行时带给修改页的内容
		Intent row = new Intent().putExtra("consignID", "6002").putExtra("VanCert", "浙L66666").putExtra("GrossWeight", "48.30")
				.putExtra("VanWeight", "15.8").putExtra("BeginWeight", "32.5");
		MLoadModifyActivity modify = Robolectric.buildActivity(MLoadModifyActivity.class, row).setup().get();
		// The letter O again makes the weight unparsable.
		type(modify, R.id.grossWeightEdt, "4O.3");
		modify.findViewById(R.id.modifyBtn).performClick();
		assertTrue(toast("重量格式不正确"));
		type(modify, R.id.grossWeightEdt, "48.30");
		type(modify, R.id.tareEdt, "");
		modify.findViewById(R.id.modifyBtn).performClick();
		// Emptying the tare gives the missing-weight toast; confirming the dialog that follows
		// still ends with the format toast, and the modify button stays enabled.
		assertTrue(toast("请填写毛、皮重"));
		click(AlertDialog.BUTTON_POSITIVE);
		Wait.until(() -> toast("重量格式不正确"));
		assertTrue(modify.findViewById(R.id.modifyBtn).isEnabled());
	}

	@Test
	public void emptyVehicleListDeletesARegistration() throws Exception {
		login();
		MEmptyListActivity empty = Robolectric.buildActivity(MEmptyListActivity.class).setup().get();
		ListView rows = (ListView) empty.findViewById(R.id.showview);
		Wait.until(() -> text(empty, R.id.showview1s).equals("2")); // 订单 KS1001 登记的空车 浙L88888、浙L55555
		// Searching starts at position 1, so position 0 is never compared; if the plate were
		// absent, the loop would run past the last row.
		int row = 1;
		while (!"浙L55555".equals(((Map<?, ?>) rows.getItemAtPosition(row)).get("vanCert"))) {
			row++;
		}
		// The long-click listener is called directly with no view, since only position and id are
		// needed.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
		shadowOf(latestDialog()).clickOnItem(0); // 删除
		click(AlertDialog.BUTTON_POSITIVE);
		Wait.until(() -> toast("删除成功"));
		assertEquals("1", text(empty, R.id.showview1s));
		// After the deletion 浙L88888 is the only registration and sits at position 1.
		assertEquals("浙L88888", ((Map<?, ?>) rows.getItemAtPosition(1)).get("vanCert"));
	}
}
