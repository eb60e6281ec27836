/*
 * Relays each event from a loader to every listener in the shared static AdLoader.listeners, and
 * returns at once when that list is null or empty.
 */
package com.es.exchange;

import java.util.HashMap;
import java.util.Map;

final class EventForwarder implements AdLoader.Listener {
	final AdLoader manager;
	
	EventForwarder(AdLoader manager) {
		this.manager = manager;
	}

	@Override
	public final void dispatchCode(int statusCode) {
		if(AdLoader.listeners == null || AdLoader.listeners.size() <= 0)
			return;
		
		for(AdLoader.Listener l : AdLoader.listeners)
			l.dispatchCode(statusCode);
	}

	@Override
	public final void dispatchEvent(Map<String, Object> analytics) {
		if(AdLoader.listeners == null || AdLoader.listeners.size() <= 0)
			return;
		
		// Only two keys are copied. For example, {action_type=5, x=...} becomes {action_type=5},
		// and action_type must hold an Integer.
		Map<String, Object> a = new HashMap<String, Object>();
		if(analytics != null) {
			if(analytics.containsKey("action_type"))
				a.put("action_type", ((Integer) analytics.get("action_type")).intValue());
			if(analytics.containsKey("promoter"))
				a.put("promoter", analytics.get("promoter").toString());
		}

		for(AdLoader.Listener l : AdLoader.listeners)
			l.dispatchEvent(a);
	}
}
