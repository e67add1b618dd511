/*
 * Parses JSON response text with org.json. parseJSON copies the requested keys into a new map,
 * reading each as the type keyMap gives it, and parseSeniorImgJason pulls out a single image URL.
 * Text that is not a JSON object yields null; a missing or mistyped key is logged and left out of
 * the map.
 */
package com.valronor.core.tool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.valronor.tool.RecordTrack;

// JSON解析工具类
public class JasonUtils {

	public enum TYPE {INT, LONG, STRING};
	
	// 通用解析JSON返回包，通过主键及变量类型解析，结果映射
	public static Map<String, Object> parseJSON(String JSONString, Map<String, TYPE> keyMap) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(JSONString);
		} catch (Exception e) {
			RecordTrack.d("parseJSON:" + e.getMessage());
			return null;
		}

		// For example, keyMap {"id": INT, "name": STRING} applied to {"id": 5} gives {id=5},
		// because the failed getString for "name" is caught and that key is skipped.
		Iterator<?> iter = keyMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			switch ((TYPE)entry.getValue()) {
				case INT:
					try {
						resultMap.put(entry.getKey().toString(), jsonObject.getInt(entry.getKey().toString()));
					} catch (Exception e) {
						RecordTrack.d("parseJSON:" + e.getMessage());
					}
					break;
				case LONG:
					try {
						resultMap.put(entry.getKey().toString(), jsonObject.getLong(entry.getKey().toString()));
					} catch (Exception e) {
						RecordTrack.d("parseJSON:" + e.getMessage());
					}
					break;
				case STRING:
					try {
						resultMap.put(entry.getKey().toString(), jsonObject.getString(entry.getKey().toString()));
					} catch (Exception e) {
						RecordTrack.d("parseJSON:" + e.getMessage());
					}
					break;
				default :
					break;
			}
		}
		
		return resultMap;
	}

	// 解析图文包JSON返回包，返回第一个图片url
	public static String parseSeniorImgJason(String JSONString){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(JSONString);
		} catch (Exception e) {
			RecordTrack.d("parseSeniorImgJason:" + e.getMessage());
			return null;
		}
		
		String result = null;
		try {
			// Reads the "url" of element 0 of "images"; a missing key, an empty array or a
			// non-object element is logged and leaves null.
			result = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");
		} catch (Exception e) {
			RecordTrack.d("parseSeniorImgJason:" + e.getMessage());
		}
		
		return result;
	}
}
