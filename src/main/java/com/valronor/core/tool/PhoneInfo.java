/*
 * Reads the active network from ConnectivityManager and names it for the logs' NetType field.
 */
package com.valronor.core.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 手机信息
public class PhoneInfo {

	// 当前网络："wifi"，或移动网络的接入点名称；无网络时返回 null
	public static String GetNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null)
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// On a mobile network this is the extra info string, which can itself be null.
		return info.getExtraInfo();
	}
}
