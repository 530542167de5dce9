/*
 * Checks that the scanner screen ignores a blank camera frame and decodes a QR code painted into a
 * later frame. The test fires the preview surface's callbacks by hand so that the activity's
 * surface-created code runs. It then builds a white frame sized from the camera's preview size and
 * feeds it through the shadow camera's preview callback. Finally it stamps ZXing-encoded modules
 * into the same buffer and expects the result in AppInstance and on screen, with the activity
 * finishing with RESULT_OK.
 */
package com.jinyitms.Zxing.Demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privivel.app.hzjykj.AppInstance;
import com.privivel.app.hzjykj.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void decodesQrCodeFromPreviewFrame() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		// Calls every callback registered on the fake holder, passing the real holder, so the
		// activity's surface-created code runs.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame has width × height luminance bytes followed by half as many chroma
		// bytes, hence the factor 3/2.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// All bytes at 255 give a uniformly white image with no code to find.
		Arrays.fill(frame, (byte) 255);

		// 空白画面：继续扫描
		shadowOf(activity.camera).invokePreviewCallback(frame);
		assertFalse(activity.isFinishing());

		BitMatrix qr = new QRCodeWriter().encode("FH20240001", BarcodeFormat.QR_CODE, 240, 240);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Writes only into the luminance plane, putting the 240 × 240 code's top-left at
				// column 150, row 100, so the preview must be at least 390 wide and 340 high.
				frame[(y + 100) * size.width + x + 150] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(activity.camera).invokePreviewCallback(frame);
		// A successful decode stores the text in the AppInstance singleton as well as showing it
		// in txtResult.
		assertEquals("FH20240001", AppInstance.getInstance().getBarcode());
		assertEquals("FH20240001", ((TextView) activity.findViewById(R.id.txtResult)).getText().toString());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
