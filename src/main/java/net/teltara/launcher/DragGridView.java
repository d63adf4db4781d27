package net.teltara.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of cells, numColumns across the width and at least as tall as wide, whose children (an icon
 * over its label) can be reordered: a long press
 * picks a child up, it follows the finger, and on release it moves to the cell under the finger.
 */
public class DragGridView extends ViewGroup
{
	private int numColumns = 4;
	private int childSize;
	private int rowHeight = 1;
	private RearrangeListener listener;
	private int dragIndex = -1;
	private final LongPress longPress = new LongPress(getContext(), new Runnable()
	{
		@Override public void run()
		{
			startDrag();
		}
	});

	public DragGridView(Context context)
	{
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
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
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.AT_MOST);
		rowHeight = cell;
		for(int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(spec, MeasureSpec.UNSPECIFIED);
			rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
		}
		int rows = (getChildCount() + numColumns - 1) / numColumns;
		int height = rows * rowHeight + getPaddingTop() + getPaddingBottom();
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
			int top = getPaddingTop() + (i / numColumns) * rowHeight + (rowHeight - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}

	// The child's cell at (x, y), or -1; with clamp, the nearest cell, at most the last child.
	private int cellAt(float x, float y, boolean clamp)
	{
		int cell = cellSize(getWidth());
		int col = (int) Math.floor((x - getPaddingLeft()) / cell);
		int row = (int) Math.floor((y - getPaddingTop()) / rowHeight);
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
		int action = ev.getActionMasked();
		if(action == MotionEvent.ACTION_DOWN && dragIndex >= 0) endDrag(dragIndex);
		longPress.track(ev);
		if(dragIndex >= 0 && action == MotionEvent.ACTION_MOVE)
		{
			View child = getChildAt(dragIndex);
			child.setTranslationX(ev.getX() - longPress.downX);
			child.setTranslationY(ev.getY() - longPress.downY);
			return true;
		}
		if(dragIndex >= 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
		{
			endDrag(action == MotionEvent.ACTION_UP ? cellAt(ev.getX(), ev.getY(), true) : dragIndex);
			return true;
		}
		super.dispatchTouchEvent(ev);
		// The whole gesture is consumed so that the long press and the drag see every event.
		return true;
	}

	private void startDrag()
	{
		int index = cellAt(longPress.downX, longPress.downY, false);
		if(index < 0) return;
		dragIndex = index;
		View child = getChildAt(index);
		child.setScaleX(1.2f);
		child.setScaleY(1.2f);
		longPress.takeGesture(this);
		// The children no longer take part in this gesture.
		MotionEvent cancel = longPress.cancelEvent();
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
		return LongPress.drawOnTop(childCount, i, dragIndex);
	}

	@Override protected void onDetachedFromWindow()
	{
		longPress.cancel();
		super.onDetachedFromWindow();
	}
}
