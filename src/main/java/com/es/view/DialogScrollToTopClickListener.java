/*
 * Clicking the failure footer jumps the dialog's list back to its first item after any header
 * views.
 */
package com.es.view;

import android.view.View;

final class DialogScrollToTopClickListener implements View.OnClickListener {

    final DialogNextPageCallback owner;

    DialogScrollToTopClickListener(DialogNextPageCallback nextPageCallback) {
        this.owner = nextPageCallback;
    }

    @Override
    public final void onClick(View v) {
        owner.scrollListener.dialog.listView.setSelectionAfterHeaderView();
    }
}
