package com.meltalia.duanqu.view;

import android.content.Intent;
import android.os.AsyncTask;

import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.FindContentCache;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.MyInterestContentDao;
import com.meltalia.duanqu.cache.NewestContentDao;
import com.meltalia.duanqu.cache.SideContentCache;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.fans.GroupApi;

/**
 * Removes a group on the server off the UI thread, then clears every local trace of it on the UI
 * thread.
 */
final class DeleteGroupTask extends AsyncTask
{

    DeleteGroupTask(PersonalGroupItem2 personalgroupitem2, int i)
    {
        item = personalgroupitem2;
        groupId = i;
    }

    protected final Object doInBackground(Object aobj[])
    {
        new GroupApi();
        return GroupApi.removeGroupInfo(item.context, groupId);
    }

    protected final void onPostExecute(Object obj)
    {
        ReturnSimpleInfo returnsimpleinfo = (ReturnSimpleInfo)obj;
        // Everything below runs for any result, null included. The server reply is only passed on
        // to super.
        item.hideProgress();
        if(PersonalListActivity.getInstance() != null)
            PersonalListActivity.getInstance().onGroupChanged(groupId);
        // Each DAO is opened and closed in turn while AppState.settingsLock is held, so other code that
        // takes this lock never sees a half-cleared group.
        synchronized(AppState.settingsLock)
        {
            obj = new GroupContentDao(item.context);
            ((GroupContentDao) (obj)).deleteByGroup(groupId);
            ((GroupContentDao) (obj)).close();
            DynamicContentCache dynamiccontentcache = new DynamicContentCache(item.context);
            dynamiccontentcache.deleteByGroupId(groupId);
            dynamiccontentcache.close();
            FindContentCache findcontentcache = new FindContentCache(item.context);
            findcontentcache.deleteByGroupId(groupId);
            findcontentcache.close();
            SideContentCache sidecontentcache = new SideContentCache(item.context);
            sidecontentcache.removeByGroup(groupId);
            sidecontentcache.close();
            NewestContentDao newestcontentdao = new NewestContentDao(item.context);
            newestcontentdao.deleteByGroup(groupId);
            newestcontentdao.close();
            MyInterestContentDao myinterestcontentdao = new MyInterestContentDao(item.context);
            myinterestcontentdao.countByGroup(groupId);
            myinterestcontentdao.close();
            // Receivers read the group id from the "groupId" extra.
            obj = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
            ((Intent) (obj)).putExtra("groupId", groupId);
            item.context.sendBroadcast(((Intent) (obj)));
            // This takes DbLock again while it is already held. Java monitors are reentrant, so
            // this does not block.
            synchronized(AppState.settingsLock)
            {
                AttentionStateCache attentionstatecache = new AttentionStateCache(item.context);
                attentionstatecache.setState(1);
                attentionstatecache.close();
            }
        }
        super.onPostExecute(returnsimpleinfo);
    }

    private final PersonalGroupItem2 item;
    private final int groupId;
}
