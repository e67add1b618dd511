/*
 * A VolleyError whose message names the failed event's key; event must not be null.
 */
package com.unicom.android.game.log;

import com.android.volley.VolleyError;

// 一条事件上传失败
public class LogError extends VolleyError {

	private static final long serialVersionUID = 1L;

	public LogError(LogEvent event) {
		super("log event failed: " + event.getEventKey());
	}
}
