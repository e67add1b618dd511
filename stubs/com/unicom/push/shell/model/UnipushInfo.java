/*
 * Stand-in for the carrier's push SDK, which can't be had here: the push it hands the app in the
 * "push_message" extra of its receive broadcast, with the fields this module reads.
 */
package com.unicom.push.shell.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UnipushInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long pushId;
	public int pushType;
	public int displayType;
	public String title;
	public String desc;
	public String iconUrl;
	public String pushUrl;
	public Map<String, String> ext = new HashMap<String, String>();

	public long getPushId() {
		return pushId;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "UnipushInfo [pushId=" + pushId + ", pushType=" + pushType + ", displayType="
				+ displayType + ", title=" + title + ", pushUrl=" + pushUrl + ", ext=" + ext + "]";
	}
}
