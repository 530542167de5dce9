/*
 * Drives the app's Bluetooth printing in Robolectric against a bonded shadow device and checks the
 * exact bytes it receives. setUp swaps in a fresh DrawerService.Printer, because workThread is
 * static and a connection would otherwise carry over between tests. Each test connects, either
 * through the paired-device list or directly, then triggers a print. It reads whatever is already
 * waiting on the socket's output sink and compares that with the expected command sequence.
 */
package com.garleRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;

import com.garleRix.service.DrawerService;
import com.privivel.app.hzjykj.Androidprint_c80_myActivity;
import com.privivel.app.hzjykj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.util.Collections;
import java.util.UUID;

/** 蓝牙打印：打印机是 Robolectric 的影子蓝牙设备，其 socket 输出端收到的字节即打印机收到的指令。 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
	private BluetoothDevice printer;

	@Before
	public void setUp() {
		// Replaces the static worker so every test starts disconnected.
		DrawerService.workThread = new DrawerService.Printer();
		printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("BTP-80");
		// The bonded set holds only this printer, which is why the settings list is expected to
		// show exactly one row.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
	}

	/** 打印机 socket 输出端（影子设备的所有 socket 是同一个） */
	private PipedInputStream printerInput() throws Exception {
		return shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getOutputStreamSink();
	}

	@Test
	public void tappingPairedPrinterConnectsIt() throws Exception {
		MyBlueToothActivity a = Robolectric.setupActivity(MyBlueToothActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listViewSettingConnect);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		// Gives the connection up to 500 × 10 ms = 5 s to come up; the assertion after the loop
		// fails if it never does.
		for (int i = 0; i < 500 && !DrawerService.workThread.isConnected(); i++)
			Thread.sleep(10);
		assertTrue(DrawerService.workThread.isConnected());
	}

	@Test
	public void printQRCodeSendsEscPosQrCode() throws Exception {
		// Connects straight to the device, skipping the list screen, so the test covers only what
		// the print button sends.
		assertTrue(DrawerService.workThread.connect(printer));
		Androidprint_c80_myActivity a = Robolectric.setupActivity(Androidprint_c80_myActivity.class);
		((EditText) a.findViewById(R.id.edittext_printstr)).setText("KS6001-000123");
		a.findViewById(R.id.printQRCode).performClick();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(new byte[] { 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, // 模型2
				0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6, // 模块大小 4+2
				0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x33, // 纠错等级 H
				0x1D, 0x28, 0x6B, 16, 0, 0x31, 0x50, 0x30 }); // 存入 13 字节
		expected.write("KS6001-000123".getBytes("US-ASCII")); // 输入框里的内容
		expected.write(new byte[] { 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30 }); // 打印
		PipedInputStream in = printerInput();
		// Reads only what is already in the pipe, so the whole QR sequence must have been written
		// before performClick returned.
		byte[] got = new byte[in.available()];
		in.read(got);
		assertArrayEquals(expected.toByteArray(), got);
	}

	@Test
	public void printStrSendsChineseModeAndLineHeightBeforeTheText() throws Exception {
		assertTrue(DrawerService.workThread.connect(printer));
		MyBlueToothDaoImp.printStr(Robolectric.setupActivity(Androidprint_c80_myActivity.class), "封签");
		PipedInputStream in = printerInput();
		byte[] got = new byte[in.available()];
		in.read(got);
		// ISO-8859-1 maps each byte to one char, so string positions equal byte offsets and the
		// GBK bytes of the text can be searched for as a string.
		String sent = new String(got, "ISO-8859-1");
		int text = sent.indexOf(new String("封签".getBytes("GBK"), "ISO-8859-1"));
		// Both commands must appear somewhere before the text; their order relative to each other
		// is not checked.
		assertTrue(sent.indexOf("\u001C&") >= 0 && sent.indexOf("\u001C&") < text); // 汉字模式 FS &
		assertTrue(sent.indexOf("\u001B3 ") >= 0 && sent.indexOf("\u001B3 ") < text); // 行间距 ESC 3 32
	}

	@Test
	public void withoutConnectedPrinterNothingIsSent() throws Exception {
		Androidprint_c80_myActivity a = Robolectric.setupActivity(Androidprint_c80_myActivity.class);
		a.findViewById(R.id.printQRCode).performClick();
		assertFalse(DrawerService.workThread.isConnected());
		// With no connection the click must write nothing, so the shared socket's sink stays
		// empty.
		assertEquals(0, printerInput().available());
	}
}
