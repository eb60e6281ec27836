package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.fans.GroupMemberService;

/**
 * Asks the server to drop the like, then updates local state on the UI thread.
 */
final class UnlikeGroupTask extends AsyncTask
{

    UnlikeGroupTask(PersonalLikedGroupItem personallikedgroupitem, int i)
    {
        item = personallikedgroupitem;
        groupId = i;
    }

    protected final Object doInBackground(Object aobj[])
    {
        new GroupMemberService();
        return GroupMemberService.removeLoveGroup(item.context, groupId);
    }

    protected final void onPostExecute(Object obj)
    {
        ReturnSimpleInfo returnsimpleinfo = (ReturnSimpleInfo)obj;
        // Local state changes only when the result code equals ResultCode.SUCCESS. A null result
        // skips both the cleanup and the toast.
        if(returnsimpleinfo != null && returnsimpleinfo.getResult() == ResultCode.SUCCESS.getCode())
        {
            synchronized(AppState.settingsLock)
            {
                obj = new DynamicContentCache(item.context);
                ((DynamicContentCache) (obj)).deleteByGroupId(groupId);
                ((DynamicContentCache) (obj)).close();
            }
            // Receivers find the group id under "groupId". The cast requires the item's context to
            // be an Activity.
            obj = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
            ((Intent) (obj)).putExtra("groupId", groupId);
            ((Activity)item.context).sendBroadcast(((Intent) (obj)));
            synchronized(AppState.settingsLock)
            {
                obj = new AttentionStateCache(item.context);
                ((AttentionStateCache) (obj)).setState(2);
                ((AttentionStateCache) (obj)).close();
            }
            if(PersonalListActivity.getInstance() != null)
                PersonalListActivity.getInstance().deleteContent(groupId);
            // Only the button is switched to the unliked state; item.group is left as it was.
            item.likeButton.setBackgroundResource(R.drawable.personal_like_up);
        } else
        if(returnsimpleinfo != null)
        {
            // A non-success reply shows the server's message. A null message shows as the text
            // "null".
            Toast.makeText(item.context, (new StringBuilder()).append("").append(returnsimpleinfo.getMsg()).toString(), 0).show();
        }
        // Runs on every path, so the progress dialog is dismissed whether the call succeeded,
        // failed or returned null.
        item.hideProgress();
        super.onPostExecute(returnsimpleinfo);
    }

    private final PersonalLikedGroupItem item;
    private final int groupId;
}
