/*
 * The menu only appears or vanishes, with none of the library's sliding, dragging or animation;
 * the touch mode, shadow, mode and fade values are stored but never used, so the menu always sits
 * on the left.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Small working replacement for the SlidingMenu library, which is not served. It takes the
 * activity window's content into itself, shows the menu beside it on showMenu and hides it again
 * on a touch on the content. It has only the members the app calls.
 */
public class SlidingMenu extends LinearLayout {
	private View content;
	private View menu;
	private int touchModeAbove;
	private int shadowWidth;
	private int shadowDrawableRes;
	private int behindOffset;
	private int mode;
	private float fadeDegree;

	/**
	 * slideStyle is ignored here.
	 */
	public SlidingMenu(Activity activity, int slideStyle) {
		super(activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0);
	}

	public void showMenu() {
		menu.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		menu.setVisibility(View.VISIBLE);
	}

	private boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * While the menu shows, a touch on the content hides it and goes no further.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isMenuShowing() && ev.getX() >= menu.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isMenuShowing()) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			menu.setVisibility(View.GONE);
		}
		return true;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}
}
