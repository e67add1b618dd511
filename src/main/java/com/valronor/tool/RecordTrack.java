/*
 * Static helpers write debug and warning messages to Android's log under one shared tag.
 */
package com.valronor.tool;

import android.util.Log;

// 日志输出
public class RecordTrack {

	private static final String TAG = "RecordTrack";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
