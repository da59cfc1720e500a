/*
 * Performs an HTTP GET by appending the query text to the URL after '?', with 10-second connect
 * and read timeouts. It returns the response body as one string with the line breaks removed, and
 * any failure while requesting or closing becomes a TrackerException.
 */
package com.letv.tracker.util;

import android.util.Log;

import com.letv.tracker.error.TrackerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionUtil {
	/**
	 * 
	 * @param urlstr 请求地址
	 * @param params 查询参数
	 * @return String 响应内容
	 *  if thrown,TrackerException
	 */
	public static String sendGet(String urlstr, String params) {
		StringBuffer ret = new StringBuffer();
		BufferedReader inoutStream = null;
		try {
			// The params are appended exactly as given, with no encoding, so the caller must pass
			// an already-encoded query; an empty params string leaves a trailing '?'.
			URL url = new URL(urlstr + '?'+ params);
			URLConnection urlConnection =  url.openConnection();
			urlConnection.setConnectTimeout(10*1000);
			urlConnection.setReadTimeout(10*1000);
			urlConnection.connect();
			inoutStream = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));
			String line = null;
			while( (line = inoutStream.readLine()) != null)
			{
				// readLine strips the line terminators, so a body of "a\nb" is returned as "ab".
				ret.append(line);
			}
		} catch (Exception e)
		{
			Log.i("Agnes_connectionUtil", "exception:"+e);
			// The cause is only logged at info level here; the exception that is thrown carries
			// just the fixed message.
			throw new TrackerException("Failed to send http get request");
		}finally
		{
			try {
				if(inoutStream != null)
					inoutStream.close();
			} catch (IOException e) {
				throw new TrackerException("Failed to close http connection");
			}
		}
		return ret.toString();
	}
}
