/*
 * Stand-in for the carrier's push SDK, which can't be had here: only the calls this module makes.
 * The real SDK sends the app its pushes and errors as broadcasts; these are their actions, built
 * from the app's package so that the manifest can register them.
 */
package com.unicom.push.shell;

import android.content.Context;

public class UnicomPush {

	public static String getBoardcastReceiverAction(Context context) {
		return context.getPackageName() + ".unipush.RECEIVE";
	}

	public static String getBoardcastConnectErrorAction(Context context) {
		return context.getPackageName() + ".unipush.CONNECT_ERROR";
	}

	public static String getBoardcastErrorAction(Context context) {
		return context.getPackageName() + ".unipush.ERROR";
	}
}
