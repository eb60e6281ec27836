/*
 * Loads older system messages when the list pages past its top. loadOlderMessages first asks
 * MessageDao for up to 20 messages created before the top shown message. Only when the cache has
 * none does it fetch from MessageApi, save the reply and read the cache again. onPostExecute
 * attaches avatar data, prepends the messages and re-enables loading through canLoad and
 * pageNextComplete. Unlike the initial load, it leaves the loading and content views alone.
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

final class SystemMessagePageNextTask extends AsyncTask {
    final SystemMessageListActivity activity;

    SystemMessagePageNextTask(SystemMessageListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadOlderMessages();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // A null result from a failed fetch shows the toast; an empty list just ends paging.
        List list = (List)result;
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
            // Prepending keeps the adapter oldest first; no setSelection call is made here.
            activity.adapter.prependMessages(list);
            activity.adapter.notifyDataSetChanged();
        } else
        if(list == null)
            Toast.makeText(activity, "\u83B7\u53D6\u4FE1\u606F\u5931\u8D25", Toast.LENGTH_SHORT).show();
        activity.canLoad = true;
        activity.listView.pageNextComplete();
        super.onPostExecute(list);
    }

    private List loadOlderMessages()
    {
        List list = null;
        synchronized(AppState.settingsLock)
        {
            MessageDao messageDao = new MessageDao(activity);
            List shownMessages = activity.adapter.getMessages();
            long firstCreateTime = 0L;
            // Example: if the top shown message was created at 5000, the cache is asked for at
            // most 20 messages created before 5000. With nothing shown, the bound stays 0.
            if(shownMessages.size() > 0)
                firstCreateTime = ((JsonMessage)shownMessages.get(0)).getCreateTime();
            list = messageDao.getMessagesBefore(activity.conversationId, 20, firstCreateTime);
            messageDao.close();
        }
        if(list == null || list.size() <= 0)
        {
            long earliestCreateTime = 0L;
            synchronized(AppState.settingsLock)
            {
                MessageDao messageDao = new MessageDao(activity);
                // The oldest cached createTime fills the first time argument of the request, the
                // slot the other tasks leave at 0.
                earliestCreateTime = messageDao.getEarliestCreateTime(activity.conversationId);
                messageDao.close();
            }
            ReturnMessageListInfo returnMessageListInfo = MessageApi.getUserReceivedMessages(activity, activity.conversationId, earliestCreateTime, 0L);
            if(returnMessageListInfo != null && returnMessageListInfo.getResult() == ResultCode.SUCCESS.getCode())
            {
                synchronized(AppState.settingsLock)
                {
                    MessageDao messageDao = new MessageDao(activity);
                    messageDao.saveMessages(returnMessageListInfo.getList());
                    // The top message is read again after saving. The count requested equals the
                    // number of messages the server returned: 12 returned means at most 12 read
                    // back.
                    List shownMessages = activity.adapter.getMessages();
                    long currentTopCreateTime = 0L;
                    if(shownMessages.size() > 0)
                        currentTopCreateTime = ((JsonMessage)shownMessages.get(0)).getCreateTime();
                    list = messageDao.getMessagesBefore(activity.conversationId, returnMessageListInfo.getList().size(), currentTopCreateTime);
                    messageDao.close();
                }
            } else
            {
                // A failed or unsuccessful request returns null, so onPostExecute shows the
                // failure toast.
                list = null;
            }
        }


        return list;
    }
}
