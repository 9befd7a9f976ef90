// 替身（stand-in）：代替 FanGame SDK 的回调接口。
package com.fg.sdk.listener;

import com.fg.sdk.dto.User;

public interface FanGameLoginListener {
	void onLogin(User paramUser);
}
