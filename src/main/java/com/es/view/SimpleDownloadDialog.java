/*
 * Builds an alert titled with the ad item's title that asks whether to download. OK reports the
 * choice to the exchange through an AdLoader and starts an AppDownloader for the same item, type,
 * position and request. Cancel has no listener, so it only closes the dialog.
 */
package com.es.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.es.common.AppDownloader;
import com.es.common.ResourceUtil;
import com.es.exchange.AdLoader;
import com.es.exchange.AdRequest;
import com.es.model.AdItem;

import java.util.Collections;

/**
 * A plain "download or not?" alert, used instead of AppDetailDialog when
 * AppConfig.useSimpleDownloadDialog is set.
 */
public final class SimpleDownloadDialog extends AlertDialog {

	public SimpleDownloadDialog(final Context context, final AdItem item, final int type, final int pos, final AdRequest request) {
		super(context);
		// ResourceUtil is initialised with the context before the prompt is looked up by name on
		// the next line.
		ResourceUtil.init(context);
		setTitle(item.title);
		setMessage(ResourceUtil.getString("exchange_dowloadOrNot"));
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The loader is built with action 3 and a one-item list holding only this ad,
				// tagged with the request's slot id and sid; because of the null check below, the
				// download still starts when build returns null.
				AdLoader loader = new AdLoader.AdLoaderBuilder(context).setAction(3).setPosition(pos).setType(type)
						.setItems(Collections.singletonList(item)).setSlotId(request.slotId).setSid(request.sid).build();
				if (loader != null) loader.start();
				new AppDownloader(context, item, type, pos, request);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
