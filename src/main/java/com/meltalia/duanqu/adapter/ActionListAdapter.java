/*
 * Feeds a ListView with user action rows, each showing a rounded avatar, nickname, time, action
 * text, a divider and an arrow. Callers fill the list with addItems and can hand in a shared
 * bitmap cache through setBitmapCache. getView then binds each row, taking the avatar from that
 * cache or rebuilding it from the file cache. Taps on the avatar or nickname open the author's
 * homepage using the action stored in each view's tag, so binding must refresh those tags on every
 * call.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.message.JsonUserActionForm;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.UserNavigator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ActionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Holds the looked-up child views of one row so recycled rows skip findViewById; it is stored
     * as the row view's tag.
     */
    public final class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView dateView;
        public TextView textView;
        public LinearLayout lineLayout;
        public LinearLayout arrowLayout;
    }

    private List<JsonUserActionForm> items;
    /**
     * Avatar bitmaps keyed by action id, not user id. Soft references let the system reclaim them,
     * so an entry may hold null. While the map itself is null, getView leaves the avatar image
     * untouched.
     */
    private HashMap<Long, SoftReference<Bitmap>> bitmapCache;
    /**
     * Divider visibility for the final row; it is compared only against View.GONE, so any other
     * value shows the divider.
     */
    private int lastLineVisibility;

    private Context context;

    public ActionListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<JsonUserActionForm>();
        inflater = LayoutInflater.from(context);
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the list
     * afterwards.
     */
    public final void addItems(List<JsonUserActionForm> items) {
        this.items.addAll(items);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setLastLineVisibility(int visibility) {
        lastLineVisibility = visibility;
    }

    /**
     * Id of the first action, or 0 when the list is empty; getLastId does the same for the last
     * action.
     */
    public final long getFirstId() {
        return this.items.size() <= 0 ? 0 : this.items.get(0).getId();
    }

    public final long getLastId() {
        return this.items.size() <= 0 ? 0 : this.items.get(this.items.size() - 1).getId();
    }

    public final void setBitmapCache(HashMap<Long, SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final List<JsonUserActionForm> getItems() {
        return this.items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JsonUserActionForm item = (JsonUserActionForm) getItem(position);
        // A new row is inflated and its listeners are attached once; later bindings only refresh
        // its tags and contents.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.action_list_item_view, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imge);
            // The listener reads the action from the view's tag instead of capturing it, because
            // the row and its listener are reused for other positions.
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JsonUserActionForm item = (JsonUserActionForm) v.getTag();
                    // Notice actions have no user page, so taps on them do nothing; for other
                    // actions the network is checked before the homepage opens.
                    if (item.getObjectType().equals("NOTICE")) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserNavigator.openUserHomepage(context, item.getUser().getUserId(), 0);
                }
            });
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            // Same behaviour as the avatar listener, for taps on the nickname.
            holder.titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JsonUserActionForm item = (JsonUserActionForm) v.getTag();
                    if (item.getObjectType().equals("NOTICE")) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserNavigator.openUserHomepage(context, item.getUser().getUserId(), 0);
                }
            });
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.line_layout);
            holder.arrowLayout = (LinearLayout) convertView.findViewById(R.id.arrow_layout);
            convertView.setTag(holder);
            ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageView imageView = holder.imageView;
        if (bitmapCache != null) {
            Bitmap bitmap;
            // Both the map entry and its referent must be non-null. An entry whose bitmap was
            // reclaimed is dropped below and then rebuilt.
            if (bitmapCache.get(item.getId()) != null && bitmapCache.get(item.getId()).get() != null) {
                imageView.setImageBitmap(bitmapCache.get(item.getId()).get());
            } else {
                if (bitmapCache.get(item.getId()) != null && bitmapCache.get(item.getId()).get() == null) {
                    bitmapCache.remove(item.getId());
                }
                // The user's head value names the avatar in the file cache. Only a cached file is
                // decoded; otherwise the default avatar is shown.
                String cacheKey = item.getUser().getHead();
                if (FileStorage.isCachedFile(cacheKey)) {
                    byte[] datas = new ImageUtil().readCacheFile(cacheKey);
                    // The cached bytes are compressed, decoded and given rounded corners of 5. A
                    // null result from compression leaves bitmap null, which falls back to the
                    // default avatar.
                    byte[] compressedImage = MessageSender.compressAvatar(context, datas);
                    bitmap = null;
                    if (compressedImage != null) {
                        bitmap = ImageUtil.toRoundedBitmap(BitmapFactory.decodeByteArray(compressedImage, 0, compressedImage.length), 5);
                    }
                    if (bitmap != null) {
                        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
                        bitmapCache.put(item.getId(), softReference);
                        imageView.setImageBitmap(bitmapCache.get(item.getId()).get());
                    } else {
                        imageView.setImageResource(R.drawable.avatar_mid);
                    }
                } else {
                    imageView.setImageResource(R.drawable.avatar_mid);
                }
            }
        }
        // Tags must be set on every bind so the reused click listeners see the action now shown in
        // this row.
        holder.imageView.setTag(item);
        holder.titleView.setText(item.getUser().getNickName());
        holder.titleView.setTag(item);
        holder.dateView.setText(DateUtil.formatDate("MM-dd HH:mm", item.getCreateTime()));
        holder.textView.setText(item.getActionText());
        // Only the final row follows lastLineVisibility; every other row always shows its divider.
        if (position == items.size() - 1) {
            if (lastLineVisibility == View.GONE) {
                holder.lineLayout.setVisibility(View.GONE);
            } else {
                holder.lineLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lineLayout.setVisibility(View.VISIBLE);
        }
        // The arrow shows only for GROUP, USER and CONTENT actions; TAG, NOTICE and any other type
        // hide it.
        if (item.getObjectType().equals("GROUP") || item.getObjectType().equals("USER") || item.getObjectType().equals("CONTENT")) {
            holder.arrowLayout.setVisibility(View.VISIBLE);
        } else if (item.getObjectType().equals("TAG") || item.getObjectType().equals("NOTICE")) {
            holder.arrowLayout.setVisibility(View.GONE);
        } else {
            holder.arrowLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
