package net.teltara.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The long press that picks an item up in DragGridView and TouchListView: a press held in place
 * past the long-press timeout runs the pick-up.
 */
final class LongPress
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final Runnable pickUp;
	float downX, downY;

	LongPress(Context context, Runnable pickUp)
	{
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.pickUp = pickUp;
	}

	/** Follows every touch event; a move beyond the slop, a release or a cancel stops the press. */
	void track(MotionEvent ev)
	{
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				handler.removeCallbacks(pickUp);
				handler.postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				if(Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)
					cancel();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				cancel();
				break;
		}
	}

	void cancel()
	{
		handler.removeCallbacks(pickUp);
	}

	/** The picked-up view takes the rest of the gesture from its parents. */
	void takeGesture(View view)
	{
		view.invalidate();
		if(view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(true);
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}

	/** A cancel at the down point, for the views below that no longer take part in the gesture. */
	MotionEvent cancelEvent()
	{
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
	}

	/** Child drawing order that draws the child at drag last, on top of the others. */
	static int drawOnTop(int childCount, int i, int drag)
	{
		if(drag < 0 || drag >= childCount) return i;
		if(i == childCount - 1) return drag;
		return i < drag ? i : i + 1;
	}
}
