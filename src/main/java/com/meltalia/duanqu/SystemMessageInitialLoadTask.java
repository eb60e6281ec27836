/*
 * Loads the first screen of system messages for the activity's conversation on a background
 * thread, then fills the list on the UI thread. doInBackground checks the local MessageDao cache.
 * When the activity was opened with hasUpdate, or the cache holds nothing for the conversation, it
 * first pulls newer messages from MessageApi and stores them. onPostExecute attaches avatar data,
 * appends the messages, scrolls to the newest one, clears the activity's canLoad guard and swaps
 * the loading view for the content. Every DAO here is opened and closed inside
 * AppState.settingsLock, the same lock the other message tasks use.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.MessageConversationDao;
import com.meltalia.duanqu.cache.MessageDao;
import com.meltalia.duanqu.data.ReturnMessageListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.util.fans.MessageApi;

import java.util.List;

final class SystemMessageInitialLoadTask extends AsyncTask {
    final SystemMessageListActivity activity;

    SystemMessageInitialLoadTask(SystemMessageListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadInitialMessages();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // A null result shows the failure toast, while an empty list adds nothing and shows no
        // toast.
        List list = (List)result;
        if(list != null && list.size() != 0)
        {
            //设置缓存图片
            JsonMessage firstMessage = (JsonMessage)list.get(0);
            // Only the first message's head URL is read. headData stays null when that URL is not
            // cached and is passed on as null. Each message's user gets its own compressAvatar
            // call on the same data.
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
            activity.adapter.addMessages(list);
            // The adapter is kept oldest first, since paging reads index 0 and refresh reads the
            // last index, so this scrolls to the newest message.
            activity.listView.setSelection(list.size() - 1);
            activity.adapter.notifyDataSetChanged();
        } else
        if(list == null)
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25", Toast.LENGTH_SHORT).show();
        // These steps run for success and failure alike, so refresh and paging are re-enabled and
        // the spinner does not stay up.
        activity.canLoad = true;
        activity.listView.pageNextComplete();
        activity.loadingView.setVisibility(View.GONE);
        activity.contentLayout.setVisibility(View.VISIBLE);
        super.onPostExecute(list);
    }

    private List loadInitialMessages()
    {
        boolean hasMessages = false;
        Object messages = null;
        // Each DAO is created, used and closed inside the shared lock, so the message tasks do not
        // use the cache at the same time.
        synchronized(AppState.settingsLock)
        {
            MessageDao messageDao = new MessageDao(activity);
            hasMessages = messageDao.hasMessages(activity.conversationId);
            messageDao.close();
        }
        // Example: opened with hasUpdate false and cached messages present, the network is skipped
        // and only the cached recent messages and the saved refresh time are shown.
        if(activity.hasUpdate || !hasMessages)
        {
            long latestCreateTime = 0L;
            synchronized(AppState.settingsLock)
            {
                MessageDao messageDao = new MessageDao(activity);
                latestCreateTime = messageDao.getLatestCreateTime(activity.conversationId);
                messageDao.close();
            }
            // The newest cached createTime goes in the second time argument, the same slot the
            // refresh task fills, while paging fills the first slot instead.
            ReturnMessageListInfo returnMessageListInfo = MessageApi.getUserReceivedMessages(activity, activity.conversationId, 0L, latestCreateTime);
            if(returnMessageListInfo != null && returnMessageListInfo.getResult() == ResultCode.SUCCESS.getCode())
            {

                synchronized(AppState.settingsLock)
                {
                    MessageDao messageDao = new MessageDao(activity);
                    //返回满页时先清除本地消息
                    if(returnMessageListInfo.getList().size() == 20) {
                        messageDao.clearMessages();
                    }
                    messageDao.saveMessages(returnMessageListInfo.getList());
                    messages = messageDao.getRecentMessages(activity.conversationId);
                    messageDao.close();
                    MessageConversationDao messageConversationDao = new MessageConversationDao(activity);
                    // hasUpdated is read by finishWithResult to report zero unread messages back
                    // to the caller.
                    messageConversationDao.clearUnreadCount(activity.conversationId);
                    activity.hasUpdated = true;
                    messageConversationDao.close();
                }
                activity.saveRefreshTime();
            } else
            {
                // On a failed fetch, messages stays null, which onPostExecute turns into the
                // failure toast.
                activity.showSavedRefreshTime();
            }
        } else
        {
            synchronized(AppState.settingsLock)
            {
                MessageDao messageDao = new MessageDao(activity);
                messages = messageDao.getRecentMessages(activity.conversationId);
                messageDao.close();
            }
            activity.showSavedRefreshTime();

        }

        return ((List) (messages));
    }
}
