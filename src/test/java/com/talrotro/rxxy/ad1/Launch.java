/*
 * Seeds a random hex ANDROID_ID, then builds MainActivity from the launch Intent and takes it
 * through create, start and resume; no assertion is made.
 */
package com.talrotro.rxxy.ad1;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Random;

/**
 * 启动：以Robolectric充当Android宿主，用启动器Intent打开MainActivity，并把日志打印到标准输出。
 * 运行：mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		// 模拟设备的ANDROID_ID（真机出厂即有，Robolectric默认为空）
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));
		// The launch Intent comes from the manifest's launcher entry, as a home screen would use
		// it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Robolectric.buildActivity(MainActivity.class, intent).setup();
	}
}
