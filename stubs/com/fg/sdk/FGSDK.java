// 替身（stand-in）：代替 FanGame 登录、服务器校验与支付服务，只含本项目调用的成员。
// 不连接任何服务器：登录给出新的游客用户，支付默认答复未支付；收到的调用都用 Log 记下。
package com.fg.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.fg.sdk.dto.User;
import com.fg.sdk.listener.FanGameBindListener;
import com.fg.sdk.listener.FanGameCheckServerListener;
import com.fg.sdk.listener.FanGameLoginListener;
import com.fg.sdk.listener.FanGameMemberListener;
import com.fg.sdk.listener.FanGamePayListener;
import com.fg.sdk.listener.FanGameStartListener;

import java.util.HashMap;
import java.util.UUID;

public class FGSDK {
	private static final String TAG = "FGSDK";

	/** 只由测试自己设置：true 时支付答复已支付 */
	public static boolean testPaid = false;
	/** 只由测试自己设置：true 时启动答复 onExit */
	public static boolean testStartFails = false;
	/** 只由测试自己设置：true 时服务器校验答复失败 */
	public static boolean testServerFails = false;

	public static void fanGameStart(Activity activity, FanGameStartListener listener) {
		Log.i(TAG, "fanGameStart");
		if (testStartFails) {
			listener.onExit();
		} else {
			listener.onSuccess();
		}
	}

	public static void fanGameLogin(Activity activity, FanGameLoginListener listener) {
		Log.i(TAG, "fanGameLogin");
		listener.onLogin(new User(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
				UUID.randomUUID().toString(), "guest"));
	}

	public static void fanGameCheckServer(Activity activity, HashMap<String, String> map,
			FanGameCheckServerListener listener) {
		Log.i(TAG, "fanGameCheckServer " + map);
		listener.onCheckServer(!testServerFails);
	}

	public static void fanGameSinglePay(Activity activity, HashMap<String, String> map, FanGamePayListener listener) {
		Log.i(TAG, "fanGameSinglePay " + map);
		listener.onPayResult(testPaid, 0);
	}

	public static void fanGamePay(Activity activity, HashMap<String, String> map, FanGamePayListener listener) {
		Log.i(TAG, "fanGamePay " + map);
		listener.onPayResult(testPaid, 0);
	}

	public static void fanGameLogout(Activity activity) {
		Log.i(TAG, "fanGameLogout");
	}

	public static void fanGameNewRoleName(Activity activity, String a, String b) {
		Log.i(TAG, "fanGameNewRoleName " + a + " " + b);
	}

	public static void fanGameSaveRoleName(Activity activity, String a, String b, String c) {
		Log.i(TAG, "fanGameSaveRoleName " + a + " " + b + " " + c);
	}

	/** 会员中心：一个对话框，按“登出”即通知登出 */
	public static void fanGameMemberCenter(Activity activity, final FanGameMemberListener memberListener,
			FanGameBindListener bindListener) {
		Log.i(TAG, "fanGameMemberCenter");
		new AlertDialog.Builder(activity)
				.setTitle("會員中心")
				.setPositiveButton("登出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						memberListener.onLogout();
					}
				})
				.show();
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	/** 替身没有自己的界面，不消费返回键 */
	public static boolean onBackPressed() {
		return false;
	}
}
