/*
 * Static lookups of package name and version, device model and OS release, ANDROID_ID and Wi-Fi
 * MAC address, each returned as plain strings. Every method except getDeviceInfo reads through the
 * shared mainActivity field, so that field must be set before they are called.
 */
package com.talrotro.rxxy.ad1;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备、包信息
 */
public class DeviceInfoManager {
	public static Activity mainActivity;// 由MainActivity在onCreate中设置

	/**
	 * 包信息：{包名, 版本名}
	 */
	public static String[] getPackageInfo() {
		try {
			PackageInfo info = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			return new String[] { info.packageName, info.versionName };
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the name still comes from the Activity and the version falls
			// back to an empty string.
			return new String[] { mainActivity.getPackageName(), "" };
		}
	}

	/**
	 * 设备信息：{机型, 系统版本}
	 */
	public static String[] getDeviceInfo() {
		return new String[] { Build.MODEL, Build.VERSION.RELEASE };
	}

	/**
	 * 设备唯一标识：ANDROID_ID
	 */
	public static String getDeviceUdid() {
		return Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * WiFi MAC地址
	 */
	public static String getMacid() {
		WifiManager wifi = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
