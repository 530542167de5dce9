package com.lvrenyang.utils;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for outside code (the printer vendor's utility library): only the member this project calls.
 */
public class DataUtils {
	public static byte[] byteArraysToBytes(byte[][] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] b : data)
			out.write(b, 0, b.length);
		return out.toByteArray();
	}
}
