/*
 * Runs one push end to end through PushHost and prints what each step produced. It asserts
 * nothing, so it shows the behaviour without checking it.
 */
package com.valronor.push;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unicom.push.shell.model.UnipushInfo;
import com.valronor.core.push.Constants;
import com.valronor.core.push.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host: one HTML push arrives as the push SDK's broadcast and is tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

	@Test
	public void run() throws Exception {
		PushHost host = new PushHost();
		UnipushInfo info = PushHost.push(1, Constants.PUSH_DISPLAY_TYPE.GENERAL, "Hello from push", host.picture("icon.png", 48));
		// Setting SHOW_TOP to true is what gives the notification its ticker text.
		info.ext.put(Constants.PUSH_PROTOCOL.SHOW_TOP, "true");
		host.deliver(info);

		Notification notification = host.awaitNotification(info.pushId);
		// The RemoteViews are inflated into a throwaway FrameLayout so the title view can be read.
		View view = notification.contentView.apply(host.app, new FrameLayout(host.app));
		System.out.println("notification title:  " + ((TextView) view.findViewById(R.id.push_ui_layout_1_title)).getText());
		System.out.println("notification ticker: " + notification.tickerText);
		System.out.println("notification layout: " + host.app.getResources().getResourceEntryName(notification.contentView.getLayoutId()));
		// The first log record arrives when the push is delivered, before any tap; the tap adds
		// the second.
		PushHost.waitFor(() -> host.server.getEvents().size() == 1);
		// The returned intent is the activity the service started, which opens the push's page.
		Intent browser = host.tap(notification);
		System.out.println("tap opens:           " + browser.getAction() + " " + browser.getDataString());
		PushHost.waitFor(() -> host.server.getEvents().size() == 2);
		for (JSONObject event : host.server.getEvents()) {
			System.out.println("log server got:      " + event);
		}
		host.stop();
	}
}
