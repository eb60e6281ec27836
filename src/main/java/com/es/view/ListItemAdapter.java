/*
 * Binds each ad to a row view: the texts, a placeholder icon that the fetched image replaces, and
 * a button whose label and click follow the action chosen for that ad. Row views are recycled, so
 * every field and listener is set again on each bind. The optional ActionListener sees each bound
 * row with its action, and setting it redraws all rows.
 */
package com.es.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.common.RemoteImageLoader;
import com.es.common.ResourceUtil;
import com.es.common.ViewUtil;
import com.es.exchange.AdMarker;
import com.es.exchange.AdRequest;
import com.es.model.AdItem;

import java.util.List;

/**
 * The rows of an ad list: icon, title, description and an action button. A row tap and a button
 * tap go to AdActions.
 */
final class ListItemAdapter extends BaseAdapter {

	final Context context;
	final AdRequest request;
	AdMarker marker;
	private final List<AdItem> items;
	private final int rowLayout;
	private final int layoutType;
	private ExchangeView.ActionListener listener;

	ListItemAdapter(Context context, List<AdItem> items, int rowLayout, int layoutType, AdRequest request) {
		this.context = context;
		this.items = items;
		this.rowLayout = rowLayout;
		this.layoutType = layoutType;
		this.request = request;
	}

	final void setListener(ExchangeView.ActionListener listener) {
		this.listener = listener;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in.
		if (view == null) view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		AdItem item = items.get(position);
		// The context is given to ResourceUtil on every bind, so the lookups below work even if
		// nothing else called init.
		ResourceUtil.init(context);
		((TextView) view.findViewById(ResourceUtil.getViewId("exchange_name"))).setText(item.title);
		((TextView) view.findViewById(ResourceUtil.getViewId("exchange_des"))).setText(item.description);
		ImageView icon = (ImageView) view.findViewById(ResourceUtil.getViewId("exchange_icon"));
		icon.setImageResource(ResourceUtil.getDrawableId("exchange_zhanwei"));
		new RemoteImageLoader(context, icon, item.iconUrl).start();

		AdListController.ActionType action;
		// Checked in order: an installed package opens, a telephone: URL dials, an actionType of 1
		// or less downloads, and anything else browses. For example, an app that is not installed,
		// with actionType 3, gets BROWSE.
		if (ViewUtil.isInstalled(item.packageName, context)) action = AdListController.ActionType.OPEN;
		else if ("telephone".equalsIgnoreCase(Uri.parse(item.url).getScheme())) action = AdListController.ActionType.PHONE;
		else if (item.actionType <= 1) action = AdListController.ActionType.DOWNLOAD;
		else action = AdListController.ActionType.BROWSE;
		Button button = (Button) view.findViewById(ResourceUtil.getViewId("exchange_ad_action_btn"));
		// The label is the string exchange_action_ plus the lowercased action name, with PHONE
		// sharing the browse label; for example, DOWNLOAD uses exchange_action_download.
		button.setText(ResourceUtil.getString("exchange_action_" + (action == AdListController.ActionType.PHONE ? "browse" : action.name().toLowerCase())));
		button.setOnClickListener(new ItemDownloadClickListener(this, item, position, layoutType));
		view.setOnClickListener(new ItemClickListener(this, item, position));
		// Called last, after both click listeners are set, so the listener gets the finished row.
		if (listener != null) listener.onAction(view, action);
		return view;
	}
}
