/*
 * Sets the background of an ad row's action view to a selector drawable chosen by the action type
 * the ad list reports, resolving both the view id and the drawable through the owning AdDialog's
 * context.
 */
package com.es.view;

import android.view.View;
import android.widget.Button;

import com.es.common.ResourceUtil;
import com.es.view.resource.IdResolver;

final class ActionHandler implements AdListController.ActionListener {

    final AdDialog dialog;

    ActionHandler(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAction(final View adView, final AdListController.ActionType actionType) {
        // The view is searched inside the row passed in, so each call restyles only that row.
        int actionId = IdResolver.actionId(dialog.context);
        View actionView = adView.findViewById(actionId);
        switch (actionType) {
            case BROWSE:
                ResourceUtil.init(dialog.context);
                actionView.setBackgroundResource(ResourceUtil.getDrawableId("exchange_ad_action_browse_selector"));
                break;
            case DOWNLOAD:
                ResourceUtil.init(dialog.context);
                actionView.setBackgroundResource(ResourceUtil.getDrawableId("exchange_ad_action_download_selector"));
                break;
            case OPEN:
                ResourceUtil.init(dialog.context);
                actionView.setBackgroundResource(ResourceUtil.getDrawableId("exchange_ad_action_open_selector"));
                break;
            // PHONE also clears the button's text so only the phone selector drawable shows; the
            // button is found by the same id as actionView, so both refer to one view.
            case PHONE:
                int actionId1 = IdResolver.actionId(dialog.context);
                Button actionButton = (Button) adView.findViewById(actionId1);
                actionButton.setText("");
                ResourceUtil.init(dialog.context);
                actionView.setBackgroundResource(ResourceUtil.getDrawableId("exchange_ad_action_phone_selector"));
                break;
        }
    }
}
