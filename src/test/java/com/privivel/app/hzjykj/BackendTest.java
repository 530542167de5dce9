/*
 * Base for tests that run the app against a stub back-end over HTTP. Before each test it starts a
 * new StubServer, points the static HttpUtil.BASE_URL at it, and resets static state that would
 * otherwise leak from an earlier test: PRINTTIMES and the printer worker. After each test it stops
 * the server. The helpers wrap Robolectric's activity building, started-intent handoff, dialog
 * clicks, list rows and a piped Bluetooth printer, and they wait wherever the app loads
 * asynchronously.
 */
package com.privivel.app.hzjykj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garleRix.service.DrawerService;
import com.privivel.app.hzjykj.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import stub.StubServer;

/** Each test runs the app against a stub back-end of its own, freshly seeded from stubs/server/data.txt. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// The stub is started with 0, and the port it actually uses is read back through port().
		server = StubServer.start(0);
		HttpUtil.BASE_URL = "http://127.0.0.1:" + server.port();
		// Cleared so that loginScreen's wait ends only after this test's own login screen has
		// filled it again.
		HttpUtil.PRINTTIMES = null;
		DrawerService.workThread = new DrawerService.Printer();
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
		// peek waits without consuming the intent; getNextStartedActivity then removes it so later
		// calls see the following one.
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		return start(shadowOf(from).getNextStartedActivity(), screen);
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> screen) {
		// Fails with the expected and actual class names if navigation went to a different screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup drives the activity through create, start and resume until it is visible, with the
		// given intent as getIntent().
		return Robolectric.buildActivity(screen, intent).setup().get();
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
		// Running the main looper's pending tasks makes the click's effects happen before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text a view of the screen shows (EditTexts too). */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types a code into a field and presses Enter, as the scanner does. */
	protected static void enter(Activity a, int field, String text) {
		EditText edit = (EditText) a.findViewById(field);
		edit.setText(text);
		// Only the key-down is sent; a separate key-up has to be dispatched by a test that needs
		// one.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The number of rows of a list, once its adapter is set. */
	protected static int rows(Activity a, int list) throws Exception {
		// The adapter appears once the list's data has loaded, so counting before then would fail.
		Wait.until(() -> ((ListView) a.findViewById(list)).getAdapter() != null);
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	/** The view of a row of a list. */
	protected static View row(Activity a, int list, int row) throws Exception {
		// Called only for its wait on the adapter.
		rows(a, list);
		ListView l = (ListView) a.findViewById(list);
		// A null convertView makes the adapter build a new row view, so rows not currently on
		// screen can still be read.
		return l.getAdapter().getView(row, null, l);
	}

	/** The text of a view in a row of a list. */
	protected static String rowText(Activity a, int list, int row, int view) throws Exception {
		return ((TextView) row(a, list, row).findViewById(view)).getText().toString();
	}

	/** Taps a row of a list. */
	protected static void tapRow(Activity a, int list, int row) throws Exception {
		((ListView) a.findViewById(list)).performItemClick(row(a, list, row), row, row);
	}

	/** Connects the shadow Bluetooth printer; returns what it receives (a large pipe, so printing several copies does not fill it). */
	protected static PipedInputStream connectPrinter() throws Exception {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// 1 << 16 = 65536 bytes, against PipedInputStream's 1024-byte default.
		PipedInputStream printed = new PipedInputStream(1 << 16);
		// The shadow socket's writes go into the pipe instead of its own stream.
		shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.setOutputStream(new PipedOutputStream(printed));
		assertTrue(DrawerService.workThread.connect(printer));
		return printed;
	}

	/** The GBK text the printer has received so far. */
	protected static String printed(PipedInputStream printer) throws Exception {
		// Reads only what has arrived so far and empties the pipe, so a later call returns only
		// newer output.
		byte[] b = new byte[printer.available()];
		printer.read(b);
		return new String(b, "GBK");
	}
}
