/*
 * Builds and posts a system notification from one PushDisplayData record, then records and uploads
 * a response statistic for it. display first sets the options every style shares (tap intent,
 * time, low priority, auto-cancel, defaults, small icon and an optional ticker) on the shared
 * mBuilder. It then picks one of four layout methods by the record's type, and that method
 * finishes the same builder with custom RemoteViews. The layout methods depend on display having
 * configured mBuilder first; called alone, they build a notification without those shared
 * settings.
 */
package com.valronor.core.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.valronor.push.PushService;

public class UiNotification {
	private Context mContext = null;
	private NotificationManager mNotificationManager = null;
	/**
	 * Kept as a field so the settings display applies carry into whichever layout method calls
	 * build.
	 */
	private NotificationCompat.Builder mBuilder = null;
	private PushDisplayData mDisplayData = null;
	
	public UiNotification(Context context, PushDisplayData displayData) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(mContext);
		mDisplayData = displayData;
	}

	public void display() {
		Notification notify = null;

		mBuilder.setContentIntent(getIntent(mDisplayData.mAddress))
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_LOW)
				.setAutoCancel(true)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.push_small_icon);
		
		// The ticker text is set only when the record asks for it.
		if (mDisplayData.mIsShowTop)
			mBuilder.setTicker(mDisplayData.mTitle);
		
		switch (mDisplayData.mType) {
		case general:
			notify = general();
			break;
		case medium:
			notify = medium();
			break;
		case longer:
			notify = longer();
			break;
		case seniro:
			notify = senior();
			break;
		default:
			break;
		}

		// The posted id is the push id plus a fixed offset. Posting again with the same push id
		// replaces the earlier notification rather than adding a second one.
		mNotificationManager.notify(2130837504 + mDisplayData.mID, notify);
		// The response is recorded under the id's string form before the upload thread starts.
		PushStatistics.getInstance(mContext).setResponse("" + mDisplayData.mID);
		
		// The upload runs on its own new thread so display returns without waiting on the network,
		// and each call starts a fresh thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushStatistics.getInstance(mContext).upload();
			}
		}).start();
	}
	
	/**
	 * Builds the single collapsed layout: an icon from mPicturePath1 with title, content and time.
	 * decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Notification general() { 
		
		RemoteViews viewCustom = new RemoteViews(mContext.getPackageName(),
				R.layout.push_ui_layout_1);
		viewCustom
				.setImageViewBitmap(R.id.push_ui_layout_1_icon, BitmapFactory.decodeFile(mDisplayData.mPicturePath1));
		viewCustom.setTextViewText(R.id.push_ui_layout_1_title,
				mDisplayData.mTitle);

		viewCustom.setTextViewText(R.id.push_ui_layout_1_content,
				mDisplayData.mContent);
		viewCustom.setTextViewText(R.id.push_ui_layout_1_time,
				mDisplayData.mTime);

		Notification notify = mBuilder.build();
		// Replacing contentView after build makes the custom layout take the place of the standard
		// one.
		notify.contentView = viewCustom;

		return notify;
	}

	/**
	 * Like general but with layout 3, which adds a large image from mPicturePath2 next to the
	 * mPicturePath1 icon and the texts.
	 */
	public Notification medium() {
		RemoteViews viewCustom = new RemoteViews(mContext.getPackageName(),
				R.layout.push_ui_layout_3);
		viewCustom.setImageViewBitmap(R.id.push_ui_layout_3_image,
				BitmapFactory.decodeFile(mDisplayData.mPicturePath2));

		viewCustom.setImageViewBitmap(R.id.push_ui_layout_3_icon,
				BitmapFactory.decodeFile(mDisplayData.mPicturePath1));

		viewCustom.setTextViewText(R.id.push_ui_layout_3_title,
				mDisplayData.mTitle);

		viewCustom.setTextViewText(R.id.push_ui_layout_3_content,
				mDisplayData.mContent);

		viewCustom.setTextViewText(R.id.push_ui_layout_3_time,
				mDisplayData.mTime);

		Notification notify = mBuilder.build();
		notify.contentView = viewCustom;

		return notify;
	}

	/**
	 * Collapsed and expanded views both use layout 2 and carry only an image, mPicturePath1
	 * collapsed and mPicturePath2 expanded. No text is set on either view.
	 */
	public Notification longer() {
		RemoteViews viewCustomNormal = new RemoteViews(
				mContext.getPackageName(), R.layout.push_ui_layout_2);
		viewCustomNormal
				.setImageViewBitmap(R.id.push_ui_layout_2_image, BitmapFactory.decodeFile(mDisplayData.mPicturePath1));

		RemoteViews viewCustomBig = new RemoteViews(mContext.getPackageName(),
				R.layout.push_ui_layout_2);
		viewCustomBig
				.setImageViewBitmap(R.id.push_ui_layout_2_image, BitmapFactory.decodeFile(mDisplayData.mPicturePath2));

		Notification notify = mBuilder.build();
		notify.contentView = viewCustomNormal;
		// bigContentView is what the system shows when the user expands the notification.
		notify.bigContentView = viewCustomBig;

		return notify;
	}

	public Notification senior() {
		// Title and text are also set on the builder itself, so standard content exists under the
		// custom views. These values remain on mBuilder afterward.
		mBuilder.setContentTitle(mDisplayData.mTitle).setContentText(
				mDisplayData.mContent);

		RemoteViews generalViewCustom = new RemoteViews(
				mContext.getPackageName(), R.layout.push_ui_layout_1);
		generalViewCustom.setImageViewBitmap(R.id.push_ui_layout_1_icon,
				BitmapFactory.decodeFile(mDisplayData.mPicturePath1));
		generalViewCustom.setTextViewText(R.id.push_ui_layout_1_title,
				mDisplayData.mTitle);
		generalViewCustom.setTextViewText(R.id.push_ui_layout_1_content,
				mDisplayData.mContent);
		generalViewCustom.setTextViewText(R.id.push_ui_layout_1_time,
				mDisplayData.mTime);

		// The expanded view uses layout 4, which shows both images together with all three texts.
		RemoteViews bigViewCustom = new RemoteViews(mContext.getPackageName(),
				R.layout.push_ui_layout_4);
		bigViewCustom.setTextViewText(R.id.push_ui_layout_4_title,
				mDisplayData.mTitle);
		bigViewCustom.setTextViewText(R.id.push_ui_layout_4_content,
				mDisplayData.mContent);
		bigViewCustom.setTextViewText(R.id.push_ui_layout_4_time,
				mDisplayData.mTime);
		bigViewCustom.setImageViewBitmap(R.id.push_ui_layout_4_icon,
				BitmapFactory.decodeFile(mDisplayData.mPicturePath1));
		bigViewCustom.setImageViewBitmap(R.id.push_ui_layout_4_image,
				BitmapFactory.decodeFile(mDisplayData.mPicturePath2));

		Notification notify = mBuilder.build();
		notify.contentView = generalViewCustom;
		notify.bigContentView = bigViewCustom;

		return notify;
	}
	
	/**
	 * The push's id is the request code, so each notification keeps its own PendingIntent with
	 * its own address and ID.
	 */
	private PendingIntent getIntent(String address) {
		// Targeting the service means a tap starts PushService and opens no activity.
		Intent intent = new Intent(mContext, PushService.class);
		intent.putExtra(Constants.PUSH_INTENT_EXTRA.HTTP, address);
		intent.putExtra(Constants.PUSH_INTENT_EXTRA.ID, "" + mDisplayData.mID);
		
		// 点击通知时启动 PushService，并更新已有的 PendingIntent 附加数据
		PendingIntent pendingIntent = PendingIntent.getService(mContext, mDisplayData.mID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}
}
