// 替身（stand-in）：代替 FanGame SDK 的提示工具。
package com.fg.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class FGToast {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
