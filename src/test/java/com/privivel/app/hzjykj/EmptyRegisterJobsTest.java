/*
 * Tests the mineral user's empty-vehicle registration, seal registration and print-settings button
 * against the stub back-end. register logs in and builds EmptyRegisterActivity, then waits for its
 * order spinner to fill. search and save reset the toasts before clicking, so the latest toast
 * always comes from that action. Results are checked by reading the stub through ConsignService or
 * the local EmptyRegisterDBService.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.privivel.app.hzjykj.db.EmptyRegisterDBService;
import com.privivel.app.hzjykj.domain.KeyValue;
import com.privivel.app.hzjykj.domain.RegCar;
import com.privivel.app.hzjykj.service.ConsignService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** 矿石用户 200001 的空车登记（EmptyRegisterActivity）、车辆封签登记（RegisterSealActivity）和主页的打印设置。 */
public class EmptyRegisterJobsTest extends BackendTest {

	/** 登录后打开空车登记，等订单下拉框取到本部门的作业中订单 */
	private EmptyRegisterActivity register() throws Exception {
		login("200001", "123456");
		EmptyRegisterActivity reg = Robolectric.buildActivity(EmptyRegisterActivity.class).setup().get();
		Spinner jobs = reg.findViewById(R.id.jobCodeEdt);
		// The spinner is ready at two entries; tests later pick index 1, the KS1002 order.
		Wait.until(() -> jobs.getCount() == 2);
		return reg;
	}

	private static void search(EmptyRegisterActivity reg, String plate) {
		((EditText) reg.findViewById(R.id.licenseNumberEdt)).setText(plate);
		// Clearing toasts first makes getTextOfLatestToast reflect only this search.
		ShadowToast.reset();
		reg.findViewById(R.id.searchBtn).performClick();
	}

	private static void save(EmptyRegisterActivity reg) {
		ShadowToast.reset();
		reg.findViewById(R.id.saveBtn).performClick();
	}

	@Test
	public void searchFillsPhoneAndTareAndSaveRegistersTheVehicle() throws Exception {
		EmptyRegisterActivity reg = register();
		search(reg, "浙a12345");
		// The search answers asynchronously; the tare field filling in shows it has arrived.
		Wait.until(() -> text(reg, R.id.tareEdt).length() > 0);
		assertEquals("13900000001", text(reg, R.id.mobilePhoneEdt));
		assertEquals("15.2", text(reg, R.id.tareEdt));

		Spinner jobs = reg.findViewById(R.id.jobCodeEdt);
		jobs.setSelection(1);
		KeyValue job = (KeyValue) jobs.getSelectedItem();
		// KeyValue.toString joins code, name and price with four spaces each.
		assertEquals("KS1002    铜矿石    27.00", job.toString());
		save(reg);
		Wait.until(() -> "登记成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful save, the plate field is reset to 冀, not cleared.
		assertEquals("冀", text(reg, R.id.licenseNumberEdt));

		// Reads the job's EMPTYLIST straight from the stub; the just-saved vehicle is its first
		// row.
		Map<String, Object> row = new ConsignService(app()).getConsignLists(AppInstance.getInstance().getUserContext(), job.getKey(), "EMPTYLIST")
				.getChargeList().get(0);
		// The lower-case a typed into the search is stored upper-cased.
		assertEquals("浙A12345", row.get("VanCert"));
		assertEquals("15.2", row.get("VanWeight"));
		assertEquals("", row.get("BeginWeight")); // 尚未装车
	}

	@Test
	public void aVehicleSavedToTheCarTableIsFoundByItsPlate() throws Exception {
		EmptyRegisterDBService db = new EmptyRegisterDBService(app());
		// A null id is passed; the car is then looked up by plate alone.
		db.saveCar(new RegCar(null, "浙A12345", "13900000001", "15.2"));
		assertEquals("13900000001", db.loadFromCar("浙A12345").getMobile());
	}

	@Test
	public void searchOfAnUnknownPlateShowsTheRefusalAndBlocksSaving() throws Exception {
		EmptyRegisterActivity reg = register();
		search(reg, "浙X00000");
		Wait.until(() -> "无此车辆信息".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown plate leaves saving disabled as well as showing the refusal.
		assertFalse(reg.findViewById(R.id.saveBtn).isEnabled());
	}

	@Test
	public void saveRefusesAnIncompleteFormAndAPlateNotSevenCharacters() throws Exception {
		// 浙A1234 is six characters, one short.
		EmptyRegisterActivity reg = register();
		((EditText) reg.findViewById(R.id.licenseNumberEdt)).setText("浙A1234");
		((EditText) reg.findViewById(R.id.tareEdt)).setText("15.5");
		save(reg);
		// With the phone still empty, completeness is checked before plate length, so the first
		// refusal is 请完善信息.
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.mobilePhoneEdt)).setText("13900000011");
		save(reg);
		// Once the form is complete, the six-character plate is refused.
		assertEquals("请输入正确车牌号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sixScannedSealsAreSavedAndTheButtonsOpenLoadingAndTheMenu() throws Exception {
		login("200001", "123456");
		Intent intent = new Intent().putExtra("licenseNumber", "浙L55555").putExtra("consignCode", "KS6003");
		RegisterSealActivity seal = Robolectric.buildActivity(RegisterSealActivity.class, intent).setup().get();
		EditText scan = seal.findViewById(R.id.sealEdt);
		for (int i = 1; i <= 6; i++) {
			// Scans F2001 to F2006, each followed by Enter as a scanner sends it.
			scan.setText("F200" + i);
			scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		}
		seal.findViewById(R.id.saveSealBtn).performClick();
		Wait.until(() -> "封签登记成功".equals(ShadowToast.getTextOfLatestToast()));
		// After saving, the stub's seal check for KS6003 reports that the waybill is already
		// sealed.
		assertEquals("该运单已进行封签登记",
				new ConsignService(app()).sealLoadCheck1(AppInstance.getInstance().getUserContext(), "KS6003").getResultMsg());

		seal.findViewById(R.id.goLoadBtn).performClick();
		assertEquals(MLoadActivity.class.getName(), shadowOf(seal).getNextStartedActivity().getComponent().getClassName());
		seal.findViewById(R.id.goMainBtn).performClick();
		Intent main = shadowOf(seal).getNextStartedActivity();
		assertEquals(MineralLoadActivity.class.getName(), main.getComponent().getClassName());

		// The menu is built from the intent goMainBtn started, so it receives the same extras.
		MineralLoadActivity menu = Robolectric.buildActivity(MineralLoadActivity.class, main).setup().get();
		menu.findViewById(R.id.printSetBtn).performClick();
		assertEquals(Androidprint_c80_myActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
