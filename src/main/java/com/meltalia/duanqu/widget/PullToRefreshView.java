/*
 * Adds pull-down refresh to a ScrollView by moving a header into the LinearLayout that
 * setContentView supplies; that call must come before any touch. When the view is scrolled to the
 * top, a downward move inserts headerView into contentView, and moveContent pushes the content
 * down by raising its top padding. While this happens, updateHeaderState switches label and arrow
 * as contentView's bottom crosses headerHeight plus pullThreshold. A release past that point with
 * a network enters REFRESHING and calls the listener, while other releases reset the header and
 * empty contentView. finishRefresh, called directly or through refreshHandler, ends the refresh.
 */
package com.meltalia.duanqu.widget;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.NetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/***
 * 可下拉刷新的ScrollView，被滚动的内容视图通过setContentView设置
 */
public class PullToRefreshView extends ScrollView {

	/**
	 * Values of state; TAP_TO_REFRESH is the idle value and REFRESHING blocks drags and header
	 * taps.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Pixels beyond headerHeight that contentView's bottom must reach for a release to refresh.
	 */
	private final int pullThreshold = 60;

	// 控制刷新状体
	private int state;

	private LayoutInflater inflater;

	// 刷新条视图
	private LinearLayout headerView;

	// 刷新条中的文字
	private TextView lastUpdatedText;
	private TextView pullText;

	// 头部刷新内容的初始top值
	private int headerPaddingTop;

	/**
	 * Natural height of headerView, measured once in init.
	 */
	private int headerHeight;

	// 刷新箭头
	private ImageView arrowImage;

	// 刷新进度条
	private ProgressBar progressBar;

	// 动画
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	// 刷新监听
	private RefreshListener refreshListener;

	// 根据positionY计算刷新状态
	private int lastY;

	/**
	 * Finger origin for the padding offset; 0 means unset, and the first move at the top then
	 * takes its position.
	 */
	private int touchStartY;

	// 被滚动的内容视图
	private LinearLayout contentView;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 构造刷新样式
	 */
	private void init(Context context) {

		// Arrow turns up past the threshold and back down below it, each over 250 ms, keeping its
		// final angle.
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
		// 模版：刷新条
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);
		pullText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		lastUpdatedText.setText("" +
				DateUtil.formatDate("yy-MM-dd HH:mm", System.currentTimeMillis()));

		// headerView starts in the pull look, so a first drag from idle shows the down arrow
		// without an animation.
		pullText.setText(R.string.pull_to_refresh_pull_label);
		arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		arrowImage.setMinimumHeight(50);
		headerView.setOnClickListener(new HeaderClickListener());

		state = TAP_TO_REFRESH;

		// 1. 获取布局信息
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// headerView is measured by hand before being attached; without a positive fixed height
		// the measured height is its natural content height.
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
		headerView.measure(childWidthSpec, childHeightSpec);
		headerHeight = headerView.getMeasuredHeight();
	}

	/**
	 * The view's current top padding becomes the base that drags add to and resets return to; a
	 * fixed background colour is also applied.
	 */
	public final void setContentView(LinearLayout view) {
		contentView = view;
		headerPaddingTop = contentView.getPaddingTop();
		contentView.setBackgroundColor(0xff262627);
	}

	/**
	 * 设置刷新的时候刷新时间
	 */
	public final void setLastUpdatedText(CharSequence lastUpdatedText) {
		if (null != lastUpdatedText) {
			this.lastUpdatedText.setVisibility(View.VISIBLE);
			this.lastUpdatedText.setText(lastUpdatedText);
		} else {
			this.lastUpdatedText.setVisibility(View.GONE);
		}
	}

	/**
	 * 手指滑动控制器
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		// 手指触屏
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			touchStartY = y;
			break;
		// 手指在屏幕上离开
		case MotionEvent.ACTION_UP:
			// Clears the origin so the next move at the top can set it again.
			touchStartY = 0;
			// 若滚动条不可见,则让可见
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			// At the top and not refreshing, only a release in RELEASE_TO_REFRESH past the
			// threshold with a network starts a refresh; every other outcome resets the header and
			// empties contentView.
			if (getScrollY() == 0 && state != REFRESHING) {
				if (this.contentView.getBottom() >= headerHeight
						+ pullThreshold
						&& state == RELEASE_TO_REFRESH) {
					if (!NetworkUtil.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(), R.string.no_network,
								Toast.LENGTH_SHORT).show();
						resetHeader();
						contentView.removeAllViews();
					} else {
						state = REFRESHING;
						startRefreshing();
						notifyRefresh();
					}
				} else if (this.contentView.getBottom() >= headerHeight) {
					resetHeader();
					contentView.removeAllViews();
				} else {
					resetHeader();
					contentView.removeAllViews();
				}
			} else if (state != REFRESHING) {
				// Released while scrolled away from the top: also reset and empty.
				resetHeader();
				contentView.removeAllViews();
			}

			break;
		// 手指在屏幕上移动
		case MotionEvent.ACTION_MOVE:

			// 已滚动到顶部且未在刷新
			if (getScrollY() == 0 && state != REFRESHING) {

				// Content already pushed down: update labels and follow the finger; if an upward
				// move has left the view scrolled, it snaps back to 0 so the content is not pushed
				// up.
				if (contentView.getPaddingTop() > headerPaddingTop) {
					updateHeaderState();
					moveContent(event);
					// 如果操作太快，刷新内容没初始化，手指滑上去拉着内容的时候 则scroll到0的位置，不然内容就会被推上去
					if (y - lastY < 0) {
						if (getScrollY() != 0)
							scrollTo(0, 0);
					}
				} else if (contentView.getPaddingTop() == headerPaddingTop) {
					// At base padding, a downward step clears contentView, adds headerView to it
					// and starts the drag.
					if (y - lastY > 0) {
						updateHeaderState();
						contentView.removeAllViews();
						// 创建系统默认的布局参数,参数包括：宽和高
						android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						contentView.addView(headerView, params);
						moveContent(event);
					}
				}
				lastY = y;
				if (touchStartY == 0)
					touchStartY = y;
			}

			break;

		default:
			break;// 其他行为
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Label and arrow follow contentView's bottom: with headerHeight 80, a bottom of 140 or more
	 * means release and less means pull; each branch acts only on a change of state, so each arrow
	 * animation starts once per crossing.
	 */
	private void updateHeaderState() {
		// 若contentView底部>=刷新条高度+60px，可以释放头部刷新
		if (contentView.getBottom() >= headerHeight + pullThreshold) {
			if (state != RELEASE_TO_REFRESH) {
				pullText.setText(R.string.pull_to_refresh_release_label);
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipUpAnimation);
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				state = RELEASE_TO_REFRESH;
			}
		} else {// 否则为下拉刷新状态
			if (state != PULL_TO_REFRESH) {
				pullText.setText(R.string.pull_to_refresh_pull_label);
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				if (state != TAP_TO_REFRESH) {
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipDownAnimation);
				}

				state = PULL_TO_REFRESH;
			}
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	private void moveContent(MotionEvent event) {
		// History是指上次调用事件处理程序和此次调用事件处理程序之间的所有事件
		// Dispatched是指这些事件已经被分配到视图树。
		// 在处理触摸时间之前，多个事件会累计，以批处理的形式传递，以改善性能
		int historySize = event.getHistorySize();
		int pointerCount = 1;
		try {
			Method method = MotionEvent.class.getMethod("getPointerCount");
			pointerCount = (Integer) method.invoke(event);
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			System.err.println("unexpected " + e);
		}

		// Each batched historical sample, and each pointer, is applied in turn, with the same
		// reflection fallback as for getPointerCount.
		for (int h = 0; h < historySize; h++) {
			for (int p = 0; p < pointerCount; p++) {
				if (isVerticalFadingEdgeEnabled())
					setVerticalScrollBarEnabled(false);
				int historicalY = 0;
				try {
					Method method = MotionEvent.class.getMethod(
							"getHistoricalY", int.class, int.class);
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

				// Content moves about 1/1.7 of the finger's travel: 85 px below touchStartY gives
				// 50 px above headerPaddingTop, and a zero result leaves the padding unchanged.
				int newPaddingTop = (int) ((historicalY - touchStartY) / 1.7);

				if (newPaddingTop != 0) {
					contentView.setPadding(contentView.getPaddingLeft(),
							newPaddingTop + headerPaddingTop, contentView
									.getPaddingRight(), contentView
									.getPaddingBottom());
				}
			}
		}

	}

	private void resetContentPadding() {
		contentView.setPadding(contentView.getPaddingLeft(), headerPaddingTop,
				contentView.getPaddingRight(), contentView.getPaddingBottom());
	}

	/**
	 * Padding, labels, arrow and spinner are reset only when leaving a non-idle state; at idle the
	 * call does nothing.
	 */
	private void resetHeader() {

		if (state != TAP_TO_REFRESH) {
			state = TAP_TO_REFRESH;
			resetContentPadding();

			pullText.setText(R.string.pull_to_refresh_tap_label);
			arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * 点击刷新条监听器
	 */
	private final class HeaderClickListener implements OnClickListener {

		@Override
		public final void onClick(View v) {

			// Header taps start a refresh whenever none is running; no network check is made here.
			if (state != REFRESHING) {
				startRefreshing();
				notifyRefresh();
			}
		}
	}

	public final void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Content returns to base padding while the spinner and refreshing label show.
	 */
	public final void startRefreshing() {
		resetContentPadding();
		arrowImage.setVisibility(View.GONE);
		arrowImage.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		pullText.setText(R.string.pull_to_refresh_refreshing_label);
		state = REFRESHING;
	}

	public final void notifyRefresh() {
		Log.d("PullToRefreshView", "onRefresh");
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Removes every child of contentView, headerView included.
	 */
	public final void finishRefresh() {
		Log.d("PullToRefreshView", "onRefreshComplete");
		resetHeader();
		contentView.removeAllViews();

	}

	/**
	 * 用于控制刷新
	 */
	public interface RefreshListener {
		/**
		 * 触发刷新时
		 */
		void onRefresh();
	}

	/**
	 * Any message ends the refresh on the thread whose looper this handler was created with, so
	 * work elsewhere can finish by sending it a message.
	 */
	public Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			finishRefresh();
		}
	};
}
