/*
 * Clickable span over the receiver's name in a reply comment. When the receiver id matches
 * AppState.settingValue, a tap opens tab 4 of MainTabActivity and clears the activities above it.
 * Otherwise it opens OtherHomepageActivity with the receiver id as otherUserId. The adapter's
 * context must be an Activity, since it is cast to one to start either screen.
 */
package com.meltalia.duanqu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;

final class ReceiverLinkSpan extends ClickableSpan {

    final CommentListAdapter adapter;
    final JsonContentCommentInCommentlist comment;

    ReceiverLinkSpan(CommentListAdapter adapter, JsonContentCommentInCommentlist comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public final void onClick(View widget) {
        if (comment.getReceiver().getUserId() == AppState.settingValue) {
            Intent intent = new Intent(adapter.context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("currentTab", 4);
            ((Activity) adapter.context).startActivity(intent);
        } else {
            Intent intent = new Intent(adapter.context, OtherHomepageActivity.class);
            intent.putExtra("otherUserId", comment.getReceiver().getUserId());
            ((Activity) adapter.context).startActivity(intent);
        }
    }
}
