/*
 * Sends form-encoded HTTP POST requests and keeps one PHP session id shared by every request.
 * getDefault builds the shared instance and its preference manager on the first call. It also
 * reloads the saved session id whenever the in-memory one is empty, so it must run before either
 * post method. post attaches the session cookie when one is known. post2Session does the same and
 * also takes a session id from the response cookies and saves it under SESSION. Both return the
 * body as UTF-8 text, or null when anything throws.
 */
package com.galrazo.mycar.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class XTHttpRequest {

	/**
	 * Static and shared by every caller; the empty string means no session is known yet.
	 */
	public static String PHPSESSID = "";
	private static XTHttpRequest xtHttpRequest = null;
	private static XTPreferenceManager xtPreferenceManager;
	
	public static XTHttpRequest getDefault(Context mContext) {
		if (xtHttpRequest == null) {
			xtHttpRequest = new XTHttpRequest();
			xtPreferenceManager = new XTPreferenceManager(mContext);
		}
		// The id is read from preferences on each call while it is still empty, not only when the
		// instance is first created.
		if (PHPSESSID == null || "".equals(PHPSESSID)) {
			PHPSESSID = xtPreferenceManager.getString("SESSION");
		}
		return xtHttpRequest;
	}

	public String post(String url, Map<String, String> map) {
		String content = null;
		DefaultHttpClient httpClient = null;
		HttpResponse response;
		HttpPost httpPost;
		try {
			// A fresh client per call keeps no cookie jar between requests, so the session travels
			// only through the header set below.
			httpClient = new DefaultHttpClient();
			if (map != null) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				for (String key : map.keySet()) {
					params.add(new BasicNameValuePair(key, map.get(key)));
				}
				httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			} else {
				httpPost = new HttpPost(url);
			}
			// The cookie header is added only when an id is known; the first login request goes
			// out without it.
			if (!PHPSESSID.equals("")) {
				httpPost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
			}
			response = httpClient.execute(httpPost);
			content = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
		}
		return content;
	}

	//请求后从返回的cookie中获取PHPSESSID并保存
	public String post2Session(String url, Map<String, String> map) {
		String content = null;
		DefaultHttpClient httpClient = null;
		HttpResponse response;
		HttpPost httpPost;
		try {
			httpClient = new DefaultHttpClient();
			if (map != null) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				for (String key : map.keySet()) {
					params.add(new BasicNameValuePair(key, map.get(key)));
				}
				httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			} else {
				httpPost = new HttpPost(url);
			}
			if (!PHPSESSID.equals("")) {
				httpPost.setHeader("Cookie", "PHPSESSID=" + PHPSESSID);
			}
			response = httpClient.execute(httpPost);
			CookieStore mCookieStore = httpClient.getCookieStore();
			List<Cookie> cookies = mCookieStore.getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				if ("PHPSESSID".equals(cookies.get(i).getName())) {
					// A received id is stored only when none is held yet, so a different id from a
					// later response does not replace the saved one.
					if (PHPSESSID.equals("")) {
						PHPSESSID = cookies.get(i).getValue();
						// Saving under SESSION lets getDefault restore the id after the process
						// restarts.
						xtPreferenceManager.putString("SESSION", PHPSESSID);
					}
					break;
				}
			}
			content = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (Exception e) {
		}
		return content;
	}

}
