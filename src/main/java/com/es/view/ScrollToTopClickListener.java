/*
 * Click handler that scrolls the footer's list to its first row after the headers;
 * NextPageCallback attaches it to the banner once paging ends.
 */
package com.es.view;

import android.view.View;

/**
 * 列表滚动
 *
 */
final class ScrollToTopClickListener implements View.OnClickListener {
    final NextPageCallback callback;

    ScrollToTopClickListener(NextPageCallback nextPageCallback) {
        this.callback = nextPageCallback;
    }

    public final void onClick(View view) {
        this.callback.footerListener.footer.listView.setSelectionAfterHeaderView();
    }
}
