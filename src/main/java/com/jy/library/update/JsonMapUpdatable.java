/*
 * Keeps a JSON object of values in two copies. The local copy is loaded at construction from the
 * saved data file, or else from an asset or file path; the remote copy is fetched in the
 * background by update. getUpdatedKeys compares the two copies for the keys given at construction.
 * saveUpdateKey and saveAllUpdatedKeys copy remote values into the local object and write it to
 * the data path. update holds the object's monitor during the fetch, so the synchronized save
 * methods wait for it to finish.
 */
package com.jy.library.update;

import android.content.Context;

import com.jy.library.util.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUpdatable {

	private static final String ASSETS_URL = "file:///android_asset/";

	public static enum FileLocation {
		LOCAL, REMOTE_URL;
	}

	private String assetPath;

	private String dataPath;

	private String remotePath;

	private String[] keys;

	private JSONObject localKeys = new JSONObject();

	private volatile JSONObject remoteKeys = new JSONObject();

	private volatile boolean isUpdating = false;

	private Context context;

	public JsonMapUpdatable(String[] keys, String localPath, String dataPath, String remote, Context context)
			throws FileNotFoundException, JSONException {
		this.assetPath = localPath;

		this.dataPath = dataPath;
		this.remotePath = remote;
		this.keys = keys;
		this.context = context;

		loadJsonFromLocal();
	}

	public Object getKey(String key, FileLocation location) {
		Object o = null;
		try {
			switch (location) {
				case LOCAL:
					// A missing key raises JSONException, which is caught, so the result is null.
					o = localKeys.get(key);
					break;
				case REMOTE_URL:
					o = remoteKeys.get(key);
					break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return o;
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
			throw new FileNotFoundException(assetPath);
		}

		synchronized (this) {
			localKeys = new JSONObject(jsonStr);
		}
	}

	public void update(final UpdateCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (JsonMapUpdatable.this) {
					isUpdating = true;
					String jsonStr = JsonUtil.readJsonStringFromUrl(remotePath);


					if (jsonStr != null) {
						try {
							remoteKeys = new JSONObject(jsonStr);
						} catch (JSONException e) {
							if (callback != null) {
								isUpdating = false;
								callback.onError();
								return;
							}
						}
						isUpdating = false;

						// An empty remote object is reported as an error.
						if (callback != null && remoteKeys.length() > 0) {
							callback.onDone();
						} else if (callback != null) {
							callback.onError();
						}
					}
					else{
						isUpdating = false;
						if (callback != null) {
							callback.onError();
						}
					}
				}
			}
		}).start();
	}

	public Map<String, Object> getUpdatedKeys() {
		// Returns null while a fetch is running or before a non-empty remote object has arrived,
		// which separates "no data" from an empty map meaning nothing changed.
		if (remoteKeys.length() == 0 || isUpdating) {
			return null;
		}
		try {
			Map<String, Object> changedKeys = new HashMap<String, Object>();

			for (int i = 0; i < keys.length; i++) {
				// get throws for a key missing from either object, and that ends the whole
				// comparison with null instead of skipping the key.
				Object value = remoteKeys.get(keys[i]);
				Object localValue = localKeys.get(keys[i]);
				// A key is reported only when its remote value is not equal to the local one, and
				// the map holds the remote value.
				if (!value.equals(localValue)) {
					changedKeys.put(keys[i], value);
				}
			}

			return changedKeys;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean isUpdating() {
		return isUpdating;
	}

	public synchronized void saveUpdateKey(String key) {
		try {
			// isNull is true both for an absent key and for a JSON null, so in those cases the
			// local value is kept; the file is still written either way.
			if (!remoteKeys.isNull(key)) {
				localKeys.put(key, remoteKeys.get(key));
			}
			JsonUtil.writeJsonFile(localKeys.toString(), dataPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void saveAllUpdatedKeys() {
		if (remoteKeys.length() > 0) {
			// The whole local object is replaced, so keys that exist only locally are dropped.
			localKeys = remoteKeys;
			JsonUtil.writeJsonFile(localKeys.toString(), dataPath);
		}
	}

	public static interface UpdateCallback {
		public void onDone();

		public void onError();
	}

}
