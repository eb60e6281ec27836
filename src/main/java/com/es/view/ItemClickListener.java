/*
 * Click handler for an ad list row. It wraps the row's item and position in a PromoterNode and
 * passes it to AdActions.handleClick with the adapter's context and request.
 */
package com.es.view;

import android.view.View;

import com.es.exchange.AdActions;
import com.es.exchange.PromoterIterator;
import com.es.model.AdItem;

/**
 * 占位图单击跳转
 * 
 */
final class ItemClickListener implements View.OnClickListener {
	private final AdItem item;
	final ListItemAdapter adapter;
	private final int position;

	ItemClickListener(ListItemAdapter listItemAdapter, AdItem adItem, int pos) {
		this.adapter = listItemAdapter;
		this.item = adItem;
		this.position = pos;
	}

	public final void onClick(View view) {
		// Position serves both inside the node and as the index argument, with true as the last
		// flag; ItemDownloadClickListener passes a separate index and false instead.
		AdActions.handleClick(new PromoterIterator.PromoterNode(item, position), adapter.context, adapter.request,
				position, true);
	}

}
