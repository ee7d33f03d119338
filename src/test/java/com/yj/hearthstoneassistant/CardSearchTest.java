/*
 * Drives the card search the way a user does: it picks radio buttons on the main screen, presses
 * the filter button, builds FilterResultActivity from the started intent and checks the result
 * list, sorting, paging, grid and detail screens. The static helpers (search, pick,
 * clickAndGetStarted, findByText, findByTag, field) are reused by the deck, giveaway and menu
 * tests. Every search starts from AppTestSupport.startedApp, so each test gets a freshly reset
 * news holder and an unpacked card database.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import data.Card;

@RunWith(RobolectricTestRunner.class)
public class CardSearchTest {

	/** Picks the radio buttons by text and presses the filter button, as a user does. */
	static FilterResultActivity search(String cardClass, String type, String quality) throws Exception {
		// The returned application is not needed here; the call only makes sure the data is ready
		// before any screen is built.
		AppTestSupport.startedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pick(main, R.id.class_radios, cardClass);
		pick(main, R.id.type_radios, type);
		pick(main, R.id.quality_radios, quality);
		// The intent comes from the shadow's record of started activities, so the result screen
		// has to be built by hand from it.
		Intent intent = clickAndGetStarted(main, "筛选");
		assertEquals(FilterResultActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FilterResultActivity.class, intent).setup().get();
	}

	/**
	 * Every button in every row whose text matches is clicked, and none are skipped; the group's
	 * tag must then hold the picked text, which is how the screen records the choice, so a label
	 * that is not present fails here.
	 */
	static void pick(Activity activity, int groupId, String text) {
		TableLayout group = (TableLayout) activity.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++) {
			TableRow row = (TableRow) group.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((RadioButton) row.getChildAt(j)).getText().equals(text)) {
					row.getChildAt(j).performClick();
				}
			}
		}
		assertEquals(text, group.getTag());
	}

	/**
	 * Returns null when the click starts no activity, and a missing button text causes a
	 * NullPointerException on the click.
	 */
	static Intent clickAndGetStarted(Activity activity, String buttonText) {
		findByText(activity.getWindow().getDecorView(), buttonText).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Depth-first search in child order that compares the whole text, so the first matching view
	 * wins; for example, a search for one label will not match a longer label that contains it.
	 */
	static View findByText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike findByText, a missing tag fails the test at once with an assertion instead of
	 * returning null.
	 */
	static View findByTag(View view, String tag) {
		View found = view.findViewWithTag(tag);
		assertTrue(found != null);
		return found;
	}

	/**
	 * String.valueOf turns numbers into text, so costs compare as strings such as "0" and "20",
	 * and a missing key comes back as "null".
	 */
	static String field(Adapter adapter, int position, String key) {
		return String.valueOf(((Card) adapter.getItem(position)).get(key));
	}

	/**
	 * Neutral cards fill a first page of 20 rows; loading more adds the remaining 7, and sorting
	 * by cost is shared by the list, the grid and the image dialog.
	 */
	@Test
	public void searchListsSortsLoadsMoreAndShowsGrid() throws Exception {
		FilterResultActivity activity = search("中立", "全部", "全部");
		ListView list = (ListView) activity.findViewById(R.id.list_body);
		// The list is wrapped in a HeaderViewListAdapter, which also counts header and footer
		// rows, so the card adapter is unwrapped first.
		Adapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(20, adapter.getCount());
		for (int i = 1; i < adapter.getCount(); i++) {
			// The names must be non-decreasing by String.compareTo, and every row must be a
			// neutral card.
			assertTrue(field(adapter, i - 1, "cardName").compareTo(field(adapter, i, "cardName")) <= 0);
			assertEquals("中立", field(adapter, i, "class"));
		}
		View loadMore = activity.findViewById(R.id.list_load_more_button);
		assertEquals(View.VISIBLE, loadMore.getVisibility());
		loadMore.performClick();
		// idleFor advances the looper clock by 500 ms, so the next page is checked only after work
		// posted with a delay has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 20 + 7 = 27 cards; with nothing left to load, the button is hidden.
		assertEquals(27, adapter.getCount());
		assertEquals(View.GONE, loadMore.getVisibility());

		TextView costHeader = (TextView) activity.findViewById(R.id.header_cost);
		// The first click sorts ascending, so the first of the 27 rows costs "0" and the last
		// (index 26) costs "20".
		costHeader.performClick();
		assertEquals("0", field(adapter, 0, "cost"));
		assertEquals("20", field(adapter, 26, "cost"));
		// The sorted header carries exactly one ImageSpan within its first two characters.
		assertEquals(1, ((Spanned) costHeader.getText()).getSpans(0, 2, ImageSpan.class).length);
		// A second click on the same header reverses the order, and the trimmed header text is
		// then only its label.
		costHeader.performClick();
		assertEquals("20", field(adapter, 0, "cost"));
		assertEquals("消", costHeader.getText().toString().trim());
		// The name header has no span, because only the clicked column is marked.
		assertEquals("名称", ((TextView) activity.findViewById(R.id.header_name)).getText().toString());

		// Switching to the grid keeps the same 27 cards in the same descending cost order.
		activity.findViewById(R.id.bottom_btn_grid).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_grid).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.content_list).getVisibility());
		GridView grid = (GridView) activity.findViewById(R.id.grid_body);
		assertEquals(27, grid.getAdapter().getCount());
		assertEquals("20", field(grid.getAdapter(), 0, "cost"));

		// Clicking the grid cell at position 3 opens a dialog whose pager holds all 27 cards,
		// starting at item 3.
		grid.getAdapter().getView(3, null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.grid_image_pager);
		assertEquals(27, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		// Clicking the shown image page closes the dialog.
		pager.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * This filter combination matches no card in the bundled data, so the empty view replaces the
	 * list.
	 */
	@Test
	public void searchWithNoMatchShowsTheEmptyView() throws Exception {
		FilterResultActivity activity = search("战士", "武器", "传说");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.content_empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.content_list).getVisibility());
	}

	/**
	 * Opening row 1 of the mage list passes the whole list to the detail screen, so its pager has
	 * 4 pages starting at 1, and moving the pager changes the title.
	 */
	@Test
	public void listRowOpensDetailsThatPageThroughTheListedCards() throws Exception {
		FilterResultActivity result = search("法师", "全部", "全部");
		ListView list = (ListView) result.findViewById(R.id.list_body);
		Adapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.getView(1, null, list).performClick();
		Intent intent = shadowOf(result).getNextStartedActivity();
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		DetailActivity detail = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) detail.findViewById(R.id.cardPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		TextView title = (TextView) detail.findViewById(R.id.detail_title);
		assertEquals(field(adapter, 1, "cardName"), title.getText().toString());
		assertEquals("卡牌特效：" + field(adapter, 1, "cardEffect"), ((TextView) detail.findViewById(R.id.cardEffect)).getText().toString());
		assertEquals(field(adapter, 1, "description"), ((TextView) detail.findViewById(R.id.description)).getText().toString());
		String attributes = "";
		// Only the pages the pager has laid out are children, so their attribute texts are joined
		// with "|" and searched, instead of indexing a page by position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			attributes += ((TextView) pager.getChildAt(i).findViewById(R.id.baseAttributes)).getText() + "|";
			// Each laid-out page must already show a loaded bitmap, not just an empty image view.
			assertTrue(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) pager.getChildAt(i)
					.findViewById(R.id.cardImage)).getDrawable()).getBitmap() != null);
		}
		assertTrue(attributes, attributes.contains("职业：法师\n稀有度：" + field(adapter, 1, "quality") + "\n卡组：基本\n费用："
				+ field(adapter, 1, "cost")));

		// Moving to page 2 updates the shared title to the card at row 2 of the list.
		pager.setCurrentItem(2);
		assertEquals(field(adapter, 2, "cardName"), title.getText().toString());
		// Pausing and resuming must not rebuild the pager with a different number of cards.
		controller.pause().resume();
		assertEquals(4, pager.getAdapter().getCount());
	}
}
