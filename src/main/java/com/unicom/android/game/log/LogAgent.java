/*
 * Collects log events in memory and sends each one as its own request on the given Volley queue,
 * all to one address. An event stays in the list until a SUCCESS response names it, so each later
 * uploadAllLog sends again every event that failed or got no answer.
 */
package com.unicom.android.game.log;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 保存日志事件，统一上传；服务器应答 SUCCESS 的事件才删除
public class LogAgent {

	private String mUrl;

	private RequestQueue mQueue;

	private List<LogEvent> mEvents = new ArrayList<LogEvent>();

	public LogAgent(Context context, String url, RequestQueue queue) {
		mUrl = url;
		mQueue = queue;
	}

	public synchronized void onEvent(String eventKey, JSONObject eventData) {
		mEvents.add(new LogEvent(eventKey, eventData));
	}

	public synchronized void uploadAllLog() {
		for (LogEvent event : mEvents) {
			mQueue.add(new LogRequest(mUrl, event, new Response.Listener<LogResult>() {
				@Override
				public void onResponse(LogResult result) {
					if (result.getStatus() == LogResult.Status.SUCCESS) {
						// List.remove matches with equals, which LogEvent does not override, so
						// only the exact instance queued here is dropped.
						remove(result.getEvent());
					}
				}
			}, new Response.ErrorListener() {
				// Network errors change nothing, so the event stays queued.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}));
		}
	}

	private synchronized void remove(LogEvent event) {
		mEvents.remove(event);
	}
}
