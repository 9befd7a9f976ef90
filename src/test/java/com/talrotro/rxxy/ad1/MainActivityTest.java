/*
 * Drives MainActivity through Robolectric and checks its side effects. The FGSDK and UnityPlayer
 * classes on the test path log each call under the tags "FGSDK", "UnityPlayer" and "Unity", and
 * the helpers logs and unity read those entries back. Each test calls an Activity method, then
 * asserts on logged messages, toasts, dialogs or started Intents. setUp resets the static switches
 * so each test starts unpaid, with a successful start and server check and an idle download state.
 */
package com.talrotro.rxxy.ad1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fg.sdk.FGSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		FGSDK.testPaid = false;
		FGSDK.testStartFails = false;
		FGSDK.testServerFails = false;
		UpdateManager.downLoadState = 0;
	}

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return activity = controller.get();
	}

	/** 某个标签下以prefix开头的日志 */
	static List<String> logs(String tag, String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	/** Unity最后收到的method消息 */
	static String unity(String method) {
		String prefix = "FanAndroidPlatform " + method + " ";
		List<String> found = logs("Unity", prefix);
		// Strips the prefix: the log "FanAndroidPlatform U3D_logoutCallBack 1,注销成功" gives
		// "1,注销成功"; null when that method never received a message.
		return found.isEmpty() ? null : found.get(found.size() - 1).substring(prefix.length());
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posted to the main looper before the test checks results.
		ShadowLooper.idleMainLooper();
	}

	private static boolean hostsUnity(android.app.Activity host) {
		return ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer;
	}

	@Test
	public void startSendsDeviceAndPackageInfoToUnity() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		ShadowBuild.setModel("Pixel 9");
		ShadowBuild.setVersionRelease("15");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("11:22:33:44:55:66");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertTrue(hostsUnity(activity));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Expected init message: "1,初始化完成|" then comma-separated null, ANDROID_ID, package name,
		// version name, "android", model, OS release, MAC address and "ad1" three times; the ID,
		// model, release and MAC come from the values set above.
		assertEquals("1,初始化完成|null,a1b2c3d4,com.talrotro.rxxy.ad1,1.0,android,Pixel 9,15,11:22:33:44:55:66,ad1,ad1,ad1",
				unity("U3D_initCallBack"));
	}

	@Test
	public void failedStartToastsAndFinishes() {
		FGSDK.testStartFails = true;
		// With the start switch set, fanGameStart answers onExit, which must finish the Activity
		// during setup and toast a failure.
		assertTrue(start().isFinishing());
		assertEquals("初始化失敗", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginChecksServerAndSendsUser() {
		start().U3DSDKLogin("s7");
		String[] user = unity("U3D_loginCallBack").split(",");
		assertEquals("1,登陆成功|null,guest", user[0] + "," + user[1] + "," + user[5]);
		String check = logs("FGSDK", "fanGameCheckServer ").get(0);
		// Field 2 of the login message must be the userId that the server check received,
		// alongside server code s7.
		assertTrue(check.contains("userId=" + user[2]) && check.contains("serverCode=s7"));

		FGSDK.testServerFails = true;
		activity.U3DSDKLogin("s8");
		// Though a user is already logged in, a failed server check for s8 stops any second login
		// message.
		assertEquals(1, logs("Unity", "FanAndroidPlatform U3D_loginCallBack").size());
	}

	@Test
	public void loginReusesCachedUserUntilLogout() {
		start().U3DSDKLogin("s1");
		String first = unity("U3D_loginCallBack");
		activity.U3DSDKLogin("s1");
		assertEquals(1, logs("FGSDK", "fanGameLogin").size());
		// The cached user is reused: the SDK login runs once while Unity gets the same message
		// twice.
		assertEquals(2, logs("Unity", "FanAndroidPlatform U3D_loginCallBack " + first).size());

		activity.U3DSDKLogout();
		activity.U3DSDKLogin("s1");
		assertEquals(2, logs("FGSDK", "fanGameLogin").size());
	}

	@Test
	public void paySendsProductIdAndToastsUnpaid() {
		start().U3DSDKPay("30", "s1", "r1", "a_b_c_p01,x,30");
		// The product id is the fourth underscore-separated part of the first comma field:
		// "a_b_c_p01,x,30" gives p01.
		assertEquals("fanGameSinglePay {proItemid=p01}", logs("FGSDK", "fanGameSinglePay").get(0));
		assertEquals("支付失敗", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidToastsSuccess() {
		FGSDK.testPaid = true;
		start().U3DSDKPay("30", "s1", "r1", "a_b_c_p01,x,30");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutTellsSdkAndUnity() {
		start().U3DSDKLogout();
		assertEquals(1, logs("FGSDK", "fanGameLogout").size());
		assertEquals("1,注销成功", unity("U3D_logoutCallBack"));
	}

	@Test
	public void memberCentreLogoutClearsUser() {
		start().U3DSDKLogin("s1");
		activity.U3DSDKCenter();
		// The member centre's positive button reports a logout, which must reach Unity and clear
		// the cached user like U3DSDKLogout.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1,注销成功", unity("U3D_logoutCallBack"));
		activity.U3DSDKLogin("s1");
		assertEquals(2, logs("FGSDK", "fanGameLogin").size());
	}

	@Test
	public void toolShowSendsLogout() {
		start().U3DSDKSToolShow(1, 0, 0);
		assertEquals("1,注销成功", unity("U3D_logoutCallBack"));
	}

	@Test
	public void extraFunctionReportsAndSavesRoleName() {
		start().U3DSDKExtraFuntion("1002,True,a,b,c");
		// Code 1002 with "True" feeds the next fields to both calls: a and b to the new-role
		// report, a, b and c to the save.
		assertEquals("fanGameNewRoleName a b", logs("FGSDK", "fanGameNewRoleName").get(0));
		assertEquals("fanGameSaveRoleName a b c", logs("FGSDK", "fanGameSaveRoleName").get(0));
	}

	@Test
	public void extraFunctionWithoutTrueOnlySaves() {
		start().U3DSDKExtraFuntion("1002,False,a,b,c");
		activity.U3DSDKExtraFuntion("1001");
		assertTrue(logs("FGSDK", "fanGameNewRoleName").isEmpty());
		// Over both calls only the 1002 one saves, and "False" suppresses the new-role report.
		assertEquals(1, logs("FGSDK", "fanGameSaveRoleName").size());
	}

	@Test
	public void exitDialogStaysOrQuits() {
		start().U3DSDKExit();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("退出遊戲", dialog.getTitle());
		assertEquals(R.drawable.app_icon, dialog.getIconId());
		click(AlertDialog.BUTTON_POSITIVE);
		// The positive button keeps the game running: no process kill and no player quit.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()) || !logs("UnityPlayer", "quit").isEmpty());

		activity.U3DSDKExit();
		click(AlertDialog.BUTTON_NEGATIVE);
		// The negative button quits: the player quits, the SDK gets onDestroy and this process is
		// killed, once each.
		assertEquals(1, logs("UnityPlayer", "quit").size());
		assertEquals(1, logs("FGSDK", "onDestroy").size());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backFinishesWhenSdkDoesNotTakeIt() {
		start().onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleAndInputReachUnityAndSdk() {
		start().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));// ACTION_MULTIPLE
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
		// Key down, multi-character key, touch and hover must each be injected into the player
		// once.
		assertEquals(4, logs("UnityPlayer", "injectEvent").size());
		activity.onConfigurationChanged(new Configuration());
		activity.onWindowFocusChanged(false);
		// pause, stop and destroy go through the controller so the real callback order runs; with
		// setup's start and resume, each listed call must appear exactly once.
		controller.pause().stop().destroy();
		for (String call : new String[] { "configurationChanged", "windowFocusChanged false", "pause", "quit" }) {
			assertEquals(call, 1, logs("UnityPlayer", call).size());
		}
		for (String call : new String[] { "onStart", "onResume", "onPause", "onStop", "onDestroy" }) {
			assertEquals(call, 1, logs("FGSDK", call).size());
		}
	}

	@Test
	public void sessionBroadcastStartsMainActivityInTestMode() {
		context.sendBroadcast(new Intent("com.fg.session.action"));
		context.sendBroadcast(new Intent("COM.FG.Session.ACTION").setClass(context, GameReceiver.class));
		context.sendBroadcast(new Intent("com.fg.other.action").setClass(context, GameReceiver.class));
		// Two of these three broadcasts must start MainActivity with the boolean extra test set,
		// and no third start may follow; idling lets queued broadcasts be delivered first.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
			assertTrue(started.getBooleanExtra("test", false));
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unityPlayerActivityHostsThePlayer() {
		assertTrue(hostsUnity(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get()));
	}
}
