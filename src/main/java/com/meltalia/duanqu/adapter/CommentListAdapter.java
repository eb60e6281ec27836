/*
 * Binds a content item's comment list. Each row shows the sender's rounded avatar, a styled text
 * line and reply and delete buttons. The text line puts the sender's name, and for replies the
 * receiver's name, as clickable links before the comment, which is shown with emotion images.
 * Names are shortened before the text is built, and span ranges are computed from the shortened
 * strings. Deleting runs a background request, then removes the comment locally and lowers the
 * hosting activity's page index. The context is cast to both ContentCommentListActivity and
 * AbstractTemplateActivity, and setContent must be called before rows are bound, because
 * visibility checks read the content creator.
 */
package com.meltalia.duanqu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.ContentCommentListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;
import com.meltalia.duanqu.util.CommentHelper;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.util.fans.CommentService;
import com.meltalia.duanqu.widget.EmotionHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CommentListAdapter extends BaseAdapter {
    /**
     * Backing list, which the delete callback also reads and changes directly.
     */
    List<JsonContentCommentInCommentlist> comments;
    /**
     * Also read by the link spans to start activities.
     */
    Context context;
    private LayoutInflater inflater;
    /**
     * Dialog shown while a delete request runs; it is kept in a field so dismissProgress can close
     * it from onPostExecute.
     */
    private ProgressDialog progressDialog;
    private AbstractJsonContent content;
    /**
     * Span offsets into the current row's text. They are recomputed on every getView call and only
     * hold for the row being bound.
     */
    private int nameEnd;
    private int replyStart;
    private int replyEnd;
    private int contentStart;

    public final class ViewHolder {
        ImageView avatarView;
        TextView commentView;
        Button deleteButton;
        Button replyButton;
    }

    public final List<JsonContentCommentInCommentlist> getComments() {
        return comments;
    }

    /**
     * Id of the last loaded comment, or 0 when none are loaded.
     */
    public final int getLastId() {
        return comments.size() == 0 ? 0 : comments.get(comments.size() - 1).getId();
    }

    /**
     * Appends and refreshes the list at once.
     */
    public final void addComments(List<JsonContentCommentInCommentlist> mComments) {
        comments.addAll(mComments);
        this.notifyDataSetChanged();
    }

    public final void setContent(AbstractJsonContent content) {
        this.content = content;
    }

    public CommentListAdapter(Context context) {
        this.comments = new ArrayList<JsonContentCommentInCommentlist>();
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final JsonContentCommentInCommentlist comment = comments.get(position);
        // A fresh holder is filled only for a new row; for a recycled row it is replaced by the
        // holder stored in the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.content_comment_list_item, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.commentView = (TextView) convertView.findViewById(R.id.comment_text);
            holder.deleteButton = (Button) convertView.findViewById(R.id.del_btn);
            holder.replyButton = (Button) convertView.findViewById(R.id.reply_btn);

            convertView.setTag(holder);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is built from the file cache only when the sender and head are known and the
        // file is cached. If compression returns null, the view is given a null bitmap.
        if (comment.getSender() != null && comment.getSender().getHead() != null) {
            String picName = comment.getSender().getHead();

            if (FileStorage.isCachedFile(picName)) {
                Bitmap bitmap = null;
                byte[] datas = new ImageUtil().readCacheFile(picName);
                byte[] jpegData = MessageSender.compressAvatar(context, datas);
                if (jpegData != null) {
                    Bitmap srcBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                    bitmap = ImageUtil.toRoundedBitmap(srcBitmap, 5);
                }

                holder.avatarView.setImageBitmap(bitmap);
            } else {
                holder.avatarView.setImageResource(R.drawable.avatar_mid);
            }
        } else {
            holder.avatarView.setImageResource(R.drawable.avatar_mid);
        }

        // The text and both button visibilities are set here only when both users and both
        // nicknames are present.
        if (comment.getSender() != null && comment.getSender().getNickName() != null && comment.getReceiver() != null
                && comment.getReceiver().getNickName() != null) {
            String senderNickName = comment.getSender().getNickName();
            String receiverNickName = comment.getReceiver().getNickName();

            // Shorten names longer than 10 GBK bytes; Chinese characters count as two.
            try {
                // Budget of 10 units, spent 2 per Chinese character and 1 otherwise. Once it
                // reaches 0 before the last character, the name is cut after that character and
                // '···' is appended. Example: twelve Latin letters reach 0 at the tenth, giving
                // ten letters plus '···'. Nine letters followed by one Chinese character reach -1
                // only on the last character, so that name stays whole.
                if (senderNickName.getBytes("GBK").length > 10) {
                    int st = 10;
                    for (int i = 0; i < senderNickName.length(); i++) {
                        String str = senderNickName.substring(i, i + 1);
                        char[] chars = str.toCharArray();
                        if (AppState.isChineseCharacter(chars[0])) {
                            st -= 2;
                        } else {
                            st -= 1;
                        }

                        if (i == senderNickName.length() - 1) {
                            break;
                        }

                        if (st <= 0) {
                            str = senderNickName.substring(0, i + 1);
                            str += "···";
                            senderNickName = str;
                            break;
                        }
                    }
                }

                // Same shortening for the receiver name.
                if (receiverNickName.getBytes("GBK").length > 10) {
                    int st = 10;
                    for (int i = 0; i < receiverNickName.length(); i++) {
                        String str = receiverNickName.substring(i, i + 1);
                        char[] chars = str.toCharArray();
                        if (AppState.isChineseCharacter(chars[0])) {
                            st -= 2;
                        } else {
                            st -= 1;
                        }

                        if (i == receiverNickName.length() - 1) {
                            break;
                        }

                        if (st <= 0) {
                            str = receiverNickName.substring(0, i + 1);
                            str += "···";
                            receiverNickName = str;
                            break;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            CommentHelper commentHelper = new CommentHelper();
            // The reply button is shown when CommentHelper allows a reply, given the comment's
            // flag, the two users and the content creator.
            boolean visibleFlag = commentHelper.isCommentVisible(context, comment.getCanBak(), comment.getSender().getUserId(),
                    comment.getReceiver().getUserId(), content.getCreator().getUserId());
            if (visibleFlag) {
                holder.replyButton.setVisibility(View.VISIBLE);
            } else {
                holder.replyButton.setVisibility(View.GONE);
            }

            // Only comments whose sender id matches AppState.settingValue get a delete button.
            if (comment.getSender().getUserId() == AppState.settingValue) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            String str = null;
            // For a reply (isBak 1) the text is sender + reverse string + receiver + ':' +
            // content, and nameEnd stops before the reverse string. Otherwise it is sender + ':' +
            // content, and nameEnd covers the colon. Example: sender Amy and content hi give
            // 'Amy:hi' with nameEnd 4.
            if (comment.getIsBak() == 1) {
                str = senderNickName + context.getString(R.string.reverse) + receiverNickName + ":";
                str += comment.getContent();
                contentStart = 0;
                nameEnd = senderNickName.length();
            } else {
                str = senderNickName + ":";
                str += comment.getContent();
                contentStart = 0;
                nameEnd = senderNickName.length() + 1;
            }

            SpannableString ss = new SpannableString(str);
            SpannableString emotionSS = EmotionHelper.getEmotionSpannable(context, ss);

            // The sender link spans only the name, while both color spans below run from 0 to
            // nameEnd.
            emotionSS.setSpan(new SenderLinkSpan(this, comment), 0, senderNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emotionSS.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_content_color)), contentStart,
                    nameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            emotionSS.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)), contentStart, nameEnd,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            if (comment.getIsBak() == 1) {
                // The receiver range starts right after the reverse string, and its end adds 1 to
                // cover the trailing colon. Example: sender Amy, a two-character reverse string
                // and receiver Bo give replyStart 5 and replyEnd 8.
                replyStart = senderNickName.length() + context.getString(R.string.reverse).length();
                replyEnd = senderNickName.length() + context.getString(R.string.reverse).length() + receiverNickName.length() + 1;
                emotionSS.setSpan(new ReceiverLinkSpan(this, comment), replyStart, replyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                emotionSS.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)), replyStart,
                        replyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            holder.commentView.setText(emotionSS);
            // LinkMovementMethod lets the ClickableSpan links in the text receive taps.
            holder.commentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The comment id travels in the button tag so the listener deletes the comment this row
        // shows at tap time.
        if (comment.getSender() != null && comment.getSender().getUserId() == AppState.settingValue) {
            holder.deleteButton.setTag(comment.getId());
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read on the UI thread and held as final for the background task.
                    final int intv = (Integer) v.getTag();
                    progressDialog = ((AbstractTemplateActivity) context).showProgressDialog(R.string.data_processing);
                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            CommentService commentService = new CommentService();
                            ReturnSimpleInfo result = commentService.removeComment(context, intv);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Object res) {
                            ReturnSimpleInfo result = (ReturnSimpleInfo) res;
                            // The dialog is closed before any result is handled, on success and
                            // failure alike.
                            dismissProgress();
                            if (result != null) {
                                if (result.getResult() == ResultCode.SUCCESS.getCode()) {
                                    Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                    JsonContentCommentInCommentlist comment;
                                    // Removes the first comment with the deleted id, refreshes the
                                    // list and lowers the activity's page index by one. If no
                                    // comments are left, the list shows its empty view.
                                    for (int i = 0; i < comments.size(); i++) {
                                        comment = comments.get(i);
                                        if (intv == comment.getId()) {
                                            comments.remove(i);
                                            CommentListAdapter.this.notifyDataSetChanged();
                                            int pageIndex = ((ContentCommentListActivity) context).getPageIndex();
                                            ((ContentCommentListActivity) context).setPageIndex(pageIndex -1);
                                            break;
                                        }
                                    }

                                    if (comments.size() == 0) {
                                        ((ContentCommentListActivity) context).getListView().showEmptyView();
                                    }
                                } else {
                                    Toast.makeText(context, context.getString(R.string.do_it_false), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.do_it_false), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }
            });
        }

        // Visibility is computed again here, now guarded against a missing sender or receiver, to
        // decide whether to attach the reply listener.
        CommentHelper commentHelper = new CommentHelper();
        boolean visibleFlag = comment.getSender() != null && comment.getReceiver() != null
                && commentHelper.isCommentVisible(context, comment.getCanBak(), comment.getSender().getUserId(), comment
                .getReceiver().getUserId(), content.getCreator().getUserId());
        if (visibleFlag) {
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContentCommentListActivity) context).getListView().replyTo(comment);
                }
            });
        }
        return convertView;
    }

    /**
     * Closes the dialog through the hosting activity, which must be an AbstractTemplateActivity.
     */
    protected final void dismissProgress() {
        ((AbstractTemplateActivity) context).dismissDialog(progressDialog);
    }
}
