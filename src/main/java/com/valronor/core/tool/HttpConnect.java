/*
 * Wraps HttpURLConnection for one-shot GET, POST and file-download requests configured through
 * setters. Callers set the method, URL, headers and body, then call Send, which routes to Get or
 * Post. Both return the response lines joined without line breaks, or a marker: "error" for a
 * non-200 status, the timeout or refused text when an exception's text contains it, VND_WAP_WML
 * when the body contains that text, and null for other failures. When the reported network type
 * contains "wap", a proxy is set in JVM-wide system properties before connecting. Connection and
 * stream fields are reused across calls, so one instance serves one request at a time.
 */
package com.valronor.core.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import com.valronor.tool.RecordTrack;

/*
*
* HTTP连接类
*
*/
public class HttpConnect {
	public static final String UTF8 = "utf-8";
	public static final String APN_WAP = "wap";
	public static final String WAP_PROXY = "10.0.0.172";
	public static final String WAP_PORT = "80";
	public static final String HTTP_RESPONDSE_ERROR = "error";
	public static final String HTTP_CONNECTION_REFUSED = "Connection refused";
	public static final String HTTP_SOCKET_TIMEOUT = "java.net.SocketTimeoutException";
	public static final String HTTP_MODE_GET = "GET";
	public static final String HTTP_MODE_POST = "POST";
	public static final String VND_WAP_WML = "vnd.wap.wml";
	
	private URL url;
	private HttpURLConnection httpUC = null;
	private InputStream dataIS = null;
	private InputStreamReader dataISR = null;
	private BufferedReader dataBr = null;
	private StringBuilder dataRec = null;
	private DataOutputStream dataOS = null;
	
	private Context mContext = null;
	private boolean mUseCaches = false;
	private String mRequestMethod = null;
	/**
	 * Both timeouts are in milliseconds; HttpURLConnection treats 0 as no timeout.
	 */
	private int mReadTimeout = 0;
	private int mConnTimeout = 0;
	private HashMap<String, String> mRequestProperty = null;
	private String mUrlContent = null;
	private String mPostContent = null;
	
	/**
	 * When false, only the first response line is kept; nothing in this class changes it, so it
	 * stays true.
	 */
	private boolean mIsReceiveAll = true;
	private boolean mIsProxy = false;
	
	public HttpConnect(Context context, boolean useCaches, int readTimeout, int connTimeout) {
		mContext = context;
		mUseCaches = useCaches;
		mReadTimeout = readTimeout;
		mConnTimeout = connTimeout;
		
		String apn = PhoneInfo.GetNetType(mContext);
		// Any network type containing the text matches, not only an exact "wap".
		if (apn != null && apn.indexOf(APN_WAP) >= 0)
			mIsProxy = true;
	}

	public void SetUrlContent(String urlContent) {
		mUrlContent = urlContent;
	}
	
	public void SetPostContent(String postContent) {
		mPostContent = postContent;
	}

	public void SetRequestProperty(HashMap<String, String> requestProperty) {
		mRequestProperty = requestProperty;
	}
	
	public void SetRequestMethod(String requestMethod) {
		mRequestMethod = requestMethod;
	}
	
	public String Send() {
		// The method is compared case-insensitively; a null or other value returns null without
		// connecting.
		if (HTTP_MODE_GET.equalsIgnoreCase(mRequestMethod))
			return Get();
		else if (HTTP_MODE_POST.equalsIgnoreCase(mRequestMethod))
			return Post();
		return null;
	}
	
	public String Get() {
		RecordTrack.d("Get urlContent:" + mUrlContent);
		String result = null;
		Properties props = null;

		dataRec = new StringBuilder();
		try {
			url = new URL(mUrlContent);
		
			if (mIsProxy) {			
				// System properties are process-wide and nothing here clears them, so once set,
				// later HTTP connections in the process also use the proxy.
				props = System.getProperties();
				props.setProperty("http.proxyHost", WAP_PROXY);
				props.setProperty("http.proxyPort", WAP_PORT);
			}
			httpUC = (HttpURLConnection)url.openConnection();
			httpUC.setDoInput(true);
			httpUC.setDoOutput(false);
	        httpUC.setUseCaches(mUseCaches);

			httpUC.setConnectTimeout(mConnTimeout);
			httpUC.setRequestMethod(HTTP_MODE_GET);
			httpUC.setReadTimeout(mReadTimeout);
			
			// SetRequestProperty must be called first; with a null map this line throws, and the
			// catch turns that into a null result.
			Iterator<?> iter = mRequestProperty.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				httpUC.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
			}
			
			// Reading the response code sends the request; the second call returns the same cached
			// code.
			RecordTrack.d("getResponseCode=" + httpUC.getResponseCode());
			if (httpUC.getResponseCode() == HttpURLConnection.HTTP_OK) {
				dataIS = httpUC.getInputStream();
				
				dataISR = new InputStreamReader(dataIS, UTF8);
				dataBr = new BufferedReader(dataISR);
				
				while (true) {
					// readLine strips line terminators, so "a\nb" is returned as "ab".
					String inputLine = dataBr.readLine();
					if(inputLine == null)
						break;
					dataRec.append(inputLine);
					
					if (!mIsReceiveAll)
						break;
				}
				RecordTrack.d("receive data is " + dataRec.toString());
				dataIS.close();
				
				httpUC.disconnect();
				
				// Any body that contains this text anywhere is reported as the marker instead of
				// its contents.
				if (dataRec.toString().indexOf(VND_WAP_WML) >= 0) {
					RecordTrack.d(VND_WAP_WML);
					return VND_WAP_WML;
				}
				result = dataRec.toString();
			} else {
				httpUC.disconnect();
				result = HTTP_RESPONDSE_ERROR;
			}
		} catch (Exception e) {
			RecordTrack.d("httpGetSendData Exception:" + e);
			if (httpUC != null)
				httpUC.disconnect();
			// The exception is classified by its text. A SocketTimeoutException's toString starts
			// with its class name, so it maps to HTTP_SOCKET_TIMEOUT, and unmatched exceptions
			// leave result null.
			if (e.toString().indexOf(HTTP_SOCKET_TIMEOUT) >= 0)
				result = HTTP_SOCKET_TIMEOUT;
			else if (e.toString().indexOf(HTTP_CONNECTION_REFUSED) >= 0)
				result = HTTP_CONNECTION_REFUSED;				
		}
		
		return result;
	}
	
	public String Post() {
		RecordTrack.d("Post urlContent:" + mUrlContent);
		RecordTrack.d("Post PostContent=" + mPostContent);
		String result = null;
		Properties props = null;

		dataRec = new StringBuilder();
		try {
			url = new URL(mUrlContent);
		
			if (mIsProxy) {			
				props = System.getProperties();
				props.setProperty("http.proxyHost", WAP_PROXY);
				props.setProperty("http.proxyPort", WAP_PORT);
			}
			httpUC = (HttpURLConnection)url.openConnection();
			httpUC.setDoInput(true);
			// Output must be enabled before getOutputStream can be used to write the body.
			httpUC.setDoOutput(true);
	        httpUC.setUseCaches(mUseCaches);

			httpUC.setConnectTimeout(mConnTimeout);
			httpUC.setRequestMethod(HTTP_MODE_POST);
			httpUC.setReadTimeout(mReadTimeout);
			
			Iterator<?> iter = mRequestProperty.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				httpUC.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
			}
			
			// The body is written before the response code is read; a null mPostContent throws
			// here and ends as a null result.
			dataOS = new DataOutputStream(httpUC.getOutputStream());
			// The body is sent as UTF-8 bytes.
			dataOS.write(mPostContent.getBytes(UTF8));
			dataOS.flush();
			
			RecordTrack.d("getResponseCode=" + httpUC.getResponseCode());
			if (httpUC.getResponseCode() == HttpURLConnection.HTTP_OK) {
				dataIS = httpUC.getInputStream();
				
				dataISR = new InputStreamReader(dataIS, UTF8);
				dataBr = new BufferedReader(dataISR);
				
				while (true) {
					String inputLine = dataBr.readLine();
					if(inputLine == null)
						break;
					dataRec.append(inputLine);
					
					if (!mIsReceiveAll)
						break;
				}
				RecordTrack.d("receive data is " + dataRec.toString());
				dataIS.close();
				
				httpUC.disconnect();
				
				if (dataRec.toString().indexOf(VND_WAP_WML) >= 0) {
					RecordTrack.d(VND_WAP_WML);
					return VND_WAP_WML;
				}
				result = dataRec.toString();
			} else {
				httpUC.disconnect();
				result = HTTP_RESPONDSE_ERROR;
			}
		} catch (Exception e) {
			RecordTrack.d("httpPostSendData Exception:" + e.toString());
			if (httpUC != null)
				httpUC.disconnect();
			if (e.toString().indexOf(HTTP_SOCKET_TIMEOUT) >= 0)
				result = HTTP_SOCKET_TIMEOUT;
			else if (e.toString().indexOf(HTTP_CONNECTION_REFUSED) >= 0)
				result = HTTP_CONNECTION_REFUSED;
		}
		
		return result;
	}
	
	// 是否追加下载
	public boolean DownloadFile(File file, boolean isAppend) {
		RecordTrack.d("urlContent:" + mUrlContent);
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			url = new URL(mUrlContent);
			
			httpUC = (HttpURLConnection)url.openConnection();
			httpUC.setDoInput(true);
			httpUC.setDoOutput(false);
	        httpUC.setUseCaches(mUseCaches);

			httpUC.setConnectTimeout(mConnTimeout);
			httpUC.setRequestMethod(HTTP_MODE_GET);
			httpUC.setReadTimeout(mReadTimeout);
			
			Iterator<?> iter = mRequestProperty.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				httpUC.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
			}
			is = httpUC.getInputStream();

			// With isAppend true the bytes go after the existing file contents; with false the
			// file is truncated first.
			fos = new FileOutputStream(file, isAppend);
			byte buf[] = new byte[1024];
			RecordTrack.d("getResponseCode=" + httpUC.getResponseCode());
			// Every status below 400 is written to the file, including 206 partial content for a
			// Range request.
			if (httpUC.getResponseCode() < 400) {
				while (is != null) {
					int numRead = is.read(buf);
					// read returns -1 at end of stream, which ends the loop.
					if (numRead <= 0)
						break;
					fos.write(buf, 0, numRead);
				}
			} else {
				httpUC.disconnect();
				fos.close();
				is.close();
				
				return false;
			}
			
			httpUC.disconnect();
			fos.close();
			is.close();
			RecordTrack.d("DownloadFile OK");
			
			return true;
		} catch (Exception e) {
			// Every failure returns false, and bytes already written stay in the file.
			if (httpUC != null)
				httpUC.disconnect();
			RecordTrack.d("DownloadFile Exception:" + e);
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e1) {
			}
		}
		
		return false;
	}
}
