package net.teltara.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Widget view that watches for a long press over the widget's own views and hands it to the card
 * around it, whose long-click listener shows the widget menu.
 */
public class SFHostView extends AppWidgetHostView {

	private boolean mLongPressed;

	private final Runnable mCheckLongPress = new Runnable() {
		@Override
		public void run() {
			performLongClick();
		}
	};

	public SFHostView(Context context) {
		super(context);
	}

	/** Sees the whole gesture, whether the widget's views or this view take it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mLongPressed = false;
			postDelayed(mCheckLongPress, ViewConfiguration.getLongPressTimeout());
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mCheckLongPress);
			mLongPressed = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// After a long press the rest of the gesture no longer reaches the widget.
		return mLongPressed;
	}

	@Override
	public boolean performLongClick() {
		removeCallbacks(mCheckLongPress);
		if (mLongPressed)
			return true;
		mLongPressed = true;
		ViewParent p = getParent();
		while (p instanceof View && !((View) p).isLongClickable())
			p = p.getParent();
		return p instanceof View && ((View) p).performLongClick();
	}
}
