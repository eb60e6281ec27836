/*
 * Shows ads in a full-screen dialog list that loads its first page after the entry animation and
 * further pages as the user scrolls to the end. showDialog keeps the latest instance in a static
 * field and dismisses the previous one if it is still showing. The constructor wires the close
 * button, the entry animation and the footer. The listeners in this package then reach into the
 * package-private fields to fill the list and page it. Back or the close button runs an exit
 * animation whose listener calls dismiss, which clears the static instance.
 */
package com.es.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.es.model.AdItem;
import com.es.common.AppConfig;
import com.es.common.Logger;
import com.es.common.ResourceUtil;
import com.es.common.ViewUtil;
import com.es.exchange.AdRequest;
import com.es.exchange.PromoterListener;
import com.es.view.resource.AnimResolver;
import com.es.view.resource.IdResolver;
import com.es.view.resource.StringResolver;

/**
 * 广告控制器：实现全屏窗口内广告的加载和显示.
 * 当用户点"关闭"按钮或按Back键时，广告窗口将隐藏。
 */
public final class AdDialog extends Dialog {

    /**
     * 广告接口 默认为空
     */
    AdRequest requestConfig = null;

    /**
     * 是否正在取消 解释广告消失动画
     */
    boolean dismissing = false;

    /**
     * 广告动作监听 动作回调
     */
    AdListController.ActionListener listener = null;

    /**
     * 视图上下文
     */
    Context context;

    //--------------- UI ---------------------
    private RelativeLayout rootLayout;
    /**
     * Filled by DialogLoadCallback, which adds the footer and the adapter once the first page
     * arrives.
     */
    ListView listView; // 广告视图
    /**
     * Started in the constructor when AppConfig.pagerEnabled is set and again by
     * OpenAnimationListener; stopped when the first page result comes back.
     */
    ListPager exposureTracker = null;

    //------------- 列表底部在"滚动加载更多"时显示的UI界面------------
    View footerView;
    TextView footerText;
    ImageView footerIcon;
    private Animation footerAnim;

    ExchangeListController adapter; // 广告的适配器
    List<AdItem> adItems; // 广告的数据集合
    /**
     * Passed as AdLoader's column count for the first page and pre-incremented before each later
     * page, so later pages send 6, 7 and so on.
     */
    int page = 5; // 默认页数 5

    PromoterListener loadCallback;
    /**
     * showDialog sets it to 0; the open-animation listener skips tracking and loading only when it
     * is 1.
     */
    int state = -1; // 列表状态 默认为初始状态-1
    private Animation enterAnim; // 入场动画
    private ViewGroup contentView; // 广告的背景视图

    /**
     * Holds the latest dialog built by showDialog; dismiss sets it back to null.
     */
    private static AdDialog currentDialog = null;

    /**
     * 广告初始化, 全屏自定义窗口.
     * @param context
     */
    private AdDialog(final Context context) {
        // The theme depends on AppConfig.fullScreenTheme, and the window is then stretched to fill
        // the screen in both directions.
        super(context, (AppConfig.fullScreenTheme ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar));
        WindowManager.LayoutParams params = getWindow().getAttributes(); // 获得窗体属性
        params.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度随系统
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度随系统
        params.gravity = Gravity.CENTER; // 位置居中心
        getWindow().setAttributes(params);
        this.context = context;
        ResourceUtil.init(this.context);
        this.rootLayout = (RelativeLayout) View.inflate(context, ResourceUtil.getLayoutId("exchange_full_screen_list"), null);
        this.getWindow().setContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        /* 获取广告视图区域 */
        ResourceUtil.init(this.context);
        this.listView = (ListView) this.rootLayout.findViewById(ResourceUtil.getId("exchange_list"));
        this.contentView = (ViewGroup) this.findViewById(android.R.id.content);
        this.exposureTracker = new ListPager(this.context, this.rootLayout);
        if (AppConfig.pagerEnabled) this.exposureTracker.start();

        // 构建入场动画
        ResourceUtil.init(this.context);
        // The entry animation's listener sends the first ad request when the animation ends, so
        // loading waits until show() runs it.
        this.enterAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId("exchange_push_up_in"));
        this.enterAnim.setAnimationListener(new OpenAnimationListener(this));
        // 注册关闭按钮事件
        int closeId = IdResolver.closeId(this.context);
        // The close button only starts the exit animation; dismiss happens when that animation
        // ends.
        this.rootLayout.findViewById(closeId).setOnClickListener(new DialogCloseClickListener(this));

        // 初始化默认属性
        this.setCancelable(true);

        // 初始化底部的"更多"页面
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ResourceUtil.init(this.context);
        // The footer's icon starts spinning at once, but the footer is not attached until
        // DialogLoadCallback adds it as INVISIBLE.
        this.footerView = inflater.inflate(ResourceUtil.getLayoutId("exchange_highlight_banner_more"), null);
        this.footerText = (TextView) this.footerView.findViewById(IdResolver.textId(this.context));
        this.footerIcon = (ImageView) this.footerView.findViewById(IdResolver.iconId(this.context));
        this.footerAnim = AnimationUtils.loadAnimation(this.context, AnimResolver.rotateAnimId(this.context));
        this.footerIcon.startAnimation(this.footerAnim);

        // 默认逻辑
        this.listener = new ActionHandler(this);
        // Handles the first page only; later pages go through DialogNextPageCallback.
        this.loadCallback = new DialogLoadCallback(this);
    }

    /**
     * 过滤最近已加载的广告
     * @param ads
     * @return
     */
    static List filterNewItems(AdDialog dialog, List ads) {
        // Keeps ads whose adType is not 1 and whose adId is not already in dialog.adItems, in
        // input order. On the first page adItems is null, so only the adType test applies.
        List outer_newAds = new ArrayList();
        // 第一部分：检测所有广告，是否已经存在
        for (AdItem ad : (List<AdItem>) ads) {
            if (ad.adType != 1 && (!containsAdWithSameId(ad.adId, dialog.adItems))) {
                outer_newAds.add(ad);
            }
        }
        // 第二部分 buffer 指定的Log
        if (AppConfig.debugLogging) {
            StringBuilder bufferNew = new StringBuilder();
            StringBuilder bufferOriginal = new StringBuilder();

            for (AdItem ad : (List<AdItem>) outer_newAds) {
                bufferNew.append(ad.title).append(", ");
            }
            for (AdItem ad : (List<AdItem>) ads) {
                bufferOriginal.append(ad.title).append(", ");
            }
            Logger.warn(AppConfig.logTag, "Showing next page data, before filtered: " + bufferOriginal.toString());
        }
        return outer_newAds;
    }

    /**
     * 监听广告滚动事件，当滚动到footer区域时加载下一页
     * @see AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)
     */
    public final class DialogScrollListener implements AbsListView.OnScrollListener {

        // 外部窗口的引用，供加载回调访问
        final AdDialog dialog = AdDialog.this;
        /**
         * DialogLoadCallback passes dialog.requestConfig, so the paging fields changed below live
         * on the dialog's own request.
         */
        AdRequest requestConfig;
        /**
         * Once true it is never reset, which turns off paging for this listener.
         */
        private boolean reachedEnd = false;

        public DialogScrollListener(final AdRequest requestConfig) {
            this.requestConfig = requestConfig;
        }

        @Override
        public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // True when the first row is visible and every row fits on screen, for example 3 of 3
            // rows, so there is nothing to scroll to.
            if (firstVisibleItem == 0 && visibleItemCount == totalItemCount) {
                this.reachedEnd = true;
            }
        }

        @Override
        public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (this.reachedEnd) return;
            // The footer was added as INVISIBLE; the first scroll-state change reveals it, still
            // not clickable.
            if (footerView.getVisibility() != View.VISIBLE) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setClickable(false);
            }
            // Checks for the end of the list. With getCount 20 (footer included), a last visible
            // position of 18 gives 2 and qualifies, while 17 gives 3 and does not.
            if (Math.abs(listView.getLastVisiblePosition() - listView.getCount()) <= 2) {
                // Only the change to idle sends a request, so scrolling past the end while still
                // moving does not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Logger.warn(AppConfig.logTag, "requesting next page...");
                    DialogNextPageCallback callback = new DialogNextPageCallback(this);
                    requestConfig.more = true;
                    // pageIndex is 0 after the first page, so the first extra request sends 2,
                    // then 3; a negative value is also lifted to 1 before the increment.
                    if (requestConfig.pageIndex <= 0) requestConfig.pageIndex = 1;
                    requestConfig.pageIndex++;
                    // The result goes to a new DialogNextPageCallback, which either appends items
                    // or ends paging.
                    requestConfig.load(context, callback);
                }
            }
        }
    }

    /**
     * 判断需要显示广告是否重复
     * @param adItems
     * @param caches
     * @return
     */
    private static boolean containsAdWithSameId(String adItems, List<AdItem> caches) {
        // Returns false for a null id or for a null or empty cache. Cached items with empty ids
        // are skipped, and ids match ignoring case, so "ab" equals "AB".
        if (adItems == null || caches == null || caches.size() <= 0) return false;
        for (AdItem item : caches) {
            if (TextUtils.isEmpty(item.adId)) continue;
            if (adItems.equalsIgnoreCase(item.adId)) return true;
        }
        return false;
    }


    /**
     * 关闭动画启动 : 退场动画
     */
    final void dismissWithAnimation() {
        ResourceUtil.init(this.context);
        // The exit animation runs on the window's content view, and its listener calls dismiss
        // when it ends.
        Animation closeAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId("exchange_push_up_out"));
        closeAnim.setAnimationListener(new CloseAnimationListener(this));
        contentView.startAnimation(closeAnim);
    }

    /**
     * 展示广告的方法 : 入场动画
     * @param context   广告的上下文
     * @param requestConfig 广告的请求参数
     */
    public static void showDialog(final Context context, final AdRequest requestConfig) {
        // 是否申请了网络权限
        if (ViewUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) && !ViewUtil.isNetworkAvailable(context)) {
            Resources resources = context.getResources();
            int networkErrorText = StringResolver.networkErrorText(context);
            Toast.makeText(context, resources.getString(networkErrorText), Toast.LENGTH_LONG).show();
        } else {
            // A dialog still on screen is dismissed first; an exception from dismiss is logged and
            // the new dialog is built anyway.
            if (currentDialog != null && currentDialog.isShowing()) {
                try {
                    currentDialog.dismiss();
                } catch (Exception e) {
                    Logger.warn(AppConfig.logTag, "Reset list dialog...", e);
                }
            }
            currentDialog = new AdDialog(context);
            currentDialog.requestConfig = requestConfig;
            if (currentDialog.requestConfig == null) {
                // A missing request becomes a fresh AdRequest, so later callbacks can write sid
                // and the paging fields on it.
                currentDialog.requestConfig = new AdRequest();
            }
            currentDialog.adItems = null;
            currentDialog.listView.setAdapter(null);

            currentDialog.adItems = null;
            // State 0 lets the open-animation listener start tracking and loading.
            currentDialog.state = 0;
            // After this line sid is never null; a supplied sid is kept as it is.
            if (TextUtils.isEmpty(currentDialog.requestConfig.sid)) currentDialog.requestConfig.sid = "";
            // show() starts the entry animation, and the end of that animation triggers the first
            // page load.
            currentDialog.show();
        }
    }

    /**
     * 关闭窗口并清除当前实例
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        // Clearing the static field means the next showDialog finds nothing to dismiss.
        currentDialog = null;
    }

    /**
     * 按Back键时关闭广告
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // dismissing stops a repeated Back press from restarting the exit animation;
                // CloseAnimationListener clears it after dismiss.
                if (this.isShowing() && !this.dismissing) {
                    synchronized (this) {
                        this.dismissing = true;
                        this.dismissWithAnimation();
                    }
                    result = true;
                } else {
                    // Returning false leaves Back unhandled while the dialog is hidden or already
                    // closing.
                    result = false;
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }


    /**
     * 打开(显示)广告 请求时动画
     */
    @Override
    public final void show() {
        super.show();
        this.rootLayout.startAnimation(this.enterAnim); // 显示广告
    }
}
