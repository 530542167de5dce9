package com.privivel.app.hzjykj;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.privivel.app.hzjykj.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** Each test runs the app against a stub back-end of its own, freshly seeded from stubs/server/data.txt. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		HttpUtil.BASE_URL = "http://127.0.0.1:" + server.port();
		HttpUtil.PRINTTIMES = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The login screen, once it has fetched the print times. */
	protected static LoginActivity loginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Wait.until(() -> HttpUtil.PRINTTIMES != null);
		return login;
	}

	protected static void clickLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.loginNameTxtID)).setText(name);
		((EditText) login.findViewById(R.id.loginPasswdTxtID)).setText(password);
		login.findViewById(R.id.login_bt_ok).performClick();
	}

	/** Logs in on the login screen and returns the intent of the screen it opens. */
	protected static Intent login(String name, String password) throws Exception {
		LoginActivity login = loginScreen();
		clickLogin(login, name, password);
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button of the latest dialog; the dialog hands the click on through the main looper. */
	protected static void click(int button) {
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
