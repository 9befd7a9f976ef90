/*
 * Holds the callback method names that MainActivity passes to UnityPlayer.UnitySendMessage; each
 * value is the same as its constant's name.
 */
package com.talrotro.rxxy.ad1;

/**
 * U3D回调事件
 * 
 */
public class U3DCallbackEvent {
	public static final String U3D_initCallBack = "U3D_initCallBack"; // 初始化返回
	public static final String U3D_loginCallBack = "U3D_loginCallBack"; // 登陆回调
	public static final String U3D_payCallBack = "U3D_payCallBack"; // 支付返回
	public static final String U3D_logoutCallBack = "U3D_logoutCallBack"; // 注销返回
	public static final String U3D_downLoadCompleteCallBack = "U3D_downLoadCompleteCallBack"; // 下载返回
}
