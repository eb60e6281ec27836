/*
 * Handles the dialog's first ad page. It stops exposure tracking, fills the list with filtered
 * ads, and attaches the hidden footer and a scroll listener for later pages. It then starts an
 * AdLoader for the loaded items.
 */
package com.es.view;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.es.model.AdItem;
import com.es.common.ResourceUtil;
import com.es.exchange.AdLoader;
import com.es.exchange.PromoterListener;

final class DialogLoadCallback implements PromoterListener {

    final AdDialog dialog;

    DialogLoadCallback(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onResult(int requestState, List<AdItem> ads) {
        if (dialog.exposureTracker != null) dialog.exposureTracker.stop();
        // A state of 0 leaves the list empty and adds no scroll listener, so no further pages are
        // requested; the tracker is still stopped.
        if (requestState != 0) {
            dialog.adItems = AdDialog.filterNewItems(dialog, ads);
            dialog.footerView.setVisibility(View.INVISIBLE); // 滚动的时候使用
            dialog.footerView.setClickable(false);
            dialog.listView.addFooterView(dialog.footerView);
            ResourceUtil.init(dialog.context);
            dialog.adapter = new ExchangeListController(dialog.listView, dialog.context, ResourceUtil.getLayoutId("exchange_highlight_banner"), dialog.adItems, 7, dialog.requestConfig);
            // 绑定事件到广告视图
            dialog.adapter.setListener(dialog.listener);
            // 滚动显示加载更多
            AdDialog.DialogScrollListener listener = dialog.new DialogScrollListener(dialog.requestConfig);
            // 为列表添加监听器：用于监听
            if (dialog.listView != null) {
                dialog.listView.setOnScrollListener(listener);
                // Reset to 0 so that the first scroll request moves it to 2.
                dialog.requestConfig.pageIndex = 0;
            }
            // 加载下一页数据
            Context context = dialog.context;
            // 处理下一页数据
            AdLoader loader = new AdLoader.AdLoaderBuilder(context).setAction(0).setPosition(0).setColumnCount(dialog.page).setType(7).setItems(dialog.adItems).setSlotId(dialog.requestConfig.slotId).setSid(dialog.requestConfig.sid).build();
            if (loader != null) loader.start();
        }
    }
}
