/*
 * Right-aligned dialog, closed by an outside touch, that shows a cost bar chart from
 * overview_frame_layout. Showing it resizes one bar through updateCostProgress. Dismissing it
 * deselects the activity's overview_button, so that button's selected state tracks whether the
 * dialog is open.
 */
package com.yj.hearthstoneassistant;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.jy.library.util.DialogUtil;

public class OverviewFrame extends DialogUtil {
	private Context context = null;
	
	public OverviewFrame(Context context) {
		super(context, R.style.Translate, R.layout.overview_frame_layout, 352f, 386f, 0.8f);
		this.context = context;
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		LayoutParams attr = window.getAttributes();
		attr.gravity = Gravity.RIGHT;
	}
	
	@Override
	public void dismiss() {
		// The deselect below casts context to Activity, so the frame must be built with an
		// Activity.
		super.dismiss();
		((Activity) context).findViewById(R.id.overview_button).setSelected(false);
	}
	
	@Override
	public void show() {
		super.show();
		updateCostProgress(3, 8f);
	}
	
	private void updateCostProgress(int index, float progress) {
		LinearLayout container = (LinearLayout)findViewById(R.id.cost_progress_container);
		if (index < container.getChildCount()) {
			LinearLayout progressBar = (LinearLayout)container.getChildAt(index);
			float weightSum = progressBar.getWeightSum();
			LinearLayout placeholder = (LinearLayout)progressBar.getChildAt(0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)placeholder.getLayoutParams();
			// Each bar's first child is a blank placeholder. Giving it weightSum - progress leaves
			// progress for the rest: with weightSum 10 and progress 8, the placeholder gets 2. An
			// index past the last bar is ignored.
			lp.weight = weightSum - progress;
			placeholder.setLayoutParams(lp);
		}
	}
}
