/*
 * Holds one process-wide Bluetooth printer link and turns numbered commands into ESC/POS bytes.
 * Printer.connect opens an SPP RFCOMM socket on a background thread, while handleCmd, called on
 * the UI thread, encodes one command with escPos and writes it at once. The socket and stream are
 * volatile fields shared by both threads, and any write failure closes them so isConnected turns
 * false.
 */
package com.garleRix.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印服务：workThread 持有打印机的蓝牙连接，MyBlueToothDaoImp 经 handleCmd 发送打印指令。
 */
public class DrawerService extends Service {
	// 串口服务(SPP) UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Static and created at class load, so it exists before the service starts and is shared by
	 * every screen.
	 */
	public static Printer workThread = new Printer();

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	/**
	 * 打印机连接。指令在调用线程（界面线程）上按顺序直接写入蓝牙连接；connect 在后台线程。
	 */
	public static class Printer {
		private volatile BluetoothSocket socket;
		private volatile OutputStream out;

		/** 连接打印机（耗时，在后台线程调用），成功返回 true */
		public boolean connect(BluetoothDevice device) {
			// Closing first means a failed connect leaves no link at all rather than the previous
			// one.
			close();
			try {
				socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
				out = socket.getOutputStream();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				close();
				return false;
			}
		}

		public boolean isConnected() {
			// Reflects only the last known state: a link dropped by the printer is noticed at the
			// next failed write.
			return out != null;
		}

		/** 把 MyBlueToothDaoImp 的指令码转成 ESC/POS 字节并发送；发送失败即断开 */
		public void handleCmd(int cmd, Bundle data) {
			// Read once into a local so a close on another thread between the check and the write
			// cannot null it mid-call.
			OutputStream o = out;
			if (o == null)
				return;
			try {
				o.write(escPos(cmd, data));
				o.flush();
			} catch (IOException e) {
				e.printStackTrace();
				close();
			}
		}

		private void close() {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
			socket = null;
			out = null;
		}

		private static byte[] escPos(int cmd, Bundle d) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Missing Bundle ints read as 0; an unknown cmd matches no case and yields an empty
			// array, so nothing is sent.
			int p1 = d.getInt("intpara1");
			switch (cmd) {
			case 100100: // 原始字节
				// intpara1 is the start offset and intpara2 the byte count within bytespara1.
				b.write(d.getByteArray("bytespara1"), p1, d.getInt("intpara2"));
				break;
			case 100110: // 文字：ESC $ 横向位置, GS ! 放大倍数, ESC M 字体, ESC E 粗体(0x08), ESC - 下划线(0x80/0x100), 文本
				int style = d.getInt("intpara5");
				// The position is split low byte first, so p1 = 300 gives 0x2C, 0x01. The size
				// byte packs intpara2 in the high nibble and intpara3 in the low, so 1 and 1 give
				// 0x11. Style 0x108 gives bold (0x108 >> 3) & 1 = 1 and underline (0x108 >> 7) & 3
				// = 2.
				b.write(new byte[] { 0x1B, 0x24, (byte) p1, (byte) (p1 >> 8),
						0x1D, 0x21, (byte) ((d.getInt("intpara2") << 4) | d.getInt("intpara3")),
						0x1B, 0x4D, (byte) d.getInt("intpara4"),
						0x1B, 0x45, (byte) ((style >> 3) & 1),
						0x1B, 0x2D, (byte) ((style >> 7) & 3) });
				// strpara2 names the charset used to encode strpara1; both keys must be present in
				// the Bundle.
				b.write(d.getString("strpara1").getBytes(d.getString("strpara2")));
				break;
			case 100112: // 对齐 ESC a n
				b.write(new byte[] { 0x1B, 0x61, (byte) p1 });
				break;
			case 100114: // 行高 ESC 3 n
				b.write(new byte[] { 0x1B, 0x33, (byte) p1 });
				break;
			case 100116: // 字符右间距 ESC SP n
				b.write(new byte[] { 0x1B, 0x20, (byte) p1 });
				break;
			case 100118: // 代码页 ESC t n（intpara2 字符集范围 255 无对应指令）
				b.write(new byte[] { 0x1B, 0x74, (byte) p1 });
				break;
			case 100120: { // 条码：ESC $ 位置, GS w 宽, GS h 高, GS f 字体, GS H 文字位置, GS k m n 数据
				byte[] code = d.getString("strpara1").getBytes("GBK");
				// intpara2 is the barcode type for GS k, and the data length follows it as a
				// single byte.
				b.write(new byte[] { 0x1B, 0x24, (byte) p1, (byte) (p1 >> 8),
						0x1D, 0x77, (byte) d.getInt("intpara3"), 0x1D, 0x68, (byte) d.getInt("intpara4"),
						0x1D, 0x66, (byte) d.getInt("intpara5"), 0x1D, 0x48, (byte) d.getInt("intpara6"),
						0x1D, 0x6B, (byte) d.getInt("intpara2"), (byte) code.length });
				b.write(code);
				break;
			}
			case 100122: { // 二维码 GS ( k：模型2, 模块大小, 纠错等级(1..4 = L..H), 存入数据, 打印
				byte[] code = d.getString("strpara1").getBytes("GBK");
				// The store length counts the three bytes 0x31 0x50 0x30 plus the data: 20 data
				// bytes give n = 23, sent as 0x17, 0x00.
				int n = code.length + 3;
				b.write(new byte[] { 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,
						0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, (byte) p1,
						0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, (byte) (47 + d.getInt("intpara2")),
						0x1D, 0x28, 0x6B, (byte) n, (byte) (n >> 8), 0x31, 0x50, 0x30 });
				b.write(code);
				// Prints the symbol held by the store command above, so it must come after it.
				b.write(new byte[] { 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30 });
				break;
			}
			}
			return b.toByteArray();
		}
	}
}
