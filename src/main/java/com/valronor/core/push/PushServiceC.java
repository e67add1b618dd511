/*
 * Handles a notification click. It opens the push's link in a viewer activity, records a click for
 * the push id, then uploads all pending statistics on a separate thread. onCreate must run first,
 * because onStartCommand uses the stored context.
 */
package com.valronor.core.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valronor.tool.RecordTrack;

public class PushServiceC {

	private Context mContext = null;

	public void onCreate(Context context) {
		RecordTrack.d("PushService onCreate");
		mContext = context;
	}

		public void onStartCommand(Intent intent, int flags) {
			RecordTrack.d("PushService onStartCommand");

			String addressString = intent
					.getStringExtra(Constants.PUSH_INTENT_EXTRA.HTTP);
			Uri uri = Uri.parse(addressString);

			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// The link is opened from a non-Activity context, so it needs a new task.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
			
			String pushID = intent.getStringExtra(Constants.PUSH_INTENT_EXTRA.ID);
			PushStatistics.getInstance(mContext).setClick(pushID);
			
			// Uploading does file and logging work, so it runs off the caller's thread.
			new Thread(new Runnable() {
				public void run() {
					PushStatistics.getInstance(mContext).upload();
				}
			}).start();
	}
}
