package net.teltara.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Grid of square cells, numColumns across the width, whose children can be reordered: a long press
 * picks a child up, it follows the finger, and on release it moves to the cell under the finger.
 */
public class DragGridView extends ViewGroup
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private int numColumns = 4;
	private int childSize;
	private RearrangeListener listener;
	private float downX, downY;
	private int dragIndex = -1;

	private final Runnable longPress = new Runnable()
	{
		@Override public void run()
		{
			startDrag();
		}
	};

	public DragGridView(Context context)
	{
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public void setNumColumns(int numColumns)
	{
		this.numColumns = Math.max(1, numColumns);
		requestLayout();
	}

	/**
	 * Called off the main thread, so the size is only stored; the following addView lays it out.
	 */
	public void setChildSize(int childSize)
	{
		this.childSize = childSize;
	}

	public void setOnRearrangeListener(RearrangeListener listener)
	{
		this.listener = listener;
	}

	private int cellSize(int width)
	{
		return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / numColumns);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = numColumns * childSize + getPaddingLeft() + getPaddingRight();
		int cell = cellSize(width);
		int max = childSize > 0 ? Math.min(childSize, cell) : cell;
		int spec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
		for(int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(spec, spec);
		}
		int rows = (getChildCount() + numColumns - 1) / numColumns;
		int height = rows * cell + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int cell = cellSize(r - l);
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = getPaddingLeft() + (i % numColumns) * cell + (cell - w) / 2;
			int top = getPaddingTop() + (i / numColumns) * cell + (cell - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}

	// The child's cell at (x, y), or -1; with clamp, the nearest cell, at most the last child.
	private int cellAt(float x, float y, boolean clamp)
	{
		int cell = cellSize(getWidth());
		int col = (int) Math.floor((x - getPaddingLeft()) / cell);
		int row = (int) Math.floor((y - getPaddingTop()) / cell);
		if(clamp)
		{
			col = Math.max(0, Math.min(numColumns - 1, col));
			return Math.min(getChildCount() - 1, Math.max(0, row) * numColumns + col);
		}
		if(col < 0 || col >= numColumns || row < 0) return -1;
		int index = row * numColumns + col;
		return index < getChildCount() ? index : -1;
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev)
	{
		float x = ev.getX(), y = ev.getY();
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if(dragIndex >= 0) endDrag(dragIndex);
				downX = x;
				downY = y;
				handler.removeCallbacks(longPress);
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				if(dragIndex >= 0)
				{
					View child = getChildAt(dragIndex);
					child.setTranslationX(x - downX);
					child.setTranslationY(y - downY);
					return true;
				}
				if(Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)
					handler.removeCallbacks(longPress);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPress);
				if(dragIndex >= 0)
				{
					boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
					endDrag(up ? cellAt(x, y, true) : dragIndex);
					return true;
				}
				break;
		}
		super.dispatchTouchEvent(ev);
		// The whole gesture is consumed so that the long press and the drag see every event.
		return true;
	}

	private void startDrag()
	{
		int index = cellAt(downX, downY, false);
		if(index < 0) return;
		dragIndex = index;
		View child = getChildAt(index);
		child.setScaleX(1.2f);
		child.setScaleY(1.2f);
		invalidate();
		if(getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		// The children no longer take part in this gesture.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	// Puts the dragged child back and moves it to to, which indexes the children after its removal.
	private void endDrag(int to)
	{
		int from = dragIndex;
		View child = getChildAt(from);
		dragIndex = -1;
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setScaleX(1);
		child.setScaleY(1);
		if(from != to)
		{
			removeViewAt(from);
			addView(child, to);
			if(listener != null) listener.onRearrange(from, to);
		}
		requestLayout();
		invalidate();
	}

	@Override protected int getChildDrawingOrder(int childCount, int i)
	{
		// The dragged child is drawn last, on top of the others.
		if(dragIndex < 0 || dragIndex >= childCount) return i;
		if(i == childCount - 1) return dragIndex;
		return i < dragIndex ? i : i + 1;
	}

	@Override protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(longPress);
		super.onDetachedFromWindow();
	}
}
