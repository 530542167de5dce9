/*
 * Sends print jobs to a connected printer by packing parameters into Bundles and handing each one,
 * with a numeric command code, to DrawerService.workThread.handleCmd. The public static fields are
 * shared layout state (font, alignment, offset, line height, scaling, QR size and level). printStr
 * and printQRCode read that state at call time, so callers set it before printing. printStr shows
 * a toast when no printer is connected, while the other print methods return silently. printStrln
 * and println build on printStr, and both printTable overloads join byte arrays with
 * DataUtils.byteArraysToBytes and send them as one raw-bytes command.
 */
package com.garleRix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lvrenyang.utils.DataUtils;
import com.garleRix.service.DrawerService;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class MyBlueToothDaoImp {
	// 字体样式、大小与对齐方式
	public static int nFontStyle = 1;
	public static int nFontSize;
	/**
	 * Sent alone under command 100112 ahead of the text, so it applies to the text printed in the
	 * same printStr call.
	 */
	public static int nTextAlign;

	// 设置行间距
	public static int nLineHeight = 32;
	// 设置向右偏移量
	public static int nRightSpace;

	// 二维码组件大小 nQrcodeWidth
	public static int nQrcodeWidth = 4;
	// 二维码纠错等级
	public static int nErrorCorrectionLevel = 3;

	// 文字横向、纵向放大倍数
	public static int nScaleTimesWidth;
	/**
	 * Both scale factors default to 0 and are passed with the text in every printStr call.
	 */
	public static int nScaleTimesHeight;
	private static String TAG = "MyBlueToothDaoImp";

	public MyBlueToothDaoImp() {
		super();

	}

	/**
	 * 打印内容
	 */
	public static void printStr(Context context, String strPrintData) {
		// 得到当前支持的编码并输出到日志
		Map<String, Charset> map = Charset.availableCharsets();
		// Logs the display name of every charset the runtime supports, taking one iterator step
		// per pass; this only feeds the log and does not change what is printed.
		Collection<Charset> c = map.values();
		Iterator<Charset> it = c.iterator();
		// 循环
		for (int i = 0; i < c.size(); i++) {
			Charset cc = it.next();
			Log.v(TAG, cc.displayName());
		}

		if (null != DrawerService.workThread
				&& DrawerService.workThread.isConnected()) {

			String strEncoding = "GBK";// 编码方式
			int nCodePage = 0x0f; // 得到页码
			int size = 255;// 字符集编码范围
			byte[] bytesCommand = { 0x1C, 0x26 };// 打印汉字

			// Each command gets its own Bundle because handleCmd takes one Bundle per call, keyed
			// by the generic intparaN, strparaN and bytespara1 names.
			Bundle data1 = new Bundle();
			Bundle data2 = new Bundle();
			Bundle data3 = new Bundle();
			Bundle data4 = new Bundle();
			Bundle data5 = new Bundle();
			Bundle data6 = new Bundle();
			// 创建汉字编码
			data1.putInt("intpara1", nCodePage);
			data1.putInt("intpara2", size);
			// 创建对齐方式调用参数
			data2.putInt("intpara1", nTextAlign);
			// 创建向右偏移量
			data3.putInt("intpara1", nRightSpace);
			// 创建行间距
			data4.putInt("intpara1", nLineHeight);
			// 创建打印字符串
			data5.putString("strpara1", strPrintData);
			data5.putString("strpara2", strEncoding);
			// For the text command the first int slot is fixed at 0, and the next four carry the
			// shared width scale, height scale, font size and style, in that order.
			data5.putInt("intpara1", 0);
			data5.putInt("intpara2", nScaleTimesWidth);
			data5.putInt("intpara3", nScaleTimesHeight);
			data5.putInt("intpara4", nFontSize);
			data5.putInt("intpara5", nFontStyle);
			// 打印汉字
			data6.putByteArray("bytespara1", bytesCommand);
			// The raw-bytes command takes an array plus an offset and a length, here 0 and 2, so
			// both bytes are sent.
			data6.putInt("intpara1", 0);
			data6.putInt("intpara2", bytesCommand.length);

			// The character mode command and the line spacing go before the text they apply to.
			DrawerService.workThread.handleCmd(
					100118, data1);

			// Full send order: code page, alignment, right offset, the two raw bytes, line height,
			// then the text itself.
			DrawerService.workThread.handleCmd(100112,
					data2);
			DrawerService.workThread.handleCmd(
					100116, data3);
			DrawerService.workThread.handleCmd(100100,
					data6);
			// 设置行间距
			DrawerService.workThread.handleCmd(
					100114, data4);
			DrawerService.workThread.handleCmd(100110,
					data5);
		} else {
			Toast.makeText(context, "请先连接打印机！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打印内容 ，追加一个换行
	 */
	public static void printStrln(Context context, String strPrintData) {
		// A null argument prints only a line break instead of the text "null".
		String temp = (strPrintData == null) ? "" : strPrintData;
		temp += "\n";
		printStr(context, temp);
	}

	/**
	 * 打印一个回车
	 */
	public static void println(Context context) {
		printStr(context, "\n");
	}

	/**
	 * 打印条形码
	 */
	public static void printBarcode(Context context, String barcode,
			int orgX, int type, int width, int height,
			int fontPosition) {

		// Unlike printStr, this gives no toast when the printer is not connected.
		if (null != DrawerService.workThread
				&& DrawerService.workThread.isConnected()) {
			Bundle data = new Bundle();
			// 创建条形码调用参数
			data.putString("strpara1", barcode);// 打印条形码字串符
			data.putInt("intpara1", orgX);
			data.putInt("intpara2", type);
			data.putInt("intpara3", width);
			data.putInt("intpara4", height);
			// The fifth int slot is fixed at 0x01, so the barcode command always receives 1 there.
			data.putInt("intpara5", 0x01);
			data.putInt("intpara6", fontPosition);

			DrawerService.workThread.handleCmd(
					100120, data);
		}

	}

	/**
	 * 是否连接打印机
	 * 
	 * @return
	 */
	public static boolean linkPrint() {
		// Uses the same check as the print methods, so true means those methods would send their
		// commands.
		if (null != DrawerService.workThread
				&& DrawerService.workThread.isConnected()) {// 连接打印机
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 打印二维码
	 */
	public static void printQRCode(Context context, String qrCode,
			int orgX, int type, int width, int height,
			int fontPosition) {
		// 如果没有输入任何文本打印，直接返回

		String strQrcode = qrCode;
		// An empty string returns before any connection check, so no command is sent.
		if (strQrcode.length() == 0)
			return;
		// Both shared settings are shifted before sending: with the defaults 4 and 3, the command
		// receives width 6 and level 4.
		int nWidthX = nQrcodeWidth + 2; // 设置宽
		int necl = nErrorCorrectionLevel + 1;// 二维码纠错等级

		if (null != DrawerService.workThread
				&& DrawerService.workThread.isConnected()) {
			Bundle data = new Bundle();
			// 创建二维码调用参数
			data.putString("strpara1", strQrcode);// 打印二维码字符串
			data.putInt("intpara1", nWidthX); // 二维码宽度
			data.putInt("intpara2", necl); // 二维码等级
			data.putInt("intpara3", width);
			data.putInt("intpara4", height);
			// The QR command's fifth slot takes the shared nFontStyle, which defaults to 1.
			data.putInt("intpara5", nFontStyle);
			data.putInt("intpara6", fontPosition);

			DrawerService.workThread.handleCmd(100122,
					data);
		}

	}

	/**
	 * 打印表格
	 * 
	 * @param titles
	 *            标题
	 * @param contents
	 *            内容
	 * @param feedLines
	 *            最后输出的空白行
	 */
	public static void printTable(Context context, String titles,
			String[][] contents, int feedLines) {
		if (null != DrawerService.workThread
				&& DrawerService.workThread.isConnected()) {
			// 设置一行项目值
			byte[] command1 = { 0X1B, 0X44, 4, 6, 8, 0 };
			Bundle data1 = new Bundle();
			// 创建一行项目值
			data1.putByteArray("bytespara1", command1);
			data1.putInt("intpara1", 0);
			data1.putInt("intpara2", command1.length);

			// This setup command goes out on its own before any row data.
			DrawerService.workThread
					.handleCmd(100100, data1);

			byte[] setHT = { 0X1B, 0X44, 24, 0 };// 设置项目位置
			byte[] HT = { 9 };// 打印该指令后到设置项目位置HT
			byte[] LF = { 13, 10 };
			ArrayList<byte[]> content = new ArrayList<byte[]>();
			// Each row becomes setHT, first cell, then HT before each later cell, and CR LF after
			// the last cell; for example, {"A","1.50"} gives setHT, A, HT, 1.50, LF.
			for (int i = 0; i < contents.length; i++) {
				String[] temp = contents[i];
				// A row with no cells adds no bytes, not even a line feed.
				int tempLength = temp.length;
				for (int ii = 0; ii < tempLength; ii++) {
					if (ii == 0) {
						content.add(setHT);
					} else {
						content.add(HT);
					}
					// A cell whose GBK encoding fails is logged and left out, while its separator
					// is still added.
					try {
						content.add(temp[ii].getBytes("gbk"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (ii == tempLength - 1) {
						content.add(LF);
					}
				}

			}
			// feedLines extra CR LF pairs follow the table; zero or a negative count adds none.
			for (int i = 0; i < feedLines; i++) {
				content.add(LF);
			}
			// 拷贝ArrayList中的每一个字节数组
			byte[][] allbuf = new byte[content.size()][];
			// The list is copied into a byte[][] because DataUtils.byteArraysToBytes takes that
			// form and joins it into the single buffer sent below.
			for (int i = 0; i < allbuf.length; i++) {
				allbuf[i] = content.get(i);
			}

			byte[] buf = DataUtils.byteArraysToBytes(allbuf);
			Bundle data = new Bundle();
			// 发送表格数据
			data.putByteArray("bytespara1", buf);
			data.putInt("intpara1", 0);
			data.putInt("intpara2", buf.length);

			DrawerService.workThread
					.handleCmd(100100, data);

		}

	}

	/**
	 * 打印表格
	 * 
	 * @param allbuf
	 *            已拼好的指令与内容
	 */
	public static void printTable(Context context, byte[][] allbuf) {
		if (null != DrawerService.workThread
				&& DrawerService.workThread.isConnected()) {

			// No setup command is sent first, so the caller's arrays must already hold any
			// position, tab or line-feed bytes; they are joined in array order.
			byte[] buf = DataUtils.byteArraysToBytes(allbuf);
			Bundle data = new Bundle();
			// 发送表格数据
			data.putByteArray("bytespara1", buf);
			data.putInt("intpara1", 0);
			data.putInt("intpara2", buf.length);
			DrawerService.workThread
					.handleCmd(100100, data);

		}

	}

}
