package com.ixneto.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneto.activity.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The home list with pull-to-refresh. Pulling down while the list shows its top fills the header's
 * ring with the pull's length; letting go once it is full sends message 999 to the handler, letting
 * go earlier empties the ring.
 */
public class HeaderListView extends StickyListHeadersListView {
	/** The pull, in dp, that fills the ring. */
	private static final int FULL_PULL_DP = 120;
	private RoundProgressBar progressBar;
	private Handler handler;
	private float startY;
	private boolean pulling = false;

	public HeaderListView(Context context) {
		super(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addProgressBar(View header) {
		progressBar = (RoundProgressBar) header.findViewById(R.id.roundProgressBar);
	}

	public void addHandler(Handler handler) {
		this.handler = handler;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getListChildCount() == 0 || getListChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (progressBar != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pulling = isAtTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pulling) {
					float full = FULL_PULL_DP * getResources().getDisplayMetrics().density;
					progressBar.setProgress((int) ((ev.getY() - startY) * 100 / full));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					if (progressBar.getProgress() >= 100 && handler != null) {
						handler.sendEmptyMessage(999);
					} else {
						progressBar.setProgress(0);
					}
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
