/*
 * Builds a Volley POST request that sends one log event as JSON of the form {"data":[event]} and
 * turns the server's plain-text reply into a LogResult. The constructor turns caching off, sets
 * the retry policy and serializes the body once. Volley later calls getPostBody and getHeaders
 * while sending, parseNetworkResponse on a worker thread, and deliverResponse to reach the
 * listener.
 */
package com.unicom.android.game.log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest extends Request<LogResult> {

    private Response.Listener<LogResult> mListener;

    private byte[] mPostBody;

    public static final float PROTOCOL_BACKOFF_MULT = 2.0f;

    public static final int PROTOCOL_MAX_RETRIES = 1;

    public static final int PROTOCOL_TIMEOUT_MS = 20 * 1000;

    private LogEvent mEvent;

    public LogRequest(String url, LogEvent event, Response.Listener<LogResult> listener,
            Response.ErrorListener errorListener) {
        super(url, errorListener);
        setShouldCache(false);
        // DefaultRetryPolicy grows the timeout by timeout times multiplier, so the single retry
        // waits 20000 + 20000 × 2 = 60000 ms.
        setRetryPolicy(new DefaultRetryPolicy(PROTOCOL_TIMEOUT_MS,
                PROTOCOL_MAX_RETRIES, PROTOCOL_BACKOFF_MULT));
        mEvent = event;
        // The body is built once here, so every attempt, retries included, sends the same bytes
        // from getPostBody.
        initPostBody(mEvent.getEventData());
        mListener = listener;
    }

    @Override
    protected void deliverResponse(LogResult response) {
        if (null != mListener) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<LogResult> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            VolleyLog.d("====>>[%s]:[%s]", mEvent.getEventKey(), parsed);
            LogResult.Status status = LogResult.Status.FAILURE;

            try {
                // The reply must equal a Status constant name exactly, because valueOf is
                // case-sensitive and does not trim; a trailing newline, for example, falls into
                // the catch and gives FAILURE.
                status = LogResult.Status.valueOf(parsed);
            } catch (Exception e) {
                // unknown server reply counts as failure
                status = LogResult.Status.FAILURE;
            }

            LogResult logResponse = new LogResult(status, mEvent);

            // Any decodable reply is a Volley-level success; the outcome travels in the LogResult
            // status instead.
            result = Response.success(logResponse,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only a charset that cannot be decoded turns into an error response carrying the
            // event.
            result = Response.error(new LogError(mEvent));
        }
        return result;
    }

    @Override
    public byte[] getPostBody() {
        return mPostBody;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("String-Encoding", "NEC");
        headers.put("User-Agent", "uunetwork/0.1");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    public void initPostBody(String eventData) {
        JSONObject data = new JSONObject();
        JSONArray dataArray = new JSONArray();
        JSONObject event = null;
        try {
            // If eventData is not a valid JSON object, the exception is swallowed, the array stays
            // empty and the body becomes {"data":[]}.
            event = new JSONObject(eventData);
            dataArray.put(event);
        } catch (JSONException e1) {
        }

        try {
            data.put("data", dataArray);
        } catch (JSONException e) {
        }
        mPostBody = data.toString().getBytes();
    }
}
