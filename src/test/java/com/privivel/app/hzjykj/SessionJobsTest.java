/*
 * Drives the login screen, the main menu, the ore-loading screen, password change, the heartbeat
 * service and the update download through Robolectric, against a StubServer reached through the
 * static HttpUtil.BASE_URL. Checks that depend on a back-end answer poll with Wait.until instead
 * of asserting right after a click. Tests share static state: BASE_URL, HttpUtil.PRINTTIMES and
 * UpdateManager.updateDialog. So noDialogYet clears the dialog before each test, useVersion
 * repoints BASE_URL at a second server, and stopNewer shuts that server down afterwards.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privivel.app.hzjykj.db.ConfigDBService;
import com.privivel.app.hzjykj.db.LoginDBService;
import com.privivel.app.hzjykj.service.HeartbeatService;
import com.privivel.app.hzjykj.service.LoginService;
import com.privivel.app.hzjykj.tools.UpdateManager;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Login, session and menu jobs, from LoginActivity against the stub back-end. */
public class SessionJobsTest extends BackendTest {

	/**
	 * Second server started by useVersion from an edited copy of the data file; stays null in
	 * tests that never call it.
	 */
	private StubServer newer;

	@Before
	public void noDialogYet() {
		// The dialog is static, so one left by an earlier test would break the null checks and
		// satisfy the waits for a new dialog.
		UpdateManager.updateDialog = null;
	}

	@After
	public void stopNewer() {
		if (newer != null) {
			newer.stop();
		}
	}

	/** A back-end that offers another version of the app (the app is 1.0). */
	private void useVersion(String version, String forced) throws Exception {
		// Copies the default data file with its version record rewritten, e.g. useVersion("1.1",
		// "1") gives version|version=1.1|forced=1. The replace only matches the exact default
		// line, so a changed data.txt would leave the copy offering 1.0. StubServer puts this
		// record's version and forced into MsgVersion and NeedUpdate on every answer.
		File data = File.createTempFile("data", ".txt");
		String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), StandardCharsets.UTF_8);
		Files.write(data.toPath(), text.replace("version|version=1.0|forced=0", "version|version=" + version + "|forced=" + forced)
				.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port, read back through port(); since BASE_URL is
		// static, every later request in the test goes here.
		newer = StubServer.start(0, data.getPath());
		HttpUtil.BASE_URL = "http://127.0.0.1:" + newer.port();
	}

	@Test
	public void serverDialogSavesTheAddressThatTheNextStartUses() throws Exception {
		// Kept before the test changes BASE_URL, since at this point it holds the working
		// back-end's address.
		String address = HttpUtil.BASE_URL;
		LoginActivity login = loginScreen();
		login.findViewById(R.id.configServerID).performClick();
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(address);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(address, new ConfigDBService(login).getConfig());

		// Points BASE_URL where nothing answers, so the assert below passes only if starting the
		// login screen reloads the address saved in ConfigDBService.
		HttpUtil.BASE_URL = "http://127.0.0.1:1";
		loginScreen();
		assertEquals(address, HttpUtil.BASE_URL);
	}

	@Test
	public void loginWaitsForThePrintTimes() throws Exception {
		// With the back-end unreachable, fetching the department print times at start-up must fail
		// with a toast and leave PRINTTIMES empty.
		HttpUtil.BASE_URL = "http://127.0.0.1:1";
		LoginActivity login = loginScreen();
		assertTrue(HttpUtil.PRINTTIMES.isEmpty());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取打印联单打印次数失败:"));

		HttpUtil.BASE_URL = "http://127.0.0.1:" + server.port();
		// Once the back-end is reachable again, this click must bring the print times (StubServer
		// answers them as JSON from /ajax/getDeptTimes.jsp).
		clickLogin(login, "100001", "123456");
		Wait.until(() -> !HttpUtil.PRINTTIMES.isEmpty());
		assertEquals(Integer.valueOf(2), HttpUtil.PRINTTIMES.get("330100"));
		// The click that fetched the missing print times must not also open the next screen; only
		// the later click below does.
		assertNull(shadowOf(login).getNextStartedActivity());

		login.findViewById(R.id.login_bt_ok).performClick();
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
	}

	@Test
	public void loginRefusesABadNameAndAWrongPassword() throws Exception {
		LoginActivity login = loginScreen();
		// A name that is not six digits is refused before any request, so its toast is checked
		// without waiting.
		clickLogin(login, "10001", "123456");
		assertEquals("用户名必须为6位数字", ShadowToast.getTextOfLatestToast());

		clickLogin(login, "100001", "wrong");
		// A wrong password does reach the back-end, whose login answers 密码错误, so this toast has to
		// be polled.
		Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void goodLoginSavesTheCredentialsAndOpensTheMainMenu() throws Exception {
		Intent next = login("100001", "123456");
		assertEquals(MainAppActivity.class.getName(), next.getComponent().getClassName());

		// A fresh login screen must prefill both fields from the login saved in LoginDBService by
		// the good login above.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("100001", ((EditText) again.findViewById(R.id.loginNameTxtID)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.loginPasswdTxtID)).getText().toString());
	}

	@Test
	public void mainMenuShowsTheUserAndTheButtonsOfItsRolesAndClearsTheLoginOnExit() throws Exception {
		// User 100002's roles decide which buttons show: load, unload and printer setup visible,
		// approval gone.
		MainAppActivity menu = Robolectric.buildActivity(MainAppActivity.class, login("100002", "654321")).setup().get();
		assertEquals("李四", ((TextView) menu.findViewById(R.id.userNameTxtStr)).getText().toString());
		assertEquals("杭州北货场", ((TextView) menu.findViewById(R.id.deptNameTxtStr)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.loadBtnID).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.unloadBtnID).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.printerSetupBtnID).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.approveBtnID).getVisibility());

		menu.findViewById(R.id.chgPasswordBtnID).performClick();
		assertEquals(ChgPasswordActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// The session id is kept so the test can later prove that the back-end session was ended.
		String session = AppInstance.getInstance().getUserContext();
		menu.findViewById(R.id.exitBtnID).performClick();
		// On the main menu the neutral button of the exit dialog exits and clears the saved login;
		// the ore screen's positive button below keeps it.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(menu.isFinishing());
		assertEquals("", new LoginDBService(menu).getLogin()[0]);
		// A second logout with the old session gets StubServer's 尚未登录！ only after the app's own
		// logout removed that session; polled because it may not have arrived yet.
		Wait.until(() -> "尚未登录！".equals(logout(session)));
	}

	/**
	 * Logs out a given session directly through LoginService; checked exceptions become
	 * AssertionError so this can run inside a BooleanSupplier.
	 */
	private static String logout(String session) {
		try {
			return new LoginService(app()).logout(session).getResultMsg();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void oreDepartmentOpensOreLoadingWhoseExitKeepsTheLogin() throws Exception {
		// A user of the ore department is sent to MineralLoadActivity instead of the main menu.
		Intent next = login("200001", "123456");
		assertEquals(MineralLoadActivity.class.getName(), next.getComponent().getClassName());
		MineralLoadActivity menu = Robolectric.buildActivity(MineralLoadActivity.class, next).setup().get();

		String session = AppInstance.getInstance().getUserContext();
		// The back key opens the exit dialog; its positive button ends the back-end session but,
		// unlike the main menu's exit, keeps the saved user name.
		menu.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
		assertEquals("200001", new LoginDBService(menu).getLogin()[0]);
		Wait.until(() -> "尚未登录！".equals(logout(session)));
	}

	@Test
	public void changePasswordChecksTheFieldsAndStoresTheNewPassword() throws Exception {
		login("100001", "123456");
		ChgPasswordActivity chg = Robolectric.buildActivity(ChgPasswordActivity.class).setup().get();
		EditText old = chg.findViewById(R.id.oldPassTextID);
		EditText pass = chg.findViewById(R.id.newPassTextID);
		EditText ensure = chg.findViewById(R.id.ensureNewPassTextID);
		View ok = chg.findViewById(R.id.ensureChgPassBtnID);

		// The empty-field, mismatch and wrong-old-password cases are tried in turn. Each waits for
		// its own toast, so a toast from the previous case cannot pass the next wait.
		ok.performClick();
		Wait.until(() -> "请输入原密码和新密码".equals(ShadowToast.getTextOfLatestToast()));
		old.setText("123456");
		pass.setText("abc123");
		ensure.setText("abc124");
		ok.performClick();
		Wait.until(() -> "两次输入的新密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		old.setText("bad");
		ensure.setText("abc123");
		ok.performClick();
		// The wrong old password is refused by the back-end (StubServer compares OldPw), and the
		// screen must stay open.
		Wait.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(chg.isFinishing());

		old.setText("123456");
		ok.performClick();
		Wait.until(chg::isFinishing);
		assertEquals("abc123", new LoginDBService(chg).getLogin()[1]);
		// Logging in with the new password straight against the back-end gives ResultCode 1,
		// showing the change reached the server and not only the local store.
		assertEquals("1", new LoginService(app()).login("100001", "abc123").getResultCode());
	}

	@Test
	public void heartbeatTakesInTheBulletinsAndOffersTheNewerVersion() throws Exception {
		Robolectric.buildActivity(MainAppActivity.class, login("100001", "123456")).setup();
		HeartbeatService heartbeat = Robolectric.buildService(HeartbeatService.class).create().get();
		// sendHeartbeatPackage is private, so it is called by reflection with the alive URL; this
		// sends one heartbeat without the service's own thread.
		Method send = HeartbeatService.class.getDeclaredMethod("sendHeartbeatPackage", String.class);
		send.setAccessible(true);
		send.invoke(heartbeat, HttpUtil.BASE_URL + "/ajax/pda_alive.jsp");
		Field bulletin = MyApplication.class.getDeclaredField("aliveMaxBulletinId");
		bulletin.setAccessible(true);
		// StubServer's pda_alive answers the largest bulletin id, and the app keeps it in
		// MyApplication's private aliveMaxBulletinId; the value 2 comes from the bulletins in
		// data.txt.
		assertEquals("2", bulletin.get(app()));
		// The server's version still equals the app's 1.0, so no update dialog appears.
		assertNull(UpdateManager.updateDialog);

		// A server offering 1.1, not forced, must bring up the update dialog on the next
		// heartbeat.
		useVersion("1.1", "0");
		send.invoke(heartbeat, HttpUtil.BASE_URL + "/ajax/pda_alive.jsp");
		Wait.until(() -> UpdateManager.updateDialog != null);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("最新版本：1.1"));
	}

	@Test
	public void anOlderServerVersionOffersNoUpdate() throws Exception {
		// 0.9 is older than the app's 1.0, so the menu must not offer an update, even with forced
		// set.
		useVersion("0.9", "1");
		Robolectric.buildActivity(MainAppActivity.class, login("100001", "123456")).setup();
		assertNull(UpdateManager.updateDialog);
	}

	@Test
	public void heartbeatRunsOneThreadHoweverOftenStartedAndEndsItWhenDestroyed() throws Exception {
		ServiceController<HeartbeatService> heartbeat = Robolectric.buildService(HeartbeatService.class).create();
		// Two start commands with different start ids must still leave a single heartbeat thread.
		heartbeat.startCommand(0, 1).startCommand(0, 2);
		Wait.until(() -> heartbeats() > 0);
		// Gives a second, wrongly started thread time to appear before counting.
		Thread.sleep(200);
		assertEquals(1, heartbeats());
		heartbeat.destroy();
		Wait.until(() -> heartbeats() == 0);
	}

	/**
	 * A thread counts as a heartbeat thread when its current stack has a frame of a
	 * HeartbeatService class; the test thread never qualifies, because the service's code is only
	 * called on it during create.
	 */
	private static long heartbeats() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(s -> s.getClassName().equals(HeartbeatService.class.getName()))).count();
	}

	@Test
	public void aCrashOnTheMainMenuOpensLoginAndEndsTheProcessAndTheMenuTakesItsHandlerAlong() throws Exception {
		Intent next = login("100001", "123456");
		// Saved so the test can check that destroying the menu puts back this very handler object,
		// hence assertSame below.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		ActivityController<MainAppActivity> menu = Robolectric.buildActivity(MainAppActivity.class, next).setup();
		// Calls whatever handler the menu installed, as a crash on this thread would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		assertEquals(LoginActivity.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
		// ShadowProcess only records the kill, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		menu.destroy();
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void forcedUpdateDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
		// A forced 1.1 update must show its dialog on menu start-up, without waiting for a
		// heartbeat.
		useVersion("1.1", "1");
		MainAppActivity menu = Robolectric.buildActivity(MainAppActivity.class, login("100001", "123456")).setup().get();
		AlertDialog dialog = latestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("最新版本：1.1"));

		click(AlertDialog.BUTTON_POSITIVE);
		// isDownload is true while the download runs and must be false again once it ends (checked
		// at the last line).
		assertTrue(app().isDownload());
		Intent download = shadowOf(menu).getNextStartedActivity();
		// Robolectric records started activities without launching them, so the download screen is
		// built by hand from the recorded Intent.
		NotificationUpdateActivity update = Robolectric.buildActivity(NotificationUpdateActivity.class, download).setup().get();
		Wait.until(update::isFinishing);

		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals("已下载100%", ((TextView) update.findViewById(R.id.currentPos)).getText().toString());
		assertFalse(app().isDownload());
	}
}
