/*
 * Starts MainActivity in a new task, with the boolean extra "test" set to true, whenever a
 * broadcast arrives whose action equals "com.fg.session.action" ignoring case.
 */
package com.talrotro.rxxy.ad1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.fg.session.action")){
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("test", true);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
