/*
 * Keeps one shared list of bulletin articles (title and url) for the app. doUpdate builds a
 * JsonMapUpdatable over a bundled asset, a copy in the app data directory and a remote feed, then
 * asks it to update. On success it saves the updated keys and fills mArticleList from the remote
 * "posts" array. On error it falls back to the local copy. The caller's callback is told
 * afterwards, and getTitleList reads the filled list.
 */
package com.yj.hearthstoneassistant;

import android.content.Context;

import com.jy.library.update.JsonMapUpdatable;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinArticleUpdate{
	
	final String BA_UPDATE_DATA_PATH = "/bulletin_article.json";
	final String BA_UPDATE_ASSET_PATH = "file:///android_asset/bulletin_article.json";
	final String BA_UPDATE_URL = "http://www.news.example/wp/?json=get_category_posts&id=10&include=url,title";

	public JsonMapUpdatable mBulletinArticleJosnMap = null;
	public List<Article> mArticleList = null;
	
	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static BulletinArticleUpdate singleInstance = null;
	/**
	 * Only the "posts" array of the feed is tracked and read back.
	 */
	private static String[] keys = {"posts"};
	
	private Context mContext = null;
	
	private BulletinArticleUpdate(Context context){
		mContext = context;
	}
	
	/**
	 * Call only after doUpdate has run, because mArticleList is null until then. Each &#038;
	 * entity in a title becomes &.
	 */
	public List<String> getTitleList(){
		final List<String> titleList = new ArrayList<String>();
    	ListIterator<Article> lit = mArticleList.listIterator();
    	while(lit.hasNext()){
    		titleList.add(lit.next().title.replaceAll("&#038;", "&"));
    	}
    	return titleList;
	}
	
	public void doUpdate(final JsonMapUpdatable.UpdateCallback updateCallback) {

		try {
			mBulletinArticleJosnMap = new JsonMapUpdatable(keys,
														   BA_UPDATE_ASSET_PATH, 
														   mContext.getApplicationInfo().dataDir + BA_UPDATE_DATA_PATH, 
														   BA_UPDATE_URL, 
														   mContext);
			// A fresh list replaces any earlier one each time doUpdate runs, before either
			// callback fills it.
			mArticleList = new ArrayList<Article>();
			mBulletinArticleJosnMap.update(new JsonMapUpdatable.UpdateCallback(){
				@Override
				public void onDone(){
					// Updated keys are persisted before the remote value is read, so the local
					// copy matches what gets listed.
					mBulletinArticleJosnMap.saveAllUpdatedKeys();
					JSONArray ArticleArray = (JSONArray)mBulletinArticleJosnMap.getKey(keys[0], JsonMapUpdatable.FileLocation.REMOTE_URL);
					for(int i = 0; i < ArticleArray.length(); i++){
						try {
							JSONObject item = ArticleArray.getJSONObject(i);
							// An entry lacking "title" or "url" throws JSONException and is
							// skipped, while the remaining entries are still added.
							mArticleList.add(new Article(item.getString("title"),item.getString("url")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(updateCallback != null)
						updateCallback.onDone();
				}
				
				@Override
				public void onError() {
					// Falls back to the local copy, so the list shows the last saved feed.
					JSONArray ArticleArray = (JSONArray)mBulletinArticleJosnMap.getKey(keys[0], JsonMapUpdatable.FileLocation.LOCAL);
					for(int i = 0; i < ArticleArray.length(); i++){
						try {
							JSONObject item = ArticleArray.getJSONObject(i);
							mArticleList.add(new Article(item.getString("title"),item.getString("url")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(updateCallback != null)
						updateCallback.onError();
				}
			});
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public static BulletinArticleUpdate getInstance(Context context){
		// The context passed on the first call is the one kept; contexts passed on later calls are
		// ignored.
		if(singleInstance == null) singleInstance = new BulletinArticleUpdate(context);
		return singleInstance;
	}
	
	public class Article{
		public String title = null;
		public String url = null;
		public Article(String title,String url){
			this.title = title;
			this.url = url;
		}
	}
	
}
