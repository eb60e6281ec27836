/*
 * Turns a click on a promoted item into an action. If the item's package is installed, it reports
 * an open and launches the app. Otherwise the URL's scheme, then the item's action type, picks the
 * route: an sdk dialog, the dialer, a download window, a friendly download, a landing page, or the
 * plain URL. Each route except the sdk and telephone schemes first builds and starts an AdLoader
 * carrying the click's index, slot id and sid.
 */
package com.es.exchange;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.es.common.AppConfig;
import com.es.common.DateUtil;
import com.es.common.FriendlyDownloader;
import com.es.common.ViewUtil;
import com.es.model.AdItem;
import com.es.view.AdDialog;
import com.es.view.AppDetailDialog;
import com.es.view.LandingPageDialog;
import com.es.view.SimpleDownloadDialog;

/**
 * Handles the clicks on ads.
 */
public final class AdActions {
	
	/**
	 * The index goes to the loader, the dialogs and the downloader, while promoterNode.position
	 * reaches only the two download dialogs.
	 */
	public static void handleClick(PromoterIterator.PromoterNode promoterNode, Context context, AdRequest adRequest, int index, boolean needCheckDialog) {
		AdLoader manager;
		AdItem promoter = promoterNode.promoter;
		if(ViewUtil.isInstalled(promoter.packageName, context)) {
			// if the ads is already installed.
			manager = new AdLoader.AdLoaderBuilder(context)
					.setActionType(5)
					.setDisplayType(0)
					.setOpenType(0)
					.setIndex(index)
					.setPromoters(new AdItem[]{promoter})
					.setSlotId(adRequest.slotId)
					.setSid(adRequest.sid)
					.build();
			// The check skips reporting when build() yields null, but the app is still launched
			// below.
			if (manager != null)
				manager.start();
			
			// A non-empty launchTarget takes precedence over the package's own launch intent.
			if(!DateUtil.isEmpty(promoter.launchTarget)) {
				DateUtil.launch(context, promoter.launchTarget);
			} else {
				String appPackage = promoter.packageName;
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
				// The package manager returns null when the package has no launchable activity,
				// and then the click does nothing further.
				if (launchIntent != null)
					context.startActivity(launchIntent);
			}
		} else {
			Uri uri = Uri.parse(promoter.url);
			
			String scheme = uri.getScheme();
			String host = uri.getAuthority();
			int actionType = promoter.actionType;
			// with needCheckDialog set, plain downloads go through the friendly download
			if(needCheckDialog) {
				// Only the local copy changes. With needCheckDialog set, type 0 becomes 1, so case
				// 1 starts a friendly download instead of showing the download window.
				if(actionType == 0) {
					actionType = 1;
				}
			}
			
			// Scheme checks come before the action type, so sdk and telephone URLs ignore it. A
			// URL without a scheme falls through to the switch.
			if (scheme != null && scheme.equalsIgnoreCase("sdk")) {
				AdRequest request = new AdRequest(host);
				request.layoutType = 7;
				AdDialog.showDialog(context, request);
			} else if (scheme != null && scheme.equalsIgnoreCase("telephone")) {
				// open the dialer with the number
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + host)));
			} else {
				// An action type outside 0 to 4 matches no case, so nothing is reported or shown.
				switch(actionType) {
				case 0:
					// start download window
					manager = new AdLoader.AdLoaderBuilder(context)
							.setActionType(2)
							.setDisplayType(0)
							.setOpenType(3)
							.setIndex(index)
							.setPromoters(new AdItem[]{promoter})
							.setSlotId(adRequest.slotId)
							.setSid(adRequest.sid)
							.build();
					if (manager != null)
						manager.start();
					
					if(AppConfig.useSimpleDownloadDialog) {
						new SimpleDownloadDialog(
								context, 
								promoter, 
								index, 
								promoterNode.position,
								adRequest)
							.show();
					} else {
						new AppDetailDialog(
								context,
								promoter,
								index,
								promoterNode.position,
								adRequest,
								context.getResources().getIdentifier("exchange_dialog_download_window", "style", context.getPackageName()))
							.show();
					}
					break;
				case 1:
					// start friendly download
					manager = new AdLoader.AdLoaderBuilder(context)
							.setActionType(7)
							.setDisplayType(0)
							.setOpenType(3)
							.setIndex(index)
							.setPromoters(new AdItem[]{promoter})
							.setSlotId(adRequest.slotId)
							.setSid(adRequest.sid)
							.build();
					if (manager != null)
						manager.start();
					
					// The downloader is started by construction alone and is not kept; it gets 0
					// where the dialogs get the node position.
					new FriendlyDownloader(context, promoter, index, 0, adRequest);
					
					break;
				case 2:
				// Types 2 and 4 share the landing page route.
				case 4:
					// start landing page
					manager = new AdLoader.AdLoaderBuilder(context)
						.setActionType(2)
						.setDisplayType(0)
						.setOpenType(3)
						.setIndex(index)
						.setPromoters(new AdItem[]{promoter})
						.setSlotId(adRequest.slotId)
						.setSid(adRequest.sid)
						.build();
					if (manager != null)
						manager.start();
					
					new LandingPageDialog(context, promoter.url).show();
					
					break;
				case 3:
					// open the url
					manager = new AdLoader.AdLoaderBuilder(context)
						.setActionType(2)
						.setDisplayType(0)
						.setOpenType(3)
						.setIndex(index)
						.setPromoters(new AdItem[]{promoter})
						.setSlotId(adRequest.slotId)
						.setSid(adRequest.sid)
						.build();
				if (manager != null)
					manager.start();

					Uri url = Uri.parse(promoter.url);
					context.startActivity(new Intent(Intent.ACTION_VIEW, url));
					break;
				}
			}
		}
	}
}
