/*
 * Shows the card rows from the application's card database that match the class, card type and
 * quality extras of the launching intent, as a paged list or as a full grid. onCreate runs
 * initViews and then loadDataIntoFilter, which fills filterCards sorted by name. It then draws
 * either the list or the empty panel. currentCards is the list that both adapters, the header
 * sorting, the detail screen and the image pager all read. Header clicks re-sort it and toggle a
 * per-column direction flag; the list and grid buttons swap the visible container through
 * switchContent.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.library.orm.Filter;
import com.jy.library.orm.SqliteDataMap;
import com.jy.library.orm.SqliteDataMapList;
import com.jy.library.orm.SqliteDataQueryer;
import com.jy.library.orm.SqliteDataViewAdapter;
import com.jy.library.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

import data.Card;

import java.util.HashMap;

public class FilterResultActivity extends Activity {

	/**
	 * Number of rows the list shows before the load-more footer is needed; listLoadMore appends
	 * everything from this offset onward.
	 */
	private final static int ITEM_FIRST_FETCH_SIZE = 20;
	
	HSApplication app;

	/**
	 * Selects which one of the three content containers switchContent leaves visible.
	 */
	private enum ContentType {
		CONTENT_LIST, CONTENT_GRID, CONTENT_EMPTY
	}
	
	private View gridContainer, listContainer, emptyContainer;
	private Dialog gridImgeDialog;

	private ListView listView;
	private Button listLoadMoreButton;
	private GridView gridView;
	private SqliteDataViewAdapter<Card> listAdapter, gridAdapter;

	/**
	 * Holds every row that passed the intent filters; currentCards is either its first
	 * ITEM_FIRST_FETCH_SIZE rows or filterCards itself.
	 */
	private SqliteDataMapList<Card> filterCards = null;
	/**
	 * Chosen only while still null, then kept for the life of the activity, because the adapters
	 * are bound to this exact list object and later redraws only notify them.
	 */
	private SqliteDataMapList<Card> currentCards = null;
	/**
	 * Maps values of the "class" column to icon drawables; any value not present falls back to the
	 * neutral icon in the list binder.
	 */
	private HashMap<String, Integer> classIconMap = null;
	private CustomSlidingMenu menu = null;
	/**
	 * Column id and direction of the most recent sortDataByHeaderId call; onClickGridButton
	 * reapplies them so the grid keeps the list's order.
	 */
	private int currentSortByHeader;
	private boolean currentSortAsc;
	
	// indicates ascending or descending
	private boolean headerNameAsc = true;
	/**
	 * Like the other header flags, this is the direction the next click on that header sorts in;
	 * sortBtnOnClick flips it after each sort.
	 */
	private boolean headerTypeAsc = true;
	private boolean headerClassAsc = true;
	private boolean headerCostAsc = true;
	private boolean headerHpAsc = true;
	private boolean headerAttackAsc = true;
	
	/**
	 * Created on the thread that builds the activity, so listLoadMore's delayed refresh runs
	 * there.
	 */
	private Handler handler = new Handler();

	/**
	 * Plain header labels, used to reset every header before the clicked one gets its arrow.
	 */
	private HashMap<Integer, String> headerTextMap;

	/**
	 * Must run after setContentView, since it looks up the layout's views, and before
	 * loadDataIntoFilter, which reads app.cardDb.
	 */
	private void initViews() {
		// retrieve db info
		app = (HSApplication) getApplication();

		// initialize layout items
		gridContainer = findViewById(R.id.content_grid);
		listContainer = findViewById(R.id.content_list);
		emptyContainer = findViewById(R.id.content_empty);
		listView = (ListView) findViewById(R.id.list_body);
		gridView = (GridView) findViewById(R.id.grid_body);
		View listFooterView = getLayoutInflater().inflate(R.layout.load_more, null);
		listLoadMoreButton = (Button) listFooterView.findViewById(R.id.list_load_more_button);
		// The footer is attached here, before drawListView gives the list its adapter.
		listView.addFooterView(listFooterView);
		listLoadMoreButton = (Button) findViewById(R.id.list_load_more_button);
		// initialize class icon hash map
		classIconMap = new HashMap<String, Integer>();
		classIconMap.put("牧师", R.drawable.priest);
		classIconMap.put("圣骑士", R.drawable.paladin);
		classIconMap.put("战士", R.drawable.warrior);
		classIconMap.put("术士", R.drawable.warlock);
		classIconMap.put("萨满", R.drawable.shaman);
		classIconMap.put("猎人", R.drawable.hunter);
		classIconMap.put("法师", R.drawable.mage);
		classIconMap.put("潜行者", R.drawable.rogue);
		classIconMap.put("德鲁伊", R.drawable.druid);

		// Marks the list button selected, matching the list that onCreate draws first.
		switchListGridButton(true);

		headerTextMap = new HashMap<Integer, String>();
		headerTextMap.put(R.id.header_name, "名称");
		headerTextMap.put(R.id.header_class, "职业");
		headerTextMap.put(R.id.header_type, "类型");
		headerTextMap.put(R.id.header_cost, "消耗");
		headerTextMap.put(R.id.header_attack, "攻击");
		headerTextMap.put(R.id.header_hp, "生命");
	}

	/**
	 * Loads every card row with no condition, then narrows it with each extra that is non-null and
	 * not the catch-all value. Example: class set to a class name, cardType equal to the
	 * catch-all, quality absent: only the class filter runs.
	 */
	private void loadDataIntoFilter() {
		Intent filterIntent = this.getIntent();
		String classStr = filterIntent.getStringExtra("class");
		String typeStr = filterIntent.getStringExtra("cardType");
		String qualityStr = filterIntent.getStringExtra("quality");

		filterCards = SqliteDataQueryer.getByConditionNoClose(app.cardDb, Card.class,
				null);
		// On an empty result the filters are skipped, but the name sort below still runs and
		// records the current sort.
		if (filterCards.size() > 0) {
			if (classStr != null && !classStr.equals("全部"))
				filterCards = filterCards.filterBy(new Filter("class", classStr));

			if (typeStr != null && !typeStr.equals("全部"))
				filterCards = filterCards.filterBy(new Filter("cardType", typeStr));

			if (qualityStr != null && !qualityStr.equals("全部"))
				filterCards = filterCards.filterBy(new Filter("quality", qualityStr));
		}
		sortDataByHeaderId(filterCards, R.id.header_name, true);
	}

	/**
	 * Display the grid view.
	 * 
	 * @param showAll
	 *            Whether to display all the current cards
	 */
	private void drawGridView(boolean showAll) {
		switchContent(ContentType.CONTENT_GRID);

		// showAll only matters while currentCards is null; once onCreate has drawn the list with
		// the 20-row slice, later calls reuse that slice.
		if (currentCards == null) {
			if(!showAll)
				currentCards = filterCards.getByOffset(0, ITEM_FIRST_FETCH_SIZE);
			else
				currentCards = filterCards;
		}

		if (gridAdapter == null) {
			// create a new adapter
			gridAdapter = new SqliteDataViewAdapter<Card>(this, currentCards,
					R.layout.filter_result_grid_item, new SqliteDataMap.SqliteViewBinder() {

						@Override
						public void bind(SqliteDataMap data, View view) {
							ImageView cardImage = (ImageView) view.findViewById(R.id.grid_item_image);
							// The image is read from a path built from the id column. For example,
							// id "42" gives "/db/images/cards/42.png".
							String imagePath = "/db/images/cards/" + data.get("id") + ".png";
							cardImage.setImageBitmap(UIUtil.getBitMap(FilterResultActivity.this, imagePath));

							TextView currentView = (TextView) view.findViewById(R.id.grid_item_name);
							currentView.setText((String) data.get("cardName"));
							currentView = (TextView) view.findViewById(R.id.grid_item_id);
							currentView.setText((String) data.get("id"));

							// remember the position for the click handlers
							if (currentCards.contains(data)) {
								System.out.println("set index " + currentCards.indexOf(data));
								view.setTag(currentCards.indexOf(data));
							}
						}

					});
			gridView.setAdapter(gridAdapter);
		} else {
			gridAdapter.notifyDataSetChanged();
		}
	}

	private void drawListView(boolean showAll) {
		switchContent(ContentType.CONTENT_LIST);
		
		if (currentCards == null) {
			if(!showAll)
				currentCards = filterCards.getByOffset(0, ITEM_FIRST_FETCH_SIZE);
			else
				currentCards = filterCards;
		}
		
		// Hides the footer once the slice covers every filtered card. Example: with 15 matches the
		// slice holds 15 and the button is gone; with 30 matches 20 are shown and the button
		// stays.
		listLoadMoreButton.setVisibility(currentCards.size() >= filterCards.size() ? View.GONE : View.VISIBLE);

		// The adapter is created once around currentCards; later calls only notify it, so new rows
		// must be put into that same list or appended through the adapter.
		if (listAdapter == null) {
			listAdapter = new SqliteDataViewAdapter<Card>(this, currentCards,
					R.layout.filter_result_list_item, new SqliteDataMap.SqliteViewBinder() {

						@Override
						public void bind(SqliteDataMap data, View view) {
							// card name view
							TextView nameView = (TextView) view.findViewById(R.id.item_name);
							nameView.setText((String) data.get("cardName"));

							// card id view
							TextView idView = (TextView) view.findViewById(R.id.item_id);
							idView.setText((String) data.get("id"));

							// card class icon view
							TextView classView = (TextView) view.findViewById(R.id.item_class);
							Object text = data.get("class");
							SpannableStringBuilder ssb;
							// Class icons are drawn at 45 by 45 with empty text; a null or unknown
							// class gets the neutral icon.
							if (text != null && classIconMap.containsKey(text.toString())) {
								ssb = UIUtil.getBuilder(view, "", classIconMap.get(text.toString()), 45, 45);
								classView.setText(ssb);
							} else {
								ssb = UIUtil.getBuilder(view, "", R.drawable.neutral, 45, 45);
								classView.setText(ssb);
							}

							// card type text
							classView = (TextView) view.findViewById(R.id.item_type);
							classView.setText((String) data.get("cardType"));

							// card cost image and text
							classView = (TextView) view.findViewById(R.id.item_cost);
							text = data.get("cost");
							// A null cost, attack or hp gives empty text instead of an icon with a
							// number.
							if (text != null) {
								ssb = UIUtil.getBuilder(view, text.toString(), R.drawable.cost);
								classView.setText(ssb);
							} else {
								classView.setText("");
							}

							// card attack image and text
							classView = (TextView) view.findViewById(R.id.item_attack);
							text = data.get("attack");
							if (text != null) {
								ssb = UIUtil.getBuilder(view, text.toString(), R.drawable.attack);
								classView.setText(ssb);
							} else {
								classView.setText("");
							}

							// card hp image and text
							classView = (TextView) view.findViewById(R.id.item_hp);
							text = data.get("hp");
							if (text != null) {
								ssb = UIUtil.getBuilder(view, text.toString(), R.drawable.hp);
								classView.setText(ssb);
							} else {
								classView.setText("");
							}

							// remember the position for the click handlers
							if (currentCards.contains(data)) {
								System.out.println("set index " + currentCards.indexOf(data));
								view.setTag(currentCards.indexOf(data));
							}
						}
					});
			listView.setAdapter(listAdapter);
		} else
			listAdapter.notifyDataSetChanged();
	}

	private void drawEmptyView() {
		switchContent(ContentType.CONTENT_EMPTY);
	}

	/**
	 * Exactly one of the three containers ends up visible for any content type.
	 */
	private void switchContent(ContentType contentType) {
		listContainer.setVisibility(contentType == ContentType.CONTENT_LIST ? View.VISIBLE : View.GONE);
		gridContainer.setVisibility(contentType == ContentType.CONTENT_GRID ? View.VISIBLE : View.GONE);
		emptyContainer.setVisibility(contentType == ContentType.CONTENT_EMPTY ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_result);
		
		initViews();
		loadDataIntoFilter();
		
		menu = new CustomSlidingMenu(FilterResultActivity.this, 0);
		// With no matching cards, only the empty panel is shown and no adapter is created.
		if (filterCards.size() > 0)
			drawListView(false);
		else
			drawEmptyView();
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

	public void returnBtnOnClick(View view) {
		finish();
	}

	/**
	 * Sort data based on header
	 * 
	 * @param currentCards
	 *            Cards to sort
	 * @param headerId
	 *            Header view id
	 * @param asc
	 *            Whether to sort ascending
	 */
	private void sortDataByHeaderId(SqliteDataMapList<?> currentCards, int headerId, boolean asc) {
		// An unknown header id leaves the order as it is, but it is still recorded below as the
		// current sort.
		switch (headerId) {
		case R.id.header_name:
			currentCards.sortBy("cardName", asc);
			break;
		case R.id.header_class:
			currentCards.sortBy("class", asc);
			break;
		case R.id.header_type:
			currentCards.sortBy("cardType", asc);
			break;
		case R.id.header_cost:
			currentCards.sortBy("cost", asc);
			break;
		case R.id.header_attack:
			currentCards.sortBy("attack", asc);
			break;
		case R.id.header_hp:
			currentCards.sortBy("hp", asc);
			break;
		default:
			break;
		}
		currentSortByHeader = headerId;
		currentSortAsc = asc;
	}

	public void sortBtnOnClick(View view) {
		int headerId = view.getId();
		// indicate whether is ascending or descending order
		boolean asc = true;

		// Each case sorts with its stored flag and then flips it, so asc ends up as the next
		// direction. Example: the first click on cost sorts ascending, the flag becomes false, asc
		// is false, and the up arrow is drawn.
		switch (headerId) {
		case R.id.header_name:
			sortDataByHeaderId(currentCards, headerId, headerNameAsc);
			headerNameAsc = !headerNameAsc;
			asc = headerNameAsc;
			break;
		case R.id.header_class:
			sortDataByHeaderId(currentCards, headerId, headerClassAsc);
			headerClassAsc = !headerClassAsc;
			asc = headerClassAsc;
			break;
		case R.id.header_type:
			sortDataByHeaderId(currentCards, headerId, headerTypeAsc);
			headerTypeAsc = !headerTypeAsc;
			asc = headerTypeAsc;
			break;
		case R.id.header_cost:
			sortDataByHeaderId(currentCards, headerId, headerCostAsc);
			headerCostAsc = !headerCostAsc;
			asc = headerCostAsc;
			break;
		case R.id.header_attack:
			sortDataByHeaderId(currentCards, headerId, headerAttackAsc);
			headerAttackAsc = !headerAttackAsc;
			asc = headerAttackAsc;
			break;
		case R.id.header_hp:
			sortDataByHeaderId(currentCards, headerId, headerHpAsc);
			headerHpAsc = !headerHpAsc;
			asc = headerHpAsc;
			break;
		default:
			break;
		}

		// Every sibling of the clicked header is cast to TextView and restored from headerTextMap,
		// which clears the arrows from earlier clicks.
		LinearLayout parentLl = (LinearLayout) view.getParent();
		for (int i = 0; i < parentLl.getChildCount(); i++) {
			TextView tv = (TextView) parentLl.getChildAt(i);
			tv.setText(headerTextMap.get(tv.getId()));
		}
		TextView textView = (TextView) view;
		// The clicked header keeps only its first character plus a 15 by 15 arrow; the down arrow
		// means the next click sorts ascending.
		if (asc) {
			SpannableStringBuilder ssb = UIUtil.getBuilder(view, textView.getText().toString().substring(0, 1),
					R.drawable.arrowdown, 15, 15);
			textView.setText(ssb);
		} else {
			SpannableStringBuilder ssb = UIUtil.getBuilder(view, textView.getText().toString().substring(0, 1),
					R.drawable.arrowup, 15, 15);
			textView.setText(ssb);
		}

		// list.notify data changed must be executed within UI thread
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Passes the tapped row's tag index together with currentCards, so the index points into the
	 * same list that DetailActivity receives.
	 */
	public void itemViewOnClick(View view) {
		Intent thisIntent = new Intent();
		thisIntent.setClass(this, DetailActivity.class);
		thisIntent.putExtra("indexInFilter", Integer.parseInt(view.getTag().toString()));
		thisIntent.putExtra("filterList", currentCards);
		this.startActivity(thisIntent);
	}

	/**
	 * Builds a new full-screen dialog on every tap, with a pager over currentCards that opens at
	 * the tapped cell's tag index.
	 */
	public void gridItemViewOnClick(View view) {
		gridImgeDialog = new TransparentDialog(this);
		gridImgeDialog.setContentView(R.layout.grid_view_dialog);

		PagerAdapter adapter = new CardImagePagerAdapter<Card>(this, currentCards,
				new CardImagePagerAdapter.PagerBinder<Card>() {

					@Override
					public View bind(LayoutInflater inflater, ViewGroup container, Card card) {
						View view = inflater.inflate(R.layout.grid_dialog_view_pager, container, false);

						ImageView cardImage = (ImageView) view.findViewById(R.id.cardImage);
						String imagePath = "/db/images/cards/" + card.get("id") + ".png";
						cardImage.setImageBitmap(UIUtil.getBitMap(FilterResultActivity.this, imagePath));

						return view;
					}

				});

		ViewPager myPager = (ViewPager) gridImgeDialog.findViewById(R.id.grid_image_pager);
		myPager.setAdapter(adapter);

		Integer currentIdx = (Integer) view.getTag();
		myPager.setCurrentItem(currentIdx);

		gridImgeDialog.show();
	}

	/**
	 * Closes the image dialog when it is showing; otherwise does nothing.
	 */
	public void onClickGridLargeImage(View view) {
		if (gridImgeDialog != null && gridImgeDialog.isShowing())
			gridImgeDialog.dismiss();
	}

	/**
	 * true selects the list button, false selects the grid button.
	 */
	private void switchListGridButton(boolean switcher) {
		Button listButton = (Button) findViewById(R.id.bottom_btn_list);
		Button gridButton = (Button) findViewById(R.id.bottom_btn_grid);

		listButton.setSelected(switcher);
		gridButton.setSelected(!switcher);
	}

	public void onClickListButton(View view) {

		switchListGridButton(true);
		
		drawListView(true);
	}

	/**
	 * With cards, it reapplies the recorded sort to filterCards and copies all of filterCards into
	 * currentCards, so the grid shows every match in the list's order. With none, only the button
	 * state changes.
	 */
	public void onClickGridButton(View view) {
		switchListGridButton(false);
		
		if (filterCards.size() > 0) {
			sortDataByHeaderId(filterCards, currentSortByHeader, currentSortAsc);
			currentCards.clear();
			currentCards.addAll(filterCards);
			drawGridView(true);
		}
	}

	/**
	 * Unchecks both tab boxes, draws the chosen view with showAll true, then checks only the
	 * tapped box.
	 */
	public void onTabBarBtnOnClick(View view) {
		CheckBox listCheckBox = (CheckBox) findViewById(R.id.bottom_btn_list);
		CheckBox gridCheckBox = (CheckBox) findViewById(R.id.bottom_btn_grid);
		listCheckBox.setChecked(false);
		gridCheckBox.setChecked(false);

		switch (view.getId()) {
		case R.id.bottom_btn_list:
			drawListView(true);
			break;
		case R.id.bottom_btn_grid:
			drawGridView(true);
			break;
		default:
			break;
		}

		CheckBox checkBox = (CheckBox) view;
		checkBox.setChecked(true);
	}

	public void menuBtnOnClick(View view) {
		menu.showMenu();
	}
	
	/**
	 * Appends every row from offset ITEM_FIRST_FETCH_SIZE to the end. Example: with 50 matches,
	 * getByOffset(20, 30) adds 30 rows. After 500 ms the list is refreshed and the footer hidden.
	 */
	public void listLoadMore(View view) {
		listLoadMoreButton.setText(R.string.load_more_loading);
		listAdapter.append(filterCards.getByOffset(ITEM_FIRST_FETCH_SIZE, filterCards.size() - ITEM_FIRST_FETCH_SIZE));
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
				listLoadMoreButton.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * A dialog sized to the display's full pixel width and height, anchored at the top left, with
	 * the content behind it blurred.
	 */
	public class TransparentDialog extends Dialog {

		public TransparentDialog(Context context) {
			super(context, R.style.ImageDialog);

			Window window = getWindow();
			Display display = FilterResultActivity.this.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			WindowManager.LayoutParams params = window.getAttributes();
			params.width = metrics.widthPixels;
			params.height = metrics.heightPixels;
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			window.setAttributes(params);

			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
	}
}
