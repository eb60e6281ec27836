/*
 * Extends ListView with two drag gestures handled in onTouchEvent. Dragging down while the top is
 * visible puts nextPageView into an empty header container and grows its top padding; on release
 * this starts a next-page load through OnPageNextListener. Dragging up at the bottom puts the
 * arrow-and-text headerView into a footer container and grows its bottom padding, and onScroll
 * switches the label between pull and release once that padding reaches pullThreshold. Releasing
 * past the threshold calls startRefreshing and notifyRefresh. The state and loading fields block
 * both gestures while a load runs, so callers must end each load with refreshComplete or
 * pageNextComplete.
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

public class PushToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 刷新监听接口
     */
    public interface OnRefreshListener {
        /**
         * Called synchronously from notifyRefresh, either after an upward pull released past the
         * threshold or after a tap on headerView; refreshComplete must follow before another pull
         * is handled.
         */
        public void onRefresh();
    }

    /**
     * Called on the UI thread from an AsyncTask's onPostExecute after a downward pull at the top
     * is released; pageNextComplete must follow before another pull is handled.
     */
    public interface OnPageNextListener {
        public void onPageNext();
    }

    private LayoutInflater inflater;
    /**
     * Empty list header at adapter position 0; it holds nextPageView only during a downward pull
     * or page load, and its top padding is the pulled distance.
     */
    private LinearLayout headerViewContainer;
    /**
     * Footer that holds headerView only during an upward pull or refresh; its bottom padding is
     * the pulled distance and decides between STATE_PULL and STATE_RELEASE.
     */
    private LinearLayout footViewContainer;
    /**
     * The arrow, label and progress layout; in the code here it is only ever added to
     * footViewContainer, so it appears below the last item.
     */
    private LinearLayout headerView;
    private View nextPageView;
    private TextView loadingMoreText;
    private ProgressBar nextPageProgress;

    private TextView updatePromptText;
    private TextView pullText;
    private TextView updatedAtText;
    private ImageView arrowImage;
    private ProgressBar refreshProgress;

    /**
     * Bottom padding in pixels, base padding included, at which an upward pull becomes releasable;
     * with a base of 0, moveFooter reaches it after about 102 px of finger travel (102 / 1.7 =
     * 60).
     */
    private final int pullThreshold = 60;

    private static final int STATE_DEFAULT = 1;
    private static final int STATE_PULL = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_LOADING = 4;

    /**
     * One of the STATE_ constants; STATE_LOADING blocks pull handling in onTouchEvent and onScroll
     * until resetState sets STATE_DEFAULT again.
     */
    private int state;
    /**
     * True from a released downward pull until pageNextComplete; while true, neither gesture is
     * handled.
     */
    private boolean loading;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private OnRefreshListener refreshListener;
    OnPageNextListener pageNextListener;

    private TapListener scrollIdleListener;

    /**
     * Latest value from onScrollStateChanged; onScroll only changes the label during
     * SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState;

    private int headerHeight;
    /**
     * Base paddings captured right after the containers are created; a container whose padding
     * equals its base is treated as not being pulled.
     */
    private int headerPaddingTop;
    private int footerPaddingBottom;

    /**
     * Y of the last ACTION_DOWN; both move helpers measure the drag distance from it.
     */
    private int touchStartY;

    // 消息1：跳到 arg1 指定的位置
    private Handler selectionHandler = new Handler() {
        // A message with what == 1 jumps the list to arg1; the Handler is bound to the thread that
        // constructs the view, so the jump runs there.
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                setSelection(message.arg1);
            }
        }
    };

    public PushToRefreshListView(Context context) {
        super(context);

        initView(context);
    }

    public PushToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public PushToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shows the next-page row without its spinner; pageNextComplete uses this to hide the progress
     * once loading ends.
     */
    public final void showNextPageView() {
        nextPageView.setVisibility(View.VISIBLE);
        nextPageProgress.setVisibility(View.GONE);
    }

    /**
     * Builds both flip animations, inflates the two content layouts and adds the empty containers
     * as header and footer; the contents are attached only while a gesture runs.
     */
    private void initView(Context context) {

        setOnScrollListener(this);

        // Turns the arrow half a turn about its centre in 250 ms and keeps the end pose
        // (setFillAfter), so it stays flipped until flipDownAnimation or clearAnimation.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);

        pullText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        refreshProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        updatedAtText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
        updatePromptText = (TextView) headerView.findViewById(R.id.update_prompt_tv_1);
        // Starts with the current time as the last-updated text until setUpdatedAtText replaces
        // it.
        updatedAtText.setText("" + DateUtil.formatDate("yy-MM-dd HH:mm", System.currentTimeMillis()));
        arrowImage.setMinimumHeight(50);

        headerView.setOnClickListener(new HeaderClickListener());

        state = STATE_DEFAULT;

        headerViewContainer = new LinearLayout(getContext());
        // Selectable header at position 0; setSelection(1) elsewhere scrolls past it.
        addHeaderView(headerViewContainer, null, true);

        nextPageView = inflater.inflate(R.layout.page_next_loading_view, null);
        loadingMoreText = (TextView) nextPageView.findViewById(R.id.loading_more);
        nextPageProgress = (ProgressBar) nextPageView.findViewById(R.id.progressBar1);
        nextPageView.setPadding(0, 15, 0, 20);

        footViewContainer = new LinearLayout(getContext());

        // Footer at the last adapter position, which onTouchEvent detects through
        // getLastVisiblePosition() == count - 1.
        addFooterView(footViewContainer, null, false);
        footerPaddingBottom = footViewContainer.getPaddingBottom();

        // header measure height
        measureViewHeight(headerView);
        // headerView has no parent yet, so it is measured by hand to get a height.
        headerHeight = headerView.getMeasuredHeight();

        headerPaddingTop = headerViewContainer.getPaddingTop();

    }

    /**
     * Measures a detached view. A missing LayoutParams is treated as fill-width and wrap-height. A
     * positive fixed height becomes an EXACTLY spec, while wrap or fill give an UNSPECIFIED height
     * so the content decides.
     */
    private void measureViewHeight(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    public static void noop() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Position 1 is the first real item, so the empty header container starts scrolled off
        // screen.
        setSelection(1);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Scrolls past the header container again whenever a new adapter is set.
        setSelection(1);
    }

    /**
     * 设置刷新监听器
     *
     * @param listener
     */
    public final void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 设置下一页监听器（加载更多）
     *
     * @param listener
     */
    public final void setOnPageNextListener(OnPageNextListener listener) {
        this.pageNextListener = listener;
    }

    /**
     * Null hides the timestamp row instead of showing empty text.
     */
    public final void setUpdatedAtText(CharSequence updatedAt) {
        if (updatedAt != null) {
            updatedAtText.setVisibility(View.VISIBLE);
            updatedAtText.setText(updatedAt);
        } else {
            updatedAtText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is always passed on to ListView afterwards, so normal scrolling continues
        // while the paddings stretch the containers.
        int actionY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = actionY;
                // Each new touch starts from the base paddings, so a stretch left over from an
                // earlier gesture does not carry over.
                resetFooterPadding();
                resetHeaderPadding();

                break;

            case MotionEvent.ACTION_UP:
                // moveHeader hides the scroll bar during a header drag; it is restored here on
                // release.
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }
                if (!loading && state != STATE_LOADING) {

                    // Page-next fires only if the finger ended below its start and the header was
                    // actually stretched; otherwise nextPageView is detached so the header row
                    // collapses.
                    if (getFirstVisiblePosition() == 0) {
                        if ((actionY - touchStartY > 0)
                                && headerViewContainer.getPaddingTop() > 0) {
                            resetHeaderPadding();
                            // show the next page view right now
                            nextPageView.setVisibility(View.VISIBLE);
                            nextPageProgress.setVisibility(View.VISIBLE);
                            loading = true;
                            Log.d("PullToRefreshListView", "onPageNext");
                            if (pageNextListener != null) {
                                // doInBackground does nothing; onPostExecute runs on the UI
                                // thread, so onPageNext is called after this touch event has been
                                // handled rather than inside it.
                                new AsyncTask<Object, Integer, Object>() {

                                    @Override
                                    protected final Object doInBackground(Object... params) {
                                        return null;
                                    }

                                    @Override
                                    protected final void onPostExecute(Object result) {
                                        pageNextListener.onPageNext();

                                        super.onPostExecute(result);
                                    }

                                }.execute();
                            }
                        } else {
                            headerViewContainer.removeAllViews();
                        }
                    } else {
                        headerViewContainer.removeAllViews();
                    }

                    // ListView's getAdapter counts the added header and footer, so count - 1 is
                    // the footer container; this branch runs only when the footer is visible.
                    if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                        // A refresh needs both the threshold padding and STATE_RELEASE, which
                        // onScroll sets; with no network the pull is undone and the footer
                        // emptied.
                        if (footViewContainer.getPaddingBottom() >= pullThreshold
                                && state == STATE_RELEASE) {
                            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                                Toast.makeText(getContext(), R.string.no_network,
                                        Toast.LENGTH_SHORT).show();
                                resetState();
                                footViewContainer.removeAllViews();
                                invalidateViews();
                            } else {
                                state = STATE_LOADING;
                                startRefreshing();
                                notifyRefresh();
                            }
                        } else if (footViewContainer.getPaddingBottom() >= 0) {
                            resetState();
                        } else {
                            resetState();
                            footViewContainer.removeAllViews();
                        }
                    }

                }

                break;

            case MotionEvent.ACTION_MOVE:

                // Move handling mirrors the release checks: the header container grows only at the
                // top and the footer only at the bottom.
                if (!loading && state != STATE_LOADING) {

                    if (getFirstVisiblePosition() == 0) {
                        // Once the header is stretched, further moves only update its padding;
                        // from base padding, a downward drag first attaches nextPageView and then
                        // starts stretching.
                        if (headerViewContainer.getPaddingTop() > headerPaddingTop) {
                            moveHeader(event);
                        } else if (headerViewContainer.getPaddingTop() == headerPaddingTop
                                && (actionY - touchStartY > 0)) {
                            headerViewContainer.removeAllViews();
                            LinearLayout.LayoutParams objLp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            headerViewContainer.addView(nextPageView, objLp);
                            moveHeader(event);
                        }
                    }

                    if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                        // Mirror of the header case with the sign reversed: only an upward drag (Y
                        // above touchStartY) attaches headerView to the footer.
                        if (footViewContainer.getPaddingBottom() > footerPaddingBottom) {
                            moveFooter(event);
                        } else if (footViewContainer.getPaddingBottom() == footerPaddingBottom) {
                            if ((actionY - touchStartY < 0)) {
                                footViewContainer.removeAllViews();
                                LinearLayout.LayoutParams objLp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                footViewContainer.addView(headerView, objLp);
                                moveFooter(event);
                            }
                        }
                    }

                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);

    }

    /**
     * 移动Header位置
     *
     * @param event
     */
    private void moveHeader(MotionEvent event) {
        // Sets the header's top padding from the event's batched historical samples, not the
        // current Y, so an event with no history changes nothing. getPointerCount and
        // getHistoricalY(pointer, pos) are called by reflection, with a fallback of one pointer
        // and getHistoricalY(pos). Each sample overwrites the padding, so the last one wins.
        // Example: touchStartY 100 and a last sample of 151 give (151 - 100) / 1.7 = 30, so the
        // top padding becomes base + 30.
        int historySize = event.getHistorySize();
        int pointerCount = 1;
        try {
            pointerCount = (Integer) MotionEvent.class.getMethod("getPointerCount").invoke(event);
        } catch (NoSuchMethodException e) {

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (IllegalAccessException e) {
            System.err.println("unexpected " + e);
        } catch (InvocationTargetException e) {
            System.err.println("unexpected " + e);
        }
        for(int i = 0; i < historySize; i++) {
            for(int j = 0; j < pointerCount; j++) {

                if(isVerticalFadingEdgeEnabled()) {
                    setVerticalScrollBarEnabled(false);
                }
                int historicalY = 0;
                try {
                    Method method = MotionEvent.class.getMethod("getHistoricalY", int.class, int.class);
                    historicalY = ((Float) method.invoke(event, j, i)).intValue();
                } catch (NoSuchMethodException e) {
                    historicalY = (int) event.getHistoricalY(i);
                } catch (IllegalArgumentException e) {
                    throw e;
                } catch (IllegalAccessException e) {
                    System.err.println("unexpected " + e);
                } catch (InvocationTargetException e) {
                    System.err.println("unexpected " + e);
                }
                // Dividing by 1.7 makes the header move slower than the finger; a sample above
                // touchStartY gives a negative delta that shrinks the padding.
                int deltaY = (int) ((historicalY - touchStartY) / 1.7);
                // A zero delta leaves the padding as it is instead of snapping it back to base on
                // tiny movements.
                if((int) deltaY != 0) {
                    headerViewContainer.setPadding(headerViewContainer.getPaddingLeft(), deltaY + headerPaddingTop,
                            headerViewContainer.getPaddingRight(),
                            headerViewContainer.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Uses only the current Y, and the footer grows as the finger moves up. Example: touchStartY
     * 500 and Y 398 give (500 - 398) / 1.7 = 60, so the bottom padding becomes base + 60, which
     * reaches pullThreshold when the base is 0.
     */
    private void moveFooter(MotionEvent event) {
        float touchY = event.getY();
        int deltaY = (int) ((touchStartY - touchY) / 1.7);
        if((int) deltaY != 0) {
            footViewContainer.setPadding(footViewContainer.getPaddingLeft(), footViewContainer.getPaddingTop(),
                    footViewContainer.getPaddingRight(), deltaY + footerPaddingBottom);
        }
    }

    private void resetHeaderPadding() {
        headerViewContainer.setPadding(headerViewContainer.getPaddingLeft(), headerPaddingTop,
                headerViewContainer.getPaddingRight(), headerViewContainer.getPaddingBottom());
    }

    private void resetFooterPadding() {
        footViewContainer.setPadding(footViewContainer.getPaddingLeft(),
                footViewContainer.getPaddingTop(), footViewContainer.getPaddingRight(),
                footerPaddingBottom);
    }

    /**
     * Footer padding is always reset, but the label, arrow and spinner are reset only when leaving
     * a non-default state, so a second call only resets padding.
     */
    private void resetState() {
        resetFooterPadding();
        if (state != STATE_DEFAULT) {
            state = STATE_DEFAULT;

            pullText.setText(R.string.pull_to_refresh_tap_label);

            arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);

            refreshProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 监听滚动条滚动更改状态
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Runs only while the finger scrolls near the end and nothing is loading. The end test
        // counts the adapter's header and footer: with a count of 22, first item 10 and 10
        // visible, 20 >= 20 passes. Crossing pullThreshold in either direction swaps the label and
        // flips the arrow once, because each branch checks the current state first.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                && (firstVisibleItem + visibleItemCount >= getAdapter().getCount() - 1 - 1)
                && !loading && state != STATE_LOADING) {
            arrowImage.setVisibility(View.VISIBLE);

            if (footViewContainer.getPaddingBottom() >= pullThreshold) {
                if (state != STATE_RELEASE) {
                    pullText.setText(R.string.pull_to_refresh_release_label);
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipUpAnimation);

                    state = STATE_RELEASE;
                }
            } else {
                if (state != STATE_PULL) {
                    pullText.setText(R.string.pull_to_refresh_pull_label);

                    // Coming from STATE_DEFAULT, the arrow was never flipped up, so no flip-down
                    // is played.
                    if (state != STATE_DEFAULT) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(flipDownAnimation);
                    }

                    state = STATE_PULL;
                }
            }
        }
    }

    /**
     * 滚动条状态监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll; reaching SCROLL_STATE_IDLE also calls scrollIdleListener if one is
        // set.
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE && scrollIdleListener != null) {
            scrollIdleListener.onTap();
        }
    }

    /**
     * 加载初始化
     */
    public final void startRefreshing() {
        // Public, so callers can show the loading row directly; it sets STATE_LOADING, which
        // blocks pull handling until refreshComplete.
        resetFooterPadding();
        arrowImage.setVisibility(View.GONE);
        arrowImage.setImageDrawable(null);
        refreshProgress.setVisibility(View.VISIBLE);
        pullText.setText(R.string.pull_to_refresh_refreshing_label);
        state = STATE_LOADING;
    }

    /**
     * 通知load即将开始
     */
    public final void notifyRefresh() {
        // Without a listener this only logs; the listener runs on the calling thread.
        Log.d("PullToRefreshListView", "onRefresh");
        if (this.refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * load完成
     */
    public final void refreshComplete() {
        // Ends a refresh: resetState returns to STATE_DEFAULT so pulls work again, and headerView
        // is detached from the footer.
        Log.d("PullToRefreshListView", "onRefreshComplete");
        resetState();
        footViewContainer.removeAllViews();
    }

    public final void pageNextComplete() {
        // Clears loading, hides the spinner and empties the header container so the next-page row
        // disappears and downward pulls work again.
        Log.d("PullToRefreshListView", "onPageNextComplete");
        loading = false;
        showNextPageView();
        headerViewContainer.removeAllViews();
    }

    /**
     * 点击头部：有网络且未在加载时开始刷新
     */
    private final class HeaderClickListener implements android.view.View.OnClickListener {

        @Override
        public final void onClick(View view) {
            // headerView sits in the footer container, so this reacts to taps on the bottom row;
            // taps during STATE_LOADING are ignored so a second refresh is not started.
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (state != STATE_LOADING) {
                    startRefreshing();
                    notifyRefresh();
                }
            }
        }
    }
}
