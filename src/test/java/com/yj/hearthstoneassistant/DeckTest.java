/*
 * Covers custom decks: creating one through the class dialog, adding and removing cards in the
 * editor, saving to cardSetDb, reopening and deleting from the deck list, and the limits of
 * ChosenCardSet. newDeck keeps the deck-list and editor controllers in static fields so that the
 * tests can restart those screens later. cells reads the eight cells of the visible pager page,
 * and rows turns a query result into flat text so that stored rows can be compared with one
 * string.
 */
package com.yj.hearthstoneassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import data.Card;
import data.ChosenCard;
import data.ChosenCardSet;

@RunWith(RobolectricTestRunner.class)
public class DeckTest {

	/**
	 * Columns are joined by "," and rows end with ";", so two rows of two columns read "a,b;c,d;";
	 * no rows give an empty string.
	 */
	private static String rows(HSApplication app, String sql) {
		Cursor cursor = app.cardSetDb.rawQuery(sql, null);
		String rows = "";
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				rows += cursor.getString(i) + (i + 1 < cursor.getColumnCount() ? "," : ";");
			}
		}
		cursor.close();
		return rows;
	}

	/** The cells of the pager's current page, once laid out. */
	private static ViewGroup[] cells(CardSetDetailActivity activity) {
		// Idling first lets the pager finish layout, since the visible page is found by its
		// position.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.grid_image_pager);
		ViewGroup page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The visible page is the child whose left edge equals the pager's scroll offset; if
			// none matches, page stays null and the loop below throws.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = (ViewGroup) pager.getChildAt(i);
			}
		}
		// Each page is two rows of four, so cell i is row i / 4, column i % 4; for example, cell 5
		// is row 1, column 1.
		ViewGroup[] cells = new ViewGroup[8];
		for (int i = 0; i < 8; i++) {
			cells[i] = (ViewGroup) ((ViewGroup) page.getChildAt(i / 4)).getChildAt(i % 4);
		}
		return cells;
	}

	private static Card card(ViewGroup cell) {
		// The card is stored as the tag of the cell's first child, the view that is clicked to add
		// it.
		return (Card) cell.getChildAt(0).getTag();
	}

	private static String count(CardSetDetailActivity activity) {
		return ((TextView) activity.findViewById(R.id.all_card_count)).getText().toString();
	}

	/**
	 * Static so that a test can restart the deck list or the editor after newDeck has returned.
	 */
	private static ActivityController<CardSetsActivity> decks;
	private static ActivityController<CardSetDetailActivity> editor;

	/** From the main screen's deck button to a new deck of the class, through the class dialog. */
	private static CardSetDetailActivity newDeck(String cardClass) throws Exception {
		AppTestSupport.startedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = CardSearchTest.clickAndGetStarted(main, "卡组");
		decks = Robolectric.buildActivity(CardSetsActivity.class, intent).setup();
		ListView list = (ListView) decks.get().findViewById(R.id.list_body);
		// The deck list's last row is the one that opens the class dialog, which is why one saved
		// deck gives a count of 2 later.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SelectClassDialog && dialog.isShowing());
		// Class buttons are found by a tag equal to the class name.
		CardSearchTest.findByTag(dialog.findViewById(R.id.class_btn_container), cardClass).performClick();
		assertFalse(dialog.isShowing());
		intent = shadowOf(decks.get()).getNextStartedActivity();
		// The new deck's name is the class followed by a fixed suffix, and it is passed under this
		// extra key.
		assertEquals(cardClass + "自定义", intent.getStringExtra("com.yj.hstool.cardSetName"));
		// The list is paused and stopped, as it would be behind the editor, so a test can later
		// restart and resume it.
		decks.pause().stop();
		editor = Robolectric.buildActivity(CardSetDetailActivity.class, intent).setup();
		return editor.get();
	}

	/**
	 * Adding a card, leaving and returning keeps it saved; the list then shows the deck, reopens
	 * it with 2 copies, and deleting it empties both deck tables.
	 */
	@Test
	public void newDeckIsListedReopenedAndDeleted() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		CardSetDetailActivity deck = newDeck("法师");
		Card first = card(cells(deck)[0]);
		cells(deck)[0].getChildAt(0).performClick();
		// Leaving the screen and coming back keeps the saved deck, and the grid follows it.
		editor.pause().stop().restart().resume();
		// After the restart, a second click on the same cell brings the first chosen card to 2
		// copies.
		cells(deck)[0].getChildAt(0).performClick();
		GridView chosenGrid = (GridView) deck.findViewById(R.id.selected_card_grid);
		View chosenItem = chosenGrid.getAdapter().getView(0, null, chosenGrid);
		assertEquals("2", ((TextView) chosenItem.findViewById(R.id.num_selected)).getText().toString());
		deck.finish();

		// Restarting the list reloads it from the database: one saved deck plus the last row that
		// creates a new deck.
		decks.restart().resume();
		ListView list = (ListView) decks.get().findViewById(R.id.list_body);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("法师自定义", ((TextView) row.findViewById(R.id.card_set_name)).getText().toString());
		((ViewGroup) row).getChildAt(0).performClick();
		Intent intent = shadowOf(decks.get()).getNextStartedActivity();
		deck = Robolectric.buildActivity(CardSetDetailActivity.class, intent).setup().get();
		// Two copies of one card out of a limit of 30.
		assertEquals("2/30", count(deck));
		assertEquals(2, deck.currentCardSet.getCardCount(first));

		// Deleting needs the confirm dialog's positive button, and idling lets the list refresh.
		CardSearchTest.findByText(row, "删除").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Both tables are empty, so the deck row and its card rows are removed together.
		assertEquals("", rows(app, "select * from chosenCardSets"));
		assertEquals("", rows(app, "select * from chosenCards"));
	}

	/**
	 * The class tab shows 4 mage cards on one page; the neutral tab and cost filters change the
	 * paging, and adding or removing chosen cards updates the badges, the count and both tables at
	 * once.
	 */
	@Test
	public void deckEditingFiltersAddsRemovesAndSaves() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		CardSetDetailActivity deck = newDeck("法师");
		ViewPager pager = (ViewPager) deck.findViewById(R.id.grid_image_pager);
		assertTrue(deck.findViewById(R.id.class_tab).isSelected());
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("法师", card(cells(deck)[3]).get("class"));
		// Cell 4 is hidden, so only cells 0 to 3 hold cards: the class has 4 cards.
		assertEquals(View.INVISIBLE, cells(deck)[4].getVisibility());

		deck.findViewById(R.id.neutral_tab).performClick();
		// Neutral cards take 4 pages of 8 cells, enough for up to 32 cards.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("中立", card(cells(deck)[0]).get("class"));
		pager.setCurrentItem(2);
		CardSearchTest.findByTag(deck.findViewById(R.id.filter_container), "3").performClick();
		// Applying a cost filter sends the pager back to page 0, even though page 2 was showing.
		assertEquals(0, pager.getCurrentItem());
		ViewGroup[] cells = cells(deck);
		for (int i = 0; i < 4; i++) {
			assertEquals(3, card(cells[i]).get("cost"));
		}
		// Cells 0 to 3 cost 3 and cell 4 is hidden, so exactly 4 neutral cards cost 3.
		assertEquals(View.INVISIBLE, cells[4].getVisibility());
		CardSearchTest.findByTag(deck.findViewById(R.id.filter_container), "7+").performClick();
		assertEquals(1, pager.getAdapter().getCount());
		// Under the "7+" filter, cells 0 to 6 are filled and cell 7 is hidden, so 7 cards fit on
		// one page.
		assertTrue((Integer) card(cells(deck)[6]).get("cost") >= 7);
		assertEquals(View.INVISIBLE, cells(deck)[7].getVisibility());

		Card chosen = card(cells(deck)[0]);
		cells(deck)[0].getChildAt(0).performClick();
		assertEquals(View.VISIBLE, cells(deck)[0].getChildAt(1).getVisibility());
		assertEquals(R.drawable.x1_icon, shadowOf(((ImageView) cells(deck)[0].getChildAt(1)).getDrawable()).getCreatedFromResId());
		// Two more clicks make three in all, but the badge shows x2 and the count is 2/30: a third
		// copy is not added.
		for (int i = 0; i < 2; i++) {
			cells(deck)[0].getChildAt(0).performClick();
		}
		assertEquals(R.drawable.x2_icon, shadowOf(((ImageView) cells(deck)[0].getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals("2/30", count(deck));
		GridView chosenGrid = (GridView) deck.findViewById(R.id.selected_card_grid);
		View chosenItem = chosenGrid.getAdapter().getView(0, null, chosenGrid);
		assertEquals(chosen.get("cardName"), ((TextView) chosenItem.findViewById(R.id.card_name)).getText().toString());
		assertEquals("2", ((TextView) chosenItem.findViewById(R.id.num_selected)).getText().toString());

		// Clicking a chosen item removes one copy, and the change is stored at once, as the two
		// queries below show.
		chosenItem.performClick();
		assertEquals("1/30", count(deck));
		assertEquals(R.drawable.x1_icon, shadowOf(((ImageView) cells(deck)[0].getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals("法师,1,法师自定义;", rows(app, "select cardSetClass, totalCardCount, cardSetName from chosenCardSets"));
		assertEquals("1," + chosen.get("id") + ";", rows(app, "select cardCount, cardId from chosenCards"));
		// Removing the last copy drops the item from the grid and deletes its row from
		// chosenCards.
		chosenGrid.getAdapter().getView(0, null, chosenGrid).performClick();
		assertEquals(0, chosenGrid.getAdapter().getCount());
		assertEquals("", rows(app, "select * from chosenCards"));

		// The expand and collapse buttons show and hide the chosen-card frame in place of the
		// placeholder.
		CardSearchTest.findByText(deck.getWindow().getDecorView(), "展开").performClick();
		assertEquals(View.GONE, deck.findViewById(R.id.placeholder).getVisibility());
		assertEquals(View.VISIBLE, deck.findViewById(R.id.frame_on_container).getVisibility());
		CardSearchTest.findByText(deck.getWindow().getDecorView(), "收起").performClick();
		assertEquals(View.VISIBLE, deck.findViewById(R.id.placeholder).getVisibility());
		assertEquals(View.GONE, deck.findViewById(R.id.frame_on_container).getVisibility());
	}

	/**
	 * Works on ChosenCardSet directly: each card is added three times, but the per-card and total
	 * limits hold, and a commit stores the totals.
	 */
	@Test
	public void deckHoldsTwoOfEachAndThirtyInAll() throws Exception {
		HSApplication app = AppTestSupport.startedApp();
		ChosenCardSet set = ChosenCardSet.Builder.newEmptyChosenCardSet("测试", "法师");
		for (Card card : com.jy.library.orm.SqliteDataQueryer.getByConditionNoClose(app.cardDb, Card.class, "class = ''")) {
			for (int i = 0; i < 3; i++) {
				set.addCard(card);
			}
		}
		// Adding stops at 30: 15 cards with 2 copies each, so every third add and everything past
		// the fifteenth card is ignored.
		assertEquals(30, set.get(ChosenCardSet.TOTAL_CARD_COUNT));
		assertEquals(15, set.getChosenCards().size());
		set.commit(app.cardSetDb);
		// Index 14 is the last of the 15 chosen cards.
		ChosenCard last = set.getChosenCards().get(14);
		set.removeCard(last);
		set.removeCard(last);
		set.removeCard(last);
		// Three removals take only 2 from the total (30 to 28), because the card has only 2 copies
		// to lose.
		assertEquals(28, set.get(ChosenCardSet.TOTAL_CARD_COUNT));
		set.commit(app.cardSetDb);
		assertEquals("28;", rows(app, "select totalCardCount from chosenCardSets"));
		// After the second commit the card's row is gone: 14 rows whose counts add up to 28.
		assertEquals("14,28;", rows(app, "select count(*), sum(cardCount) from chosenCards where setId = " + set.get("_id")));
	}
}
