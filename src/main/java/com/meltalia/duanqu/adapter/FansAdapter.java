/*
 * Supplies rows of fans or followed users to a list; each row is drawn and filled by a
 * FansAttentionItemHolder kept in the row's tag. The cache set through setBitmapCache is handed to
 * a holder only when its row is first created, so it reaches only rows made after it is set. Items
 * are appended with addItems and removed one at a time by user id.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.content.FansAttentionsContent;
import com.meltalia.duanqu.view.FansAttentionItemHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FansAdapter extends BaseAdapter {
    private Context context;
    private List<FansAttentionsContent> items;
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;

    public FansAdapter(Context context) {
        this.items = new ArrayList<FansAttentionsContent>();
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final List<FansAttentionsContent> getItems() {
        return items;
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Appends without refreshing, so the caller must call notifyDataSetChanged.
     */
    public final void addItems(List<FansAttentionsContent> items) {
        this.items.addAll(items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FansAttentionsContent item = (FansAttentionsContent) getItem(position);
        // A null item leaves convertView as it was passed, which may be null.
        if (item != null) {
            FansAttentionsContent content = item;
            FansAttentionItemHolder holder = null;
            if (convertView == null) {
                // A new row's holder receives the shared cover cache before its first bind;
                // recycled rows are only rebound.
                holder = new FansAttentionItemHolder(context, 1);
                convertView = holder.getView();
                convertView.setTag(holder);

                holder.setCoverCache(bitmapCache);
                holder.bind(content);
            } else {
                holder = (FansAttentionItemHolder) convertView.getTag();
                holder.bind(content);
            }
        }
        return convertView;
    }

    /**
     * Removes only the first item whose user id matches, then refreshes the list. With no match,
     * nothing changes and no refresh happens.
     */
    public final void removeByUserId(int otherUserId) {
        boolean p = false;
        {
            // Check whether there is the userId in fans list of current user.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUserId() == otherUserId) {
                    p = true;
                    break;
                }
            }
        }

        if (p) {
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (otherUserId == items.get(i).getUserId()) {
                    index = i;
                    items.remove(index);
                    break;
                }
            }

            notifyDataSetChanged();
            int fansCount = 0;
            if (items != null)
                fansCount = items.size();
        }

    }

    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Id of the last item, or 0 when the list is empty.
     */
    public final int getLastId() {
        return this.items.size() <= 0 ? 0 : this.items.get(this.items.size() - 1).getId();
    }
}
