/*
 * Scans a barcode or QR code from the camera preview and hands the text to AppInstance. When the
 * surface exists the camera is opened and asked for one preview frame at a time. Each frame is
 * decoded with ZXing, and a miss re-arms the one-shot callback for the next frame. On a hit the
 * text goes into AppInstance's barcode, RESULT_OK is set and the screen closes, which destroys the
 * surface and releases the camera.
 */
package com.jinyitms.Zxing.Demo;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.privivel.app.hzjykj.AppInstance;
import com.privivel.app.hzjykj.R;

import java.io.IOException;
import java.util.List;

/**
 * 二维码/条码扫描：相机预览帧交给ZXing解码，结果放入AppInstance的barcode后返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private TextView txtResult;
	/**
	 * Reused for every frame and decoded without hints, so all formats it supports are tried.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		AppInstance.getInstance().addActivity(this);
		txtResult = (TextView) findViewById(R.id.txtResult);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opened on the UI thread, so preview callbacks also arrive there and may touch txtResult.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 连续对焦，近处的码才清楚
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// 每次只取一帧，解完再取下一帧
		camera.setOneShotPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera whenever the preview surface goes away.
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		Camera.Size size = c.getParameters().getPreviewSize();
		// NV21的前width*height字节就是亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			c.setOneShotPreviewCallback(this);// 没有识别到，继续取下一帧
			return;
		}
		// Stored before finish so the calling screen can read it with getBarcode when it resumes.
		AppInstance.getInstance().setBarcode(result.getText());
		txtResult.setText(result.getText());
		setResult(RESULT_OK);
		finish();
	}
}
