/*
 * Builds the fields that every log record shares. The first getInstance call fixes the Context,
 * and later calls get that instance whatever context they pass.
 */
package com.valronor.core.tool;

import android.content.Context;
import android.os.Build;

import com.valronor.tool.RecordTrack;

import org.json.JSONObject;

// 每条日志都带的公共字段
public class PublicField {

	private static PublicField mPublicField = null;

	private Context mContext = null;

	private PublicField(Context context) {
		mContext = context;
	}

	public static synchronized PublicField getInstance(Context context) {
		if (mPublicField == null)
			mPublicField = new PublicField(context);
		return mPublicField;
	}

	// 无法生成时返回 null
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("Model", Build.MODEL);
			json.put("OsVersion", Build.VERSION.RELEASE);
			json.put("Package", mContext.getPackageName());
			json.put("AppVersion", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			// With no active network this value is null, and put then leaves NetType out instead
			// of failing.
			json.put("NetType", PhoneInfo.GetNetType(mContext));
			return json;
		} catch (Exception e) {
			RecordTrack.w("PublicField toJson:" + e);
			return null;
		}
	}
}
