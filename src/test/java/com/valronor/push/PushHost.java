/*
 * Each test builds its own PushHost and calls stop at the end. The work that deliver and tap start
 * finishes on pool threads and on the main looper, so the await helpers and waitFor poll while
 * idling the looper.
 */
package com.valronor.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.unicom.push.shell.UnicomPush;
import com.unicom.push.shell.model.UnipushInfo;
import com.valronor.core.push.Constants;
import com.valronor.core.push.PushStatistics;
import com.valronor.stubs.StandInServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, for the tests and the example: an SD card, the stand-in servers reached through
 * the JVM's http proxy, the push SDK's broadcast, and a tap handed to PushService.
 */
public class PushHost {

	public static final String PICTURES = "http://pics.example/";

	public final Application app = RuntimeEnvironment.getApplication();
	public final File folder;
	public final StandInServer server;

	public PushHost() throws Exception {
		// The card is mounted first so that the SDUtil paths that check the mount state can be
		// used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = Files.createTempDirectory("pictures").toFile();
		server = new StandInServer(folder);
		// After this call, plain http requests from the code under test reach server instead of
		// the network.
		server.routeHttpHere();
	}

	/** Serves a PNG of the given width under PICTURES + name. */
	public String picture(String name, int width) throws Exception {
		// Every image is 8 pixels high and width pixels wide, so the width checks in PushTest can
		// tell the pictures apart.
		ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
		return PICTURES + name;
	}

	/**
	 * Builds a push with the HTML click type, a description of "content of " plus the title, and a
	 * page address ending in the id; callers add ext keys afterwards.
	 */
	public static UnipushInfo push(long id, int displayType, String title, String iconUrl) {
		UnipushInfo info = new UnipushInfo();
		info.pushId = id;
		info.pushType = Constants.PUSH_CLICK_TYPE.HTML;
		info.displayType = displayType;
		info.title = title;
		info.desc = "content of " + title;
		info.iconUrl = iconUrl;
		info.pushUrl = "http://page.example/push/" + id;
		return info;
	}

	/** Forgets PushStatistics' instance, as a fresh start of the app does. */
	public static void freshStatistics() throws Exception {
		// The field is private and static, so reflection sets it to null, and the next getInstance
		// builds a new instance.
		Field instance = PushStatistics.class.getDeclaredField("mPushStatistics");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public void deliver(UnipushInfo info) {
		// The push travels as the push_message extra, on the action the push SDK reports for this
		// app.
		app.sendBroadcast(new Intent(UnicomPush.getBoardcastReceiverAction(app)).putExtra("push_message", info));
		// Idling the main looper delivers the broadcast to its receivers straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Notification awaitNotification(long pushId) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is a fixed offset plus the push id, cast to int.
		int id = 2130837504 + (int) pushId;
		// The notification is posted from a pool thread, so this polls for it; if the wait times
		// out, the method returns null.
		waitFor(() -> shadowOf(manager).getNotification(id) != null);
		return shadowOf(manager).getNotification(id);
	}

	/** Fires the notification's content intent, hands the started service intent to PushService, and returns the activity it starts. */
	public Intent tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		// send only records the service start. The recorded intent is then given to a PushService
		// built here, created before startCommand as in the real lifecycle.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the log server's stand-in to get the push's record of that type, and gives the event's fields. */
	public JSONObject awaitEvent(long pushId, String type) {
		JSONObject[] found = new JSONObject[1];
		waitFor(() -> {
			for (JSONObject event : server.getEvents()) {
				JSONObject data = event.optJSONObject("eventData");
				// Each poll scans every event again and keeps the last match; Pushid is compared
				// as text.
				if ("3gwoPlugInPushclick".equals(event.optString("eventKey")) && ("" + pushId).equals(data.optString("Pushid"))
						&& type.equals(data.optString("Type")))
					found[0] = data;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Idles the main looper until the condition holds, 20 s at most. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Polls every 20 ms and returns false on timeout or interrupt instead of throwing, so
		// callers must assert the result.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Idling lets work that other threads posted to the main thread run between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	public void stop() {
		server.stop();
	}
}
