package com.es.view;

import android.view.View;

final class ScrollToTopClickListener2 implements View.OnClickListener {

    final PageLoadCallback2 owner;

    ScrollToTopClickListener2(PageLoadCallback2 pageLoadCallback) {
        this.owner = pageLoadCallback;
    }

    @Override
    public final void onClick(View v) {
        // Jumps to the first ad below any header. This listener is installed only after a page
        // load fails.
        owner.scrollListener.dialog.listView.setSelectionAfterHeaderView();
    }
}
