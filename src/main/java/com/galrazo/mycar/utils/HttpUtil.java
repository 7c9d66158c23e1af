/*
 * Sends HTTP requests and returns response bodies as strings, using HttpURLConnection in
 * PostDataByUrl and the Apache DefaultHttpClient elsewhere. The Apache methods set 30-second
 * connect and read timeouts and return the body only on status 200. They return an empty string
 * for other statuses and timeout_ERR or server_ERR on exceptions, so callers must tell these apart
 * from real bodies. postDataByUrl also attaches a PHPSESSID cookie from XTHttpRequest, loading it
 * through XTPreferenceManager when it is unset. getparameters and httpUrl build query URLs, whose
 * query part PostDataByUrl writes as its request body.
 */
package com.galrazo.mycar.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	public static final int TIME_OUT_DELAY=30000;
	
	/**
	 * 根据地址和传递过去的参数，向服务器传递数据
	 */
	public static String PostDataByUrl(String url){
		// Left empty whenever an exception is caught, so any failure returns an empty string.
		String result="";
		System.out.println("url--->"+url);
		// 建立HTTP连接  
		HttpURLConnection httpConn = null;
		try {  
			httpConn=getConnection(url);
			// setDoOutput must be set before connect; writing to the output stream turns the
			// request into a POST. The query also stays in the URL, so the server receives it both
			// there and in the body.
			httpConn.setDoOutput(true);
			httpConn.connect();
			
			BufferedWriter out=new BufferedWriter(new OutputStreamWriter(httpConn.getOutputStream(),"utf-8"));
			String query=httpConn.getURL().getQuery();
			// A URL without a query sends an empty body.
			out.write(query==null?"":query);
			out.flush();  
			out.close();  
			BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8")); 
			String line;  
			// readLine strips line endings, so the lines are joined with no separators.
			while((line = in.readLine()) != null){
				result+=line;
			}
			in.close();  
			
		}catch (MalformedURLException e) {
			e.printStackTrace();  
		}catch (ProtocolException e) {
			e.printStackTrace();  
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();  
		}catch (IOException e) {
			e.printStackTrace();  
		}finally {
			// Runs in finally so the connection is released after both success and a caught
			// exception.
			if (httpConn!=null) {
				httpConn.disconnect();  
			}
		}
		
		return result;
	}
	
	/**
	 * 获取HttpURLConnection，根据url
	 */
	public static HttpURLConnection getConnection(String http_url){
		URL url;
		HttpURLConnection connection=null;
		// Any failure, including a malformed URL, is printed and yields null; openConnection does
		// not contact the server yet.
		try {
			url=new URL(http_url);
			// 通过远程url连接对象打开连接  
			connection = (HttpURLConnection) url.openConnection();  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connection;
	}
	
	/**
	 * 根据地址和传递过去的参数，向服务器传递请求
	 */
	public static String getDataByUrl(String url) {

		String json="";
		
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpGet httpGet = new HttpGet(url); 
		
		LogHandler.showLog("info", "请求的地址====>"+url, LogHandler.i);
		
		try {
			// Both values are in milliseconds: CONNECTION_TIMEOUT bounds establishing the
			// connection, SO_TIMEOUT bounds each wait for data.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT_DELAY);
			
			HttpResponse response = httpClient.execute(httpGet);
			// Any status other than 200 leaves json empty rather than setting one of the error
			// codes.
			if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
				json = EntityUtils.toString(response.getEntity());
			}
			LogHandler.showLog("info", "json====>"+json, LogHandler.i);

		}catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is an IOException subclass, so it must be caught before
			// IOException to get the timeout code; read timeouts fall through to IOException and
			// return server_ERR.
			json=timeout_ERR;
			e.printStackTrace();
			System.out.println("超时");
		}catch (ClientProtocolException e) {
			json=timeout_ERR;
			e.printStackTrace();
		}catch (IOException e) {
			json=server_ERR;
			e.printStackTrace();
		}finally{
			// A new client is built on every call and shut down here, so no connection is reused
			// between requests.
			httpClient.getConnectionManager().shutdown();
		}
		return json;
	}
	
	/**
	 * Returned in place of a body when an exception is caught; the digits match
	 * HandlerHelper.TIMEOUT_ERR (1) and SERVER_ERR (2).
	 */
	public static String timeout_ERR="1";//网络timeout异常
	public static String server_ERR="2";//网络服务器异常
	
	/**
	 * 通过Post请求，对服务器获取数据
	 */
	public static String postDataByUrl(String http_url,List<BasicNameValuePair> paramsList,Context context) {

		String json="";
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(http_url);
		
		// Copies the pairs so the caller's list is never modified; a null paramsList throws here,
		// outside the try.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < paramsList.size(); i++) {
			params.add(paramsList.get(i));
		}
		
		try {
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT_DELAY);
			
			// Form-encodes the pairs as a UTF-8 body; an unsupported charset leaves json empty
			// through the UnsupportedEncodingException branch.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			// The session id is cached in the static XTHttpRequest field and read from preferences
			// under SESSION only while it is null or empty, so later calls reuse it.
			if (XTHttpRequest.PHPSESSID==null||"".equals(XTHttpRequest.PHPSESSID)) {
				XTHttpRequest.PHPSESSID=new XTPreferenceManager(context).getString("SESSION");
			}
			if (!XTHttpRequest.PHPSESSID.equals("")) {
	            httpPost.setHeader("Cookie", "PHPSESSID="+XTHttpRequest.PHPSESSID); 
			}
	            
			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json = EntityUtils.toString(response.getEntity(), "UTF-8"); // 返回(String)
			} else {
				// json is still empty on this path, so only the marker text is printed.
				System.out.println(json+"post-returnjson");
			}
		}catch (ConnectTimeoutException e) {
			json=timeout_ERR;
			e.printStackTrace();
			System.out.println("超时");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			json=timeout_ERR;
			e.printStackTrace();
		}catch (IOException e) {
			json=server_ERR;
			e.printStackTrace();
		}finally{
			// The log tag is the last path segment with its slash, e.g. /Physical for a URL ending
			// in /Api/Physical; the body or error code is logged even after a failure.
			Log.i(http_url.substring(http_url.lastIndexOf("/")),json);
			httpClient.getConnectionManager().shutdown();
		}
		return json;
		
	}

	/**
	 * 将参数拼接成 key=value&key=value 形式的字符串
	 */
	public static String getparameters(Map<String, String> params) {
		// Keys go in unencoded and each value passes through URLEncoder.encode(String) with the
		// platform default charset; pairs follow the map's iteration order. Example: a=1 and b=x y
		// give a=1&b=x+y.
		String pas = "";
		Iterator iter = null;
		if (params != null) {
			iter = params.keySet().iterator();
		}
		while (iter.hasNext()) {
			Object key = iter.next();  
			pas += key + "=" + URLEncoder.encode(String.valueOf(params.get(key))) + "&";
		}
		// httpUrl calls this only with a non-empty map, so there is always a trailing & for this
		// step to strip.
		pas = pas.substring(0, pas.length() - 1);
		return pas;
	}
	
	public static String httpUrl(String ip,String url,Map<String,String> params){
		//服务器地址再加上接口路径(如Urls.User_binding_box)
		String url1=ip+url;
		// Example: httpUrl(Urls.APP_URL_APIS, Urls.Physical, map) joins base and path directly,
		// then appends ? and the encoded pairs; a null or empty map leaves the bare URL.
		if (params!=null&&params.size()>0) {
			url1+="?"+getparameters(params);
		}
		return url1;
	}
	
	public static String httpUrl(String url,Map<String,String> params){
		// Same as the three-argument form, with the base and path already joined by the caller.
		String url1=url;
		if (params!=null&&params.size()>0) {
			url1+="?"+getparameters(params);
		}
		return url1;
	}

	/**
	 * 从url获取图片
	 */
	public static InputStream getPicByUrl(String uri) {
		// Stays null when the status is not 200 or when an exception is caught.
		InputStream in = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(uri);

		try{
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT_DELAY);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT_DELAY);
			
			HttpResponse response = httpClient.execute(httpGet);
			// The client is not shut down here, so the returned stream stays readable; the caller
			// reads it and closes it.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

}
