/*
 * Backs the content list of one group, keeping parsed items in a list that starts empty and is
 * paged by the id of its last item. New rows are GroupContentItemView holders that get three
 * padding values, picture padding, a load-finished listener and the two shared thumbnail caches
 * once; recycled rows are only rebound. Replacing an item by id carries over the old creator's
 * getHeadB value. Removing the last remaining item calls reloadContent on the hosting
 * GroupContentListActivity.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.view.GroupContentItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组动态信息列表适配器
 */
public final class GroupContentAdapter extends BaseAdapter {
    /**
     * Both caches reach a row only at creation, so the setters must be called before the first
     * draw.
     */
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
    private HashMap<Integer, SoftReference<Bitmap>> largeBitmapCache;
    private List<AbstractJsonContent> contents;
    private Context context;
    private int imageSize;

    public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final void setLargeBitmapCache(HashMap<Integer, SoftReference<Bitmap>> largeBitmapCache) {
        this.largeBitmapCache = largeBitmapCache;
    }

    public GroupContentAdapter(Context context) {
        this.contents = new ArrayList<AbstractJsonContent>();
        this.context = context;
        // 20 dp in pixels, truncated; density 3 gives 60, and the same value is used for all three
        // item paddings.
        this.imageSize = (int) (20 * AppState.getScreenDensity(context));
    }

    public final List<AbstractJsonContent> getContents() {
        return contents;
    }

    public final int getContentCount() {
        return (contents == null) ? 0 : contents.size();
    }

    /**
     * Returns 0 when empty, otherwise the id of the last item, which the caller can use as a
     * paging bound.
     */
    public final int getLastId() {
        return (contents.size() <= 0) ? 0 : contents.get(contents.size() - 1).getId();
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged.
     */
    public final void addContents(List<AbstractJsonContent> contents) {
        this.contents.addAll(contents);
    }

    public final void clearContents() {
        this.contents.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return contents.size();
    }

    @Override
    public final Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * When a row reports its load finished, the main tab's background work is stopped if the tab
     * activity instance exists.
     */
    final class RefreshListener implements LoadFinishedListener {
        @Override
        public final void onLoadFinished() {
            if (MainTabActivity.getInstance() != null) {
                MainTabActivity.getInstance().stopBackgroundWork();
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item != null) {
            AbstractJsonContent jsonContent = (AbstractJsonContent) item;
            // Configuration happens only for a new row; recycled rows keep it and are only
            // rebound.
            if (convertView == null) {
                GroupContentItemView holder = new GroupContentItemView(context);
                convertView = holder.getView();
                convertView.setTag(holder);
                holder.setItemPadding(imageSize, imageSize, imageSize);
                holder.setPicturePadding();
                holder.setContentListener(new RefreshListener());
                holder.setThumbnailCache(bitmapCache);
                holder.setSecondaryThumbnailCache(largeBitmapCache);
                holder.bindContent(jsonContent);
            } else {
                ((GroupContentItemView) convertView.getTag()).bindContent(jsonContent);
            }
        }
        return convertView;
    }

    public final void removeContentById(final int contentId) {
        // The presence check means an absent id neither changes the list nor notifies it.
        boolean find = false;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getId() == contentId) {
                find = true;
                break;
            }
        }
        if (find) {// 删除内容，更新列表
            int count = contents.size();
            // Only the first item with the id is removed.
            for (int i = 0; i < contents.size(); i++) {
                if (contentId == contents.get(i).getId()) {
                    contents.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
            if (contents != null) {
                // The cast requires the adapter's context to be a GroupContentListActivity; any
                // other context throws ClassCastException once the list empties.
                if (contents.size() == 0) {
                    ((GroupContentListActivity) context).reloadContent();
                }
            }
        }
    }

    // 替换相同id的内容（保留原作者头像），刷新列表
    public final void updateContent(final AbstractJsonContent content) {
        for (int i = 0; i < contents.size(); i++) {
            if (content.getId() == contents.get(i).getId()) {
                // The new item takes the getHeadB value of the creator it replaces, so that
                // creator field survives the swap.
                content.getCreator().setHeadB(contents.get(i).getCreator().getHeadB());
                contents.set(i, content);
                break;
            }
        }

        // Notifies even when no item had the id.
        notifyDataSetChanged();
    }
}
