/*
 * Downloads the update package into app-specific external storage while showing percent progress,
 * then hands the file to the system installer. An AsyncTask copies on a worker thread and reports
 * progress to the UI thread, and the cancel button stops it. On cancel and on completion alike the
 * download flag in MyApplication is cleared and the screen closes.
 */
package com.privivel.app.hzjykj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.app.hzjykj.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载新版本安装包，完成后交给系统安装
 */
public class NotificationUpdateActivity extends Activity {

	private TextView currentPos;
	private ProgressBar progressbar1;
	/**
	 * The cancel listener reads it only on a tap, which cannot come before onCreate has assigned
	 * it below.
	 */
	private DownloadTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		AppInstance.getInstance().addActivity(this);
		currentPos = (TextView) findViewById(R.id.currentPos);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		Button cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消下载
				task.cancel(true);
				((MyApplication) getApplication()).setDownload(false);
				finish();
			}
		});
		task = new DownloadTask();
		// Each opening of this screen starts a fresh download that overwrites any earlier
		// hzjykj.apk.
		task.execute(HttpUtil.BASE_URL + "/update/hzjykj.apk");
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			File file = new File(getExternalFilesDir(null), "hzjykj.apk");
			try {
				URLConnection conn = new URL(params[0]).openConnection();
				// getContentLength gives -1 when the server sends no length.
				long total = conn.getContentLength();
				long done = 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					int n;
					// isCancelled is checked before every 8 KB read, so a cancel stops the copy
					// within one chunk.
					while (!isCancelled() && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// Long arithmetic keeps large files from overflowing: 5,000,000 of
						// 10,000,000 bytes gives 50; with no known length the bar stays at 0.
						publishProgress(total > 0 ? (int) (done * 100 / total) : 0);
					}
				}
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				// null makes onPostExecute show the failure toast; a partly written file stays on
				// disk.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressbar1.setProgress(values[0]);
			currentPos.setText("已下载" + values[0] + "%");
		}

		@Override
		protected void onPostExecute(File file) {
			((MyApplication) getApplication()).setDownload(false);
			if (file == null) {
				Toast.makeText(NotificationUpdateActivity.this, "下载失败！", Toast.LENGTH_LONG).show();
			} else {
				// 安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			// Closes after either outcome; the installer runs as its own screen.
			finish();
		}
	}
}
