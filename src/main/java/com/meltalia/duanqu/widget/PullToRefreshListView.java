/*
 * Extends ListView with pull-down refresh at the top and paging at the bottom. Touch events drive
 * a four-value touchState (tap, pull, release, refreshing). ACTION_MOVE puts the inflated
 * headerLine into the empty headerContainer and stretches its top padding with the finger.
 * onScroll switches the label and arrow between pull and release as the container's bottom crosses
 * headerHeight plus pullThreshold. ACTION_UP either starts a refresh or resets the header and
 * scrolls it away through the handler, and an upward release near the last row sets loading, which
 * blocks pulling and paging until finishPageNext or resetPageNext clears it.
 */
package com.meltalia.duanqu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.NetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "PullToRefreshListView";

	/**
	 * Values of touchState; TAP_TO_REFRESH is the idle value that resetHeader restores, and
	 * REFRESHING blocks all pull handling until finishRefresh.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Extra pixels, beyond the measured header height, that the header container's bottom must
	 * reach before a release counts as a refresh request.
	 */
	private final int pullThreshold = 60;

	private LayoutInflater inflater;
	/**
	 * Header row actually registered with the list; it stays empty except while pulling or
	 * refreshing, when headerLine is placed inside it.
	 */
	private LinearLayout headerContainer;
	private LinearLayout headerLine;
	private TextView lastUpdatedText;
	private TextView updatePromptText;
	// 加载更多
	private View footerView;
	private LinearLayout footerContainer;
	private TextView loadMoreText;
	/**
	 * Delays selection changes until the current touch event has finished; what 1 with arg1 0
	 * selects the header row, and arg1 1 selects the row below it, which scrolls the header out of
	 * view.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setSelection(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	private TextView pullText;

	/**
	 * Top padding headerContainer had at construction; a drag adds to it and resetHeaderPadding
	 * returns to it.
	 */
	private int headerPaddingTop;

	private int footerPaddingBottom;

	// 下拉箭头
	private ImageView arrowImage;
	private ProgressBar headerProgress;
	private ProgressBar footerProgress;

	/**
	 * Last state passed to onScrollStateChanged; onScroll only updates the pull labels while it is
	 * SCROLL_STATE_TOUCH_SCROLL.
	 */
	private int scrollState;

	private int touchState;

	/**
	 * Natural height of headerLine, measured once in init before it is attached to any layout.
	 */
	private int headerHeight;
	/** 动画 */
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	/**
	 * True from the moment a paging request fires until finishPageNext or resetPageNext; while
	 * set, pulls and further paging are ignored.
	 */
	private boolean loading;
	/**
	 * lastY is the previous ACTION_MOVE position, used to detect a downward step; startY is the
	 * ACTION_DOWN position and the origin for the header padding.
	 */
	private int lastY;
	private int startY;
	// 刷新监听器
	private RefreshListener refreshListener;
	// 下一页监听器
	PageNextListener pageNextListener;
	// 滚动停止监听器
	private TapListener scrollIdleListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/* 底部加载更多的 View */
	public final void hideFooterProgress() {
		footerProgress.setVisibility(GONE);
	}

	/**
	 * Shows the footer without its spinner, the resting look when another page is available.
	 */
	public final void showFooter() {
		footerView.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * Sets the footer and its spinner together; the release check in onTouchEvent only pages while
	 * footerView is VISIBLE, so GONE also stops paging.
	 */
	public final void setFooterVisibility(int visible) {
		footerView.setVisibility(visible);
		footerProgress.setVisibility(visible);
	}

	private void init(Context context) {
		setOnScrollListener(this);
		// Views inside rows cannot take focus; the list keeps it.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		// The arrow turns from 0 to -180 degrees about its centre once the pull passes the
		// threshold, and flipDownAnimation turns it back; setFillAfter keeps the final angle after
		// the 250 ms run.
		flipUpAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 顶部刷新条目
		headerLine = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header,
				null);
		pullText = (TextView) headerLine.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerLine.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerLine.findViewById(R.id.pull_to_refresh_progress);
		lastUpdatedText = (TextView) headerLine.findViewById(R.id.pull_to_refresh_updated_at);
		updatePromptText = (TextView) headerLine.findViewById(R.id.update_prompt_tv_1);
		lastUpdatedText.setText("" +
				DateUtil.formatDate("yy-MM-dd HH:mm",
						System.currentTimeMillis()));

		arrowImage.setMinimumHeight(50);
		headerLine.setOnClickListener(new HeaderClickListener());
		// Starts idle; headerContainer is added empty below, so nothing of the header shows until
		// the first pull.
		touchState = TAP_TO_REFRESH;

		headerContainer = new LinearLayout(getContext());
		// Selectable header at position 0, the row the handler selects with arg1 0.
		addHeaderView(headerContainer, null, true);
		// 底部加载更多条目
		footerView = inflater.inflate(R.layout.page_next_loading_view, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.loading_more);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.progressBar1);
		footerView.setPadding(0, 15, 0, 20);
		footerContainer = new LinearLayout(getContext());
		footerContainer.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		footerContainer.addView(footerView, params);
		// The footer is added as a non-selectable row.
		addFooterView(footerContainer, null, false);

		footerPaddingBottom = footerContainer.getPaddingBottom();

		// 1. 获取布局信息
		ViewGroup.LayoutParams lp = headerLine.getLayoutParams();
		// headerLine is not yet in a layout, so it is measured by hand: width follows its layout
		// params, and height is UNSPECIFIED unless a positive fixed height is set, so the result
		// is its natural content height.
		if (null == lp) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 2. 测量子视图
		int childWidthSpec = getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0,
				lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {// 明确指定了子视图的高度
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {// 未明确指定了子视图的高度
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		headerLine.measure(childWidthSpec, childHeightSpec);
		headerHeight = headerLine.getMeasuredHeight();
		headerPaddingTop = headerContainer.getPaddingTop();
	}

	/**
	 * Each call appends one more divider image to the bottom of headerLine.
	 */
	private void showHeaderLine() {
		ImageView i = new ImageView(getContext());
		i.setBackgroundResource(R.drawable.line6);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLine.addView(i, params);
	}

	// 是否显示headerLine
	public final void setHeaderLineEnabled(boolean showHeaderLine) {
		if (showHeaderLine) {
			showHeaderLine();
		}
	}

	// 添加自定义头部view
	public final void addCustomHeader(View v, boolean isHeaderLineEnabled) {
		// The optional divider goes into headerLine, not v; v is added as a selectable header
		// after headerContainer, so it sits below the pull header.
		if (isHeaderLineEnabled) {
			showHeaderLine();
		}
		addHeaderView(v, null, true);
	}

	public final void setLoadMoreTextColor(int color) {
		loadMoreText.setTextColor(color);
	}

	public final void setHeaderTextColor(int color) {
		pullText.setTextColor(color);
		lastUpdatedText.setTextColor(color);
		updatePromptText.setTextColor(color);
	}

	// 设置监听器
	public final void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public final void setOnPageNextListener(PageNextListener pageNextListener) {
		this.pageNextListener = pageNextListener;
	}

	public final void setOnScrollIdleListener(
			TapListener scrollIdleListener) {
		this.scrollIdleListener = scrollIdleListener;
	}

	/**
	 * A null argument hides the timestamp row instead of clearing its text.
	 */
	public final void setLastUpdatedText(CharSequence lastUpdatedText) {
		if (null != lastUpdatedText) {
			this.lastUpdatedText.setVisibility(View.VISIBLE);
			this.lastUpdatedText.setText(lastUpdatedText);
		} else {
			this.lastUpdatedText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		// 手指触屏
		case MotionEvent.ACTION_DOWN:
			// 获取的是手指第一次接触屏幕时ListView的第一子项Item是否显示在ListView的第一个位置
			if (getFirstVisiblePosition() == 0 && !loading
					&& touchState != REFRESHING) {
				// At the top and not busy, a touch shows the arrow and moves to PULL_TO_REFRESH;
				// the arrow is flipped down only when coming from RELEASE_TO_REFRESH, since from
				// idle it was never turned up.
				arrowImage.setVisibility(View.VISIBLE);
				if (touchState != PULL_TO_REFRESH) {
					pullText.setText(R.string.pull_to_refresh_pull_label);
					if (touchState != TAP_TO_REFRESH) {
						arrowImage.clearAnimation();
						arrowImage.startAnimation(flipDownAnimation);
					}
					touchState = PULL_TO_REFRESH;
				}
			}
			// Both the move reference and the padding origin start at the touch point.
			lastY = y;
			startY = y;
			break;
		// 手指在屏幕上离开
		case MotionEvent.ACTION_UP:
			// 若滚动条不可见,则让可见
			if (!isVerticalScrollBarEnabled()) {
				// Turns the scrollbar back on after moveHeader disabled it during a drag.
				setVerticalScrollBarEnabled(true);
			}
			if (!loading && touchState != REFRESHING) {
				// headerContainer第一个的Item是否显示在ListView的第一个位置
				if (getFirstVisiblePosition() == 0) {
					// 若headerContainer高度>=headerLine+空白的headerContainer布局+上下padding参数60px
					if (headerContainer.getBottom() >= headerHeight
							+ pullThreshold
							&& touchState == RELEASE_TO_REFRESH) {
						// Released past the threshold in release state: without a network a
						// message shows and the header is hidden, otherwise the header stays in
						// view at position 0 and the refresh starts; with headerHeight 80 the
						// container's bottom must be at least 140.
						if (!NetworkUtil.isNetworkAvailable(getContext())) {
							Toast.makeText(getContext(), R.string.no_network,
									Toast.LENGTH_SHORT).show();
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.what = 1;
							handler.sendMessage(msg);
							resetHeader();
							headerContainer.removeAllViews();
							invalidateViews();
						} else {
							Message msg = handler.obtainMessage();
							msg.arg1 = 0;
							msg.what = 1;
							handler.sendMessage(msg);
							touchState = REFRESHING;
							startRefreshing();
							notifyRefresh();
						}
					} else if (headerContainer.getBottom() >= headerHeight) {
						// Header fully out but short of the threshold: reset its look and padding
						// and select position 0, so the empty-looking header row stays in place.
						resetHeader();
						Message msg = handler.obtainMessage();
						msg.arg1 = 0;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						// Header only partly out: reset, empty the container and select the row
						// below it so the header disappears.
						resetHeader();
						headerContainer.removeAllViews();
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}

				// The adapter from getAdapter counts header and footer rows, so count - 2 is the
				// row before the last; with 12 rows, paging starts once position 10 or later is
				// visible, the finger has moved up since ACTION_DOWN, and the footer is showing.
				if (getLastVisiblePosition() >= getAdapter().getCount() - 1
						- 1
						&& y - startY < 0
						&& footerView.getVisibility() == View.VISIBLE) {
					setFooterVisibility(View.VISIBLE);
					loading = true;

					Log.d(TAG, "onPageNext");
					if (pageNextListener != null) {
						// The empty background task makes onPageNext run later on the main thread
						// through onPostExecute, after this touch event has returned.
						new AsyncTask<Object, Integer, Object>() {
							@Override
							protected Object doInBackground(Object... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								pageNextListener.onPageNext();
								super.onPostExecute(result);
							}

						}.execute();
					}
				}
			}
			break;
		// 手指在屏幕上移动
		case MotionEvent.ACTION_MOVE:

			/*
			 * 获取的是手指第一次接触屏幕时ListView的第一子项Item是否显示在ListView的第一个位置
			 */
			if (getFirstVisiblePosition() == 0 && !loading
					&& touchState != REFRESHING) {

				// Header already opened: keep following the finger; at base padding, a downward
				// step first puts headerLine into the empty container and then starts moving it.
				if (headerContainer.getPaddingTop() > headerPaddingTop)
					moveHeader(event);
				else if (headerContainer.getPaddingTop() == headerPaddingTop) {
					if (y - lastY > 0) {
						headerContainer.removeAllViews();
						// 创建系统默认的布局参数,参数包括：宽和高
						android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						headerContainer.addView(headerLine, params);
						moveHeader(event);
					}
				}
				lastY = y;
			}
			break;
		}

		// The list's own scrolling still runs for every event.
		return super.onTouchEvent(event);
	}

	private void moveHeader(MotionEvent event) {

		// History是指上次调用事件处理程序和此次调用事件处理程序之间的所有事件
		// Dispatched是指这些事件已经被分配到视图树。
		// 在处理触摸时间之前，多个事件会累计，以批处理的形式传递，以改善性能
		int historySize = event.getHistorySize();
		int pointerCount = 1;
		// getPointerCount and the two-argument getHistoricalY are looked up by reflection; where
		// they are missing, the code falls back to one pointer and the single-argument
		// getHistoricalY.
		try {
			Method method = MotionEvent.class
					.getMethod("getPointerCount");
			pointerCount = (Integer) method.invoke(event);
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			System.err.println("unexpected " + e);
		}

		for (int h = 0; h < historySize; h++) {
			for (int p = 0; p < pointerCount; p++) {
				// Hides the scrollbar during a drag when fading edges are on; ACTION_UP turns it
				// back on.
				if (isVerticalFadingEdgeEnabled())
					setVerticalScrollBarEnabled(false);
				int historicalY = 0;
				try {
					Method method = MotionEvent.class
							.getMethod(
									"getHistoricalY",
									new Class[] { int.class, int.class });
					historicalY = ((Float) method.invoke(event, p, h))
							.intValue();
				} catch (NoSuchMethodException e) {
					historicalY = (int) event.getHistoricalY(h);
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (IllegalAccessException e) {
					System.err.println("unexpected " + e);
				} catch (InvocationTargetException e) {
					System.err.println("unexpected " + e);
				}

				// Padding moves at about 1/1.7 of the finger's travel: a drag of 170 px below
				// startY gives 100 px above headerPaddingTop, and a zero result leaves the padding
				// unchanged.
				int newPaddingTop = (int) ((historicalY - startY) / 1.7);
				if (newPaddingTop != 0)
					headerContainer
							.setPadding(headerContainer.getPaddingLeft(),
									newPaddingTop + headerPaddingTop,
									headerContainer.getPaddingRight(),
									headerContainer.getPaddingBottom());
			}
		}
	}

	/**
	 * Returns the container to its initial top padding, undoing moveHeader.
	 */
	private void resetHeaderPadding() {
		headerContainer.setPadding(headerContainer.getPaddingLeft(),
				headerPaddingTop, headerContainer.getPaddingRight(),
				headerContainer.getPaddingBottom());
	}

	/**
	 * 仅仅重置顶部内容状态和设置padding
	 * 在传入的布局（headerLine）中的内容状态是：刚下拉时的“下拉刷新...”，向上推时的“松开刷新...”，刷新时的圆形进度条
	 */
	private void resetHeader() {

		// Padding is always reset, but labels, arrow and spinner change only when leaving a
		// non-idle state, so a second call changes only the padding.
		resetHeaderPadding();

		if (touchState != TAP_TO_REFRESH) {
			touchState = TAP_TO_REFRESH;

			pullText.setText(R.string.pull_to_refresh_tap_label);
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			headerProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header switches between pull and release as the container's bottom crosses
		// headerHeight plus pullThreshold, but only while the finger drags the list at the top and
		// no paging or refresh is running.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL
				&& firstVisibleItem == 0 && !loading
				&& touchState != REFRESHING) {
			arrowImage.setVisibility(View.VISIBLE);

			if (headerContainer.getBottom() >= headerHeight
					+ pullThreshold) {
				if (touchState != RELEASE_TO_REFRESH) {
					pullText.setText(R.string.pull_to_refresh_release_label);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipUpAnimation);

					touchState = RELEASE_TO_REFRESH;
				}
			} else {
				if (touchState != PULL_TO_REFRESH) {
					pullText.setText(R.string.pull_to_refresh_pull_label);
					if (touchState != TAP_TO_REFRESH) {
						arrowImage.clearAnimation();
						arrowImage.startAnimation(flipDownAnimation);
					}

					touchState = PULL_TO_REFRESH;
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// scrollIdleListener is told each time scrolling comes to rest.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (scrollIdleListener != null) {
				scrollIdleListener.onTap();
			}
		}
	}

	/**
	 * Shows the spinner and refreshing label at base padding and sets REFRESHING, which blocks
	 * pulls and header taps until finishRefresh; the listener is called separately by
	 * notifyRefresh.
	 */
	public final void startRefreshing() {
		resetHeaderPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		headerProgress.setVisibility(View.VISIBLE);
		pullText.setText(R.string.pull_to_refresh_refreshing_label);
		touchState = REFRESHING;
	}

	// 点击标题栏刷新
	private final class HeaderClickListener implements OnClickListener {
		@Override
		public final void onClick(View v) {
			// A tap on the header refreshes only when a network is available and no refresh is
			// running.
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
			} else if (touchState != REFRESHING) {
				startRefreshing();
				notifyRefresh();
			}
		}
	}

	public final void notifyRefresh() {
		Log.d(TAG, "onRefresh");
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/**
	 * Resets the header and, if the container still shows, selects the row below it; the container
	 * is then emptied so the header is gone.
	 */
	public final void finishRefresh() {

		Log.d(TAG, "onRefreshComplete");
		resetHeader();
		if (headerContainer.getBottom() > 0) {
			invalidateViews();
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.what = 1;
			handler.sendMessage(msg);
		}
		headerContainer.removeAllViews();
	}

	// 加载完成
	public final void finishPageNext(boolean isHasNextPage) {
		// Clears loading; with another page the footer shows without its spinner, otherwise footer
		// and spinner are hidden, which also stops further paging.
		Log.d(TAG, "onPageNextComplete");
		loading = false;
		if (isHasNextPage) {
			showFooter();
		} else {
			setFooterVisibility(View.GONE);
		}
	}

	/**
	 * Clears loading without changing the footer.
	 */
	public final void resetPageNext() {
		Log.d(TAG, "onPageNextComplete");
		loading = false;
	}

	/**
	 * Callback interface that a class must implement if it wishes to be
	 * notified of refresh actions.
	 */
	public interface RefreshListener {
		/**
		 * Called when the user wants to refresh the list.
		 * <p/>
		 * This method will only be called when the user wants to refresh - not
		 * when the list is being filled as it scrolls.
		 */
		void onRefresh();
	}

	/**
	 * Callback interface that a class must implement if it wishes to be
	 * notified of load-more actions.
	 */
	public interface PageNextListener {
		/**
		 * Called when the user wants to get more data.
		 */
		void onPageNext();
	}
}
