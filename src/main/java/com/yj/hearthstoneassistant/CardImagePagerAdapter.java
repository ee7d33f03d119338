/*
 * Generic PagerAdapter that hands page creation to a PagerBinder and uses each page's view as its
 * key object.
 */
package com.yj.hearthstoneassistant;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per item, each made by the binder.
 */
public class CardImagePagerAdapter<T> extends PagerAdapter {
	private LayoutInflater inflater;
	private List<T> items;
	private PagerBinder<T> binder;

	/**
	 * bind must return a view with no parent, since instantiateItem adds it to the container.
	 */
	public interface PagerBinder<T> {
		View bind(LayoutInflater inflater, ViewGroup container, T item);
	}

	public CardImagePagerAdapter(Context context, List<T> items, PagerBinder<T> binder) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.binder = binder;
	}

	@Override
	public int getCount() {
		// The list is read live, so changes to it need notifyDataSetChanged.
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the right match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = binder.bind(inflater, container, items.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
