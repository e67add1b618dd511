/*
 * Sends pushes through the push SDK's broadcast and checks the notifications that result. It
 * covers which layout each display type uses, which views hold the title, text, time, icon and
 * pictures, when a ticker is set, and what a tap opens. A push whose pictures cannot be fetched,
 * or that arrives with no SD card, is kept in the catalog folder and shown along with the next
 * push. Each shown push's PUSH_DETAIL folder is removed afterwards, and error broadcasts and
 * pushes that are not HTML post nothing.
 */
package com.valronor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.unicom.push.shell.UnicomPush;
import com.unicom.push.shell.model.UnipushInfo;
import com.valronor.core.push.Constants;
import com.valronor.core.push.R;
import com.valronor.core.tool.SDUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private PushHost host;

	@Before
	public void setUp() throws Exception {
		host = new PushHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private View apply(RemoteViews views, int layout) {
		// Checks the layout first, then inflates the RemoteViews so their views can be read.
		assertEquals(layout, views.getLayoutId());
		return views.apply(host.app, new FrameLayout(host.app));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int width(View view, int id) {
		// The bitmap width equals the width of the PNG that PushHost served, so it shows which
		// picture is in a view.
		return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	private static boolean gone(long pushId) {
		// Waits until the push's own folder under PUSH_DETAIL is removed, which happens once the
		// push is shown.
		File detail = new File(Environment.getExternalStorageDirectory(), Constants.PUSH_DETAIL + "/" + pushId);
		return PushHost.waitFor(() -> !detail.exists());
	}

	@Test
	public void generalPushBroadcastPostsLayoutOneWithTickerOnlyWhenShowInTop() throws Exception {
		UnipushInfo top = PushHost.push(11, Constants.PUSH_DISPLAY_TYPE.GENERAL, "general top", host.picture("icon11.png", 24));
		top.ext.put(Constants.PUSH_PROTOCOL.SHOW_TOP, "true");
		host.deliver(top);
		host.deliver(PushHost.push(12, Constants.PUSH_DISPLAY_TYPE.GENERAL, "general plain", host.picture("icon12.png", 24)));

		Notification notification = host.awaitNotification(11);
		View view = apply(notification.contentView, R.layout.push_ui_layout_1);
		assertEquals("general top", text(view, R.id.push_ui_layout_1_title));
		assertEquals("content of general top", text(view, R.id.push_ui_layout_1_content));
		// The time shows as two digits, a colon and two more digits.
		assertTrue(text(view, R.id.push_ui_layout_1_time).matches("\\d\\d:\\d\\d"));
		assertEquals(24, width(view, R.id.push_ui_layout_1_icon));
		assertEquals(2130837506, notification.icon);
		assertEquals("general top", notification.tickerText.toString());
		// Push 12 has no SHOW_TOP, so its notification has no ticker.
		assertNull(host.awaitNotification(12).tickerText);
		assertTrue(gone(11));
	}

	@Test
	public void mediumPushShowsIconInIconViewAndPictureInImageView() throws Exception {
		UnipushInfo info = PushHost.push(31, Constants.PUSH_DISPLAY_TYPE.MEDIUM, "medium", host.picture("icon31.png", 24));
		// MEDIUM_PIC_KEY supplies the 200-pixel picture for the image view, while the 24-pixel
		// icon goes to the icon view.
		info.ext.put(Constants.PUSH_PROTOCOL.MEDIUM_PIC_KEY, host.picture("medium31.png", 200));
		host.deliver(info);

		View view = apply(host.awaitNotification(31).contentView, R.layout.push_ui_layout_3);
		assertEquals("medium", text(view, R.id.push_ui_layout_3_title));
		assertEquals("content of medium", text(view, R.id.push_ui_layout_3_content));
		assertEquals(24, width(view, R.id.push_ui_layout_3_icon));
		assertEquals(200, width(view, R.id.push_ui_layout_3_image));
		assertTrue(gone(31));
	}

	@Test
	public void longPushShowsMiddleImageCollapsedAndBigImageExpanded() throws Exception {
		// A long push needs no icon; its two pictures arrive as JSON text under LONG_PICS_KEY,
		// pic1 at 120 pixels and pic2 at 300.
		UnipushInfo info = PushHost.push(51, Constants.PUSH_DISPLAY_TYPE.LONG, "long", null);
		info.ext.put(Constants.PUSH_PROTOCOL.LONG_PICS_KEY, new JSONObject()
				.put(Constants.PUSH_PROTOCOL.LONG_PIC1_KEY, host.picture("middle51.png", 120))
				.put(Constants.PUSH_PROTOCOL.LONG_PIC2_KEY, host.picture("big51.png", 300)).toString());
		host.deliver(info);

		Notification notification = host.awaitNotification(51);
		assertEquals(120, width(apply(notification.contentView, R.layout.push_ui_layout_2), R.id.push_ui_layout_2_image));
		// Both views use layout 2, with pic1 in the collapsed view and pic2 in the expanded one.
		assertEquals(300, width(apply(notification.bigContentView, R.layout.push_ui_layout_2), R.id.push_ui_layout_2_image));
		assertTrue(gone(51));
	}

	@Test
	public void seniorPushShowsLayoutOneCollapsedAndFirstImageExpanded() throws Exception {
		UnipushInfo info = PushHost.push(41, Constants.PUSH_DISPLAY_TYPE.SENIOR, "senior", host.picture("icon41.png", 24));
		// Only the first of the two image addresses is served; the push is still shown, with that
		// 150-pixel image in the expanded view.
		info.ext.put(Constants.PUSH_PROTOCOL.SENIOR_EXT_KEY, "{\"images\":[{\"url\":\"" + host.picture("first41.png", 150)
				+ "\"},{\"url\":\"" + PushHost.PICTURES + "second41.png\"}]}");
		host.deliver(info);

		Notification notification = host.awaitNotification(41);
		View collapsed = apply(notification.contentView, R.layout.push_ui_layout_1);
		assertEquals("senior", text(collapsed, R.id.push_ui_layout_1_title));
		assertEquals(24, width(collapsed, R.id.push_ui_layout_1_icon));
		View expanded = apply(notification.bigContentView, R.layout.push_ui_layout_4);
		assertEquals("senior", text(expanded, R.id.push_ui_layout_4_title));
		assertEquals("content of senior", text(expanded, R.id.push_ui_layout_4_content));
		assertEquals(24, width(expanded, R.id.push_ui_layout_4_icon));
		assertEquals(150, width(expanded, R.id.push_ui_layout_4_image));
		assertTrue(gone(41));
	}

	@Test
	public void pushWithMissingPictureOrNoSdCardIsKeptAndResentWithTheNextPush() throws Exception {
		// The catalog folder is fetched while the card is mounted and is still used after the card
		// is removed, since getPushCatelogPath makes no mount check.
		File catalog = SDUtil.getPushCatelogPath();
		host.deliver(PushHost.push(61, Constants.PUSH_DISPLAY_TYPE.GENERAL, "late picture", PushHost.PICTURES + "icon61.png"));
		// icon61.png is not served yet, so push 61 is saved as an entry named 61 in the catalog
		// instead of being shown.
		assertTrue(PushHost.waitFor(() -> new File(catalog, "61").exists()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A fresh start with no SD card.
		PushHost.freshStatistics();
		host.deliver(PushHost.push(62, Constants.PUSH_DISPLAY_TYPE.GENERAL, "no card", host.picture("icon62.png", 24)));
		// With no card, push 62 is also saved, next to 61, and no notification is posted.
		assertTrue(PushHost.waitFor(() -> new File(catalog, "61").exists() && new File(catalog, "62").exists()));
		assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Serving icon61.png and mounting the card lets the next push, 63, bring 61 and 62 out
		// with it.
		host.picture("icon61.png", 24);
		host.deliver(PushHost.push(63, Constants.PUSH_DISPLAY_TYPE.GENERAL, "next", host.picture("icon63.png", 24)));
		assertEquals("late picture", text(apply(host.awaitNotification(61).contentView, R.layout.push_ui_layout_1), R.id.push_ui_layout_1_title));
		host.awaitNotification(62);
		host.awaitNotification(63);
		// Once all three pushes are shown, the catalog is empty.
		assertEquals(0, catalog.listFiles().length);
	}

	@Test
	public void tapOpensEachPushsOwnAddressAndRecordsItsClick() throws Exception {
		host.deliver(PushHost.push(71, Constants.PUSH_DISPLAY_TYPE.GENERAL, "first", host.picture("icon71.png", 24)));
		host.deliver(PushHost.push(72, Constants.PUSH_DISPLAY_TYPE.GENERAL, "second", host.picture("icon72.png", 24)));
		Notification first = host.awaitNotification(71);
		Notification second = host.awaitNotification(72);

		// Tapping the later push first checks that each notification keeps its own page address
		// and records its own click.
		for (Object[] tap : Arrays.asList(new Object[] { second, 72 }, new Object[] { first, 71 })) {
			Intent browser = host.tap((Notification) tap[0]);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://page.example/push/" + tap[1], browser.getDataString());
			assertNotNull(host.awaitEvent((Integer) tap[1], "click"));
		}
	}

	@Test
	public void errorBroadcastsAndOtherPushTypesPostNothing() throws Exception {
		// Connect error broadcasts and error broadcasts, with and without their extras, must post
		// nothing.
		host.app.sendBroadcast(new Intent(UnicomPush.getBoardcastConnectErrorAction(host.app)));
		host.app.sendBroadcast(new Intent(UnicomPush.getBoardcastConnectErrorAction(host.app))
				.putExtra("push_error_type", 3).putExtra("push_error_message", "connect refused"));
		host.app.sendBroadcast(new Intent(UnicomPush.getBoardcastErrorAction(host.app)));
		host.app.sendBroadcast(new Intent(UnicomPush.getBoardcastErrorAction(host.app)).putExtra("push_error_type", 4));
		UnipushInfo other = PushHost.push(81, Constants.PUSH_DISPLAY_TYPE.GENERAL, "not html", host.picture("icon81.png", 24));
		// A pushType other than HTML is neither shown nor saved in the catalog.
		other.pushType = 1;
		host.deliver(other);
		host.deliver(PushHost.push(82, Constants.PUSH_DISPLAY_TYPE.GENERAL, "html", host.picture("icon82.png", 24)));

		host.awaitNotification(82);
		// Waiting for 82 and then finding only one notification shows that 81 and the error
		// broadcasts posted nothing.
		assertEquals(1, shadowOf(manager()).getAllNotifications().size());
		assertFalse(new File(SDUtil.getPushCatelogPath(), "81").exists());
	}

	private NotificationManager manager() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
