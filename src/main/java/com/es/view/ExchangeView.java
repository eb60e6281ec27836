package com.es.view;

import android.view.View;

/**
 * Types shared by the app-exchange views.
 */
public final class ExchangeView {

	/**
	 * Told of each ad view bound to a list, with the action its button takes.
	 */
	public interface ActionListener {
		void onAction(View view, AdListController.ActionType actionType);
	}
}
