/*
 * Sends a text message into a conversation and keeps the local message store in step with the
 * server's reply. If the user is logged in, send posts the text through MessageApi in the
 * background behind a progress dialog. On success it saves the built message and a conversation
 * summary, then hands the message to the listener. Otherwise it opens the login screen and leaves
 * a SendCallback that repeats the post once login is confirmed. Access to the login store and the
 * DAOs is serialized on AppState.settingsLock. Two static helpers shrink an avatar image and queue
 * uncached conversation avatars for loading.
 */
package com.meltalia.duanqu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.MessageConversationDao;
import com.meltalia.duanqu.cache.MessageDao;
import com.meltalia.duanqu.data.ReturnAddMessageInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.model.response.message.JsonMessageConversation;
import com.meltalia.duanqu.model.response.message.MessageConversation;
import com.meltalia.duanqu.model.response.user.JsonUser;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.MessageListener;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.util.fans.MessageApi;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * <p/>
 * 发送消息Sender
 */
public final class MessageSender {

    /**
     * The context must be an AbstractTemplateActivity, because it is cast to one to show and
     * dismiss the dialog; content is turned into a String with String.valueOf before posting.
     */
    public final void send(final Context context, final int conversationId, final CharSequence content, final String head, final String nickname, final MessageListener callback) {
        boolean isLogin;
        // The login flag is read under the same lock that guards the DAO writes below, and the
        // store is closed before the lock is released.
        synchronized (AppState.settingsLock) {
            LoginStateStore loginStateStore = new LoginStateStore(context);
            isLogin = loginStateStore.isLoggedIn();
            loginStateStore.close();
        }
        if (isLogin) {
            final ProgressDialog dialog = ((AbstractTemplateActivity) context)
                    .showProgressDialog(R.string.message_committing);
            // The network post runs in doInBackground, and the dialog, toasts, storage and
            // listener call run in onPostExecute on the main thread.
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object... params) {
                    MessageApi messageApi = new MessageApi();
                    return messageApi.addMessage(context, conversationId,
                            String.valueOf(content));
                }

                @Override
                protected void onPostExecute(Object result) {
                    // The dialog is dismissed before branching, so it closes whether the reply is
                    // null, a success or a failure code.
                    ReturnAddMessageInfo returnMessageInfo = (ReturnAddMessageInfo) result;
                    ((AbstractTemplateActivity) context).dismissDialog(dialog);
                    // A null reply is handled like a non-success code: only a failure toast, and
                    // the listener is not called.
                    if (returnMessageInfo == null) {
                        Toast.makeText(context,
                                context.getString(R.string.message_commit_fail),
                                Toast.LENGTH_SHORT).show();
                    } else if (returnMessageInfo.getResult() == ResultCode.SUCCESS
                            .getCode()) {
                        // The message takes its id and create time from the server reply, and its
                        // sender from the given head and nickname.
                        JsonMessage message = buildMessage(context,
                                returnMessageInfo, conversationId, content,
                                head, nickname);
                        // Both the message and its conversation summary are written inside one
                        // locked block.
                        synchronized (AppState.settingsLock) {
                            MessageDao messageDao = new MessageDao(
                                    context);
                            messageDao.saveMessage(message);
                            messageDao.close();

                            // The summary's last content, type and time are copied from the built
                            // message. Its update count is set to 0 because the message is the
                            // user's own.
                            MessageConversation conversationNew = new MessageConversation();
                            conversationNew.setConversationId(conversationId);
                            conversationNew.setOtherNickname(nickname);
                            conversationNew.setLastContent(message
                                    .getContent());
                            conversationNew.setHead(head);
                            conversationNew.setMessageType(message
                                    .getMsgType());
                            conversationNew.setCreateTime(message
                                    .getCreateTime());
                            conversationNew.setUpdateNum(0);

                            MessageConversationDao messageConversationDao = new MessageConversationDao(
                                    context);
                            messageConversationDao
                                    .saveConversation(conversationNew);
                            messageConversationDao.close();
                        }
                        // The success toast appears only while AppState.isVibrateEnabled is false.
                        if (!AppState.isVibrateEnabled) {
                            Toast.makeText(context,
                                    context.getString(R.string.message_commit_success),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The listener receives the message only after it has been stored.
                        callback.onMessageReceived(message);
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.message_commit_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }

            }.execute();
        } else {
            // Nothing is sent now. All send arguments are kept in a SendCallback given to
            // LoginActivity, so the post can be repeated after login.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            LoginActivity.setSharedCallback(new SendCallback(context,
                    conversationId, content, head, nickname, callback));
        }
    }

    /**
     * 回调在登录成功后被调用
     */
    final class SendCallback implements ActionListener {

        private Context context;

        private int conversationId;

        private CharSequence content;

        private String head;

        private String nickname;

        /**
         * The listener to notify after a successful repeated send.
         */
        private SimpleCallback callback;

        /**
         * Stores the arguments as given, for use when onConfirm runs.
         */
        public SendCallback(Context context, int conversationId, CharSequence content, String head, String nickname, SimpleCallback callback) {
            this.context = context;
            this.conversationId = conversationId;
            this.content = content;
            this.head = head;
            this.nickname = nickname;
            this.callback = callback;
        }

        /**
         * The addMessage call runs directly inside onConfirm. The AsyncTask's doInBackground only
         * returns params[0], so its one job is to carry the reply into onPostExecute.
         */
        @Override
        public final void onConfirm() {
            MessageApi messageApi = new MessageApi();
            final ReturnAddMessageInfo returnAddMessageInfo = messageApi.addMessage(context, conversationId,
                    String.valueOf(content));
            new AsyncTask<ReturnAddMessageInfo, Void, ReturnAddMessageInfo>() {

                @Override
                protected ReturnAddMessageInfo doInBackground(ReturnAddMessageInfo... params) {
                    return params[0];
                }

                @Override
                protected void onPostExecute(ReturnAddMessageInfo result) {
                    // A null reply shows nothing here, unlike send, which shows a failure toast.
                    if (result != null) {
                        if (result.getResult() == ResultCode.SUCCESS.getCode()) {
                            JsonMessage message = buildMessage(context, result, conversationId, content, head, nickname);
                            // Only the message is saved on this path; no conversation summary is
                            // written. The success toast is shown whatever the vibrate flag says.
                            synchronized (AppState.settingsLock) {
                                MessageDao messageDao = new MessageDao(context);
                                messageDao.saveMessage(message);
                                messageDao.close();
                            }
                            Toast.makeText(context, context.getString(R.string.message_commit_success), Toast.LENGTH_SHORT).show();
                            callback.onCallback();
                        } else {
                            Toast.makeText(context, context.getString(R.string.message_commit_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onPostExecute(result);
                }

            }.execute(returnAddMessageInfo);
        }

        /**
         * Cancelling login does nothing, so the pending message is dropped.
         */
        @Override
        public final void onCancel() {
        }
    }

    /**
     * <p/>
     * 根据发送结果构建消息对象
     */
    public static JsonMessage buildMessage(Context context, ReturnAddMessageInfo returnMessageInfo, int conversationId,
                                           CharSequence content, String head, String nickname) {
        // The id and create time are set only when the reply carries an object; otherwise they
        // keep JsonMessage's defaults.
        JsonMessage message = new JsonMessage();
        if (returnMessageInfo.getObject() != null) {
            message.setId(returnMessageInfo.getObject().getId());
            message.setCreateTime(returnMessageInfo.getObject().getTime());
        }
        message.setContent(String.valueOf(content));
        // A settingValue of 0 counts as unset, and then the id is read with
        // AppState.getSmsSetting(context).
        int userId = AppState.settingValue;
        if (userId == 0) {
            userId = AppState.getSmsSetting(context);
        }
        message.setConversationId(conversationId);
        // The sender user is built from the caller's head and nickname plus the resolved user id.
        JsonUser jsonUser = new JsonUser();
        jsonUser.setNickName(nickname);
        jsonUser.setUserId(userId);
        jsonUser.setHead(head);
        message.setJsonUser(jsonUser);
        return message;
    }

    /**
     * <p/>
     * 压缩图片
     */
    public static byte[] compressAvatar(Context context, byte[] img) {
        // Null input, bytes that BitmapFactory cannot decode, and a null scaling result all return
        // null rather than the original bytes.
        if (img == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
        if (bitmap == null)
            return null;

        // The target width is the pixel width of the avatar_mid drawable. The cast needs that
        // resource to load as a BitmapDrawable.
        Drawable drawable = context.getResources().getDrawable(R.drawable.avatar_mid);
        bitmap = ImageUtil.scaleToWidth(bitmap, ((BitmapDrawable) drawable).getBitmap().getWidth());
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The image is re-encoded as JPEG at quality 100, so any size reduction comes from the
        // scaling step.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        img = baos.toByteArray();
        return img;
    }

    /**
     * 加载头像
     * 
     * @param loadQueue
     *            图片加载队列
     * @param jsonList
     *            信息集合
     */
    public static void loadAvatars(LoadQueue loadQueue, List<JsonMessageConversation> jsonList) {
        // The queue is stopped while items are added and restarted once the whole list has been
        // scanned.
        loadQueue.stop();
        for (int index = 0; index < jsonList.size(); index++) {
            String url = jsonList.get(index).getJsonUser().getHead();
            // Only heads with no cached file are queued. Each item carries the conversation
            // entry's id and the user's id, so a list where every head is cached queues nothing
            // but still restarts the queue.
            if (!FileStorage.isCachedFile(url)) {
                loadQueue.addLoadItem(url, jsonList.get(index).getId(),
                        jsonList.get(index).getJsonUser().getUserId());
            }
        }
        loadQueue.start();
    }

}
