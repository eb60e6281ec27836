/*
 * Binds a ListView to a ListItemAdapter over a copy of the given ad items. Callers can then set
 * the adapter's action listener and append more items. Later changes to the caller's list do not
 * reach this copy, while addItems appends to the list that was handed to the adapter.
 */
package com.es.view;

import android.content.Context;
import android.widget.ListView;

import com.es.exchange.AdRequest;
import com.es.model.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 占位图控制器
 * 
 */
public final class ExchangeListController {
	private ListItemAdapter adapter;
	private List<AdItem> items;

	private int layout;
	private AdRequest mode;

	public ExchangeListController(ListView listView, Context context, int i, List<AdItem> list, int i2,
			AdRequest mode) {
		this.layout = i2;
		this.mode = mode;
		this.items = new ArrayList<AdItem>();
		this.items.addAll(list);

		adapter = new ListItemAdapter(context, this.items, i, this.layout, this.mode);
		listView.setAdapter(adapter);
		// Lets focusable children inside rows, such as buttons, take focus.
		listView.setItemsCanFocus(true);
	}

	public final void setListener(ExchangeView.ActionListener actionListener) {
		if (adapter != null) {
			adapter.setListener(actionListener);
		}
	}

	public final void addItems(List<AdItem> list) {
		for (AdItem adItem : list) {
			// Items with status 1 are skipped. The adapter is notified once per added item, so
			// adding three items triggers three refreshes.
			if (adItem.status != 1) {
				this.items.add(adItem);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
