/*
 * Main screen of the app. On creation it asks BulletinArticleUpdate to refresh and fills the
 * bulletin list with up to five titles. It then reads the application's updateList to offer an app
 * update, started through UpdateService, or a database download. The download runs through
 * BinaryUpdatable, reports progress to a ProgressDialog via mHandler, and unpacks the zip under
 * the application's zipFolderLock. The radio handlers store each filter group's choice as that
 * TableLayout's tag, which filter_btn_onclick later copies into the FilterResultActivity intent;
 * the back key needs two presses within two seconds to leave.
 */
package com.yj.hearthstoneassistant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.jy.library.update.BinaryUpdatable;
import com.jy.library.update.JsonMapUpdatable;
import com.jy.library.util.ZipUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends FragmentActivity {
	protected static final CharSequence POSITIVE_BUTTON_TEXT_CONFIRM = "确认";
	protected static final CharSequence NEGATIVE_BUTTON_TEXT_CANCEL = "取消";
	protected static final CharSequence DATABASE_UPDATE_FOUND_TEXT = "检测到数据库更新，是否更新？";
	protected static final CharSequence APP_UPDATE_FOUND_TEXT = "检测到应用更新，是否更新？";
	protected static final CharSequence APP_UPDATE_FOUND_TITLE = "应用更新";
	protected static final CharSequence DATABASE_UPDATE_FOUND_TITLE = "数据更新";
	
	private CustomSlidingMenu menu;
	private HSApplication application = null;
	private BinaryUpdatable dbUpdatable = null;//用于更新数据库
	private ProgressDialog dlProgressDialog = null;// 下载进度Dialog
	private boolean isExit = false;//是否退出应用 当连续点击两次返回按钮时才退出
	private ListView lvBulletinArticle;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it from download
	 * callbacks run where the ProgressDialog may be touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		menu = new CustomSlidingMenu(this, 0);
		application = (HSApplication) getApplication();
		
		// Success and failure end the same way: the list is rebuilt on the UI thread from whatever
		// titles BulletinArticleUpdate holds at that moment.
		BulletinArticleUpdate.getInstance(this).doUpdate(new JsonMapUpdatable.UpdateCallback() {
			@Override
			public void onDone() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						List<String> titles = BulletinArticleUpdate.getInstance(MainActivity.this).getTitleList();
						// Caps the list at five. With 12 titles it shows indices 0 to 4, with 3
						// titles it shows all three, and an empty list gives an empty adapter.
						List<String> articles = titles.subList(0, Math.min(5, titles.size()));
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.list_item_article, articles);
						lvBulletinArticle.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			}
			
			@Override
			public void onError() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						List<String> titles = BulletinArticleUpdate.getInstance(MainActivity.this).getTitleList();
						List<String> articles = titles.subList(0, Math.min(5, titles.size()));
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.list_item_article, articles);
						lvBulletinArticle.setAdapter(adapter);
					}
				});
			}
		});
		initBulletinArticleView();
		// When updateList is null, no update dialog is offered at all.
		if (application.updateList != null) {
			if (application.updateList.containsKey("apk_version")) {
				String remoteApkVersion = (String) application.updateList.get("apk_version");
				String localApkVersion = this.getResources().getText(R.string.app_versionName).toString();
				// Versions compare as plain strings, character by character. Remote "1.3" against
				// local "1.2" first differs at '3' > '2', so the result is positive and the dialog
				// appears.
				if (remoteApkVersion.compareTo(localApkVersion) > 0) {
					new AlertDialog.Builder(MainActivity.this).setTitle(APP_UPDATE_FOUND_TITLE)
					.setMessage(APP_UPDATE_FOUND_TEXT)
					.setPositiveButton(POSITIVE_BUTTON_TEXT_CONFIRM, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doUpdateApp();
						}
					}).setNegativeButton(NEGATIVE_BUTTON_TEXT_CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}
			// Unlike the app check, this dialog appears whenever the key exists, with no version
			// comparison. Both dialogs can be shown at once.
			if (application.updateList.containsKey("db_version")) {
				new AlertDialog.Builder(MainActivity.this).setTitle(DATABASE_UPDATE_FOUND_TITLE)
				.setMessage(DATABASE_UPDATE_FOUND_TEXT)
				.setPositiveButton(POSITIVE_BUTTON_TEXT_CONFIRM, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doUpdateDb();
					}
				}).setNegativeButton(NEGATIVE_BUTTON_TEXT_CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			if (application.updateList.containsKey("bulletin")) {
			}
		}
	}
	
	private void initBulletinArticleView() {
		lvBulletinArticle = (ListView)findViewById(R.id.lv_bulletin_article);
		lvBulletinArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes mArticleList directly, so this relies on the
				// adapter's titles being in the same order as mArticleList. Only the first five
				// rows exist to be clicked.
				String urlArticle = BulletinArticleUpdate.getInstance(MainActivity.this).mArticleList.get(position).url;
				Intent intent = new Intent(MainActivity.this, RaidersActivity.class);
				intent.putExtra("url", urlArticle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * update database
	 */
	private void doUpdateDb(){
		String db_path = (String)application.mainJsonMap.getKey("db_path", JsonMapUpdatable.FileLocation.REMOTE_URL);
		// Only the first call starts a download. dbUpdatable is never cleared in this class, so
		// later confirmations in the same activity do nothing.
		if(dbUpdatable == null){
			dlProgressDialog = new ProgressDialog(this);
			dlProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dlProgressDialog.setTitle("下载中");
			dlProgressDialog.setMessage("开始下载……");
			// Not cancelable, so the user waits until onError or onFinish dismisses it.
			dlProgressDialog.setCancelable(false);
			dlProgressDialog.show();
			
			// The archive is saved as data.zip under the app's private data directory; onFinish
			// unpacks it and then deletes it.
			dbUpdatable = new BinaryUpdatable(getApplicationInfo().dataDir + "/db/data.zip", db_path);
			dbUpdatable.update(new BinaryUpdatable.ProgressCallback() {
				@Override
				public void onStart() {	}
				@Override
				public void onProgress(final long current, final long total) {
					mHandler.post(new Runnable() {
						public void run() {
							// Percent done from bytes: 512 of 2048 gives 512*100/2048 = 25.
							// Multiplying before dividing keeps integer division from turning
							// every partial value into 0.
							dlProgressDialog.setProgress((int)(current*100/total));
						}
					});
					System.out.println("current: "+current);
					System.out.println("total: "+total);
				}
				@Override
				public void onError(Exception ex) {
					mHandler.post(new Runnable() {
						public void run() {
							dlProgressDialog.dismiss();
						}
					});
				}
				@Override
				public void onFinish() {
					try {
						// Extraction and deletion hold the shared zipFolderLock, so other code
						// synchronizing on it never sees the folder mid-extraction.
						synchronized(application.zipFolderLock){
							ZipUtil.decompress(dbUpdatable.getLocalPath());
							new File(dbUpdatable.getLocalPath()).delete();
						}
						// The keys are saved only after unpacking succeeds. An exception jumps to
						// the catch and leaves them unsaved, while the dialog is still dismissed
						// below.
						application.mainJsonMap.saveUpdateKey("db_version");
						application.mainJsonMap.saveUpdateKey("db_path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.post(new Runnable() {
						public void run() {
							dlProgressDialog.dismiss();
						}
					});
				}
			});
		}
	}
	
	/**
	 * update application
	 */
	private void doUpdateApp(){
		// The remote apk_path goes to UpdateService as the "url" extra; this activity downloads
		// nothing itself.
		String apk_path = (String)application.mainJsonMap.getKey("apk_path", JsonMapUpdatable.FileLocation.REMOTE_URL);
		Intent updateinte = new Intent(this, UpdateService.class);
		updateinte.putExtra("url", apk_path);
		startService(updateinte);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent is paired in onPause and onResume so each visible stretch of this screen
		// is reported.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Each TableLayout tag holds its group's selected text, set by radion_btn_onclick. If a group
	 * has no tag, getTag().toString() throws NullPointerException.
	 */
	public void filter_btn_onclick(View view) {
		TableLayout classCondition = (TableLayout) findViewById(R.id.class_radios);
		TableLayout typeCondtion = (TableLayout) findViewById(R.id.type_radios);
		TableLayout qualityConditoin = (TableLayout) findViewById(R.id.quality_radios);

		Log.v("MATool", classCondition.getTag().toString() + "-classCondition");
		Log.v("MATool", typeCondtion.getTag().toString() + "-typeCondition");
		Log.v("MATool", qualityConditoin.getTag().toString()
				+ "-qualityCondition");

		Intent intent = new Intent();
		intent.putExtra("class", classCondition.getTag().toString());
		intent.putExtra("cardType", typeCondtion.getTag().toString());
		intent.putExtra("quality", qualityConditoin.getTag().toString());
		intent.setClass(this, FilterResultActivity.class);
		startActivity(intent);
	}

	public void radion_btn_onclick(View view) {
		// Each button sits in a TableRow inside the TableLayout, so its grandparent is the group.
		// Every child of every row is cast to RadioButton.
		TableLayout parentView = (TableLayout) view.getParent().getParent();
		RadioButton btn = (RadioButton) view;
		// Exclusivity is enforced by hand across rows: every other button is unchecked, and the
		// group's tag becomes the clicked button's text. For example, clicking a button labelled X
		// in class_radios sets that table's tag to "X".
		for (int i = 0; i < parentView.getChildCount(); i++) {
			TableRow row = (TableRow) parentView.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				RadioButton child = (RadioButton) row.getChildAt(j);
				if (child.equals(btn)) {
					parentView.setTag(btn.getText().toString());
				} else {
					child.setChecked(false);
				}
			}
		}
	}

	public void raiders_btn_onclick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RaidersActivity.class);
		startActivity(intent);
	}

	public void video_btn_onclick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, VideoActivity.class);
		startActivity(intent);
	}
	
	public void key_btn_onclick(View view) throws JSONException {
		CustomDialog cd = new CustomDialog(this);
		cd.setCanceledOnTouchOutside(true);
	    cd.show();
	}

	public void menu_btn_onclick(View view) {
		menu.showMenu();
	}
	
	public void cardSetsBtnOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, CardSetsActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The first back press only sets isExit and shows a hint, without calling super, so the
		// activity stays open. A second press within 2000 ms falls through to super, which handles
		// back normally. Other keys always go to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && !isExit){
			isExit = true;
			Toast.makeText(getApplicationContext(), "再次点击返回按钮退出程序", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed( new Runnable() {
				
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);//2秒后设置isExit为false（把isExit设置为true约2秒后才会到这里）
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
