/*
 * Runs UpdateManager against a local JDK HTTP server that serves one megabyte of seeded random
 * bytes at /game.apk, with MainActivity as host. The server counts requests and can pace the first
 * one, signalling latches when it starts and when the client cuts it, so a test can stop the
 * Activity mid-download. Results are awaited by polling the Unity log while idling the main
 * looper.
 */
package com.talrotro.rxxy.ad1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private static final byte[] APK = new byte[1 << 20];// 大于JDK保留连接时会读完的512KB
	private static final String PAGE = "http://127.0.0.1/page";

	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();
	private final CountDownLatch firstRequestStarted = new CountDownLatch(1);
	private final CountDownLatch firstRequestCut = new CountDownLatch(1);
	private boolean slowFirstRequest;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private String apkUrl;

	@Before
	public void setUp() throws Exception {
		UpdateManager.downLoadState = 0;
		// A fixed seed gives identical bytes each run, compared byte for byte after download.
		new java.util.Random(7).nextBytes(APK);
		// Port 0 lets the system pick a free port, read back when apkUrl is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/game.apk", exchange -> {
			// Only the first request may be paced, so a restarted download, being the second
			// request, streams at full speed.
			boolean slow = requests.incrementAndGet() == 1 && slowFirstRequest;
			exchange.sendResponseHeaders(200, APK.length);
			try (OutputStream out = exchange.getResponseBody()) {
				// 1 << 20 bytes is exactly 64 chunks of 16384, so every write stays within the
				// array.
				for (int i = 0; i < APK.length; i += 16384) {
					out.write(APK, i, 16384);
					if (slow) {// 第一次请求慢慢发送，等待被停止
						out.flush();
						firstRequestStarted.countDown();
						Thread.sleep(20);
					}
				}
			} catch (IOException e) {
				firstRequestCut.countDown();// 客户端断开了请求
			} catch (InterruptedException e) {
			}
		});
		server.start();
		apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void clickUpdate(String url) {
		// Type "1" picks the in-app download, version "2.0" differs from the installed "1.0" so
		// the dialog appears, and "0" leaves it cancelable.
		activity.U3DAppUpdate("1", "2.0", PAGE, "0", url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 等到Unity收到下载返回 */
	private String awaitCallback() throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each round so
		// a result posted to the main thread is delivered.
		for (int i = 0; i < 1000 && MainActivityTest.unity("U3D_downLoadCompleteCallBack") == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return MainActivityTest.unity("U3D_downLoadCompleteCallBack");
	}

	@Test
	public void dialogFollowsVersionForceAndType() {
		activity.U3DAppUpdate("1", "1.0", PAGE, "0", apkUrl);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.U3DAppUpdate("2", "2.0", PAGE, "1", apkUrl);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("發現新版本", shadowOf(dialog).getTitle());
		// With "1" the dialog is forced, neither cancelable nor offering a second button, and type
		// "2" opens the page rather than downloading.
		assertFalse(shadowOf(dialog).isCancelable() || dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Uri.parse(PAGE), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(0, UpdateManager.downLoadState);

		activity.U3DAppUpdate("1", "2.0", PAGE, "0", apkUrl);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
	}

	@Test
	public void downloadSavesApkAndStartsInstall() throws Exception {
		clickUpdate(apkUrl);
		File file = new File(activity.getExternalFilesDir(null), "game.apk");
		assertEquals("1," + file.getPath(), awaitCallback());
		assertEquals(2, UpdateManager.downLoadState);
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void failedDownloadTellsUnity() throws Exception {
		// No context matches /missing.apk, so the server answers 404 and getInputStream throws,
		// taking the failure path.
		clickUpdate(apkUrl.replace("game", "missing"));
		assertEquals("0,下載失敗", awaitCallback());
		assertEquals(0, UpdateManager.downLoadState);
	}

	@Test
	public void stoppedDownloadRestartsOnStart() throws Exception {
		slowFirstRequest = true;
		clickUpdate(apkUrl);
		assertTrue(firstRequestStarted.await(10, TimeUnit.SECONDS));
		controller.pause().stop();
		assertTrue(firstRequestCut.await(10, TimeUnit.SECONDS));
		// A short wait lets the cut download thread finish before checking that it left state 1
		// and sent nothing.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals(1, UpdateManager.downLoadState);
		assertNull(MainActivityTest.unity("U3D_downLoadCompleteCallBack"));
		controller.restart().resume();
		// Advancing the main looper clock by 1.5 seconds runs any delayed work the restart posted.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertTrue(awaitCallback().startsWith("1,"));
		// Two requests: the cut one and the restart that delivered the whole file.
		assertEquals(2, requests.get());
		assertArrayEquals(APK, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "game.apk").toPath()));
	}
}
