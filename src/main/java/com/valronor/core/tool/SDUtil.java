/*
 * Resolves the push folders on external storage and named folders in the app cache, and calls
 * mkdirs on every request. The mkdirs result is not checked, so a returned File may still not
 * exist.
 */
package com.valronor.core.tool;

import android.content.Context;
import android.os.Environment;

import com.valronor.core.push.Constants;

import java.io.File;

// SD卡目录工具类，目录在取用时创建
public class SDUtil {

	/**
	 * Unlike the two getters below, this one makes no mount check, so it returns a path even when
	 * the card is removed.
	 */
	public static File getPushCatelogPath() {
		return makeDir(new File(Environment.getExternalStorageDirectory(), Constants.PUSH_CATALOG));
	}

	// SD卡未挂载时返回 null
	public static File getPushDetailPath(long pushId) {
		if (!isMounted())
			return null;
		// For pushId 61 this is PUSH_DETAIL/61 under the storage root.
		return makeDir(new File(new File(Environment.getExternalStorageDirectory(), Constants.PUSH_DETAIL), "" + pushId));
	}

	// SD卡未挂载时返回 null
	public static File getPushLogPath() {
		if (!isMounted())
			return null;
		return makeDir(new File(Environment.getExternalStorageDirectory(), Constants.PUSH_LOG));
	}

	public static File getCacheDir(Context context, String name) {
		return makeDir(new File(context.getCacheDir(), name));
	}

	private static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File makeDir(File dir) {
		dir.mkdirs();
		return dir;
	}
}
