/*
 * Lists the groups a user created, backed by a list that starts empty and is appended to by the
 * caller. Each new row is a PersonalCreatedGroupItem that gets the shared cover cache once and is
 * then bound; recycled rows are only rebound. Groups can be removed by id or cleared, both of
 * which notify the list.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.view.PersonalCreatedGroupItem;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子信息列表适配器
 */
public final class GroupAdapter extends BaseAdapter {
    /**
     * Handed to a row only when it is created, so it must be set before the list first draws.
     */
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
    private List<JsonGroup> groups;
    private Context context;

    public GroupAdapter(Context context) {
        this.groups = new ArrayList<JsonGroup>();
        this.context = context;
    }

    @Override
    public final int getCount() {
        return groups.size();
    }

    @Override
    public final Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final List<JsonGroup> getGroups() {
        return groups;
    }

    public final int getGroupCount() {
        return groups.size();
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged afterward.
     */
    public final void addGroups(List<JsonGroup> groups) {
        this.groups.addAll(groups);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item != null) {
            JsonGroup group = (JsonGroup) item;
            // The holder lives in the view's tag, which is how a recycled row is rebound without
            // building a new item.
            if (convertView == null) {
                PersonalCreatedGroupItem holder = new PersonalCreatedGroupItem(context);
                convertView = holder.getView();
                convertView.setTag(holder);
                holder.setCoverCache(bitmapCache);
                holder.bind(group);
            } else {
                ((PersonalCreatedGroupItem) convertView.getTag()).bind(group);
            }
        }
        return convertView;
    }

    /**
     * A first pass checks for the id, so an absent id changes nothing and triggers no
     * notification.
     */
    public final void removeGroupById(final int groupId) {
        boolean find = false;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == groupId) {
                find = true;
                break;
            }
        }
        if (find) {// 删除圈子，更新列表
            // Only the first group with the matching id is removed.
            for (int i = 0; i < groups.size(); i++) {
                if (groupId == groups.get(i).getId()) {
                    groups.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
            if (groups != null) {
                @SuppressWarnings("unused")
                int count = groups.size();
            }
        }
    }

    /**
     * Empties the list and notifies, so the view shows no rows.
     */
    public final void clearGroups() {
        groups.clear();
        notifyDataSetChanged();
    }
}
