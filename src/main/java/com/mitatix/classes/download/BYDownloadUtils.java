/*
 * Downloads an APK through a bound DownloadService while a horizontal progress dialog is shown.
 * openUrlDownload, on the UI thread, puts a Download into an intent, binds the service and shows
 * the dialog. onServiceConnected then stores the binder and starts a thread that polls progress
 * once a second and posts it to mainHandler, which updates the dialog and, at the end, dismisses
 * it and unbinds. The dialog, intent, binder and connection are static fields shared by these
 * callbacks, and DoInit must set the Activity before a download starts.
 */
package com.mitatix.classes.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class BYDownloadUtils {
	private static BYDownloadUtils mInstance = null;
	private static Activity  gameActivity = null;
	

	/**
	 * Built without a Looper argument, this handler uses the Looper of the thread that first loads
	 * the class, so setProgress and dismiss run on that thread. arg1 carries the percentage from 0
	 * to 100, and arg2 is 1 once the service reports the download as finished.
	 */
	static Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			getPd().setProgress(msg.arg1); //将progress跟pd关联
			// The last message (100, or the download ended short of it) closes the dialog and drops
			// the binding, unless the 后台下载 button already did.
			if ((msg.arg1 == 100 || msg.arg2 == 1) && getPd().isShowing()) {
				getPd().dismiss();
				getInstance().getGameActivity().unbindService(getSc());
			}
		};
	};

	/**
	 * The same instance is passed to bindService and to both unbindService calls, because
	 * unbindService only accepts the connection object that was bound.
	 */
	private static ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the service's process is lost, not after unbindService, so a
			// normal finish shows no toast.
			Toast.makeText(Cocos2dxActivity.getContext().getApplicationContext(), "服务断开，请检查网络！", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) { //IBinder service 就是service对象
			setMybinder((DownloadService.MyBinder) service);
			new Thread() {

				@Override
				public void run() {
					// Polls the binder once a second and stops at 100 or once the download has
					// ended; finished is read first so that the progress read after it is final.
					while (true) {
						boolean finished = getMybinder().isFinished();
						int progress = getMybinder().getProgressInfo(); //业务方法来获取下载的进度
						Message msg = new Message();
						msg.arg1 = progress; //progress当作消息的参数
						msg.arg2 = finished ? 1 : 0;
						mainHandler.sendMessage(msg); //发送消息，到达主线程中，并改变进度条
						if (progress == 100 || finished) {
							break;
						}
						try {
							// An interrupt is only logged, and polling goes on until progress
							// reaches 100 or the binder reports finished.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};

			}.start();
		}

		
	};
	private static ProgressDialog pd = null;
	private static Intent bindIntent = null;

	public static ProgressDialog getPd() {
		return pd;
	}

	public static void setPd(ProgressDialog pd) {
		BYDownloadUtils.pd = pd;
	}

	private static DownloadService.MyBinder mybinder = null;

	public static DownloadService.MyBinder getMybinder() {
		return mybinder;
	}

	public static void setMybinder(DownloadService.MyBinder mybinder) {
		BYDownloadUtils.mybinder = mybinder;
	}

	public static Intent getBindIntent() {
		return bindIntent;
	}

	public static void setBindIntent(Intent bindIntent) {
		BYDownloadUtils.bindIntent = bindIntent;
	}

	public static ServiceConnection getSc() {
		return sc;
	}

	public static void setSc(ServiceConnection sc) {
		BYDownloadUtils.sc = sc;
	}

	public static void openUrlDownload(String url) {
		System.out.println("urlgg===" + url);
		// An empty URL returns before any UI work, while a null URL throws a NullPointerException
		// here.
		if (url.length() == 0) return;
		AppActivity.appActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				setBindIntent(new Intent(AppActivity.getContext(),DownloadService.class));
				Download d = new Download("1", url, "6513game", "BYDWCGAME.apk");

				getBindIntent().putExtra("download", d);
				// BIND_AUTO_CREATE creates the service if it is not running. Without a
				// startService call, the service lives only as long as this binding.
				getInstance().getGameActivity().bindService(getBindIntent(), getSc(), getInstance().getGameActivity().BIND_AUTO_CREATE);
				setPd(new ProgressDialog(Cocos2dxActivity.getContext()));
				getPd().setTitle("下载进度");
				getPd().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				getPd().setMax(100);
				// With both cancel paths off, the dialog closes only through the button or through
				// mainHandler at the end of the download.
				getPd().setCancelable(false);
				getPd().setCanceledOnTouchOutside(false);
				getPd().setButton("后台下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getPd().dismiss(); // 关闭进度对话框
						// The service is started before it is unbound, so it keeps running with no
						// bound client. The polling thread keeps posting messages, and the
						// isShowing check in mainHandler then prevents a second unbind.
						getInstance().getGameActivity().startService(getBindIntent());
						getInstance().getGameActivity().unbindService(getSc());
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						getInstance().getGameActivity().startActivity(intent);
					}
				});
				getPd().show();
			}
		});
	}
	
	public static BYDownloadUtils getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new BYDownloadUtils();
		}
		return mInstance;
	}
	
	/**
	 * Only the instance is cleared; the Activity, dialog, binder and intent stay in their static
	 * fields.
	 */
	public static void purge()
	{
		mInstance = null;
		
	}
	
	private void addActivityListener()
	{
		
	}
	
	public void DoInit(Activity context)
	{
		gameActivity = context;
		addActivityListener();
	}
	
	public Activity getGameActivity()
	{
		if(gameActivity == null)
		{
			Log.e("__", "____forget to call BYDownloadUtils.DoInit(..) In onCreate function");
		}
		return gameActivity;
	}
}
