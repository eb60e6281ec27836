package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page as wide as the layout. A drag moves the pages, and on
 * release the layout snaps to the nearest page, or to the next one after a fast fling. A swipe
 * forward on the last page reports onLastPageSwiped.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Told the index of the page the layout has moved to.
	 */
	public interface OnPageChangeListener {
		public void onPageChanged(int page);
	}

	/**
	 * Told when a snap ends, and when the user swipes forward on the last page.
	 */
	public interface OnScrollFinishedListener {
		public default void onScrollFinished() {
		}

		public default void onLastPageSwiped() {
		}
	}

	// Fling speed in px per second above which a release turns the page.
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastMotionX;
	private float downX;
	private boolean dragging;
	private int currentPage;
	private int lastPage = -1;
	private OnPageChangeListener pageChangeListener;
	private OnScrollFinishedListener scrollFinishedListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnScrollFinishedListener(OnScrollFinishedListener listener) {
		scrollFinishedListener = listener;
	}

	/**
	 * The measured height, 0 before the first layout pass.
	 */
	public int getLayoutHeight() {
		return getMeasuredHeight();
	}

	/**
	 * The page on which a forward swipe reports onLastPageSwiped; unset, the last child.
	 */
	public void setLastPage(int page) {
		lastPage = page;
	}

	/**
	 * The page that ends the pager, as setLastPage.
	 */
	public void setDefaultPage(int page) {
		setLastPage(page);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Moves to the page with a scroll animation.
	 */
	public void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int delta = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		setPage(page);
		invalidate();
	}

	/**
	 * Moves to the page at once.
	 */
	public void scrollToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(page * getWidth(), 0);
		setPage(page);
	}

	private void setPage(int page) {
		if (page != currentPage) {
			currentPage = page;
			if (pageChangeListener != null) {
				pageChangeListener.onPageChanged(page);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		scrollTo(currentPage * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished() && scrollFinishedListener != null) {
				scrollFinishedListener.onScrollFinished();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = downX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = downX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int last = lastPage < 0 ? getChildCount() - 1 : Math.min(lastPage, getChildCount() - 1);
			if (currentPage >= last && (velocityX < -SNAP_VELOCITY || downX - x > getWidth() / 3)) {
				snapToPage(currentPage);
				if (scrollFinishedListener != null) {
					scrollFinishedListener.onLastPageSwiped();
				}
			} else if (velocityX > SNAP_VELOCITY && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToPage(currentPage + 1);
			} else {
				int width = Math.max(1, getWidth());
				snapToPage((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
