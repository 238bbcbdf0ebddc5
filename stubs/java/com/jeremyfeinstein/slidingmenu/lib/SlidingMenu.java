/* Stand-in for the SlidingMenu library's SlidingMenu, so the app runs here: a small FrameLayout
 * whose first child is the content and whose second child is a secondary menu on the right. The
 * menu starts hidden; showSecondaryMenu opens it beside the content (the content shifts left by
 * the menu's width); while it is open, a tap on the content closes it. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private boolean open;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Opens the secondary menu on the right; animate slides it in (its final place is set at once). */
	public void showSecondaryMenu(boolean animate) {
		View menu = getChildAt(1);
		if (menu == null || open) {
			return;
		}
		open = true;
		menu.setVisibility(View.VISIBLE);
		int width = menuWidth();
		shiftContent(-width);
		if (animate && width > 0) {
			TranslateAnimation slide = new TranslateAnimation(width, 0, 0, 0);
			slide.setDuration(250);
			menu.startAnimation(slide);
		}
		requestLayout();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (indexOfChild(child) == 1) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			lp.gravity = Gravity.RIGHT | (lp.gravity == -1 ? Gravity.TOP : lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
			child.setLayoutParams(lp);
			child.setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (open) {
			shiftContent(-menuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (open && !onMenu(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!open) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !onMenu(ev)) {
			close();
		}
		return true;
	}

	private void close() {
		open = false;
		View menu = getChildAt(1);
		if (menu != null) {
			menu.clearAnimation();
			menu.setVisibility(View.GONE);
		}
		shiftContent(0);
		requestLayout();
	}

	/** The menu's laid-out width, or its layout width (e.g. 240dp) before the first layout. */
	private int menuWidth() {
		View menu = getChildAt(1);
		if (menu == null) {
			return 0;
		}
		if (menu.getWidth() > 0) {
			return menu.getWidth();
		}
		int lw = menu.getLayoutParams() != null ? menu.getLayoutParams().width : 0;
		return lw > 0 ? lw : 0;
	}

	private void shiftContent(int x) {
		View content = getChildAt(0);
		if (content != null) {
			content.setTranslationX(x);
		}
	}

	/** True when the event falls on the laid-out menu; a not yet laid-out menu covers nothing. */
	private boolean onMenu(MotionEvent ev) {
		View menu = getChildAt(1);
		if (menu == null || menu.getVisibility() != View.VISIBLE || menu.getWidth() == 0) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		return x >= menu.getLeft() && x < menu.getRight() && y >= menu.getTop() && y < menu.getBottom();
	}
}
