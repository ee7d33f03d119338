/*
 * Holds the process-wide card databases and update metadata. onCreate starts a JSON update check
 * whose completion stores the changed keys in updateList, then opens cardDb. cardDb opens directly
 * when data.db already exists in the app data dir; otherwise a background thread first unpacks
 * data.zip from assets while holding zipFolderLock. In that case cardDb stays null until the
 * thread finishes. cardSetDb comes from DBHelper, and onTerminate closes both databases.
 */
package com.yj.hearthstoneassistant;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.jy.library.orm.SqliteDataQueryer;
import com.jy.library.update.JsonMapUpdatable;
import com.jy.library.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class HSApplication extends Application{
	/**
	 * Stays null if the constructor below throws, since both caught exceptions are only printed.
	 */
	public JsonMapUpdatable mainJsonMap = null;
	/**
	 * Filled only by the update callback's onDone, so it stays null until that runs and after an
	 * error.
	 */
	public Map<String, Object> updateList = null;
	private static String []keys = {"apk_version", "apk_path", "db_version", "db_path"};
	
	//data sqlite db
	public SQLiteDatabase cardDb;
	public SQLiteDatabase cardSetDb;
	
	//lock
	public Object zipFolderLock = new Object();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			// Built from the bundled asset, a copy in the app data dir and a remote address.
			mainJsonMap = new JsonMapUpdatable(keys, "file:///android_asset/main.json", getApplicationInfo().dataDir + "/main.json", "https://updates.example/download/hs_tool/main.json", HSApplication.this);
			mainJsonMap.update(new JsonMapUpdatable.UpdateCallback() {
				
				@Override
				public void onDone() {
					updateList = mainJsonMap.getUpdatedKeys();
				}
				
				@Override
				public void onError() {
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//Check whether need to decompress data
		if(!(new File(getApplicationInfo().dataDir + "/db/" + "data.db").exists())) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The extraction and database opening run while holding zipFolderLock.
					synchronized(zipFolderLock) {
						InputStream ins = null;
						try {
							ins = getAssets().open("data.zip"); 
							ZipInputStream in = new ZipInputStream(ins); 
							ZipUtil.decompress(new File(getApplicationInfo().dataDir + "/db/"), in);
							SqliteDataQueryer querer = SqliteDataQueryer.getInstance();
							querer.openDbFileFromRes(HSApplication.this, getApplicationInfo().dataDir + "/db/" + "data.db", R.raw.data);
							cardDb = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/db/" + "data.db", null);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
			}).start();
		} else {
			SqliteDataQueryer querer = SqliteDataQueryer.getInstance();
			querer.openDbFileFromRes(this, getApplicationInfo().dataDir + "/db/" + "data.db", R.raw.data);
			cardDb = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/db/" + "data.db", null);
		}
		
		// Opened on every start, whichever path cardDb took.
		DBHelper helper = new DBHelper(this);
		cardSetDb = helper.getWritableDatabase();
	}
	
	@Override
	public void onTerminate() {
		cardSetDb.close();
		cardDb.close();
		super.onTerminate();
	}
}
