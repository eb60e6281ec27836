/*
 * Extends ListView with a footer loading row, so the next page loads when the user lifts a finger
 * after dragging upward at the end of the list. One of the add methods must be called first. Each
 * one inflates the loading row, registers headers and footers in its own order and puts the row in
 * a container footer. onTouchEvent sets loading and calls LoadMoreListener, and the caller ends
 * the load with onLoadMoreComplete or onPageLoaded; hasMore gates further loads. The list is its
 * own scroll listener and reports every stop to a TapListener.
 */
package com.meltalia.duanqu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.myinterface.TapListener;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * True from a triggered load until onLoadMoreComplete or onPageLoaded, and blocks repeat
	 * triggers in between.
	 */
	private boolean loading;
	private LinearLayout loadingView;
	private LinearLayout loadingLayout;
	private LinearLayout footerContainer;
	private ProgressBar progressBar;
	private TextView loadingText;
	/**
	 * The y of the last ACTION_DOWN, compared with the ACTION_UP y to detect an upward drag.
	 */
	private int touchDownY;
	private int loadingChildCount;// 加载页面子视图数量
	private LoadMoreListener loadMoreListener;
	/**
	 * Starts true. It is cleared when the loading row is hidden with GONE, which stops further
	 * loads.
	 */
	private boolean hasMore = true;
	private TapListener scrollEndListener;

	public interface LoadMoreListener {
		void onLoadMore();
	}

	public LoadMoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	/**
	 * 设置滚动停止时的监听器
	 * 
	 * @param listener
	 */
	public final void setScrollEndListener(TapListener listener) {
		this.scrollEndListener = listener;
	}

	/**
	 * Same as setScrollEndListener.
	 */
	public final void setTapListener(TapListener listener) {
		setScrollEndListener(listener);
	}

	/**
	 * 正常加载数据时显示进度条
	 */
	private void showLoading(int visibility) {
		// Marks more data as available and always shows the row, but applies the given visibility
		// only to the progress bar. Exceptions, such as a null row before any add method ran, are
		// printed and ignored.
		hasMore = true;
		try {
			loadingView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置加载视图的可见性,隐藏时表示没有更多数据
	 * 
	 * @param visibility
	 */
	private void setLoadingVisibility(int visibility) {
		// Only GONE means no more data; VISIBLE or INVISIBLE both leave hasMore true.
		if (visibility == View.GONE) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		loadingView.setVisibility(visibility);
		progressBar.setVisibility(visibility);
	}

	private void initLoadingView() {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		loadingView = (LinearLayout) vi.inflate(
				R.layout.page_next_loading_view, null);
		progressBar = (ProgressBar) loadingView.findViewById(R.id.progressBar1);
		loadingText = (TextView) loadingView.findViewById(R.id.loading_more);
		loadingLayout = (LinearLayout) loadingView
				.findViewById(R.id.loadingLayout);
		// The container, not loadingView itself, is what gets registered as the list footer, and
		// attachLoadingView fills it.
		footerContainer = new LinearLayout(getContext());
		loadingChildCount = loadingView.getChildCount();
	}

	// 使一个子控件来承载ProgressBar和TextView,再把该控件作为列表底部控件
	private void attachLoadingView() {
		// Cleared first so that loadingView is never added to the container twice.
		footerContainer.removeAllViews();
		// 给LinearLayout设置LayoutParams用LinearLayout.LayoutParams
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		footerContainer.addView(loadingView, params);
	}

	public final void addLoadingFooter() {
		initLoadingView();

		// 添加的视图参数是ListView的
		addFooterView(footerContainer, null, false);

		attachLoadingView();
	}

	public final void addHeaderAndFooterWithLoading(View headerView, View footerView) {
		initLoadingView();

		// headerView goes above the rows; below them come the loading row and footerView.
		addHeaderView(headerView, null, false);
		addFooterView(footerContainer, null, false);
		addFooterView(footerView, null, false);

		attachLoadingView();
	}

	public final void addHeaderWithLoading(View headerView) {
		initLoadingView();

		addHeaderView(headerView, null, false);
		addFooterView(footerContainer, null, false);

		attachLoadingView();
	}

	/**
	 * 在加载视图上方添加控件
	 * 
	 * @param headerView
	 * @param loadingView
	 */
	public final void addHeaderWithLoadingAbove(View headerView, View loadingView) {
		initLoadingView();

		addHeaderView(headerView, null, false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The given view is inserted at index 0 of the loading row, so it sits above the progress
		// bar and text inside the same footer. The parameter shadows the field, which is why
		// this.loadingView is needed.
		this.loadingView.setOrientation(LinearLayout.VERTICAL);
		this.loadingView.addView(loadingView, 0, params);
		addFooterView(footerContainer, null, false);

		attachLoadingView();
	}

	/**
	 * 添加尾部控件在加载页面之前
	 * 
	 * @param headerView
	 * @param footerView
	 */
	public final void addFooterViewsWithLoading(View headerView, View footerView) {
		initLoadingView();

		addHeaderView(headerView, null, false);
		// Here footerView comes before the loading row, which is the reverse of
		// addHeaderAndFooterWithLoading.
		addFooterView(footerView, null, false);
		addFooterView(footerContainer, null, false);

		attachLoadingView();
	}

	public final void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Only lists with at least one footer can trigger a load, which in practice means one
			// of the add methods has run.
			if (getFooterViewsCount() > 0) {

				if (!isVerticalScrollBarEnabled()) {
					setVerticalScrollBarEnabled(true);
				}

				// A y below touchDownY means the finger moved up. The adapter count includes
				// header and footer rows. For example, with 1 header, 10 rows and 1 footer the
				// count is 12, so the last visible position must reach 11, the footer.
				if (y - touchDownY < 0
						&& getLastVisiblePosition() >= getAdapter().getCount() - 1) {
					if (!loading && hasMore) {
						// loading is set before the listener runs, so another ACTION_UP before
						// completion starts no second load.
						showLoading(View.VISIBLE);
						loading = true;
						Log.d("PullToRefreshListView", "onPageNext");
						if (loadMoreListener != null) {
							loadMoreListener.onLoadMore();
						}
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public final void onLoadMoreComplete() {
		Log.d("PullToRefreshListView", "onPageNextComplete");
		loading = false;
		// Only hides the spinner; the row and hasMore keep their current state.
		progressBar.setVisibility(View.GONE);
	}

	public final void onPageLoaded(boolean hasNextPage) {
		Log.d("PullToRefreshListView", "onPageNextComplete");
		loading = false;
		// The row is shown first. Then, if there is a next page, the row stays with the spinner
		// hidden; if not, the row is hidden and hasMore is cleared.
		setLoadingVisibility(View.VISIBLE);

		if (hasNextPage) {
			showLoading(View.GONE);
		} else {
			setLoadingVisibility(View.GONE);
		}
	}

	public final void setHasMore(boolean hasMore) {
		if (hasMore) {
			showLoading(View.GONE);
		} else {
			setLoadingVisibility(View.GONE);
		}
		// Assigned after the helpers, so the final value is always the argument.
		this.hasMore = hasMore;
	}

	/**
	 * 设置加载布局的上下内边距
	 * 
	 * @param top
	 * @param bottom
	 */
	public final void setLoadingPadding(int top, int bottom) {
		loadingLayout.setPadding(loadingLayout.getPaddingLeft(), top,
				loadingLayout.getPaddingRight(), bottom);
	}

	public final void setLoadingPaddingBottom(int bottom) {
		loadingLayout.setPadding(loadingLayout.getPaddingLeft(),
				loadingLayout.getPaddingTop(), loadingLayout.getPaddingRight(),
				bottom);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	// 滚动停止时回调监听器
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every change to idle, whether the scroll ended from a fling or a drag.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (scrollEndListener != null) {
				scrollEndListener.onTap();
			}
		}
	}
}
