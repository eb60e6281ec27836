/*
 * Receives the list posted by a RequestThread and passes it to that thread's callback. A non-null
 * list goes with code 1 and a missing one with code 0. When AppConfig.filterInstalled is set,
 * installed items are removed first and reported together in one AdLoader event whose types are
 * all -1.
 */
package com.es.exchange;

import android.os.Handler;
import android.os.Message;

import com.es.common.AppConfig;
import com.es.common.Logger;
import com.es.common.ViewUtil;
import com.es.model.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Result handler for ads requesting thread
 */
final class ResultHandler extends Handler {
	final AdRequest.RequestThread thread;

	ResultHandler(AdRequest.RequestThread mParent) {
		this.thread = mParent;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(thread.callback != null) {
			if (msg != null && msg.obj != null) {
				List<AdItem> arr = (List<AdItem>) msg.obj;
				if(AppConfig.filterInstalled) {
					AdRequest yes = thread.request;
					if(arr != null) {
						List<AdItem> installedList = new ArrayList<AdItem>();
						// Walking backward keeps removals from shifting unvisited items. For [A,
						// B, C] with B installed, step 2 keeps C, step 1 removes B and step 0
						// keeps A.
						for(int i = arr.size() - 1; i >= 0; --i) {
							if(ViewUtil.isInstalled(arr.get(i).packageName, yes.context)) {
								Logger.debug(AppConfig.logTag, "Installed: "+arr.get(i).title+". Remove from the list.");
								installedList.add(arr.remove(i));
							}
						}
						if(installedList.size() > 0) {
							AdLoader manager = new AdLoader.AdLoaderBuilder(yes.context)
								.setActionType(-1)
								.setDisplayType(-1)
								.setOpenType(-1)
								.setIndex(-1)
								.setPromoterList(installedList)
								.setSid(yes.sid)
								.setSlotId(yes.slotId)
								.build();
							if (manager != null)
								manager.start();
						}
					}
				}
				
				thread.callback.onResult(1, arr);
			} else {
				thread.callback.onResult(0, null);
			}
		}
	}
}
