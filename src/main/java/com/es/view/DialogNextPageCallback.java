/*
 * Handles each further page for the dialog. New ads are appended to the dialog's list and adapter,
 * and an AdLoader starts for them. An empty or failed result ends paging and turns the footer into
 * a failure note or removes it.
 */
package com.es.view;

import android.view.View;

import java.util.List;

import com.es.model.AdItem;
import com.es.common.AppConfig;
import com.es.common.Logger;
import com.es.exchange.AdLoader;
import com.es.exchange.PromoterListener;
import com.es.view.resource.StringResolver;

final class DialogNextPageCallback implements PromoterListener {

    final AdDialog.DialogScrollListener scrollListener;

    DialogNextPageCallback(AdDialog.DialogScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public final void onResult(int state, List<AdItem> ads) {

        List<AdItem> newAds = null;
        // A state of 0 leaves newAds null, which is handled the same way as an empty page.
        if (state != 0) {
            newAds = AdDialog.filterNewItems(scrollListener.dialog, ads);
        }
        // 是否接收到有效数据
        if (newAds != null && newAds.size() > 0) {
            scrollListener.dialog.adItems.addAll(newAds);
            // 同步列表的Adapter
            scrollListener.dialog.adapter.addItems(newAds);
            // 加载下一页数据
            AdLoader.AdLoaderBuilder builder = new AdLoader.AdLoaderBuilder(scrollListener.dialog.context);
            // Position is the count before the append: 8 old ads plus 5 new gives 13, minus 5 is
            // 8. page is pre-incremented, so 5 becomes 6 for this page.
            AdLoader loader = builder.setAction(0).setPosition(scrollListener.dialog.adItems.size() - newAds.size()).setColumnCount((++scrollListener.dialog.page)).setType(7).setItems(newAds).setSlotId(scrollListener.requestConfig.slotId).setSid(scrollListener.requestConfig.sid).build();
            if (loader != null) loader.start();
        } else {
            Logger.warn(AppConfig.logTag, "Failed to request next page.");
            // Removing the scroll listener stops further page requests.
            scrollListener.dialog.listView.setOnScrollListener(null);
            scrollListener.dialog.footerIcon.clearAnimation();
            scrollListener.dialog.footerIcon.setVisibility(View.GONE);
            // If the list can scroll (its top or bottom row is off screen), the footer stays with
            // failure text and scrolls to the top on tap; otherwise it is removed.
            if (scrollListener.dialog.footerText != null && (scrollListener.dialog.listView.getFirstVisiblePosition() > 0 || scrollListener.dialog.listView.getLastVisiblePosition() < scrollListener.dialog.listView.getCount() - 1)) {
                scrollListener.dialog.footerText.setText(StringResolver.loadFailedText(scrollListener.dialog.context));
                scrollListener.dialog.footerView.setClickable(true);
                scrollListener.dialog.footerView.setOnClickListener(new DialogScrollToTopClickListener(this));
            } else {
                scrollListener.dialog.listView.removeFooterView(scrollListener.dialog.footerView);
            }
        }
    }
}
