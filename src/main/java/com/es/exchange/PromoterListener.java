package com.es.exchange;

import com.es.model.AdItem;

import java.util.List;

/**
 * Callback for getting ads requesting results
 */
public interface PromoterListener {
	/**
	 * Fired when ads requesting finishes.
	 * @param code 1 on success, 0 on failure
	 * @param items The specific items
	 */
	public abstract void onResult(int code, List<AdItem> items);
}
