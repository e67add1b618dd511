/*
 * Holds one event's key and JSON fields and renders them together as one JSON text for upload.
 */
package com.unicom.android.game.log;

import org.json.JSONException;
import org.json.JSONObject;

// 一条日志事件：事件名及其字段
public class LogEvent {

	private String mEventKey;

	private JSONObject mEventData;

	public LogEvent(String eventKey, JSONObject eventData) {
		mEventKey = eventKey;
		mEventData = eventData;
	}

	public String getEventKey() {
		return mEventKey;
	}

	// 事件的 JSON 文本：{"eventKey":..., "eventData":{...}}
	public String getEventData() {
		JSONObject event = new JSONObject();
		try {
			event.put("eventKey", mEventKey);
			// A null key or null data just leaves that name out, because put drops null values.
			event.put("eventData", mEventData);
		} catch (JSONException e) {
		}
		return event.toString();
	}
}
