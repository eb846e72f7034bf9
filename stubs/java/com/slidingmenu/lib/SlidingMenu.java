/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a
 * FrameLayout that takes over the activity's window content and lays the menu over its left edge
 * (right edge in mode 1), shown or hidden at once (no sliding, no drag). Touch mode, shadow and
 * fade are accepted and have no effect.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private int mMode;
	private int mBehindWidth;

	private View mMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * 1 puts the menu on the right, anything else on the left.
	 */
	public void setMode(int mode) {
		// Read only when setMenu runs, so a later change does not move a menu already added; mode
		// 2, menus on both sides in the library, gives the left here.
		mMode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	/**
	 * Width of the menu in pixels; used by setMenu.
	 */
	public void setBehindWidth(int behindWidth) {
		// Likewise read only in setMenu, whereas the library resizes the menu whenever this is
		// called.
		mBehindWidth = behindWidth;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
	}

	public void setFadeDegree(float fadeDegree) {
	}

	/**
	 * Moves the decor view's child (the window content) into this view and puts this view in its
	 * place. slideStyle is ignored.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		// Index 0 keeps the content under the menu.
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Inflates the menu layout and adds it, hidden, at the behind width on the left.
	 */
	public void setMenu(int layoutRes) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, mMode == 1 ? Gravity.RIGHT : Gravity.LEFT));
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the menu at once; animate is ignored.
	 */
	public void showMenu(boolean animate) {
		if (mMenu != null)
			mMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the menu at once; animate is ignored.
	 */
	public void showContent(boolean animate) {
		if (mMenu != null)
			mMenu.setVisibility(View.GONE);
	}
}
