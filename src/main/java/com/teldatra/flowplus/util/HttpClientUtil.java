/*
 * Posts a JSON string as UTF-8 to a URL and returns the response body, using a fresh
 * commons-httpclient client on every call. Both connecting and reading time out after 15 seconds.
 */
package com.teldatra.flowplus.util;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

import java.io.IOException;

/**
 * HTTP 请求（commons-httpclient 3）
 */
public class HttpClientUtil {
	private static final int TIMEOUT = 15000;

	/** POST JSON（UTF-8），返回响应内容 */
	public static String sendData(String postData, String url) throws HttpException, IOException {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
		client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);
		PostMethod post = new PostMethod(url);
		try {
			post.setRequestEntity(new StringRequestEntity(postData, "application/json", "UTF-8"));
			int status = client.executeMethod(post);
			// Any status other than 200 is thrown as an HttpException carrying the code, so a
			// caller never gets an error page back as a result.
			if (status != 200)
				throw new HttpException("HTTP " + status);
			return post.getResponseBodyAsString();
		} finally {
			// Runs on success and on every exception, so the connection always goes back to its
			// manager.
			post.releaseConnection();
		}
	}
}
