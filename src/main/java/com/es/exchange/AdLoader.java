/*
 * Sends one tracking report for each instance built. The builder collects the action, layout and
 * paging fields and the ads; the constructor turns them into a form map with the ad ids joined by
 * commas; start posts that map on a new thread. When the request ends, with or without success, a
 * code and an event go through EventForwarder to the static listeners. build returns null for a
 * missing or empty ad list, so a caller must check before calling start.
 */
package com.es.exchange;

import android.content.Context;

import com.es.common.AppConfig;
import com.es.common.NetUtil;
import com.es.model.AdItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports an event on some promoters (shown, clicked, downloaded...) to the ad server, off the UI
 * thread, and hands it on to the registered listeners.
 */
public final class AdLoader {

	/** Receive the result code and the event of every report. */
	public static List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public interface Listener {
		void dispatchCode(int code);

		void dispatchEvent(Map<String, Object> event);
	}

	/**
	 * Filled once in the constructor and then only read, by the thread in start.
	 */
	private final Map<String, Object> params = new HashMap<String, Object>();
	private final int actionType;
	private final List<AdItem> promoters;

	AdLoader(AdLoaderBuilder builder) {
		actionType = builder.actionType;
		promoters = builder.promoters;
		StringBuilder ids = new StringBuilder();
		// The ids are joined with commas and no trailing comma, so a, b, c gives "a,b,c"; a null
		// id is written as "null".
		for (AdItem item : promoters) ids.append(ids.length() > 0 ? "," : "").append(item.adId);
		params.put("sdk_version", AppConfig.sdkVersion);
		// NetUtil sends the int values as decimal text. Fields never set on the builder go as 0,
		// and an unset slot id or sid goes as an empty string.
		params.put("action_type", actionType);
		params.put("display_type", builder.displayType);
		params.put("open_type", builder.openType);
		params.put("position", builder.position);
		params.put("column_count", builder.columnCount);
		params.put("layout_type", builder.type);
		params.put("promoters", ids.toString());
		params.put("slot_id", builder.slotId);
		params.put("sid", builder.sid);
	}

	/** Sends the report to the ad server's "/report" address. */
	public void start() {
		new Thread() {
			@Override
			public void run() {
				// Only the first configured server address is used, with "/report" appended.
				String reply = NetUtil.request(params, AppConfig.serverUrls[0] + "/report");
				EventForwarder forwarder = new EventForwarder(AdLoader.this);
				// The code tells only whether a 200 reply arrived, 1 or 0; the reply body is not
				// read, and an empty body still gives 1.
				forwarder.dispatchCode(reply != null ? 1 : 0);
				Map<String, Object> event = new HashMap<String, Object>();
				event.put("action_type", actionType);
				// The event carries the same comma-joined id text that was sent.
				event.put("promoter", params.get("promoters"));
				forwarder.dispatchEvent(event);
			}
		}.start();
	}

	/**
	 * The fields are package-visible so the constructor reads them directly; the context given to
	 * the constructor is not stored.
	 */
	public static final class AdLoaderBuilder {
		int actionType;
		int displayType;
		int openType;
		int position;
		int columnCount;
		int type;
		List<AdItem> promoters;
		String slotId;
		String sid;

		public AdLoaderBuilder(Context context) {
		}

		public AdLoaderBuilder setActionType(int actionType) { this.actionType = actionType; return this; }
		/**
		 * setAction, setPosition and setItems are aliases for setActionType, setIndex and
		 * setPromoterList.
		 */
		public AdLoaderBuilder setAction(int actionType) { return setActionType(actionType); }
		public AdLoaderBuilder setDisplayType(int displayType) { this.displayType = displayType; return this; }
		public AdLoaderBuilder setOpenType(int openType) { this.openType = openType; return this; }
		public AdLoaderBuilder setIndex(int position) { this.position = position; return this; }
		public AdLoaderBuilder setPosition(int position) { return setIndex(position); }
		public AdLoaderBuilder setColumnCount(int columnCount) { this.columnCount = columnCount; return this; }
		public AdLoaderBuilder setType(int type) { this.type = type; return this; }
		public AdLoaderBuilder setPromoterList(List<AdItem> promoters) { this.promoters = promoters; return this; }
		public AdLoaderBuilder setItems(List<AdItem> promoters) { return setPromoterList(promoters); }
		/**
		 * Arrays.asList wraps the array without copying it, so later changes to its elements show
		 * in the list.
		 */
		public AdLoaderBuilder setPromoters(AdItem[] promoters) { return setPromoterList(Arrays.asList(promoters)); }
		public AdLoaderBuilder setSlotId(String slotId) { this.slotId = slotId; return this; }
		public AdLoaderBuilder setSid(String sid) { this.sid = sid; return this; }

		/** @return the report, or null when there is no promoter to report */
		public AdLoader build() {
			return promoters == null || promoters.isEmpty() ? null : new AdLoader(this);
		}
	}
}
