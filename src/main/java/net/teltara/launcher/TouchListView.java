package net.teltara.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered: a long press on a row picks it up, the row follows the
 * finger vertically, and on release the DropListener is told where it went.
 */
public class TouchListView extends ListView
{
	public interface DropListener
	{
		/**
		 * The row at from was dropped at to; to indexes the list after from is removed.
		 */
		void drop(int from, int to);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int touchSlop;
	private DropListener dropListener;
	private float downX, downY;
	private int dragPosition = -1;
	private View dragView;

	private final Runnable longPress = new Runnable()
	{
		@Override public void run()
		{
			startDrag();
		}
	};

	public TouchListView(Context context)
	{
		super(context);
		init();
	}

	public TouchListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The long press is detected here, not by ListView.
		setLongClickable(false);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setDropListener(DropListener dropListener)
	{
		this.dropListener = dropListener;
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev)
	{
		float x = ev.getX(), y = ev.getY();
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(dragView != null) endDrag();
				downX = x;
				downY = y;
				handler.removeCallbacks(longPress);
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				if(dragView != null)
				{
					dragView.setTranslationY(y - downY);
					return true;
				}
				if(Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)
					handler.removeCallbacks(longPress);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPress);
				if(dragView != null)
				{
					int from = endDrag();
					int to = ev.getActionMasked() == MotionEvent.ACTION_UP ? positionAt(x, y) : from;
					if(from != to && dropListener != null) dropListener.drop(from, to);
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag()
	{
		int position = pointToPosition((int) downX, (int) downY);
		if(position == INVALID_POSITION) return;
		dragPosition = position;
		dragView = getChildAt(position - getFirstVisiblePosition());
		dragView.setAlpha(0.7f);
		invalidate();
		if(getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		// ListView stops its own press, scroll and long press handling for this gesture.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Puts the dragged row back in place and returns its position.
	 */
	private int endDrag()
	{
		dragView.setTranslationY(0);
		dragView.setAlpha(1);
		dragView = null;
		invalidate();
		return dragPosition;
	}

	/**
	 * Position of the row under (x, y). Outside the rows (above, below or on a divider) it is the
	 * last visible row whose top is above y, or the first visible row.
	 */
	private int positionAt(float x, float y)
	{
		int position = pointToPosition((int) x, (int) y);
		if(position == INVALID_POSITION)
		{
			position = getFirstVisiblePosition();
			for(int i = 0; i < getChildCount(); i++)
			{
				if(y >= getChildAt(i).getTop()) position = getFirstVisiblePosition() + i;
			}
		}
		return Math.max(0, Math.min(getCount() - 1, position));
	}

	/**
	 * The dragged row is drawn last, so it stays on top of the others.
	 */
	@Override protected int getChildDrawingOrder(int childCount, int i)
	{
		int drag = dragView == null ? -1 : dragPosition - getFirstVisiblePosition();
		if(drag < 0 || drag >= childCount) return i;
		if(i == childCount - 1) return drag;
		return i < drag ? i : i + 1;
	}

	@Override protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(longPress);
		super.onDetachedFromWindow();
	}
}
