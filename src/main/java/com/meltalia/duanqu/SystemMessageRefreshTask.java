/*
 * Handles pull-to-refresh by loading messages newer than the bottom of the list. loadNewerMessages
 * tries the cache first. When the cache has nothing newer, it fetches from MessageApi, saves the
 * reply and reads back the recent messages. It records in activity.pageState which path produced
 * the list, and onPostExecute uses that to either append to or replace the adapter contents. The
 * refresh header is completed first and canLoad is reset at the end, whatever the result.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.MessageDao;
import com.meltalia.duanqu.data.ReturnMessageListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.util.fans.MessageApi;

import java.util.List;

final class SystemMessageRefreshTask extends AsyncTask {
    final SystemMessageListActivity activity;
    SystemMessageRefreshTask(SystemMessageListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadNewerMessages();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        List list = (List)result;
        activity.listView.refreshComplete();
        if(list != null && list.size() != 0)
        {
            //设置缓存图片
            JsonMessage firstMessage = (JsonMessage)list.get(0);
            // As in the other tasks, the first message's cached head image, or null, is compressed
            // once for each message.
            String headUrl = firstMessage.getJsonUser().getHead();
            byte headData[] = null;
            if(FileStorage.isCachedFile(headUrl))
            {
                headData = ImageUtil.readCacheFile(headUrl);
            }
            for(int i = 0; i < list.size(); i++)
            {
                ((JsonMessage)list.get(i)).getJsonUser().setHeadB(MessageSender.compressAvatar(activity, headData));
            }
        }

        if(list != null && list.size() > 0)
        {
            //从网络重新加载时替换整个列表
            if(activity.pageState == 1)
                activity.adapter.clearMessages();
            activity.adapter.addMessages(list);
            activity.adapter.notifyDataSetChanged();
        } else
        if(list == null)
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25", Toast.LENGTH_SHORT).show();
        activity.canLoad = true;
        super.onPostExecute(list);
    }

    private List loadNewerMessages()
    {
        List list = null;
        synchronized(AppState.settingsLock)
        {
            MessageDao messageDao = new MessageDao(activity);
            List shownMessages = activity.adapter.getMessages();
            long lastCreateTime = 0L;
            if(shownMessages.size() > 0)
                lastCreateTime = ((JsonMessage)shownMessages.get(shownMessages.size() - 1)).getCreateTime();
            // Example: if the newest shown message was created at 2000, the cache is asked for
            // messages after 2000. With nothing shown, the bound is 0.
            list = messageDao.getMessagesAfter(activity.conversationId, lastCreateTime);
            messageDao.close();
        }
        // Cached results mean no network call, and pageState 0 makes onPostExecute append them.
        if(list != null && list.size() > 0)
            activity.pageState = 0;
        else
        {
            long latestCreateTime = 0L;
            synchronized(AppState.settingsLock)
            {
                MessageDao messageDao = new MessageDao(activity);
                latestCreateTime = messageDao.getLatestCreateTime(activity.conversationId);
                messageDao.close();
            }
            // The newest cached createTime goes in the second time argument, as in the initial
            // load.
            ReturnMessageListInfo returnMessageListInfo = MessageApi.getUserReceivedMessages(activity, activity.conversationId, 0L, latestCreateTime);
            if(returnMessageListInfo != null && returnMessageListInfo.getResult() == ResultCode.SUCCESS.getCode())
            {

                if(returnMessageListInfo.getList().size() > 0)
                {
                    synchronized(AppState.settingsLock)
                    {
                        MessageDao messageDao = new MessageDao(activity);
                        messageDao.saveMessages(returnMessageListInfo.getList());
                        list = messageDao.getRecentMessages(activity.conversationId);
                        messageDao.close();
                    }
                    activity.pageState = 1;
                } else
                {
                    // An empty successful reply leaves list holding the cache's result, so nothing
                    // is added to the adapter.
                    activity.pageState = 0;
                }
            } else
            {
                // A failed request discards any cached result, so the failure toast is shown.
                list = null;
            }
        }
        return list;
    }
}
