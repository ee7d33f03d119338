/*
 * Pages a card list through a ViewPager, where each page is one inflated layout made of rows of
 * cells. Pages are created empty in instantiateItem and kept in viewList by position.
 * setPrimaryItem binds the current page and its neighbours through the PagerBinder, and a tag on
 * each page marks it as bound so it is filled only once. getItemPosition reports every page as
 * changed, so notifyDataSetChanged makes the pager drop and recreate the pages; this is how count
 * changes and new lists from setList reach the screen.
 */
package com.yj.hearthstoneassistant;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import data.Card;

import java.util.List;

public class CardSetDetailPagerAdapter extends PagerAdapter {
	private SparseArray<View> viewList;
	int currentPage = 0;
	private Context context;
	LayoutInflater lf;
	private List<Card> cardList;
	int resId;
	private int numItemsPerPage;
	private PagerBinder binder;

	public interface PagerBinder {
		View bind(View pagerView, Card card);
	}

	public CardSetDetailPagerAdapter(Context context, List<Card> cardList,
			int resId, PagerBinder binder) {
		this.context = context;
		lf = LayoutInflater.from(this.context);
		// Cells per page come from a throwaway inflation: the row count times the cells in the
		// first row, so 2 rows of 4 give 8.
		LinearLayout layout = (LinearLayout) lf.inflate(resId, null);
		numItemsPerPage = layout.getChildCount();
		if (numItemsPerPage > 0) {
			LinearLayout subLayout = (LinearLayout) layout.getChildAt(0);
			if (subLayout.getChildCount() > 0) {
				numItemsPerPage *= subLayout.getChildCount();
			}
		}
		this.cardList = cardList;
		this.resId = resId;
		this.binder = binder;
		viewList = new SparseArray<View>();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 
	 * @return 页数
	 */
	@Override
	public int getCount() {
		// The page count rounds up: 17 cards at 8 per page give 3 pages, and an empty list gives
		// 0.
		int val = (int) Math.ceil(cardList.size() / (double) numItemsPerPage);
		return val;
	}

	public void setList(List<Card> cardList) {
		this.cardList = cardList;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 加载当前页及其前后相邻页的卡牌
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		LinearLayout imagePage = (LinearLayout) object;

		loadImagePane(imagePage, position);
		if (position > 0) {
			loadImagePane((LinearLayout) viewList.get(position - 1),
					position - 1);
		}
		if (position < (getCount() - 1)) {
			loadImagePane((LinearLayout) viewList.get(position + 1),
					position + 1);
		}
	}

	/***
	 * 
	 * @param imagePage
	 *            一页的布局
	 * @param position
	 *            页码
	 * 
	 */
	private void loadImagePane(LinearLayout imagePage, int position) {
		// Pages not yet instantiated are skipped, and so are pages already bound, which carry a
		// tag.
		if (imagePage == null || imagePage.getTag() != null) {
			return;
		}
		int x, y;
		for (x = 0; x < imagePage.getChildCount(); x++) {
			LinearLayout subLayout = (LinearLayout) imagePage.getChildAt(x);
			for (y = 0; y < subLayout.getChildCount(); y++) {
				View subContainer = subLayout.getChildAt(y);
				// With 8 cells per page and 4 per row, page 1, row 1, cell 2 maps to index 8 + 4 +
				// 2 = 14.
				int currentIdx = numItemsPerPage * position
						+ subLayout.getChildCount() * x + y;
				if (currentIdx < cardList.size()) {
					binder.bind(subContainer, cardList.get(currentIdx));
				} else {
					// Cells past the end of the list on the last page are hidden.
					subContainer.setVisibility(View.INVISIBLE);
				}
			}
		}
		imagePage.setTag(new Object());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout imagePage = (LinearLayout) lf.inflate(resId, container,
				false);
		// The page is recorded so setPrimaryItem can find neighbour pages and destroyItem can
		// remove this one.
		viewList.put(position, imagePage);
		container.addView(imagePage, 0);
		return imagePage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList.get(position));
		viewList.delete(position);
	}
}
