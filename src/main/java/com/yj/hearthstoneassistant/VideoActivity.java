/*
 * Screen that shows a fixed video listing page in a WebView, with the shared sliding menu and a
 * return button that finishes the activity. onCreate enables the page's wide viewport, JavaScript
 * and plugins, and UTF-8 text decoding, all before loading. MobclickAgent is told of each pause
 * and resume.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

public class VideoActivity extends Activity {

	private CustomSlidingMenu menu = null;
	private WebView webView = null;
	private WebSettings settings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		menu = new CustomSlidingMenu(this, 0);
		webView = (WebView) findViewById(R.id.video_web_view);
		settings = webView.getSettings();

		settings.setUseWideViewPort(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true); // 用 js
		
		// Settings are applied first because they govern how this page loads and runs.
		webView.loadUrl("http://videos.example/wp/?cat=8");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated vidio menu visible.
		getMenuInflater().inflate(R.menu.vidio, menu);
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void return_btn_on_click(View view) {
		finish();
	}

	public void menu_btn_onclick(View view) {
		menu.showMenu();
	}

}
