/*
 * Handles the confirm button of AppDetailDialog. It reports the chosen item through an AdLoader
 * built from the dialog's type and column count, hands the item to AppDownloader, and then cancels
 * the dialog.
 */
package com.es.view;

import android.content.Context;
import android.view.View;

import com.es.common.AppDownloader;
import com.es.exchange.AdLoader;
import com.es.exchange.AdRequest;
import com.es.model.AdItem;

import java.util.ArrayList;

/**
 * 
 * 广告下载对话框事件处理
 * 
 */
final class DownloadConfirmListener implements View.OnClickListener {
	private final int position;
	private final AdItem item;
	final AppDetailDialog dialog;
	private final AdRequest request;
	private final int type;

	DownloadConfirmListener(AppDetailDialog appDetailDialog, AdItem adItem, int pos, AdRequest mode,
			int type) {
		this.dialog = appDetailDialog;
		this.item = adItem;
		this.position = pos;
		this.request = mode;
		this.type = type;
	}

	public final void onClick(View view) {
		AppDetailDialog db = this.dialog;
		Context context = this.dialog.context;
		// The column count follows from the dialog's type; for example, type 4 gives 3 and type 1
		// gives 2.
		int columnCount = db.getColumnCount();

		// The builder takes a list, so the single item is wrapped in a one-element list.
		ArrayList<AdItem> eAd = new ArrayList<AdItem>();
		eAd.add(this.item);

		AdLoader loader = new AdLoader.AdLoaderBuilder(
				this.dialog.context).setAction(3).setPosition(position)
				.setColumnCount(columnCount).setType(dialog.type)
				.setItems(eAd).setSlotId(request.slotId)
				.setSid(request.sid).build();

		if (loader != null) {
			loader.start();
		}

		new AppDownloader(this.dialog.context, this.item, this.type, this.position, this.request);
		// The dialog is cancelled only after the loader and the downloader calls return, so an
		// exception from either one leaves the dialog open.
		this.dialog.cancel();
	}
}
