package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.mitatix.classes.download.BYDownloadUtils;
import com.mitatix.classes.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The program's start under Robolectric, the Android host here (not a test: surefire's patterns
 * skip it). It launches AppActivity, then makes the game's call openUrlDownload(-Durl=...) and
 * prints the dialog's progress and the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws InterruptedException {
		// The host's part: bind the real DownloadService instead of handing out a null binder.
		System.setProperty("robolectric.bindRealServices", "true");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, DownloadService.class));
		// setup() runs onCreate, so both helpers are initialised before the download call.
		Robolectric.buildActivity(AppActivity.class).setup();
		System.out.println("AppActivity started: " + AppActivity.appActivity);

		// The default empty url makes openUrlDownload start nothing, which is detected by the
		// missing dialog.
		BYDownloadUtils.openUrlDownload(System.getProperty("url", ""));
		if (BYDownloadUtils.getPd() == null) {
			System.out.println("No url given (-Durl=...): no download started.");
			return;
		}
		int shown = -1;
		// Robolectric's main looper is paused, so it is idled by hand; a line is printed only when
		// progress changes.
		while (BYDownloadUtils.getPd().isShowing()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (BYDownloadUtils.getPd().getProgress() != shown) {
				shown = BYDownloadUtils.getPd().getProgress();
				System.out.println("下载进度 " + shown + "%");
			}
			Thread.sleep(50);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "6513game/BYDWCGAME.apk");
		// Only a dialog that last showed 100 counts as a completed download.
		System.out.println(shown == 100 ? "Saved " + file + " (" + file.length() + " bytes)"
				: "The download failed: the dialog closed at " + shown + "%.");
	}
}
