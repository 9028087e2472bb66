/*
 * Sends one HTTP request per instance on a dedicated thread: callers set headers, body and
 * timeout, start spawns the thread, and perform builds an HttpURLConnection, writes the body,
 * reads the response and reports to the listener on that thread. The setters and start share the
 * instance lock with the snapshot perform takes, while cancel sets a volatile flag and interrupts
 * the thread.
 */
package com.here.sdk.analytics.internal;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the request with HttpURLConnection on its own thread and reports to the listener from there.
 */
class HttpClientImpl extends HttpClient {
    private static final String TAG = "HttpClientImpl";
    private final String mUrl;
    private final HttpClientListener mListener;
    private final String mMethod;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private byte[] mBody;
    private int mTimeoutMillis = 30000;
    private volatile boolean mCancelled;
    private Thread mThread;

    HttpClientImpl(String url, HttpClientListener listener, String method) {
        this.mUrl = url;
        this.mListener = listener;
        // A null method means GET; others are upper-cased, e.g. "post" becomes "POST", because
        // setRequestMethod accepts only upper-case names.
        this.mMethod = method == null ? "GET" : method.toUpperCase();
    }

    public synchronized void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public synchronized void setBody(byte[] body) {
        mBody = body;
    }

    public synchronized void setTimeout(int timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
    }

    public synchronized void start() {
        // A second start only logs, since each instance runs at most one request.
        if (mThread != null) {
            Log.w(TAG, "Request already started");
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        }, TAG);
        mThread.start();
    }

    public void cancel() {
        // The flag is volatile and set outside the lock, so perform sees it even if the interrupt
        // does not break blocking I/O.
        mCancelled = true;
        Thread thread;
        synchronized (this) {
            thread = mThread;
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void perform() {
        HttpURLConnection connection = null;
        try {
            Map<String, String> headers;
            byte[] body;
            int timeout;
            // Setters called after start do not change a request in flight, because perform works
            // on this copy.
            synchronized (this) {
                headers = new LinkedHashMap<String, String>(mHeaders);
                body = mBody;
                timeout = mTimeoutMillis;
            }
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod(mMethod);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null or empty body skips the output stream; fixed-length mode sends a
            // Content-Length of body.length, e.g. 120, instead of chunking.
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Status 400 and above carry their body on the error stream, which may be null and
            // then gives an empty array.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] response = in == null ? new byte[0] : readAll(in);
            // A cancel that arrives after the response is read still reports "cancelled" instead
            // of the response.
            if (mCancelled) {
                mListener.onHttpError("cancelled");
            } else {
                mListener.onHttpResponse(status, response);
            }
        } catch (Throwable t) {
            Log.w(TAG, "Request failed: " + mUrl, t);
            // Any Throwable, including a malformed URL or an interruption, ends in onHttpError; an
            // exception without a message gives "null".
            mListener.onHttpError(mCancelled ? "cancelled" : String.valueOf(t.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Each pass copies at most 4096 bytes until read returns -1, so a 10000-byte body
            // needs at least three passes.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
