/*
 * Hands the service's lifecycle calls to one PushServiceC for each service instance. onCreate
 * passes the service itself first, and each start then passes its intent and flags.
 */
package com.valronor.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valronor.core.push.PushServiceC;

// 点击通知时启动，交给 PushServiceC 处理
public class PushService extends Service {

	private PushServiceC mServiceC = new PushServiceC();

	@Override
	public void onCreate() {
		super.onCreate();
		mServiceC.onCreate(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mServiceC.onStartCommand(intent, flags);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}
}
