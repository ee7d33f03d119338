/*
 * Loads JSON text from an HTTP URL, a file path or an app asset, and optionally parses it into an
 * org.json object or array. The URL and file readers catch their own exceptions and hand back null
 * instead of throwing. The file and asset variants delegate to FileIO for the actual reading and
 * writing.
 */
package com.jy.library.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * The body is returned only for a 200 response. Any other status, or any exception, yields
	 * null.
	 */
	public static String readJsonStringFromUrl(String url) {
		InputStream is = null;
		String data = null;
		try {
			Log.v("MATool",url);
			URL u = new URL(url);  
			HttpURLConnection connection = (HttpURLConnection) u.openConnection();  
			// Only the connect phase is bounded here, to five seconds.
			connection.setConnectTimeout(5 * 1000);  
			connection.setRequestMethod("GET");  
			if (connection.getResponseCode() == 200) {  
				Log.v("MATool","=200");
				is = connection.getInputStream();  
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
				StringBuilder sb = new StringBuilder();
				int cp;
				// The body is read one UTF-8 decoded char at a time into the builder until end of
				// stream.
				while ((cp = rd.read()) != -1) {
					sb.append((char) cp);
				}
				Log.v("MATool",sb.toString());
				return sb.toString();
			}else{
				Log.v("MATool","!=200");
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on every path, including the early returns inside the try, so the stream
			// is closed whenever it was opened.
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}
		return data;
	}

	public static JSONObject readJsonObjectFromUrl(String url) {
		JSONObject json = null;
		try {
			String data = readJsonStringFromUrl(url);
			// A null or unparseable string makes this throw. The catch then leaves json null, so
			// callers must null-check the result.
			json = new JSONObject(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONArray readJsonArrayFromUrl(String url) {
		JSONArray json = null;
		try {
			String data = readJsonStringFromUrl(url);
			// Same failure rule as the object variant. A body that is a JSON object rather than an
			// array also ends in null.
			json = new JSONArray(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String readJsonStringFromFile(String filePath) {
		return FileIO.readUTF8(filePath);
	}

	public static JSONObject readJsonObjectFromFile(String filePath) {

		JSONObject json = null;
		try {
			String data = FileIO.readUTF8(filePath);
			// Parse failures are logged under the "Bulletin" tag before null is returned.
			json = new JSONObject(data);
		} catch (Exception e) {
			Log.e("Bulletin",e.getLocalizedMessage());
			e.printStackTrace();
		}
		return json;
	}

	public static JSONArray readJsonArrayFromFile(String filePath) {
		JSONArray json = null;
		try {
			String data = FileIO.readUTF8(filePath);
			json = new JSONArray(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static void writeJsonFile(String content, String filePath) {
		try {
			// Failures are only logged, so the caller gets no signal that the write did not
			// happen.
			FileIO.writeUTF8(content, filePath, FileIO.FileWriteMode.NEW);
		} catch (Exception e) {
			Log.v("Bulletin",e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public static String readJsonStringFromAsset(String filePath, Context context) {
		return FileIO.readUTF8FromAsset(filePath, context);
	}

}
