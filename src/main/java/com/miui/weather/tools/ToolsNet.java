/*
 * Fetches a URL as text with a blocking HttpURLConnection and retries up to a given count. It
 * returns the first successful body, or null.
 */
package com.miui.weather.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ToolsNet {
	private static final int N_TIMEOUT = 10000;

	/**
	 * GET strUrl, up to nTries times; the UTF-8 body of the first 200 answer, or null once every
	 * try failed.
	 */
	public static String getText(Context context, String strUrl, int nTries){
		// With nTries of 0 or less the loop never runs, and null is returned.
		for(int i = 0; i < nTries; i++){
			HttpURLConnection objConn = null;
			try{
				objConn = (HttpURLConnection)new URL(strUrl).openConnection();
				objConn.setConnectTimeout(N_TIMEOUT);
				objConn.setReadTimeout(N_TIMEOUT);
				// A non-200 answer is not read and moves on to the next try.
				if(objConn.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream objIn = objConn.getInputStream();
					ByteArrayOutputStream objOut = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int nLen;
					while((nLen = objIn.read(buf)) != -1){
						objOut.write(buf, 0, nLen);
					}
					objIn.close();
					return objOut.toString("UTF-8");
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(objConn != null){
					// Each try's connection is released here, whether it succeeded or failed.
					objConn.disconnect();
				}
			}
		}
		return null;
	}
}
