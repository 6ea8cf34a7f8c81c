package com.mitatix.classes.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads the bind intent's "download" extra into its folder under external storage; the binder
 * reports how far it has got.
 */
public class DownloadService extends Service {
	private final DownloadTask task = new DownloadTask();
	private final MyBinder binder = new MyBinder();
	private volatile boolean finished = false;

	@Override
	public IBinder onBind(Intent intent) {
		// A bind intent without the extra throws on the next line.
		Download d = (Download) intent.getSerializableExtra("download");
		// For example, dir "6513game" and fileName "BYDWCGAME.apk" give <external
		// storage>/6513game/BYDWCGAME.apk.
		File file = new File(new File(Environment.getExternalStorageDirectory(), d.getDir()), d.getFileName());
		task.handler = new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				task.totalBytesReceived = bytesWritten;
				task.totalBytesExpected = totalSize;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Log.i("DownloadService", "downloaded " + file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// An error page is saved and counted like the file: forget it so 100 is never read.
				Log.e("DownloadService", "download failed: " + statusCode, throwable);
				task.resetStatus();
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so finished never goes back to false.
				finished = true;
			}
		};
		// The request runs asynchronously, so the binder is returned before any byte arrives.
		task.handle = new AsyncHttpClient().get(d.getUrl(), task.handler);
		return binder;
	}

	public class MyBinder extends Binder {
		/**
		 * Percentage of the file received so far; 100 once every expected byte is written.
		 */
		public int getProgressInfo() {
			// Without a positive expected size there is no percentage, and dividing would fail.
			if (task.totalBytesExpected <= 0) return 0;
			// Multiplying before dividing keeps the fraction from truncating to 0, and the long
			// arithmetic cannot overflow: 200000 of 400000 bytes gives 50.
			return (int) (task.totalBytesReceived * 100 / task.totalBytesExpected);
		}

		/**
		 * True once the download has ended, set after its last progress, whether or not that was 100.
		 */
		public boolean isFinished() {
			return finished;
		}
	}
}
