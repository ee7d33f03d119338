/*
 * Edits one card set. The upper pager shows either the set's class cards or the neutral cards,
 * narrowed by a cost filter, and the lower grid lists the cards already chosen. onStart builds an
 * empty set from the name and class extras, or loads the saved set by id, then loads both card
 * lists and refreshes both views. Tapping an upper card adds it and tapping a lower entry removes
 * it; each change refreshes both views, because the upper badges depend on the counts, and is
 * committed to the set database at once. Tab and filter clicks recompute currentShownCards from
 * currentAllCards and the filter, then hand that list to the pager adapter.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.library.orm.Filter;
import com.jy.library.orm.SqliteDataMap;
import com.jy.library.orm.SqliteDataMapList;
import com.jy.library.orm.SqliteDataQueryer;
import com.jy.library.orm.SqliteDataViewAdapter;
import com.jy.library.util.BitmapCache;
import com.jy.library.util.UIUtil;

import data.Card;
import data.ChosenCard;
import data.ChosenCardSet;

import java.util.HashMap;

public class CardSetDetailActivity extends Activity {
	OverviewFrame overviewDialog = null;
	ChosenCardSet currentCardSet = null;
	/** 当前卡组职业的全部卡牌 */
	SqliteDataMapList<Card> allClassCards = null;
	/** 全部中立卡牌 */
	SqliteDataMapList<Card> allNeutualCards = null;

	private ViewPager topViewPager;
	private ImageView classTab;
	private ImageView neutralTab;
	private CardSetDetailPagerAdapter topGridAdapter;
	private SqliteDataViewAdapter<ChosenCard> bottomGridAdapter;
	private GridView bottomGridView;
	private TextView allCardCountView;

	/**
	 * Either "all" or the tag string of the last cost button pressed; getFilter turns it into a
	 * cost filter.
	 */
	private String currentFilterString = "all";

	/**
	 * currentAllCards is the whole list of the selected tab; currentShownCards is the part of it
	 * that passes the cost filter, and is the list the pager adapter holds.
	 */
	SqliteDataMapList<Card> currentShownCards = null;
	SqliteDataMapList<Card> currentAllCards = null;
	SqliteDataMapList<ChosenCard> currentChosenCards = new SqliteDataMapList<ChosenCard>();
	HSApplication app;

	/**
	 * Both maps are built in onCreate: classTabSet maps each class name to its tab drawable, and
	 * costGemSet maps a card cost to its gem drawable, with key -1 as the fallback.
	 */
	private HashMap<String, Integer> classTabSet = null;
	private HashMap<Integer, Integer> costGemSet = null;

	private void updateTopView() {
		// The first call creates the adapter and attaches it to the pager; later calls only notify
		// it, and since the adapter reports every page as changed, the pager rebuilds and rebinds
		// all its pages.
		if (topGridAdapter == null) {
			topGridAdapter = new CardSetDetailPagerAdapter(this,
					currentShownCards, R.layout.card_set_pager_item,
					new CardSetDetailPagerAdapter.PagerBinder() {
						@Override
						public View bind(View pagerView, Card card) {
							FrameLayout cardFrame = (FrameLayout) pagerView;
							ImageView cardImage = (ImageView) cardFrame
									.getChildAt(0);
							View countText = cardFrame.getChildAt(1);
							ImageView countImage = (ImageView) countText
									.findViewById(R.id.count_image);
							String imagePath = "/db/images/cards/"
									+ card.get("id") + ".png";

							Bitmap cardBitmap;
							// Badges follow the copy count in the set: 0 hides the badge, 1 shows
							// the x1 icon, and 2 or more grays out the card and shows x2.
							int cardCount = currentCardSet.getCardCount(card);
							if (cardCount < 2) {
								cardBitmap = BitmapCache.getInstance()
										.getBitmap(imagePath,
												CardSetDetailActivity.this);
								cardImage.setImageBitmap(cardBitmap);

								if (cardCount == 1) {
									countText
											.setVisibility(FrameLayout.VISIBLE);
									countImage.setImageResource(R.drawable.x1_icon);
								} else {
									countText.setVisibility(FrameLayout.INVISIBLE);
								}
							} else {
								cardBitmap = BitmapCache.getInstance()
										.getBitmap(imagePath,
												CardSetDetailActivity.this);
								Bitmap cardGrayBitmap = UIUtil
										.toGrayscale(cardBitmap);
								cardImage.setImageBitmap(cardGrayBitmap);
								countText.setVisibility(FrameLayout.VISIBLE);
								countImage.setImageResource(R.drawable.x2_icon);
							}

							// topViewItemOnClick reads the card back from this tag, so the image
							// must be the view that receives the click.
							cardImage.setTag(card);
							return pagerView;
						}
					});
			topViewPager.setAdapter(topGridAdapter);
			topViewPager.setCurrentItem(0);
		} else {
			topGridAdapter.notifyDataSetChanged();
		}
	}

	private void updateBottomView() {
		// Same pattern as the top view: the adapter is created once over currentChosenCards, and
		// later calls only notify it.
		if (bottomGridAdapter == null) {
			bottomGridAdapter = new SqliteDataViewAdapter<ChosenCard>(
					CardSetDetailActivity.this, currentChosenCards,
					R.layout.card_set_bottom_view_item,
					new SqliteDataMap.SqliteViewBinder() {
						@Override
						public void bind(SqliteDataMap item, View view) {
							ChosenCard currentChosen = (ChosenCard) item;
							TextView cardName = (TextView) view
									.findViewById(R.id.card_name);
							cardName.setText(currentChosen.getCard()
									.get("cardName").toString());

							TextView selectedNum = (TextView) view
									.findViewById(R.id.num_selected);
							selectedNum.setText(item.get("cardCount")
									.toString());

							ImageView costGem = (ImageView) view
									.findViewById(R.id.cost_gem);
							int cost = Integer.parseInt(currentChosen.getCard()
									.get("cost").toString());
							// Costs 0 to 10, 12 and 20 have their own gem; any other cost, such as
							// 15, takes the generic gem stored under key -1.
							if (costGemSet.containsKey(cost)) {
								costGem.setImageResource(costGemSet.get(cost));
							} else {
								costGem.setImageResource(costGemSet.get(-1));
							}
							// bottomViewItemOnClick reads the chosen entry back from this tag.
							view.setTag(item);
						}
					});
			bottomGridView.setAdapter(bottomGridAdapter);
		} else {
			bottomGridAdapter.notifyDataSetChanged();

		}
		// The label shows the set's total against 30, for example 17/30 when 17 cards are chosen.
		int allCardCount = (Integer) currentCardSet.get("totalCardCount");
		allCardCountView.setText(allCardCount + "/30");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_set_detail);
		app = (HSApplication) getApplication();

		classTabSet = new HashMap<String, Integer>();
		classTabSet.put("战士", R.drawable.warrior_tab_selector);
		classTabSet.put("术士", R.drawable.warlock_tab_selector);
		classTabSet.put("牧师", R.drawable.priest_tab_selector);
		classTabSet.put("法师", R.drawable.mage_tab_selector);
		classTabSet.put("德鲁伊", R.drawable.druid_tab_selector);
		classTabSet.put("潜行者", R.drawable.rogue_tab_selector);
		classTabSet.put("萨满", R.drawable.shaman_tab_selector);
		classTabSet.put("圣骑士", R.drawable.paladin_tab_selector);
		classTabSet.put("猎人", R.drawable.hunter_tab_selector);

		costGemSet = new HashMap<Integer, Integer>();
		costGemSet.put(-1, R.drawable.gem);
		costGemSet.put(0, R.drawable.gem0);
		costGemSet.put(1, R.drawable.gem1);
		costGemSet.put(2, R.drawable.gem2);
		costGemSet.put(3, R.drawable.gem3);
		costGemSet.put(4, R.drawable.gem4);
		costGemSet.put(5, R.drawable.gem5);
		costGemSet.put(6, R.drawable.gem6);
		costGemSet.put(7, R.drawable.gem7);
		costGemSet.put(8, R.drawable.gem8);
		costGemSet.put(9, R.drawable.gem9);
		costGemSet.put(10, R.drawable.gem10);
		costGemSet.put(12, R.drawable.gem12);
		costGemSet.put(20, R.drawable.gem20);

		topViewPager = (ViewPager) this.findViewById(R.id.grid_image_pager);
		bottomGridView = (GridView) findViewById(R.id.selected_card_grid);
		// The "all" cost button starts selected, matching the initial value of
		// currentFilterString.
		findViewById(R.id.cost_filter_all).setSelected(true);
		findViewById(R.id.overview_button).setVisibility(View.INVISIBLE);
		allCardCountView = (TextView) findViewById(R.id.all_card_count);
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent newCardSetIntent = this.getIntent();
		int currentSetId = newCardSetIntent.getIntExtra(
				"com.yj.hstool.cardSetId", -1);
		String setClass;
		// An id of 0 or less, including the -1 default when the extra is absent, means a new set:
		// it is built empty from the name and class extras. Otherwise the set row is read by _id,
		// and its chosen cards and their card details are loaded.
		if (currentSetId <= 0) {
			String name = newCardSetIntent
					.getStringExtra("com.yj.hstool.cardSetName");
			setClass = newCardSetIntent
					.getStringExtra("com.yj.hstool.cardSetClass");
			currentCardSet = ChosenCardSet.Builder.newEmptyChosenCardSet(name,
					setClass);
			currentChosenCards = currentCardSet.getChosenCards();
		} else {
			currentCardSet = SqliteDataQueryer.getByConditionNoClose(
					app.cardSetDb, ChosenCardSet.class, "_id="
							+ String.valueOf(currentSetId)).get(0);
			currentChosenCards = currentCardSet.loadChosenCards(app.cardSetDb);
			currentCardSet.loadCardDetail(app.cardDb);
			setClass = (String) currentCardSet.get("cardSetClass");
		}

		classTab = (ImageView) this.findViewById(R.id.class_tab);
		classTab.setSelected(true);
		// setClass must be one of the class names in classTabSet, otherwise get returns null and
		// unboxing it throws.
		classTab.setImageResource(classTabSet.get(setClass));

		neutralTab = (ImageView) this.findViewById(R.id.neutral_tab);
		neutralTab.setSelected(false);

		// The class list is queried by the set's class and the neutral list comes from its own
		// query; both are sorted by cost.
		allClassCards = SqliteDataQueryer.getByConditionNoClose(app.cardDb,
				Card.class, "class = '" + setClass + "'");
		allClassCards.sortBy("cost", true);

		allNeutualCards = SqliteDataQueryer.getByConditionNoClose(app.cardDb,
				Card.class, "class = ''");
		allNeutualCards.sortBy("cost", true);

		// Each start shows the class tab's full list, without a cost filter applied.
		currentAllCards = allClassCards;
		currentShownCards = currentAllCards;
		// On a later start the adapters take the lists just loaded.
		if (topGridAdapter != null) {
			topGridAdapter.setList(currentShownCards);
			bottomGridAdapter.setItemList(currentChosenCards);
		}
		updateTopView();
		updateBottomView();
	}

	public void classTagOnClick(View view) {
		this.findViewById(R.id.neutral_tab).setSelected(false);
		view.setSelected(true);
		currentAllCards = allClassCards;
		// The current cost filter carries over to the new tab's list, and the pager goes back to
		// its first page.
		currentShownCards = currentAllCards.filterBy(getFilter());
		topGridAdapter.setList(currentShownCards);
		updateTopView();
		topViewPager.setCurrentItem(0);
	}

	public void neutralTagOnClick(View view) {
		classTab.setSelected(false);
		view.setSelected(true);
		currentAllCards = allNeutualCards;
		currentShownCards = currentAllCards.filterBy(getFilter());
		topGridAdapter.setList(currentShownCards);
		updateTopView();
		topViewPager.setCurrentItem(0);
	}

	public void selectedFrameOpen(final View view) {
		selectedFrameToggle(true);
	}

	public void selectedFrameCollapse(View view) {
		selectedFrameToggle(false);
	}

	/**
	 * true expands the chosen-cards frame, hiding the placeholder, both tabs, the pager and the
	 * filter row; false restores them and hides frame_on_container.
	 */
	private void selectedFrameToggle(boolean toggle) {
		LinearLayout frameLl = (LinearLayout) this
				.findViewById(R.id.selected_frame);
		LinearLayout placeholder = (LinearLayout) this
				.findViewById(R.id.placeholder);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameLl.getLayoutParams();
		LinearLayout frameOnContainer = (LinearLayout) this
				.findViewById(R.id.frame_on_container);
		ImageButton neutralTab = (ImageButton) this
				.findViewById(R.id.neutral_tab);
		ViewPager grid_image_pager = (ViewPager) this
				.findViewById(R.id.grid_image_pager);
		LinearLayout filterContainer = (LinearLayout) this
				.findViewById(R.id.filter_container);
		if (toggle) {
			placeholder.setVisibility(View.GONE);
			frameLl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selected_frame_full_bg));
			frameOnContainer.setVisibility(View.VISIBLE);
			neutralTab.setVisibility(View.INVISIBLE);
			classTab.setVisibility(View.INVISIBLE);
			grid_image_pager.setVisibility(View.INVISIBLE);
			filterContainer.setVisibility(View.INVISIBLE);

		} else {
			placeholder.setVisibility(View.VISIBLE);
			frameLl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selected_set_bg));
			neutralTab.setVisibility(View.VISIBLE);
			classTab.setVisibility(View.VISIBLE);
			frameOnContainer.setVisibility(View.GONE);
			grid_image_pager.setVisibility(View.VISIBLE);
			filterContainer.setVisibility(View.VISIBLE);

		}
		// Setting the same layout params again requests a new layout of the frame after the
		// visibility changes.
		frameLl.setLayoutParams(lp);
	}

	private Filter getFilter() {
		Filter filter;
		// "all" yields null, which means no filtering; an integer tag such as "3" gives cost equal
		// to 3; any other tag fails to parse and gives cost of 7 or more.
		if (currentFilterString.equals("all")) {
			filter = null;
		} else {
			try {
				Integer val = Integer.valueOf(currentFilterString);
				filter = new Filter("cost", val);
			} catch (NumberFormatException e) {
				filter = new Filter("cost").equalOrLargerThan(7);
			}
		}
		return filter;
	}

	public void costFilterBtnOnClick(View view) {
		// Every button in the filter row is cleared first, so isSelected below is false and the
		// pressed button always ends up selected.
		LinearLayout ll = (LinearLayout) view.getParent();
		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).setSelected(false);
		}
		view.setSelected(!view.isSelected());
		// The button's tag string becomes the key that getFilter reads.
		currentFilterString = (String) view.getTag();
		currentShownCards = currentAllCards.filterBy(getFilter());
		topGridAdapter.setList(currentShownCards);
		updateTopView();
		topViewPager.setCurrentItem(0);
	}

	public void overviewBtnOnClick(View view) {
	}

	public void return_btn_onclick(View view) {
		this.finish();
	}

	public void topViewItemOnClick(View view) {
		Card card = (Card) view.getTag();
		// addCard changes the set's counts, so both the top badges and the bottom list are
		// refreshed.
		currentCardSet.addCard(card);

		updateTopView();
		updateBottomView();

		// The scroll is posted so it runs after the grid has taken the new item count.
		bottomGridView.post(new Runnable() {
			/**
			 * 滚动到已选卡牌列表的底部
			 */
			@Override
			public void run() {
				bottomGridView.setSelection(bottomGridAdapter.getCount() - 1);
			}
		});
		// Every add is written to the set database at once.
		currentCardSet.commit(app.cardSetDb);
		// A new set now has its id, so the next start loads it instead of starting it again.
		getIntent().putExtra("com.yj.hstool.cardSetId", (Integer) currentCardSet.get(ChosenCardSet.ID));
	}

	public void bottomViewItemOnClick(View view) {
		ChosenCard chosenCard = (ChosenCard) view.getTag();
		// Removing a card also changes the top badges, so both views are refreshed before the
		// change is committed.
		currentCardSet.removeCard(chosenCard);

		updateTopView();
		updateBottomView();
		currentCardSet.commit(app.cardSetDb);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
