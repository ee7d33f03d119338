/*
 * Base class for a card client: subclasses build the query strings and receive the results, while
 * each request runs on its own thread that reads JSON from base URL plus parameters and posts the
 * result back through a main-looper Handler.
 */
package com.jy.library.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the card server off the main thread and hands its answers to the callbacks on the main
 * thread.
 */
public abstract class DrawCardAction {
	private String allCardsBaseUrl;
	private String ownedCardsBaseUrl;
	private String drawCardBaseUrl;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread built
	 * this object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DrawCardAction(String allCardsBaseUrl, String ownedCardsBaseUrl, String drawCardBaseUrl) {
		this.allCardsBaseUrl = allCardsBaseUrl;
		this.ownedCardsBaseUrl = ownedCardsBaseUrl;
		this.drawCardBaseUrl = drawCardBaseUrl;
	}

	public abstract void onFetchOwnedCards(JSONArray cards);

	public abstract void onFetchCardsAvailability(JSONArray cards);

	public abstract void onDrawCardSuccess(JSONObject rsp);

	public abstract void onDrawCardFailed(JSONObject rsp);

	/**
	 * Appended directly to its base URL with nothing in between, so the returned string must carry
	 * its own separators.
	 */
	public abstract String getOwnCardsUrlParameters();

	public abstract String getDrawCardUrlParameters(String activityId);

	public abstract String getAllCardsUrlParameters();

	/**
	 * onFetchOwnedCards gets null when the fetch or the parse fails.
	 */
	public void fetchOwnedCards() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getOwnCardsUrlParameters is called here, on the worker thread, so
				// implementations must not touch views.
				final JSONArray cards = JsonUtil.readJsonArrayFromUrl(ownedCardsBaseUrl + getOwnCardsUrlParameters());
				handler.post(new Runnable() {
					@Override
					public void run() {
						onFetchOwnedCards(cards);
					}
				});
			}
		}).start();
	}

	/**
	 * An answer holding "result" is a success; any other, or null when the fetch fails, is a
	 * failure.
	 */
	public void drawCard(final String activityId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject rsp = JsonUtil.readJsonObjectFromUrl(drawCardBaseUrl + getDrawCardUrlParameters(activityId));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null rsp skips has and goes to onDrawCardFailed, which can therefore
						// receive null.
						if (rsp != null && rsp.has("result")) {
							onDrawCardSuccess(rsp);
						} else {
							onDrawCardFailed(rsp);
						}
					}
				});
			}
		}).start();
	}
}
