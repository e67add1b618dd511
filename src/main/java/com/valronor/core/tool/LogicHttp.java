/*
 * Adds fixed 60-second timeouts, text/xml headers and retrying on top of one HttpConnect. SetPara
 * must run first: it creates that HttpConnect on first use and sets its method, and Send and
 * DownLoadFile call it without a null check. Send stores the outcome in mRespond, while
 * DownLoadFile returns HttpConnect's success flag directly.
 */
package com.valronor.core.tool;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

import com.valronor.tool.RecordTrack;

public class LogicHttp {
	public enum RESPOND { OK, FAIL, REST};

	public static final int UPLOAD_CONTENT_LENGTH = 1500;
	private static final int READ_TIMEOUT = 60000;
	private static final int CONN_TIMEOUT = 60000;

	private Context mContext = null;
	private HttpConnect mHttpConnect = null;
	private String mRequestMethod = null;
	private HashMap<String, String> mRequestProperty = new HashMap<String, String>();
	
	/**
	 * OK on a real response, FAIL when HttpConnect returned null, and REST after three marker
	 * results; Send returns null in both failure cases.
	 */
	public RESPOND mRespond = null;

	public LogicHttp(Context context) {
		mContext = context;
	}

	public void SetPara(String RequestMethod) {
		mRequestMethod = RequestMethod;
		if (mHttpConnect == null) {
			mHttpConnect = new HttpConnect(mContext, false, READ_TIMEOUT, CONN_TIMEOUT);
		}
		mHttpConnect.SetRequestMethod(mRequestMethod);
	}

	public String Send(String Url, String PostContent) {
		int loopNum = 0;
		String receiveData = null;

		// The same map is cleared and refilled because HttpConnect keeps a reference to it, not a
		// copy.
		mRequestProperty.clear();
		mRequestProperty.put("Content-Type", "text/xml");
		mRequestProperty.put("Charset", "UTF-8");
		if (PostContent != null) {
			// HttpConnect sends the body as UTF-8, so the length counts those bytes.
			mRequestProperty.put("Content-Length", String.valueOf(PostContent.getBytes(Charset.forName(HttpConnect.UTF8)).length));
		}
		mHttpConnect.SetRequestProperty(mRequestProperty);
		mHttpConnect.SetUrlContent(Url);
		mHttpConnect.SetPostContent(PostContent);
		
		// Retries follow immediately with no delay. For example, "error", timeout, "error" brings
		// loopNum to 3, giving REST and null, while a null on any attempt stops at once with FAIL.
		while (true) {
			receiveData = mHttpConnect.Send();
			if (receiveData == null) {
				mRespond = RESPOND.FAIL;
				break;
			}
			if (receiveData.equalsIgnoreCase(HttpConnect.VND_WAP_WML) || 
				receiveData.equalsIgnoreCase(HttpConnect.HTTP_RESPONDSE_ERROR) || 
				receiveData.equalsIgnoreCase(HttpConnect.HTTP_SOCKET_TIMEOUT) ||
				receiveData.equalsIgnoreCase(HttpConnect.HTTP_CONNECTION_REFUSED)) {
				loopNum++;
			} else {
				mRespond = RESPOND.OK;
				break;
			}
			
			if (loopNum >= 3) {
				mRespond = RESPOND.REST;
				receiveData = null;
				break;
			}
		}
		
		return receiveData;
	}
	
	public boolean DownLoadFile(String Url, File file, long loadSize) {
		mRequestProperty.clear();
		
		boolean isAppend = false;
		// A positive loadSize resumes the download: 2048 sends "Range: bytes=2048-" and appends to
		// the file. Send's headers are cleared first, so only Range goes out.
		if (loadSize > 0) {
			RecordTrack.d("loadSize=" + loadSize);
			isAppend=true;
			mRequestProperty.put("Range", "bytes="+ loadSize + "-");
		}
		
		mHttpConnect.SetRequestProperty(mRequestProperty);
		mHttpConnect.SetUrlContent(Url);

		return mHttpConnect.DownloadFile(file, isAppend);
	}
}
