/*
 * Dialog of class buttons. Picking one opens CardSetDetailActivity for a new custom card set of
 * that class, then closes the dialog. onCreate attaches a click listener to every ImageView in
 * each row of class_btn_container and to the close button, and lets an outside touch cancel the
 * dialog.
 */
package com.yj.hearthstoneassistant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jy.library.util.DialogUtil;

public class SelectClassDialog extends DialogUtil {
	
	Context context;
	
	public SelectClassDialog(Context context) {
		super(context, R.style.Translate, R.layout.select_class_dialog, 290f, 310f, 0.95f);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout container = (LinearLayout)findViewById(R.id.class_btn_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			LinearLayout ll = (LinearLayout) container.getChildAt(i);
			// Every child of each row is cast to ImageView, so the layout must hold nothing else
			// there.
			for (int j = 0; j < ll.getChildCount(); j++) {
				ImageView classBtn = (ImageView) ll.getChildAt(j);
				classBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						classBtnOnClick(v);
					}
				});
			}
		}
		ImageView closeBtn = (ImageView)findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBtnOnClick(v);
			}
		});
		setCanceledOnTouchOutside(true);
	}
	
	public void classBtnOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(context, CardSetDetailActivity.class);
		// The clicked ImageView's tag is the class name. The set id is passed as -1 rather than an
		// existing set's id, and the name is the class followed by "自定义".
		String cardSetClass = (String)view.getTag();
		intent.putExtra("com.yj.hstool.cardSetId", -1);
		intent.putExtra("com.yj.hstool.cardSetName", cardSetClass+"自定义");
		intent.putExtra("com.yj.hstool.cardSetClass", cardSetClass);
		context.startActivity(intent);
		// Dismissed after starting the activity, so the dialog is gone when the user returns.
		dismiss();
	}
	
	public void closeBtnOnClick(View view) {
		dismiss();
	}
}
