/*
 * Lists the saved card sets and opens the detail editor for one of them. onResume reads every set
 * from the set database each time, so changes made in the detail screen show on return; the first
 * time it creates the adapter, and after that it swaps in the new list. Each row view carries its
 * set as a tag, which the click handlers read by walking up from the clicked view; they then pass
 * the set's id, name and class as intent extras. A footer row shows SelectClassDialog, and
 * deleting a set asks for confirmation first.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.library.orm.SqliteDataMap;
import com.jy.library.orm.SqliteDataMapList;
import com.jy.library.orm.SqliteDataQueryer;
import com.jy.library.orm.SqliteDataViewAdapter;

import data.ChosenCardSet;

public class CardSetsActivity extends Activity {

	private ListView listView;
	private LinearLayout listFooter;
	private SelectClassDialog ssd;
	private SqliteDataViewAdapter<ChosenCardSet> listAdapter;
	private SqliteDataMapList<ChosenCardSet> setList;
	private HSApplication app;
	CustomSlidingMenu menu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_sets);

		this.app = (HSApplication) getApplication();

		listView = (ListView) this.findViewById(R.id.list_body);
		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_new_set, null);
		// The footer is added here, before onResume sets any adapter on the list.
		listView.addFooterView(listFooter);
		ssd = new SelectClassDialog(this);
	}

	public void cardSetonClick(View view) {
		ChosenCardSet cardSet = (ChosenCardSet) view.getTag();
		Intent intent = new Intent();
		intent.setClass(CardSetsActivity.this, CardSetDetailActivity.class);
		// The id extra makes the detail screen load this stored set instead of building a new one;
		// the name and class are passed as well.
		intent.putExtra("com.yj.hstool.cardSetId", (Integer) cardSet.get("_id"));
		intent.putExtra("com.yj.hstool.cardSetName",
				(String) cardSet.get("cardSetName"));
		intent.putExtra("com.yj.hstool.cardSetClass",
				(String) cardSet.get("cardSetClass"));
		CardSetsActivity.this.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setList = SqliteDataQueryer.getByConditionNoClose(app.cardSetDb,
				ChosenCardSet.class, null);
		if (listAdapter == null) {
			listAdapter = new SqliteDataViewAdapter<ChosenCardSet>(this,
					setList, R.layout.card_sets_list_item,
					new SqliteDataMap.SqliteViewBinder() {

						@Override
						public void bind(SqliteDataMap data, View view) {
							// Tagging the row view with its set lets the click and delete handlers
							// recover it.
							view.setTag(data);
							TextView nameView = (TextView) view
									.findViewById(R.id.card_set_name);
							// A failure while setting the name is printed and does not stop the
							// binding.
							try {
								nameView.setText((String) data
										.get("cardSetName"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.setItemList(setList);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	
	public void createNewCardSet(View view) {
		ssd.show();
	}

	public void return_btn_onclick(View view) {
		this.finish();
	}
	
	public void setsListItemOnClick(final View view) {

		// The clicked view's direct parent must be the tagged row FrameLayout.
		FrameLayout parent = (FrameLayout) view.getParent();
		ChosenCardSet cardSet = (ChosenCardSet) parent.getTag();

		Intent intent = new Intent();
		intent.setClass(CardSetsActivity.this, CardSetDetailActivity.class);
		intent.putExtra("com.yj.hstool.cardSetId", (Integer) cardSet.get("_id"));
		intent.putExtra("com.yj.hstool.cardSetName",
				(String) cardSet.get("cardSetName"));
		intent.putExtra("com.yj.hstool.cardSetClass",
				(String) cardSet.get("cardSetClass"));
		CardSetsActivity.this.startActivity(intent);
	}

	private CharSequence TEXT_DELETE_SET_TITLE = "";
	private CharSequence TEXT_DELETE_SET_CONFIRM = "确定要删除这个卡组么？";
	private CharSequence TEXT_CONFIRM = "确定";
	private CharSequence TEXT_CANCEL = "取消";
	/**
	 * Holds the set chosen for deletion while the confirmation dialog is open.
	 */
	private ChosenCardSet cardSetForDelete = null;

	public void deleteSetBtnOnClick(final View view) {
		// The delete button sits three levels below the tagged row FrameLayout.
		FrameLayout parent = (FrameLayout) (view.getParent().getParent()
				.getParent());
		cardSetForDelete = (ChosenCardSet) parent.getTag();

		new AlertDialog.Builder(CardSetsActivity.this)
				.setTitle(TEXT_DELETE_SET_TITLE)
				.setMessage(TEXT_DELETE_SET_CONFIRM)
				.setPositiveButton(TEXT_CONFIRM, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming removes the set from the shown list and refreshes the list
						// before deleting the set from the database; cancelling does nothing.
						setList.remove(cardSetForDelete);
						listAdapter.notifyDataSetChanged();
						cardSetForDelete.delete(app.cardSetDb);
					}

				}).setNegativeButton(TEXT_CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
