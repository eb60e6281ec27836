/*
 * Click handler for a list row's download control. It is built with the row's item, its position
 * and a separate index, and it routes the click through AdActions.
 */
package com.es.view;

import android.view.View;

import com.es.exchange.AdMarker;
import com.es.exchange.AdActions;
import com.es.exchange.PromoterIterator;
import com.es.model.AdItem;

/**
 * 占位图下载
 *
 */
final class ItemDownloadClickListener implements View.OnClickListener {
    private final AdItem item;
    /**
     * Kept apart from position and passed as the index argument of handleClick.
     */
    private final int index;
    final ListItemAdapter adapter;
    private final int position;

    ItemDownloadClickListener(ListItemAdapter listItemAdapter, AdItem adItem, int pos, int idx) {
        this.adapter = listItemAdapter;
        this.item = adItem;
        this.position = pos;
        this.index = idx;
    }

    public final void onClick(View view) {
        if (this.adapter.marker != null) {
            AdMarker adMarker = this.adapter.marker;
            AdItem adItem = this.item;
        } else {
            // When the adapter has no marker, the click goes to AdActions.handleClick with the
            // row's node, this.index instead of the position, and false as the last flag, where
            // ItemClickListener passes true.
            AdActions.handleClick(new PromoterIterator.PromoterNode(item, position), adapter.context, adapter.request, this.index, false);
        }
    }
}
