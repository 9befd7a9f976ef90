// 替身（stand-in）：代替 FanGame SDK 的回调接口。
package com.fg.sdk.listener;

public interface FanGameMemberListener {
	void onLogout();
}
