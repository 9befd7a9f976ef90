/*
 * Subclasses UnityPlayerNativeActivity without adding or overriding any member.
 */
package com.talrotro.rxxy.ad1;

public class UnityPlayerActivity extends UnityPlayerNativeActivity  {

	 
}
