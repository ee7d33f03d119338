/*
 * One constructor sizes a themed dialog's window from the screen width.
 */
package com.jy.library.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A dialog showing layoutId, ratio times the screen width wide and as high as the layout's
 * width:height proportion gives.
 */
public class DialogUtil extends Dialog {

	public DialogUtil(Context context, int theme, int layoutId, float width, float height, float ratio) {
		super(context, theme);
		setContentView(layoutId);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (dm.widthPixels * ratio);
		// width and height only set the proportion: with width 300, height 400, ratio 0.8 and a
		// 1080px screen, params.width is 864 and params.height is 864*400/300 = 1152.
		params.height = (int) (params.width * height / width);
		getWindow().setAttributes(params);
	}
}
