/*
 * Loads a single URL into a WebView with JavaScript on, taking the intent's extra over the fixed
 * default.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the page in the "url" extra, a news article, or else the guide page.
 */
public class RaidersActivity extends Activity {

	private static final String RAIDERS_URL = "http://guides.example/wp/?cat=7";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raiders);
		WebView webView = (WebView) findViewById(R.id.raiders_web_view);
		// Applies to pages that declare no charset.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url != null ? url : RAIDERS_URL);
	}

	/**
	 * A public void method taking a View is the shape an XML onClick handler needs; it only closes
	 * this screen.
	 */
	public void return_btn_onclick(View view) {
		finish();
	}
}
