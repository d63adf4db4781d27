package net.teltara.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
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

	private DropListener dropListener;
	private int dragPosition = -1;
	private View dragView;
	private final LongPress longPress = new LongPress(getContext(), new Runnable()
	{
		@Override public void run()
		{
			startDrag();
		}
	});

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
		int action = ev.getActionMasked();
		if(action == MotionEvent.ACTION_DOWN && dragView != null) endDrag();
		longPress.track(ev);
		if(dragView != null && action == MotionEvent.ACTION_MOVE)
		{
			dragView.setTranslationY(ev.getY() - longPress.downY);
			return true;
		}
		if(dragView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
		{
			int from = endDrag();
			int to = action == MotionEvent.ACTION_UP ? positionAt(ev.getX(), ev.getY()) : from;
			if(from != to && dropListener != null) dropListener.drop(from, to);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag()
	{
		int position = pointToPosition((int) longPress.downX, (int) longPress.downY);
		if(position == INVALID_POSITION) return;
		dragPosition = position;
		dragView = getChildAt(position - getFirstVisiblePosition());
		dragView.setAlpha(0.7f);
		longPress.takeGesture(this);
		// ListView stops its own press, scroll and long press handling for this gesture.
		MotionEvent cancel = longPress.cancelEvent();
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
		return LongPress.drawOnTop(childCount, i, dragView == null ? -1 : dragPosition - getFirstVisiblePosition());
	}

	@Override protected void onDetachedFromWindow()
	{
		longPress.cancel();
		super.onDetachedFromWindow();
	}
}
