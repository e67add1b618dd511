/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.valronor.datastatiscal.core.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "datastatiscal";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
