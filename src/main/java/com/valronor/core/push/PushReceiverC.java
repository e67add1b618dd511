/*
 * Handles broadcasts from the push SDK. A new message is queued for PushLogic and also triggers a
 * replay of cached pushes. The connection-error and general-error actions read their extras but do
 * nothing else.
 */
package com.valronor.core.push;

import android.content.Context;
import android.content.Intent;

import com.unicom.push.shell.UnicomPush;
import com.unicom.push.shell.model.UnipushInfo;
import com.valronor.tool.RecordTrack;

public class PushReceiverC {

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if(action.equals(UnicomPush.getBoardcastReceiverAction(context))){//收到一条推送
			// The message arrives as a serialized UnipushInfo under the "push_message" extra.
			UnipushInfo unipush = (UnipushInfo) intent.getSerializableExtra("push_message");
			RecordTrack.d("pushid=" + unipush.getPushId()+" 标题"+unipush.getTitle());
			
			ThreadPool.getInstance().addTask(context, unipush);
			PushCache cache = new PushCache();
			// Each new arrival also retries previously cached pushes.
			cache.start(context);
			
		}else if(action.equals(UnicomPush.getBoardcastConnectErrorAction(context))){//链接相关错误
			intent.getIntExtra("push_error_type",0); //错误类型
			intent.getStringExtra("push_error_message");//错误信息
		}else if(action.equals(UnicomPush.getBoardcastErrorAction(context))){//错误
			intent.getIntExtra("push_error_type", 0);//错误类型
		}
	
	}
	 
}
