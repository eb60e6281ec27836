/*
 * Shows one conversation as a list row: an avatar, an unread badge, a date, a delete marker, the
 * other user's nickname and the last message text, all filled in from a MessageConversation by
 * setConversation. Both constructors call initView first, which looks up every child view that
 * setConversation and the avatar click listener later use. The click listener reads the
 * conversation stored by setConversation. It opens that user's homepage only when the network is
 * available and the conversation id differs from the current user id held in AppState.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.message.MessageConversation;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.UserNavigator;

public class MessageConversationListItemView extends LinearLayout {
    private ImageView headImage;
    private ImageView updateFlagImage;
    private TextView timeText;
    private ImageView delImage;
    private TextView nicknameText;
    private TextView lastMessageText;
    private LinearLayout lineLayout;
    /**
     * The conversation bound by the last setConversation call; the avatar click handler reads its
     * id.
     */
    MessageConversation conversation;
    /**
     * One third of the update_icon bitmap width, in pixels; used as the avatar's top padding while
     * the badge is shown.
     */
    private int headPadding;

    public MessageConversationListItemView(Context context) {
        super(context);
        initView();
    }

    public MessageConversationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater
                .from(getContext());
        View contentView = inflater.inflate(R.layout.message_conversation_list_item_view, null);
        ((ViewGroup) contentView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        headImage = (ImageView) contentView.findViewById(R.id.head_iv);
        // The clickListener field initializer runs before any constructor body, so the listener is
        // already set when initView reaches this line.
        headImage.setOnClickListener(clickListener);
        updateFlagImage = (ImageView) contentView.findViewById(R.id.update_flag_iv);
        timeText = (TextView) contentView.findViewById(R.id.time_tv);
        delImage = (ImageView) contentView.findViewById(R.id.del_iv);

        Bitmap btp = BitmapFactory.decodeResource(getResources(), R.drawable.update_icon);
        Bitmap head = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_mid);
        // The badge's left padding is the avatar width minus a third of the icon width, which puts
        // it at the avatar's right edge; an 90 px avatar with a 30 px icon gives headPadding 10
        // and left padding 80.
        headPadding = btp.getWidth() / 3;
        int pl = (head.getWidth() - headPadding);
        updateFlagImage.setPadding(pl, 0, 0, 0);

        nicknameText = (TextView) contentView.findViewById(R.id.nickname);
        lastMessageText = (TextView) contentView.findViewById(R.id.last_new_message);
        lineLayout = (LinearLayout) contentView.findViewById(R.id.line_layout);
        // The layout was inflated with a null root, so its XML root layout params are dropped and
        // must be given here.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setBackgroundResource(R.drawable.message_conversation_selector);
    }

    private void setUpdateFlagVisible(int visibility) {
        updateFlagImage.setVisibility(visibility);
        // 0 is View.VISIBLE; when the badge shows, the avatar is pushed down by headPadding so the
        // badge overlaps its top corner, otherwise any earlier padding is cleared.
        if (visibility == 0) {
            headImage.setPadding(0, headPadding, 0, 0);
        } else {
            headImage.setPadding(0, 0, 0, 0);
        }
    }

    public final void setLineVisibility(int visibility) {
        lineLayout.setVisibility(visibility);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                // Current user id: AppState.settingValue, or the stored SMS setting when that is
                // 0; setConversation resolves it the same way.
                int userId = AppState.settingValue;
                if (userId == 0) {
                    userId = AppState.getSmsSetting(getContext());
                }
                // Same as an inequality test, so tapping the avatar in a conversation whose id
                // equals the current user's does nothing.
                if (conversation.getConversationId() - userId != 0) {
                    int uid = conversation.getConversationId();
                    UserNavigator.openUserHomepage(getContext(), uid, 0);
                }
            }
        }
    };

    public final void setConversation(MessageConversation conversation) {
        this.conversation = conversation;
        // Any positive update count shows the badge; zero or negative hides it.
        if (conversation.getUpdateNum() > 0) {
            setUpdateFlagVisible(View.VISIBLE);
        } else {
            setUpdateFlagVisible(View.GONE);
        }
        int userId = AppState.settingValue;
        if (userId == 0) {
            userId = AppState.getSmsSetting(getContext());
        }
        // Both branches set the avatar the same way: decoded headB bytes when present, else the
        // default avatar_mid, with the background cleared first.
        if (conversation.getConversationId() - userId == 0) {
            if (conversation.getHeadB() != null) {
                byte[] icon = conversation.getHeadB();
                headImage.setBackgroundDrawable(null);
                headImage.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
            } else {
                headImage.setBackgroundDrawable(null);
                headImage.setImageResource(R.drawable.avatar_mid);
            }
        } else {
            if (conversation.getHeadB() != null) {
                byte[] icon = conversation.getHeadB();
                headImage.setBackgroundDrawable(null);
                headImage.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
            } else {
                headImage.setBackgroundDrawable(null);
                headImage.setImageResource(R.drawable.avatar_mid);
            }
        }
        // Only the date part of the creation time is shown, not the time of day.
        timeText.setText(DateUtil.formatDate("yyyy-MM-dd",
                conversation.getCreateTime()));
        // delStatus 0 hides the marker, 1 shows del, 2 shows del_selected; any other value leaves
        // the marker's earlier visibility and image as they were.
        if (conversation.getDelStatus() == 0) {
            delImage.setVisibility(View.GONE);
        } else if (conversation.getDelStatus() == 1) {
            delImage.setVisibility(View.VISIBLE);
            delImage.setImageResource(R.drawable.del);
        } else if (conversation.getDelStatus() == 2) {
            delImage.setVisibility(View.VISIBLE);
            delImage.setImageResource(R.drawable.del_selected);
        }
        nicknameText.setText(conversation.getOtherNickname());
        lastMessageText.setText(conversation.getLastContent());
    }
}
