/*
 * Compares a server version with the installed version name and, when they differ, shows an update
 * dialog. Its positive button either opens a web page or downloads the APK on a background thread,
 * which then reports to Unity and launches the installer. The static fields are shared:
 * checkAppUpdate must run first to set mActivity, downLoadState tracks progress, and mConnection
 * lets stopDownload cut the request. The download thread notices the cut by comparing mConnection
 * with its own connection.
 */
package com.talrotro.rxxy.ad1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：检测新版本、应用内下载APK并安装
 */
public class UpdateManager {
	public static volatile int downLoadState = 0;// 下载状态：0 空闲，1 下载中，2 下载完成
	public static String UPDATE_SERVERAPKURL;// 最近一次检测给出的APK下载地址

	private static MainActivity mActivity;
	private static volatile HttpURLConnection mConnection;// 正在进行的下载请求

	/**
	 * 版本检测：服务器版本与本地版本不同时提示更新
	 */
	public static void checkAppUpdate(final MainActivity activity, final String updateType, String versionId,
			final String versionUrl, String isUpdate, String serverApkUrl) {
		mActivity = activity;
		UPDATE_SERVERAPKURL = serverApkUrl;
		// Exact string match: server "1.0" against installed "1.0" returns without a dialog, while
		// "1.0.0" would still prompt.
		if (versionId.equals(DeviceInfoManager.getPackageInfo()[1])) {
			return;// 已是最新版本
		}
		boolean force = "1".equals(isUpdate);// 强制更新：不能取消
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("發現新版本");
		builder.setMessage("新版本：" + versionId);
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("1".equals(updateType)) {
					// The static URL is read at click time, so a later checkAppUpdate call changes
					// which file this button fetches.
					downFile(UPDATE_SERVERAPKURL);// 应用内下载
				} else {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionUrl)));
				}
			}
		});
		if (!force) {
			builder.setNegativeButton("稍後再說", null);
		}
		builder.show();
	}

	/**
	 * 后台下载APK，完成后通知U3D并开始安装
	 */
	public static void downFile(final String url) {
		downLoadState = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					mConnection = conn;
					// Named after the URL's last path segment, so .../game.apk saves game.apk and
					// overwrites an earlier file of that name.
					final File file = new File(mActivity.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
					}
					if (mConnection != conn) {
						return;// 已被stopDownload停止，读到的不是完整文件
					}
					downLoadState = 2;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mActivity.sendMessageToU3d(U3DCallbackEvent.U3D_downLoadCompleteCallBack, "1," + file.getPath());
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(intent);// 安装
						}
					});
				} catch (IOException e) {
					if (mConnection == conn) {// 不是stopDownload造成的失败
						downLoadState = 0;
						mActivity.sendMessageToU3d(U3DCallbackEvent.U3D_downLoadCompleteCallBack, "0,下載失敗");
					}
				}
			}
		}).start();
	}

	/**
	 * 停止下载请求；下载状态保持1，回到前台后重新下载
	 */
	public static void stopDownload() {
		HttpURLConnection conn = mConnection;
		// The field is cleared before disconnecting, so the download thread sees a different value
		// and reports neither success nor failure.
		mConnection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
