/*
 * Handles a page request result for FooterAdController. It hides the pager if one was given,
 * whatever the result, and on a nonzero code stores the returned items on the footer and shows it.
 */
package com.es.view;

import java.util.List;

import com.es.exchange.PromoterListener;
import com.es.model.AdItem;

/**
 * 页面请求回调
 *
 */
final class PageLoadCallback implements PromoterListener {
    private final ListPager pager;
    final FooterAdController footer;

    PageLoadCallback(FooterAdController footerAdController, ListPager listPager) {
        this.footer = footerAdController;
        this.pager = listPager;
    }

    public final void onResult(int i, List<AdItem> list) {
        if (this.pager != null) {
            this.pager.hide();
        }

        if (i != 0) {
            // The footer's list is replaced by the returned list object itself, not by a copy.
            this.footer.adItems = list;
            this.footer.show();
        }
    }
}
