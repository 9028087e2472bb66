/*
 * Describes one HTTP exchange. Setters describe the request: URL, method, headers, body, cookies,
 * timeouts and redirect handling. establish performs it, getters read the status, headers and
 * body, and close ends it.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * One HTTP request/response. Methods: 2 POST, 3 PUT, 4 DELETE, anything else GET.
 */
public interface GHttpConnection extends GCommon {
	public void setUrl(String url);

	public String getUrl();

	public void setRequestMethod(int method);

	public int methodType();

	public void setRequestHeader(String header, String value);

	public void setRequestData(String data);

	public void setRequestData(byte[] data, int length);

	public void setCookie(String name, String value);

	public String getCookie(String name);

	public void setConnectTimeout(int timeout);

	public void setReadTimeout(int timeout);

	public void setFollowRedirects(boolean follow);

	public void establish();

	public int getResponseCode();

	public String getResponseHeader(String header);

	public byte[] getResponseData();

	public int getResponseDataLength();

	public String getResponseDataString();

	public void close();
}
