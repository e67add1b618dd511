/*
 * Singleton map from push id to its latest status (access, response or click), stored as a
 * Properties file in the push log folder. Each setter overwrites the entry and rewrites the whole
 * file. upload turns every entry into a log event built from the shared public fields, sends them
 * through LogAgent, then clears the map and deletes the file. The first getInstance call fixes the
 * context and loads any saved entries.
 */
package com.valronor.core.push;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.unicom.android.game.log.LogAgent;
import com.valronor.core.tool.PublicField;
import com.valronor.core.tool.SDUtil;
import com.valronor.tool.RecordTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending Properties gives one status per push id and the load/store text format for the file.
 */
public class PushStatistics extends Properties {

	private static final long serialVersionUID = 1L;
	
	private static final String PUSH_LOG_EVENT = "3gwoPlugInPushclick";
	private static final String PUSH_LOG_URL = "http://logs.example:8061/logserver/3gjyz";

	private static final String PROPERTY_FILE_NAME = "log.dat";

	private static final String TYPE_ACCESS = "access";
	private static final String TYPE_RESPONSE = "response";
	private static final String TYPE_CLICK = "click";
	
	private static final String FIELD_PUSHID = "Pushid";
	private static final String FIELD_PUSHTYPE = "Type";
	
	private LogAgent mLogAgent = null;
	private Context mContext = null;
	
	private static PushStatistics mPushStatistics = null;
	
	public PushStatistics(Context context){
		mContext = context;
		
		// Volley queue with a 1024-byte disk cache and a single network thread, used only by the
		// LogAgent.
		DiskBasedCache cache = new DiskBasedCache(SDUtil.getCacheDir(mContext,"pushlog"),1024);
		RequestQueue rqueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()), 1);
		rqueue.start();
		mLogAgent = new LogAgent(mContext, PUSH_LOG_URL, rqueue);
	}
	
	/**
	 * Creates the instance once and loads saved entries. An empty file is created first, so a
	 * first run loads an empty map. Errors are logged, and the instance is still returned with
	 * whatever was loaded.
	 */
	public static synchronized PushStatistics getInstance(Context context){
		
		if(mPushStatistics == null){
			mPushStatistics = new PushStatistics(context);
			File pushLogHome = SDUtil.getPushLogPath();
			if(pushLogHome != null){
				
				try {
					File propertyFile = new File(pushLogHome, PROPERTY_FILE_NAME);
					if(!propertyFile.exists()){
						propertyFile.createNewFile();
					}
					FileInputStream in = new FileInputStream(propertyFile);
					
					mPushStatistics.load(in);
					in.close();
					
				} catch (Exception e) { 
					RecordTrack.d("PushStatistics getInstance:"+e);
				}
			}
		}
		
		return mPushStatistics;
	}
	
	
	public void setAccess(String pushID){
		RecordTrack.d("setAccess:"+pushID);
		
		// put replaces any earlier status, so access followed by click leaves only "click" for
		// that id.
		put(pushID, TYPE_ACCESS);
		saveProperties();
	}
	
	public void setResponse(String pushID){
		RecordTrack.d("setResponse:"+pushID);
		put(pushID, TYPE_RESPONSE);
		saveProperties();
	}
	
	public void setClick(String pushID){
		RecordTrack.d("setClick:"+pushID);
		put(pushID, TYPE_CLICK);
		saveProperties();
	}
	
	
	/**
	 * Rewrites the whole file. With no storage, entries live only in memory until upload.
	 */
	private void saveProperties(){
		File pushLogHome = SDUtil.getPushLogPath();
		if(pushLogHome != null){
			try {
				FileOutputStream out = new FileOutputStream(new File(pushLogHome,PROPERTY_FILE_NAME));
				store(out, "");
				out.close();
				
			} catch (Exception e) { 
				RecordTrack.d("PushStatistics getInstance:"+e);
			}
		}
	}
	
	
	/**
	 * Does nothing when the map is empty or no public fields are available; in that case the
	 * entries are kept for a later call.
	 */
	public synchronized void upload(){
		if(size()>0){
			JSONObject publicField = PublicField.getInstance(mContext).toJson();
			
			if(publicField != null){
				String base = publicField.toString();
				RecordTrack.d("public field:"+base);
				
				Iterator<Map.Entry<Object, Object>> it = entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<Object, Object> entry = it.next();
					String pushID = entry.getKey().toString();
					String pushType = entry.getValue().toString();
					
					JSONObject obj = null;
					try {
						// Each entry gets a fresh copy of the public fields, so Pushid and Type
						// never leak between events.
						obj = new JSONObject(base);
						obj.put(FIELD_PUSHID, pushID);
						obj.put(FIELD_PUSHTYPE, pushType);
					} catch (JSONException e1) {
						RecordTrack.w("PushStatistics upload:"+e1);
					}
					
					if (null != obj) {
						// 每条记录都存为日志。最后统一上传。
						mLogAgent.onEvent(PUSH_LOG_EVENT, obj);
					}
				}
				mLogAgent.uploadAllLog();
				
				// The map and its file are emptied right after uploadAllLog returns, so this
				// method submits each stored status at most once.
				clear();
				File propertyFile = new File(SDUtil.getPushLogPath(), PROPERTY_FILE_NAME);
				propertyFile.delete();
			}
		}
	}
	
}
