/*
 * Embeds a paged ad list in a host ListView and its container. The constructor starts the first ad
 * request with a PageLoadCallback and builds the footer banner. show() attaches the footer and
 * adapter, starts an AdLoader, sizes the container and registers FooterScrollListener. That
 * listener requests further pages through NextPageCallback when the list is scrolled to its end.
 * filterNewItems drops ads already held in adItems.
 */
package com.es.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.es.model.AdItem;
import com.es.common.AppConfig;
import com.es.common.DateUtil;
import com.es.common.Logger;
import com.es.common.ResourceUtil;
import com.es.common.ViewUtil;
import com.es.exchange.AdLoader;
import com.es.exchange.AdRequest;
import com.es.view.resource.AnimResolver;
import com.es.view.resource.IdResolver;

public final class FooterAdController {

    // 添加默认配置
    int maxPages = 5; // 默认5页
    /**
     * Passed to AdLoader's setType in show().
     */
    public int pageSize = 8; // 默认每页8条

    ListView listView; // 广告显示所在的视图
    // 第三方施加的列表样式
    private View container;

    ExchangeListController adapter; // 列表控制
    /**
     * Given to the adapter and the AdLoader by show(); filterNewItems treats it as the set of ads
     * already shown.
     */
    List<AdItem> adItems; // 广告集合
    Context context2; // 上下文

    //------------- 列表底部在"滚动加载更多"时显示的UI界面------------
    View bannerView;
    TextView moreText;
    ImageView moreIcon;

    // 广告请求参数
    private AdRequest requestConfig2;
    // 自定义的广告动作监听器
    private AdListController.ActionListener listener = null;

    /**
     * 创建并初始化一个广告实例
     * @param hostView 第三方提供的列表栏目
     * @param listView 广告视图要挂到的位置
     * @param request 广告请求参数
     */
    public FooterAdController(final Context context,
                              final ViewGroup hostView, final ListView listView, final AdRequest request) {
        /*0. 添加列表样式*/
        this.container = hostView;
        this.context2 = context;
        this.listView = listView;
        this.requestConfig2 = request;
        this.listener = null;
        // After this line sid is never null; a supplied sid is kept as it is.
        if (TextUtils.isEmpty(this.requestConfig2.sid)) this.requestConfig2.sid = "";
        /*
            1. 添加exposure indicator
        */
        ListPager exposureTracker = new ListPager(this.context2, hostView);
        // The tracker is handed to PageLoadCallback together with this controller.
        if (AppConfig.pagerEnabled) exposureTracker.start();
        // 注意：加载数据属于异步操作，adapter应当在数据加载回调中初始化
        PageLoadCallback callback = new PageLoadCallback(this, exposureTracker);

        /*
         2. 请求广告内容
         */
        this.requestConfig2.load(this.context2, callback);
        //3. 初始化底部的"更多"页面
        LayoutInflater inflater = (LayoutInflater) this.context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ResourceUtil.init(context2);
        int layout_more = ResourceUtil.getLayoutId("exchange_container_banner_more");
        // The footer views are created only after the request starts, so anything that reaches
        // show() must run after this constructor returns.
        bannerView = inflater.inflate(layout_more, null);
        moreText = (TextView) bannerView.findViewById(IdResolver.textId(context2));
        String now = DateUtil.now();
        // 格式化时间
        String templeFormat = "更新于:     ";
        SpannableString appendTime = new SpannableString(templeFormat + now);
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context2.getResources().getDisplayMetrics());
        // From index 4, just after the four-character label, the padding and time are drawn at
        // 12sp, converted to pixels for this display.
        appendTime.setSpan(new AbsoluteSizeSpan((int) pixels), 4, appendTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 从第4个字符起设置灰色
        appendTime.setSpan(new ForegroundColorSpan(Color.GRAY), 4, appendTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreText.setText(appendTime);
        // 获取图标
        moreIcon = (ImageView) bannerView.findViewById(IdResolver.iconId(context2));
        // The icon stays hidden, with its spin animation running, until the scroll listener shows
        // it.
        moreIcon.setVisibility(View.GONE);
        // 获取动画
        Animation loadAnimation = AnimationUtils.loadAnimation(this.context2, AnimResolver.rotateAnimId(this.context2));
        // 滚动到底部的动画
        moreIcon.startAnimation(loadAnimation);

    }

    /**
     * 监听列表滚动事件，当滚动到footer区域时加载下一页
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int,
     *      int)
     */
    public final class FooterScrollListener implements AbsListView.OnScrollListener {

        final FooterAdController footer = FooterAdController.this;
        /**
         * show() passes requestConfig2, so the paging fields set here change this controller's own
         * request.
         */
        AdRequest requestConfig;
        /**
         * Set once the whole list fits on screen and never reset, which disables this listener's
         * paging.
         */
        private boolean reachedEnd = false;

        public FooterScrollListener(final AdRequest requestConfig) {
            this.requestConfig = requestConfig;
        }

        @Override
        public final void onScroll(final AbsListView view, final int firstVisibleItem,
                                   final int visibleItemCount, final int totalItemCount) {
            // For example, 4 rows with all 4 visible from row 0.
            if (firstVisibleItem == 0 && visibleItemCount == totalItemCount) {
                this.reachedEnd = true;
            }
        }

        @Override
        public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (this.reachedEnd) return;
            /*- 1.         当滚动到底部的时候需要显示"滚动条"和"更多"的item。*/
            if (moreIcon.getVisibility() != View.VISIBLE) {
                moreIcon.setVisibility(View.VISIBLE);
                ResourceUtil.init(context2);
                moreText.setText(ResourceUtil.getString("exchange_more"));
            }
            /*- 2.         滚动到"滚动条"和"更多"的时候开始加载下一页*/
            if (Math.abs(listView.getLastVisiblePosition() - listView.getCount()) <= 2) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    NextPageCallback callback = new NextPageCallback(this);
                    requestConfig.more = true;
                    // After show() resets pageIndex to 0, the first request sends 2 and the next
                    // sends 3.
                    if (requestConfig.pageIndex <= 0) requestConfig.pageIndex = 1;
                    requestConfig.pageIndex++;
                    requestConfig.load(context2, callback);

                }
            }
        }
    }

    /**
     * 排除已加载过的重复广告
     * @param controller 持有已加载广告的控制器
     * @param ads 新请求到的广告
     * @return 过滤后的广告
     */
    static List filterNewItems(FooterAdController controller, List ads) {
        List newAds = new ArrayList();
        for (AdItem ad : (List<AdItem>) ads) {
            // Drops items with adType 1 and items whose adId already appears in adItems, keeping
            // input order.
            if (ad.adType != 1 && !containsAdWithSameId(ad.adId, controller.adItems)) {
                newAds.add(ad);
            }
        }
        if (AppConfig.debugLogging) {
            StringBuilder bufferNew = new StringBuilder();
            StringBuilder bufferOriginal = new StringBuilder();

            for (AdItem ad : (List<AdItem>) newAds) {
                bufferNew.append(ad.title).append(", ");
            }
            for (AdItem ad : (List<AdItem>) ads) {
                bufferOriginal.append(ad.title).append(", ");
            }
            // Both the raw and the filtered title lists are logged, only when
            // AppConfig.debugLogging is on.
            Logger.warn(AppConfig.logTag, "Showing next page data, before filtered: " + bufferOriginal.toString());
            Logger.warn(AppConfig.logTag, "Showing next page data, after filtered: " + bufferNew.toString());
        }
        return newAds;
    }

    /**
     * 判断需要显示广告是否重复
     * @param adItems
     * @param caches
     * @return
     */
    static boolean containsAdWithSameId(String adItems, List<AdItem> caches) {
        // caches must be non-null because it is iterated without a check. A null id returns false,
        // and ids match ignoring case.
        if (adItems == null) return false;
        for (AdItem item : caches) {
            if (TextUtils.isEmpty(item.adId)) continue;
            if (adItems.equalsIgnoreCase(item.adId)) return true;
        }
        return false;
    }

    /**
     * 将广告数据显示到列表中去
     */
    public final void show() {
        // The footer is added visible, showing the update time until the scroll listener swaps in
        // the more text.
        bannerView.setVisibility(View.VISIBLE);
        listView.addFooterView(bannerView);
        //1. 显示广告
        ResourceUtil.init(context2);
        adapter = new ExchangeListController(listView, context2, ResourceUtil.getLayoutId("exchange_container_banner"), adItems, 8, requestConfig2);
        // listener is set to null in the constructor, so rows get no action listener here.
        if (this.listener != null) adapter.setListener(listener);
        /*
      2.加载下一段数据
       */
        Context context = context2;
        // maxPages goes in as the column count and pageSize as the type, at position 0 for the
        // first items.
        AdLoader loader = new AdLoader.AdLoaderBuilder(context).setAction(0).setPosition(0).setColumnCount(maxPages).setType(pageSize).setItems(adItems).setSlotId(requestConfig2.slotId).setSid(requestConfig2.sid).build();
        if (loader != null) loader.start();
        /* 3. 变更容器高度*/
        if (!AppConfig.fixedHeight) {
            // 获取列表适配器上的显示条数
            int count = AppConfig.maxVisibleItems > adItems.size() ? adItems.size() : AppConfig.maxVisibleItems;
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = ViewUtil.toPixels(count * (AppConfig.itemHeightDp + 1), context2);
            container.setLayoutParams(params);
        }

        /*4.注册滚动事件监听器,触发翻页*/
        // 为列表添加监听器：触发翻页加载下一段数据
        FooterScrollListener listener = new FooterScrollListener(requestConfig2);
        if (listView != null) {
            listView.setOnScrollListener(listener);
            // Reset to 0 so that the first page request moves it to 2.
            this.requestConfig2.pageIndex = 0;
        }


    }
}
