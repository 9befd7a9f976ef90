// 替身（stand-in）：代替 Unity 引擎，只含本项目调用的成员；不运行游戏，只用 Log 记下收到的调用。
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";

	public UnityPlayer(Context context) {
		super(context);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	/** 替身不处理事件，总是返回 false */
	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		return false;
	}

	/** Unity 收到的消息都记在 "Unity" 标签下 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unity's own method invokes the named method on the named GameObject; this one only logs.
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}
