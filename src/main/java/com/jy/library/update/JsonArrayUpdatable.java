/*
 * Holds a JSON array in two copies. The local copy is loaded at construction from the saved data
 * file, or else from an asset or file path; the remote copy is fetched on a background thread by
 * update. Callers read either copy by index through at and length, and saveUpdatedArray makes the
 * remote copy the local one and writes it to the data file. update holds the object's monitor
 * while it fetches, so saveUpdatedArray waits until a running fetch ends.
 */
package com.jy.library.update;

import android.content.Context;

import com.jy.library.util.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayUpdatable {

	/**
	 * Prefix that marks a path inside the app's assets; it is stripped before the asset lookup.
	 */
	private static final String ASSETS_URL = "file:///android_asset/";

	public static enum FileLocation {
		LOCAL, REMOTE_URL;
	}

	private String assetPath;

	private String dataPath;

	private String remotePath;

	private JSONArray localArray = new JSONArray();

	private volatile JSONArray remoteArray = new JSONArray();

	private volatile boolean isUpdating = false;

	private Context context;

	public JsonArrayUpdatable(String localPath, String dataPath, String remote, Context context)
			throws FileNotFoundException, JSONException {
		this.assetPath = localPath;

		this.dataPath = dataPath;
		this.remotePath = remote;
		this.context = context;

		loadJsonFromLocal();
	}

	public Object at(int index, FileLocation location) {
		Object o = null;
		try {
			switch (location) {
				case LOCAL:
					// An index out of range raises JSONException, which is caught, so the method
					// returns null.
					o = localArray.get(index);
					break;
				case REMOTE_URL:
					o = remoteArray.get(index);
					break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return o;
	}

	public int length(FileLocation location) {
		int length = 0;
		switch (location) {
			case LOCAL:
				length = localArray.length();
				break;
			case REMOTE_URL:
				length = remoteArray.length();
				break;
		}

		return length;
	}

	private void loadJsonFromLocal() throws JSONException, FileNotFoundException {
		String jsonStr = null;

		File dataFile = new File(dataPath);
		if (dataFile.exists()) {
			jsonStr = JsonUtil.readJsonStringFromFile(dataPath);
		}
		else if (assetPath != null) {
			if (assetPath.startsWith(ASSETS_URL)) {
				jsonStr = JsonUtil.readJsonStringFromAsset(assetPath.substring(ASSETS_URL.length()), context);
			}
			else {
				jsonStr = JsonUtil.readJsonStringFromFile(assetPath);
			}
		}

		if (jsonStr == null) {
			// Thrown when neither source produced text, so construction fails instead of leaving
			// an empty local array.
			throw new FileNotFoundException(assetPath);
		}

		synchronized (this) {
			localArray = new JSONArray(jsonStr);
		}
	}

	public void update(final UpdateCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (JsonArrayUpdatable.this) {
					isUpdating = true;
					String jsonStr = JsonUtil.readJsonStringFromUrl(remotePath);

					if (jsonStr != null) {
						try {
							remoteArray = new JSONArray(jsonStr);
						} catch (JSONException e) {
							e.printStackTrace();
							if (callback != null) {
								callback.onError(e);
							}
						}
					} else if (callback != null) {
						// After an error, onDone is still called below, so onDone signals that the
						// fetch finished, not that it succeeded.
						callback.onError(new FileNotFoundException(remotePath));
					}
					isUpdating = false;
					if (callback != null) {
						callback.onDone();
					}
				}
			}
		}).start();
	}

	public boolean isUpdating() {
		return isUpdating;
	}

	public synchronized void saveUpdatedArray() {
		// An empty remote array, as it is before any fetch succeeds, leaves both the local copy
		// and the data file unchanged.
		if (remoteArray.length() > 0) {
			localArray = remoteArray;
			JsonUtil.writeJsonFile(remoteArray.toString(), dataPath);
		}
	}

	public static interface UpdateCallback {
		public void onDone();

		public void onError(Exception e);
	}
}
