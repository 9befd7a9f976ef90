/*
 * Hosts the Unity player as the full-screen content view and links it to FGSDK. The public U3D
 * methods post their work to the UI thread with runOnUiThread, call FGSDK, and report results
 * through sendMessageToU3d, which sends a named callback with a comma-separated payload to the
 * Unity object FanAndroidPlatform. The cached mParamUser is shared state: login fills it, both
 * logout paths clear it, and CheckServer reads it. Lifecycle, input and focus events are forwarded
 * to UnityPlayer and FGSDK. onStart and onStop restart or stop a pending update download tracked
 * by UpdateManager.downLoadState.
 */
package com.talrotro.rxxy.ad1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fg.sdk.FGSDK;
import com.fg.sdk.dto.User;
import com.fg.sdk.listener.FanGameBindListener;
import com.fg.sdk.listener.FanGameCheckServerListener;
import com.fg.sdk.listener.FanGameLoginListener;
import com.fg.sdk.listener.FanGameMemberListener;
import com.fg.sdk.listener.FanGamePayListener;
import com.fg.sdk.listener.FanGameStartListener;
import com.fg.sdk.util.FGToast;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class MainActivity extends Activity {
	/***************************************** 统一修改部分 *******************************************************/
	private String TAG = "Unity3D_JX_" + MainActivity.class.getSimpleName();// 固定不变，log前缀
	/**
	 * Guards only the Log.v traces wrapped in if (isDebug); the other log calls run regardless.
	 */
	private boolean isDebug = false;// (正式时候：false， 调试时候：true)
	/**
	 * Appended three times at the end of the init callback payload.
	 */
	private String mChannelId = "ad1";// 渠道id
	/**
	 * Unity GameObject that receives every UnitySendMessage call made from sendMessageToU3d.
	 */
	private final static String _u3dName = "FanAndroidPlatform";// U3d工程类的名称，固定

	/**
	 * Static reference assigned in onCreate; the FGSDK start, login, pay and member calls and the
	 * pay toasts all receive it, so it must be set before QuickInit runs.
	 */
	private static Activity mainActivity;
	/*********************************************************************************************************/

	protected UnityPlayer mUnityPlayer;
	/**
	 * Starts with a comma so it can follow "|null" directly in the init payload; it is built once
	 * in onCreate.
	 */
	private String deviceAndPackageInfo;// 设备、包信息

	/**
	 * Cached login result. When it is non-null, U3DSDKLogin skips the SDK login and goes straight
	 * to the server check.
	 */
	private User mParamUser;// 登录信息

	/**
	 * Chooses the pay path in U3DSDKPay: true sends the product id to fanGameSinglePay, and false
	 * sends the level to fanGamePay.
	 */
	private boolean isGooglePay = true;// 支付方式， true：fanGameSinglePay， false：fanGamePay

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		// hide_status_bar defaults to true when the setting is absent, which makes the window
		// full-screen.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 状态栏遮住app
		}
		initWindows();
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		if (isDebug) {
			Log.v(TAG, "U3DSDKInit!!!");
		}

		// Both static references are set ahead of the DeviceInfoManager calls in
		// getDeviceAndPackageInfo and the FGSDK start in QuickInit.
		DeviceInfoManager.mainActivity = this;
		mainActivity = this;// 获取机器信息时候用到
		deviceAndPackageInfo = getDeviceAndPackageInfo();// 获取设备、包信息
		// Runs last so that the success callback can embed deviceAndPackageInfo.
		QuickInit();// 初始化

	}

	/**
	 * 全屏处理：透明状态栏、黑色导航栏
	 */
	private void initWindows() {
		// setStatusBarColor and setNavigationBarColor need API 21, so older devices keep the
		// default window styling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
        	Window window = getWindow();  
        	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  			// LAYOUT_FULLSCREEN lets content draw under the transparent status bar; LAYOUT_STABLE
  			// keeps the insets fixed as the bars show or hide.
  			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
  			window.setStatusBarColor(Color.TRANSPARENT);
  			window.setNavigationBarColor(Color.BLACK);
        }
	}
	
	/**
	 * Looks up a resource id by name and type in this app's package; getIdentifier returns 0 when
	 * nothing matches.
	 */
	public int getResId(String name, String defType) {
        return getApplicationContext().getResources().getIdentifier(name, defType, getApplicationContext().getPackageName());
    }

	/**
	 * 初始化
	 */
	private void QuickInit() {
		// On success Unity receives U3D_initCallBack; if the SDK calls onExit instead, a toast is
		// shown and the activity finishes.
		FGSDK.fanGameStart(mainActivity, new FanGameStartListener() {
			@Override
			public void onSuccess() {
				// Example payload, with letters standing for the device fields:
				// "1,初始化完成|null,u,p0,p1,android,d0,d1,m,ad1,ad1,ad1".
				sendMessageToU3d(
						U3DCallbackEvent.U3D_initCallBack, 
						"1" + "," + 
						"初始化完成" + "|" + "null" +
						deviceAndPackageInfo + "," + 
						mChannelId + "," + 
						mChannelId + "," + 
						mChannelId);
			}

			@Override
			public void onExit() {
				FGToast.showToast(MainActivity.this, "初始化失敗");
				finish();
			}
		});

	}

	/**
	 * U3D初始化
	 */
	public void U3DSDKInit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/**
	 * 登录
	 */
	public void U3DSDKLogin(final String serverid) {
		if (isDebug) {
			Log.v(TAG, "U3DSDKLogin!!!");
		}

		// With a cached user it goes straight to CheckServer; otherwise the FGSDK login sets
		// mParamUser first, so CheckServer runs with a user in place.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "s" + serverid);
				if(mParamUser != null) {
					CheckServer(serverid);
				} else {
					FGSDK.fanGameLogin(mainActivity, new FanGameLoginListener() {
						
						@Override
						public void onLogin(User paramUser) {
							mParamUser = paramUser;
							CheckServer(serverid);
						}
					});
				}
			}
		});

	}
	
	/**
	 * 校验服务器
	 */
	private void CheckServer(final String serverid) {
		// Sends the cached user id and the server code from the caller; mParamUser must be
		// non-null here.
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("userId", mParamUser.getUserId());
		map.put("serverCode", serverid);
		
		FGSDK.fanGameCheckServer(mainActivity, map, new FanGameCheckServerListener() {
			
			@Override
			public void onCheckServer(boolean state) {
				// Only a passed check reports login success.
				if (!state) {
					return;
				}
				// Payload shape: "1,登陆成功|null,userId,token,sessionId,loginType".
				sendMessageToU3d(
						U3DCallbackEvent.U3D_loginCallBack, 
						"1" + "," + "登陆成功" +"|" + "null" //error msg 
						+ "," + mParamUser.getUserId() 
						+ "," + mParamUser.getToken()
						+ "," + mParamUser.getSessionId()
						+ "," + mParamUser.getLoginType());
			}
		});
	}

	/**
	 * 支付
	 * 
	 * @param paramPrice
	 *            (价格)
	 * @param serverId
	 *            (服务器id)
	 * @param roleId
	 *            (角色id)
	 * @param arg
	 *            (透传字符)
	 */
	public void U3DSDKPay(final String paramPrice, final String serverId,
			final String roleId, final String arg) {
		if (isDebug) {
			Log.v(TAG, "U3DSDKPay!!!");
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: arg "a_b_c_42,x,7" gives pid "42" and level args[2] "7". A first field
				// with fewer than four underscore parts throws ArrayIndexOutOfBoundsException on
				// the UI thread.
				String[] args = arg.split(",");
				String pid = args[0].split("_")[3];

				HashMap<String, String> map = new HashMap<String, String>();
				// Only one branch runs, and each puts a single key into the map.
				if (!isGooglePay) {
					map.put("level", args[2]);
					FGSDK.fanGamePay(mainActivity, map,
							new FanGamePayListener() {
								@Override
								public void onPayResult(boolean isSuccess,
										int point) {
								}
							});
				} else {
					map.put("proItemid", pid);
					// The outcome is shown to the player as a long toast; nothing is sent to Unity
					// from here.
					FGSDK.fanGameSinglePay(mainActivity, map,
							new FanGamePayListener() {
								@Override
								public void onPayResult(boolean isSuccess,
										int point) {
									if (isSuccess) {
										Toast.makeText(mainActivity, "支付成功",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(mainActivity, "支付失敗",
												Toast.LENGTH_LONG).show();
									}
								}
							});
				}
			}
		});
	}

	/**
	 * 注销
	 */
	public void U3DSDKLogout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logs out of the SDK and drops the cached user, so the next U3DSDKLogin runs a
				// full SDK login. It then sends "1,注销成功" to Unity.
				FGSDK.fanGameLogout(mainActivity);
				mParamUser = null;
				sendMessageToU3d(
						U3DCallbackEvent.U3D_logoutCallBack,
						"1" + "," + //code
						"注销成功" );//error msg 
			}
		});

		// This log sits outside the runnable, so it can print before the logout task runs.
		if (isDebug) {
			Log.v(TAG, "U3DSDKLogout!!!");
		}
	}

	/**
	 * 会员中心
	 */
	public void U3DSDKCenter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A logout made inside the member center clears the cached user and sends the same
				// callback as U3DSDKLogout.
				FGSDK.fanGameMemberCenter(mainActivity,
						new FanGameMemberListener() {
							@Override
							public void onLogout() {
								mParamUser = null;
								sendMessageToU3d(
										U3DCallbackEvent.U3D_logoutCallBack,
										"1" + "," + //code
										"注销成功" );//error msg 
							}
						},
						new FanGameBindListener() {
							@Override
							public void onBindResult(boolean isBind) {
									
							}
						});
			}
		});

		if (isDebug) {
			Log.v(TAG, "U3DSDKCenter!!!");
		}
	}

	/**
	 * 悬浮创建
	 */
	public void U3DSDKCreateToolBar(final int place) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

		if (isDebug) {
			Log.v(TAG, "U3DSDKCreateToolBar!!!");
		}
	}

	/**
	 * 悬浮
	 */
	public void U3DSDKSToolShow(final int status, final double x, final double y) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendMessageToU3d(
						U3DCallbackEvent.U3D_logoutCallBack,
						"1" + "," + //code
						"注销成功" );//error msg 
			}
		});

	}

	/**
	 * U3D发送消息(U3D接收消息)
	 * 
	 * @param callback
	 *            : the method which should be executed in unity3d
	 * @param data
	 *            : the data which will be used in unity3d
	 */
	void sendMessageToU3d(String callback, String data) {
		// Logs only the callback name, not the payload.
		Log.v(TAG, "sendMessageToU3d---callback:" + callback);
		UnityPlayer.UnitySendMessage(_u3dName, callback, data);
	}

	/**
	 * 获取设备、包信息
	 */
	private String getDeviceAndPackageInfo() {
		// Reads the first two entries of each array, so each array needs at least two elements.
		String[] packageinfo = DeviceInfoManager.getPackageInfo();
		String[] deviceinfo = DeviceInfoManager.getDeviceInfo();

		// Result shape: ",udid,pkg0,pkg1,android,dev0,dev1,mac", always with a leading comma.
		String info = "," + DeviceInfoManager.getDeviceUdid() //udid
				+ "," + packageinfo[0]
				+ "," + packageinfo[1] + ",android"
				+ "," + deviceinfo[0]
				+ "," + deviceinfo[1]
				+ "," + DeviceInfoManager.getMacid();
		if (isDebug) {
			Log.v(TAG, info);
		}
		return info;
	}

	/**
	 * U3D退出
	 */
	public void U3DSDKExit() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ExitDialog(MainActivity.this).show();
			}
		});
	}

	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.app_icon);
		builder.setTitle("退出遊戲"); // 提示框标题
		builder.setMessage("您走了誰來保護師傅啊？"); // 提示内容

		// The positive button only dismisses the dialog.
		builder.setPositiveButton("再玩一會", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("殘忍拒絕", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onDestroy is called by hand before the kill, so that UnityPlayer.quit and
				// FGSDK.onDestroy run. killProcess then ends the process without the normal
				// lifecycle.
				onDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		return builder.create();
	}

	/**
	 * 拓展方法
	 * 
	 * @param arg
	 */
	public void U3DSDKExtraFuntion(final String arg) {
		if (isDebug) {
			Log.v(TAG, "U3DSDKSubmitExtendData!!!");
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: "1002,True,name,a,b" reports a new role name with name and a, then
				// saves name, a and b. With "False" only the save runs. Code 1002 needs at least
				// five fields; 1001 and 1003 do nothing.
				String[] args = arg.split(",");
				Log.e(TAG, arg);
				if (args[0].equals("1001")) {
				} else if (args[0].equals("1002")) {
					// 上报角色名
					if (args[1].equals("True")) {
						FGSDK.fanGameNewRoleName(mainActivity, args[2],
								args[3]);
					}
					FGSDK.fanGameSaveRoleName(mainActivity, args[2], args[3],
							args[4]);
				} else if (args[0].equals("1003")) {
				} else {

				}
			}
		});

	}
	
	/**
	 * 多渠道版本检测
	 */
	public void U3DAppUpdate(String updateType, String versionId, String updateUrl, String isUpdate, String downloadUrl){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The runnable captures the effectively final parameters and runs the update
					// check on the UI thread.
					UpdateManager.checkAppUpdate(MainActivity.this, updateType, versionId, updateUrl, isUpdate, downloadUrl);
				}
			});
	}

	// ================================================系统回调================================================
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause!!!");
		super.onPause();
		// Unity and the SDK are paused after the framework call.
		mUnityPlayer.pause();
		FGSDK.onPause(this);
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume!!!");
		super.onResume();
		mUnityPlayer.resume();
		FGSDK.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart!!!");
		// Pairs with onStop, which stops the request while the state is 1. Here the download
		// restarts from UPDATE_SERVERAPKURL after 1500 ms on the main looper.
		if(UpdateManager.downLoadState == 1){//如果处于下载状态，回到前台后重新开始下载
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					UpdateManager.downFile(UpdateManager.UPDATE_SERVERAPKURL);
				}
			}, 1500);
		}
		super.onStart();
		FGSDK.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop!!!");
		if(UpdateManager.downLoadState == 1){//如果处于下载状态，切后台需要停止下载请求
			UpdateManager.stopDownload();
		}
		super.onStop();
		FGSDK.onStop(this);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy!!!");
		// UnityPlayer quits before the framework and the SDK tear down.
		mUnityPlayer.quit();
		super.onDestroy();
		FGSDK.onDestroy(this);
	}

	/***
	 * 返回键调用处理
	 */
	@Override
	public void onBackPressed() {
		// The SDK handles the back key first; the default back behaviour runs only when
		// FGSDK.onBackPressed returns false.
		if (!FGSDK.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// 响应虚拟按键等系统事件
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();

		// Only ACTION_MULTIPLE events go straight to Unity. Other events take the normal dispatch,
		// which reaches onKeyDown or onKeyUp and from there Unity.
		return (action == KeyEvent.ACTION_MULTIPLE) ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
	}

}
