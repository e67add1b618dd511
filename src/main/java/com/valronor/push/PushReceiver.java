/*
 * Passes every broadcast to a new PushReceiverC, so nothing is kept here from one broadcast to the
 * next.
 */
package com.valronor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.core.push.PushReceiverC;

// 接收推送SDK的广播，交给 PushReceiverC 处理
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new PushReceiverC().onReceive(context, intent);
	}
}
