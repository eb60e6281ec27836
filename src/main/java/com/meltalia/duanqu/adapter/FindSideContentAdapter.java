/*
 * Feeds the content list of the find side screen from a list of parsed items that starts empty.
 * Rows are ContentItemView holders set up once, with padding, avatar shown, location hidden, a
 * load-finished listener and the two shared bitmap caches, and later only rebound. Paging uses the
 * create times of the first and last items. Removal by id notifies the list and, when the list
 * becomes empty, reloads the first tab of FindSideActivity.
 */
package com.meltalia.duanqu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltalia.duanqu.FindSideActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.view.ContentItemView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FindSideContentAdapter extends BaseAdapter {
    /**
     * Both caches reach a row only at its creation, so they must be set before the list first
     * draws.
     */
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
    private HashMap<Integer, SoftReference<Bitmap>> largeBitmapCache;
    private List<AbstractJsonContent> contents;
    private Context context;
    private int imageSize;

    public FindSideContentAdapter(Context context) {
        this.contents = new ArrayList<AbstractJsonContent>();
        this.context = context;
        // 20 dp in pixels, truncated by the cast; density 1.5 gives 30.
        this.imageSize = (int) (20 * AppState.getScreenDensity(context));
    }

    public final void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final void setLargeBitmapCache(HashMap<Integer, SoftReference<Bitmap>> largeBitmapCache) {
        this.largeBitmapCache = largeBitmapCache;
    }

    public final List<AbstractJsonContent> getContents() {
        return contents;
    }

    public final int getContentCount() {
        return contents.size();
    }

    /**
     * Both create-time getters return 0 for an empty list, otherwise the time of the last or first
     * item as currently ordered.
     */
    public final long getLastCreateTime() {
        return (contents.size() <= 0) ? 0 : contents.get(contents.size() - 1).getCreateTime();
    }

    public final long getFirstCreateTime() {
        return (contents.size() <= 0) ? 0 : contents.get(0).getCreateTime();
    }

    public final void clearContents() {
        contents.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged afterward.
     */
    public final void addContents(List<AbstractJsonContent> contents) {
        this.contents.addAll(contents);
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
     * Each new row gets one; when the row reports its load finished, the main tab's background
     * work is stopped if the tab activity exists.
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
            // Setup runs only for a new row; a recycled row keeps its earlier configuration and
            // only gets the new item.
            if (convertView == null) {
                ContentItemView holder = new ContentItemView(context);
                convertView = holder.getView();
                convertView.setTag(holder);
                holder.setContentPadding(imageSize, imageSize);
                holder.setPicPadding();
                holder.setAvatarVisibility(View.VISIBLE);
                holder.setLocationVisibility(View.GONE);
                holder.setContentListener(new RefreshListener());
                holder.setPicCache(bitmapCache);
                holder.setAvatarCache(largeBitmapCache);
                holder.bindContent(jsonContent);
            } else {
                ((ContentItemView) convertView.getTag()).bindContent(jsonContent);
            }
        }
        return convertView;
    }

    /**
     * The first pass only checks that the id is present, so nothing is removed or notified when it
     * is absent.
     */
    public final void removeContentById(final int contentId) {
        boolean find = false;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getId() == contentId) {
                find = true;
                break;
            }
        }
        if (find) {// 删除内容，更新列表
            // Only the first item with the id is removed.
            for (int i = 0; i < contents.size(); i++) {
                if (contentId == contents.get(i).getId()) {
                    contents.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
            if (contents != null) {
                if (contents.size() == 0) {
                    // Tab 0 is reloaded only when this removal has emptied the list.
                    FindSideActivity.getInstance().reloadTab(0);
                }
            }
        }
    }

    // 替换相同id的内容，刷新列表
    public final void updateContent(final AbstractJsonContent content) {
        // Only the first match is replaced; the list is notified even when nothing matched.
        for (int i = 0; i < contents.size(); i++) {
            if (content.getId() == contents.get(i).getId()) {
                contents.set(i, content);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
