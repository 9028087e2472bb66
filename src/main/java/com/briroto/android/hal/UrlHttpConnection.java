package com.briroto.android.hal;

import android.os.Build;
import android.os.Looper;

import com.briroto.android.lib.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

class UrlHttpConnection implements GHttpConnection {

	static {
		try {
			// Keep-alive is turned off below API level 8
			if (Build.VERSION.SDK_INT < 8) {
				// Set once at class load, before any connection is opened.
				System.setProperty("http.keepAlive", "false");
			}
		} catch (Throwable ex) {
			// ignored
		}
	}

	/**
	 * Construct a new GHttpConnection.
	 *
	 */
	public UrlHttpConnection()
	{
	}

	public static void configureHostnameVerifier(URL url, HttpURLConnection con) {

		String protocol = url.getProtocol();

		// Plain HTTP connections keep the default verifier.
		if (protocol.equalsIgnoreCase("https") == false) {
			return;
		}

		HttpsURLConnection sslCon = (HttpsURLConnection)con;

		BrowserCompatHostnameVerifier verify = new BrowserCompatHostnameVerifier();
		sslCon.setHostnameVerifier(verify);
	}

	/**
	 * Close the connection and free any resources.
	 *
	 */
	@Override
	public void close() {
		if (_con == null) {
			return;
		}

		try {
			Looper looper = Looper.myLooper();
			if (looper != null) {
				Looper mainLooper = Looper.getMainLooper();
				// Disconnecting can block, so on the UI thread it is moved to the pool; the task
				// calls close() again from a worker thread.
				if (looper == mainLooper) {
					BrirotoThreadPool.instance().submit(new CloseTask());
					return;
				}
			}
		} catch (Throwable ex) {
		}

		try { _con.disconnect(); } catch (Throwable ex) {}
		_con = null;

		return;
	}

	/**
	 * Establish the connection and send any data to the server.
	 *
	 */
	@Override
	public void establish() {
		if (_con == null) {
			return;
		}

		DebugBase.logMemory(null);

		// Only a positive length sends a body; a fixed-length mode must be set before the output
		// stream is opened.
		if (_requestLength > 0)
		{
			OutputStream os = null;

			try {
				if (_con != null) {
					_con.setFixedLengthStreamingMode(_requestLength);
				}
				os = getRequestStream();
				if (os != null) {
					os.write(_requestData, 0, _requestLength);
					os.flush();
				}
			}
			catch (Throwable ex) {
				Debug.ex(ex, false);
			} finally {
				if (os != null) {
					try { os.close(); } catch (Throwable ex) { Debug.ex(ex, false); }
				}
			}
		}
	}

	/**
	 * Retrieve a cookie value (not implemented in Android).
	 *
	 * @param name  The name of the cookie to retrieve.
	 *
	 * @return  The value of the specified cookie or null.
	 */
	@Override
	public String getCookie(String name)
	{
		Helpers.logTODO();
		return null;
	}

	/**
	 * Get the last response code from the server.
	 *
	 * @return  The last response code from the server.
	 */
	@Override
	public int getResponseCode()
	{
		int responseCode = 0;

		Throwable failure = null;

		try {
			if (_con != null) {
				responseCode = _con.getResponseCode();
			}
		} catch (Throwable ex) {
			failure = ex;

			// "HTTP/1.0 403 Forbidden"
			try {
				// When getResponseCode throws, the code is read from the status header, skipping a
				// leading protocol version.
				String statusLine = _con.getHeaderField("status");

				if (Helpers.isEmpty(statusLine) == false) {
					int index = statusLine.startsWith("HTTP/") ? 1 : 0;
					int code = Helpers.parseInt((String) Helpers.strSplit(statusLine, ' ').elementAt(index));
					if (code > 0) {
						return code;
					}
				}
			} catch (Throwable ignore) {
				Debug.ex(ignore, false);
			}
		}

		if (failure != null) {
			final Class<?> iOException = IOException.class;

			Class<?> type = failure.getClass();
			// This exact IOException message stands for a 401 response that carries no challenge.
			if (type.equals(iOException) && Helpers.safeEquals(failure.getMessage(), "Received authentication challenge is null")) {
				return 401;
			}

			Debug.log(4, "BrirotoHttpConnection.getResponseCode() threw " + failure.getMessage());
			// 0 means no usable response code.
			return 0;
		}

		return responseCode;
	}

	/**
	 * Get the raw data bytes returned by the server.
	 *
	 * @return  The raw data bytes returned by the server.
	 */
	@Override
	public byte[] getResponseData()
	{
		// The body is read only once; later calls return the cached bytes, and these may be null.
		if (_responseRead == false) {
			readResponse();
		}
		return _responseData;
	}

	/**
	 * Get the length of raw data bytes returned by the server.
	 *
	 * @return  The length of raw data bytes returned by the server.
	 */
	@Override
	public int getResponseDataLength()
	{
		int length = 0;

		try {
			byte[] data = getResponseData();
			if (data != null) {
				length = data.length;
			} else if (_con != null) {
				// When the body is missing, the server's declared length is used, and that may be
				// -1.
				length = _con.getContentLength();
			}
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}

		return length;
	}

	/**
	 * Get a string representation of the raw data bytes returned by the server.
	 *
	 * @return  A string representation of the raw data bytes returned by the
	 *          server.
	 */
	@Override
	public String getResponseDataString()
	{
		if (_responseString != null) {
			return _responseString;
		}

		byte[] data = getResponseData();
		if (data != null) {
			// Decoded with the platform default charset.
			_responseString = new String(data);

			return _responseString;
		}

		return null;
	}

	/**
	 * Get the value of a response header.
	 *
	 * @param header  The name of the header to retrieve.
	 *
	 * @return  The header or null if it does not exist.
	 */
	@Override
	public String getResponseHeader(String header) {
		String value = null;

		try {
			if (_con != null) {
				value = _con.getHeaderField(header);
			}
		} catch (Throwable ex) {
		}

		return value;
	}

	/**
	 * Get the URL for this connection.
	 *
	 * @return  A string containing the connection URL.
	 */
	@Override
	public String getUrl() {
		return _url;
	}

	/**
	 * Get the method for this connection.
	 *
	 * @return  Constant representing the method of the connection.
	 */
	@Override
	public int methodType() {
		return _requestMethod;
	}

	@Override
	public void setConnectTimeout(int timeout) {
		try {
			if (_con != null) {
				_con.setConnectTimeout(timeout);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Adds a cookie.
	 *
	 * @param name   The name of the cookie to save.
	 * @param value  The value of the cookie.
	 */
	@Override
	public void setCookie(String name, String value) {
		Helpers.logTODO();
	}

	/**
	 * See if we should follow a redirect.
	 *
	 * @param follow  Should we follow redirects.
	 */
	@Override
	public void setFollowRedirects(boolean follow)
	{
		try {
			if (_con != null) {
				_con.setInstanceFollowRedirects(follow);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Set the socket read timeout.
	 *
	 * @param timeout  Timeout in ms.
	 */
	@Override
	public void setReadTimeout(int timeout) {
		try {
			if (_con != null) {
				_con.setReadTimeout(timeout);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Set data to be sent with a post request.
	 *
	 * @param data  A byte array containing the data to be sent.
	 *
	 * @param length New length for the data stream.
	 */
	@Override
	public void setRequestData(byte[] data, int length)
	{
		_requestData   = data;
		_requestLength = length;
	}

	/**
	 * Set data to be sent with a POST request.
	 *
	 * @param data  A string containing the data to be sent.  The length is determined
	 *              using the UTF-8 character set.
	 */
	@Override
	public void setRequestData(String data)
	{
		_requestData   = null;
		_requestLength = 0;

		if (data != null) {
			try {
				_requestData = data.getBytes("UTF-8");
				// On failure no data is sent, because the length stays 0.
				_requestLength = _requestData.length;
			} catch (Throwable ex) {
				// Log it, do nothing else, we'll send no data.
				Debug.ex(ex, false);
			}
		}
	}

	/**
	 * Add a header value to the HTTP request to be sent.
	 *
	 * @param header  The name of the header to add.
	 * @param value  The value of the header.
	 */
	@Override
	public void setRequestHeader(String header, String value)
	{
		try {
			if (_con != null) {
				_con.setRequestProperty(header, value);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Set the method for this connection (GET, POST, etc).
	 *
	 * @param method  Constant representing the method of this connection.
	 */
	@Override
	public void setRequestMethod(int method) {
		try {
			// Without a connection the method is not recorded and methodType keeps its old value.
			if (_con == null) {
				return;
			}

			_requestMethod = method;
			_con.setDoInput(true);

			// 2 is POST, 3 is PUT and 4 is DELETE; any other value becomes GET.
			if (2 == method) {
				_con.setDoOutput(true);
				_con.setRequestMethod("POST");
			} else if (3 == method) {
				_con.setDoOutput(true);
				_con.setRequestMethod("PUT");
			} else if (4 == method) {
				_con.setDoOutput(false);
				_con.setRequestMethod("DELETE");
			} else {
				_con.setDoOutput(false);
				_con.setRequestMethod("GET");
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Set the URL for this connection.
	 *
	 * @param url  A string containing the connection URL.
	 */
	@Override
	public void setUrl(String url) {
		try {
			Debug.log(1, "URL: \"" + url + "\"");

			// When offline, _con stays null and every later call does nothing.
			if (!ConnectivityChecker.isConnected()) {
				Debug.log(1, "[BrirotoHttpConnection.setUrl] Not connected");
				return;
			}

			URL u = new URL(url);

			_con = (HttpURLConnection) u.openConnection();

			if (_con != null) {
				configureHostnameVerifier(u, _con);
			}

			_url = url;

		} catch (Throwable ex) {
			_con = null;
		}

		if (_con == null) {
			Debug.log(5, "Failed to open URL: \"" + url + "\"");
		}

		return;
	}

	private InputStream getResponseStream() {
		InputStream inputStream = null;

		if (_con != null) {
			try {
				inputStream = _con.getInputStream();
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}

			// Error responses make getInputStream throw, so the body is taken from the error
			// stream.
			if (inputStream == null) {
				Debug.log(4, "Failed to get input stream.  Attempting to get error stream.");

				try {
					inputStream = _con.getErrorStream();
					Debug.log(4, "Error stream: " + (inputStream == null ? "null" : "not null"));
				} catch (Throwable ex) {
					Debug.ex(ex, false);
				}
			}

			try {
				String encoding = _con.getHeaderField("Content-Encoding");

				if (Helpers.isEmpty(encoding) == false && encoding.equalsIgnoreCase("gzip")) {
					// The gzip wrapper reads the header at once, so a null or empty stream throws
					// here; that is logged and the plain stream is kept.
					inputStream = new GZIPInputStream(inputStream);
				}
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}
		}

		return inputStream;
	}

	private OutputStream getRequestStream() {
		OutputStream outputStream = null;

		if (_con != null) {
			try {
				outputStream = _con.getOutputStream();
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}
		}

		return outputStream;
	}

	private boolean readResponse() {
		if (_con == null || _responseRead) {
			return false;
		}
		// Marked as read before reading, so a failed read is never retried.
		_responseRead = true;

		InputStream inputStream = null;

		try {
			int contentLength = _con.getContentLength();

			Debug.log(1, "Response content-length: " + contentLength);

			// An unknown length (-1) is still read until end of stream.
			if (contentLength == 0) {
				return true;
			}

			inputStream = getResponseStream();
			if (inputStream == null) {
				return false;
			}

			ByteArrayOutputStream s = new ByteArrayOutputStream();

			// The buffer is 1 KB for small bodies, otherwise twice the length capped at 8 KB, e.g.
			// 3000 bytes gives 6000.
			int defaultLength = contentLength <= 512 ? 1024 : Math.min(8192, contentLength * 2);

			byte[] buffer = new byte[defaultLength];
			for(;;) {
				int nread = inputStream.read(buffer, 0, defaultLength);

				if(nread < 0){
					break;
				}
				s.write(buffer,0, nread);
			}

			Debug.log(1, "Response bytes read: " + s.size());

			_responseData = s.toByteArray();
			return true;

		} catch (Throwable ex) {
			Debug.ex(ex, false);
		} finally {
			if (inputStream != null) {
				try { inputStream.close(); } catch (Throwable ex) { Debug.ex(ex, false); }
			}
		}

		return false;
	}

	private class CloseTask implements Runnable {

		@Override
		public void run() {
			UrlHttpConnection.this.close();
		}

	}



	private HttpURLConnection _con  = null;
	private String            _url  = null;
	private int               _requestMethod = 1;
	private byte[]            _responseData  = null;
	private String            _responseString = null;
	private byte[]            _requestData;
	private int               _requestLength;
	private boolean           _responseRead;
}
