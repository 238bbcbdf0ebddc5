/*
 * Lets the user stretch a header image by dragging down at the top of the scroll, then animates
 * the image back to its starting height on release. dispatchTouchEvent records the image's bottom
 * on touch-down. While the view stays scrolled to the top, moves raise the image's height, and on
 * release a Scroller starts. computeScroll then steps the image's layout back down frame by frame.
 * addImageView must be called before the first touch.
 */
package com.ixneto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class NewsScrollView extends ScrollView{
	Context context;

	public NewsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		this.context = context;
	}

	public NewsScrollView(Context context) {
		super(context);
		scroller = new Scroller(context);
		this.context = context;
	}
	
	private ImageView img;
	private int bottom;
	private Scroller scroller;
	/**
	 * Limits each move to at most 50 px past the image's current bottom.
	 */
	private int len = 50;
	private float startY;
	/**
	 * True only while the release animation runs; a new drag clears it so computeScroll stops
	 * resizing the image.
	 */
	private boolean scrollerType = false;
	
	public void addImageView(ImageView img){
		this.img = img;
	}
	
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		float currentY = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = currentY;
				bottom = img.getBottom();
				break;
			case MotionEvent.ACTION_MOVE:
				if(this.getScrollY() <= 0){
					if(startY > bottom && img.isShown() && img.getTop() >= 0){
						// The drag is damped by 2.5, so with a bottom of 300 and a 100 px pull, y
						// = 300 + 40 = 340; it is applied only if it is at least the starting
						// bottom and under the current bottom plus len.
						int y = (int) (bottom + (currentY - startY) / 2.5f );
						if(y < img.getBottom() + len && y >= bottom){
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(img.getWidth(),y);
							img.setLayoutParams(lp);
						}
						scrollerType = false; 
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(this.getScrollY() <= 0){
					scrollerType = true;
					// Animates from the image's current left and bottom back to x = 0 and the
					// recorded bottom over 50 ms; invalidate triggers computeScroll to step the
					// animation.
					scroller.startScroll(img.getLeft(), img.getBottom(), 0-img.getLeft(), bottom-img.getBottom(), 50);
					invalidate();
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			
			img.layout(0, 0, img.getWidth()+x, y);
			// The layout params are only rewritten while the animation runs and y is still above
			// the starting bottom, so the image is never set shorter than its starting height.
			if(!scroller.isFinished() && scrollerType && y > bottom){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(img.getWidth(),y);
				img.setLayoutParams(lp);
			}
			invalidate();
		}
		super.computeScroll();
	};
}
