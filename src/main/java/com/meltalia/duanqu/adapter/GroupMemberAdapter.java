/*
 * Lists the members of a group from a list that starts empty and is appended to page by page. Each
 * new row is a FansAttentionItem that gets the shared bitmap cache once and is bound to a member;
 * recycled rows are only rebound through the tag. The id of the last member is what the caller can
 * use to ask for the next page.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.group.JsonGroupSeeMember;
import com.meltalia.duanqu.view.FansAttentionItem;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子成员列表适配
 */
public final class GroupMemberAdapter extends BaseAdapter {
    /**
     * Given to a row only at creation, so setBitmapCache must be called before the first draw.
     */
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
    private List<JsonGroupSeeMember> members;
    private Context context;

    public GroupMemberAdapter(Context context) {
        this.members = new ArrayList<JsonGroupSeeMember>();
        this.context = context;
    }

    @Override
    public final int getCount() {
        return members.size();
    }

    @Override
    public final Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final List<JsonGroupSeeMember> getMembers() {
        return members;
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged to show the new
     * members.
     */
    public final void addMembers(List<JsonGroupSeeMember> members) {
        this.members.addAll(members);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item != null) {
            JsonGroupSeeMember member = (JsonGroupSeeMember) item;
            // The view's tag keeps the item, so a recycled row can be rebound to another member.
            if (convertView == null) {
                FansAttentionItem holder = new FansAttentionItem(context);
                convertView = holder.getView();
                convertView.setTag(holder);
                holder.setBitmapCache(bitmapCache);
                holder.bind(member);
            } else {
                ((FansAttentionItem) convertView.getTag()).bind(member);
            }
        }
        return convertView;
    }

    public final void clearMembers() {
        // Unlike addMembers, clearing notifies the list at once.
        this.members.clear();
        notifyDataSetChanged();
    }

    public final int getLastId() {
        // Returns 0 for an empty list, otherwise the id of the last member.
        return (members.size() <= 0) ? 0 : members.get(members.size() - 1).getId();
    }
}
