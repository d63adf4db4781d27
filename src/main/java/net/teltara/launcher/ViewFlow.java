/*
 * Horizontal pager over an adapter: each item becomes a page as wide as the view, laid side by
 * side, and the view scrolls so one page shows. onInterceptTouchEvent and onTouchEvent share the
 * down point and the dragging flag; a horizontal move past the touch slop starts a drag, the
 * finger scrolls the pages, and release snaps to a screen through the Scroller, which mScrollStep
 * advances frame by frame. The listeners hear when a drag starts, when the current screen changes
 * and when a snap ends.
 */
package net.teltara.launcher;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Horizontal pager: the adapter's views lie side by side, one screen wide each. A drag moves
 * them, and on release the flow settles on the nearest screen, or on the next one after a fling.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public interface FlowStartListener {
		void onStart();

		void onFinish(int currentScreen);
	}

	/**
	 * Height of the widget panel plus its 10 dp margin, in px; written by
	 * LauncherActivity.resizeWidgets and by the widget height setting.
	 */
	public static float topPixels;
	public static float bottomPixels;

	public FlowStartListener flowListen;

	private Adapter mAdapter;
	private ViewSwitchListener mSwitchListener;
	private int mCurrentScreen;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private boolean mDragging;
	private float mDownX, mDownY, mLastX;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}
	};

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Each frame moves the scroll to the Scroller's position and posts itself again; once
			// the Scroller is done, the screen it settled on is reported.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			} else if (flowListen != null) {
				flowListen.onFinish(mCurrentScreen);
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// A fling needs four times the system's minimum fling speed.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		// The adapter must not be null, as it is registered at once.
		mAdapter.registerDataSetObserver(mObserver);
		fillViews();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mSwitchListener = l;
	}

	public int getSelectedItemPosition() {
		return mCurrentScreen;
	}

	public void setSelection(int position) {
		// Stops any snap in progress and jumps without animation; before the first layout the
		// width is 0, and onLayout then scrolls to the chosen screen.
		mScroller.forceFinished(true);
		setScreen(position);
		scrollTo(mCurrentScreen * getWidth(), 0);
	}

	/** Rebuilds one page per adapter item; the current screen stays until setSelection moves it. */
	private void fillViews() {
		// The in-layout calls add the views without a layout request for each one; a single
		// request follows. getView gets no view to reuse, so every page is built anew.
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addViewInLayout(mAdapter.getView(i, null, this), -1, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
	}

	private void setScreen(int position) {
		// Clamped to the pages: with 5 pages, 7 becomes 4 and -2 becomes 0. The listener hears
		// only of a real change.
		int screen = Math.max(0, Math.min(position, getChildCount() - 1));
		boolean changed = screen != mCurrentScreen;
		mCurrentScreen = screen;
		if (changed && mSwitchListener != null)
			mSwitchListener.onSwitched(getChildAt(screen), screen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// A relayout during a drag or a snap leaves the scroll where it is, so the page does not
		// jump.
		if (!mDragging && mScroller.isFinished())
			scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch during a snap catches the pages at once, without waiting for the slop.
			mDragging = !mScroller.isFinished();
			// A pager with pages of its own keeps the swipes that start on it.
			if (getChildCount() > 1 && getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Only a move more horizontal than vertical starts a drag, so vertical moves still
			// reach the page.
			if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))
				startDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true once dragging takes the rest of the gesture from the pages.
		return mDragging;
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		mScroller.forceFinished(true);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (flowListen != null)
			flowListen.onStart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages the gesture is refused and goes back to the parent.
		if (getChildCount() == 0)
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
				startDrag(ev);
			if (mDragging) {
				int max = (getChildCount() - 1) * getWidth();
				// mLastX minus the new x is how far the finger moved left since the last event;
				// the scroll is kept between the first and the last page.
				int x = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				// Nearest screen by the middle of the view: width 1080 and scroll 1300 give (1300
				// + 540) / 1080 = 1. A fast fling left (negative velocity) from screen 1 then goes
				// to 2, and a fast fling right goes to 0, unless the drag has already passed that
				// screen's middle.
				int nearest = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
				if (velocity > mMinFlingVelocity && nearest >= mCurrentScreen)
					nearest = mCurrentScreen - 1;
				else if (velocity < -mMinFlingVelocity && nearest <= mCurrentScreen)
					nearest = mCurrentScreen + 1;
				snapToScreen(nearest);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				snapToScreen(mCurrentScreen);
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private void snapToScreen(int screen) {
		setScreen(screen);
		int dx = mCurrentScreen * getWidth() - getScrollX();
		// A snap lasts the distance in px plus 100 ms, at most 400 ms: 200 px take 300 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx) + 100));
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}
}
