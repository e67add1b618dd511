/*
 * Pairs a server status with the event it answers; LogAgent drops the event only when the status
 * is SUCCESS.
 */
package com.unicom.android.game.log;

// 日志服务器对一条事件的应答
public class LogResult {

	public enum Status { SUCCESS, FAILURE }

	private Status mStatus;

	private LogEvent mEvent;

	public LogResult(Status status, LogEvent event) {
		mStatus = status;
		mEvent = event;
	}

	public Status getStatus() {
		return mStatus;
	}

	public LogEvent getEvent() {
		return mEvent;
	}
}
