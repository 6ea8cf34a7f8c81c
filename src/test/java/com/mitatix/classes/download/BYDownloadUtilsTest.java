/*
 * Robolectric tests of the download flow against a local HTTP server. One route serves a
 * 400000-byte apk in two halves and holds back the second half until a latch opens; another
 * answers 404. Each test starts AppActivity with real service binding and calls
 * BYDownloadUtils.openUrlDownload. It then drives the paused main looper while background threads
 * fetch, and checks the progress dialog, the saved file, the service start and unbind, the home
 * intent and the disconnect toast.
 */
package com.mitatix.classes.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BYDownloadUtilsTest {
	/**
	 * setUp fills this from a seeded Random, so every run serves the same bytes that the saved
	 * file is compared against.
	 */
	private final byte[] apk = new byte[400000];
	/** The server sends the second half of the apk only once this opens. */
	private final CountDownLatch secondHalf = new CountDownLatch(1);
	private HttpServer server;
	private Application app;
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(apk);
		// Port 0 lets the system pick a free port, and url() reads it back, so no fixed port is
		// needed.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			OutputStream body = exchange.getResponseBody();
			// Sending half and then waiting lets a test see progress between 0 and 100. The
			// bounded await means the response still ends after 10 s if no test opens the latch.
			body.write(apk, 0, apk.length / 2);
			body.flush();
			try {
				secondHalf.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			body.write(apk, apk.length / 2, apk.length - apk.length / 2);
			exchange.close();
		});
		server.createContext("/missing.apk", exchange -> {
			// 9 is the length of "not found", so the declared length matches the body.
			exchange.sendResponseHeaders(404, 9);
			exchange.getResponseBody().write("not found".getBytes());
			exchange.close();
		});
		server.start();
		// Makes Robolectric create DownloadService and run its onBind on bind. The next line
		// registers the service so the bind intent resolves.
		System.setProperty("robolectric.bindRealServices", "true");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, DownloadService.class));
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Releases any handler still blocked on the latch, so its download can complete and the
		// polling-thread check below can pass instead of waiting out the 10 s timeout.
		secondHalf.countDown();
		server.stop(0);
		// A polling thread ends with its download; one left running would close the next test's dialog.
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(BYDownloadUtils.class.getName())));
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * The location under external storage where the download is expected to land.
	 */
	private static File saved() {
		return new File(Environment.getExternalStorageDirectory(), "6513game/BYDWCGAME.apk");
	}

	/** Runs the paused main looper, with short real sleeps, until done holds (15 s at most). */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 300 rounds of 50 ms give the limit. Each round first idles the main looper so posted
		// dialog updates run, then sleeps so the network and polling threads can move.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails the test if the condition never held within the rounds.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void downloadFillsTheDialogAndTheFile() throws Exception {
		// An empty url must start nothing: the next checks expect no dialog and no bound service
		// connection.
		BYDownloadUtils.openUrlDownload("");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		// Opening the latch first lets the whole file come through without a pause.
		secondHalf.countDown();
		BYDownloadUtils.openUrlDownload(url("/game.apk"));
		ProgressDialog pd = BYDownloadUtils.getPd();
		assertTrue(pd.isShowing());
		// The maximum of 100 matches the binder's percentage scale, so the binder's value can be
		// shown directly.
		assertEquals("下载进度", shadowOf(pd).getTitle());
		assertEquals(100, pd.getMax());
		// Progress 100 means every expected byte was counted; the file is then compared byte for
		// byte.
		idleUntil(() -> pd.getProgress() == 100);
		assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void backgroundButtonLeavesTheDownloadRunning() throws Exception {
		// The latch is still closed, so progress stalls near half. Waiting for it to pass 0 makes
		// sure the download is midway when the button is pressed.
		BYDownloadUtils.openUrlDownload(url("/game.apk"));
		ProgressDialog pd = BYDownloadUtils.getPd();
		idleUntil(() -> pd.getProgress() > 0);

		// The positive button is expected to hide the dialog, start the service with the same
		// intent used to bind, unbind the connection and launch the home screen.
		pd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pd.isShowing());
		// filterEquals compares action, data, type, class and categories but not extras.
		assertTrue(shadowOf(app).getNextStartedService().filterEquals(BYDownloadUtils.getBindIntent()));
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(BYDownloadUtils.getSc()));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// The rest arrives only now, and the file must still reach full length after the unbind,
		// since the service was also started.
		secondHalf.countDown();
		idleUntil(() -> saved().length() == apk.length);
		assertArrayEquals(apk, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void failedDownloadNeverReadsAsDone() throws Exception {
		BYDownloadUtils.openUrlDownload(url("/missing.apk"));
		// Any log under the service's tag means the 404 reply has been handled.
		idleUntil(() -> !ShadowLog.getLogsForTag("DownloadService").isEmpty());
		// The 9-byte error body would read as 9 * 100 / 9 = 100, and the test expects 0 instead.
		assertEquals(0, BYDownloadUtils.getMybinder().getProgressInfo());
	}

	@Test
	public void lostServiceShowsTheToast() {
		// Calls the disconnect callback directly, with no real service loss, and expects the
		// warning toast.
		BYDownloadUtils.getSc().onServiceDisconnected(new ComponentName(activity, DownloadService.class));
		assertEquals("服务断开，请检查网络！", ShadowToast.getTextOfLatestToast());
	}
}
