/*
 * Shows tags as a pull-to-refresh grid of picture tiles in two columns, each with a white caption
 * and an optional update count. addTags builds the tiles and records each tag's views in lists and
 * maps. A picture is decoded at once when FileStorage already holds it. Otherwise the tile shows a
 * placeholder until TagImageListener receives the bytes from the LoadQueue, decodes them, shows
 * them and saves them. Decoded bitmaps sit in a soft-reference cache keyed by tag id, which
 * recycleBitmaps empties and loadBitmaps refills. Index i of tags and of imageViews always refers
 * to the same tag, and both bitmap methods and the listener rely on that.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.model.response.tag.JsonTag;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.TagImageLoader;
import com.meltalia.duanqu.widget.PullToRefreshView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagView extends PullToRefreshView {
    /**
     * Created in init with a TagImageListener, whose parse is handed loaded objects together with
     * a resource id.
     */
    private LoadQueue loadQueue;
    /**
     * Gap in pixels between tiles, 6 dp scaled by screen density; a density of 2 gives 12.
     */
    private int spacing;
    /**
     * Every tag added so far, in the order added; entry i pairs with imageViews entry i.
     */
    private List<JsonTag> tags;
    /**
     * Count views keyed by tag id, filled only for tags whose update count was above zero when
     * added.
     */
    private HashMap<Integer,TextView> countViews;
    private HashMap<Integer,TextView> suffixViews;
    private RelativeLayout tagContainer;
    /**
     * Column width in pixels: half the screen width minus half the spacing, so a 720 px screen
     * with spacing 12 gives 360 - 6 = 354.
     */
    private int imageWidth;
    /**
     * Holds only the most recently computed tile height, because each item in addTags and each
     * parse call overwrite it.
     */
    private int imageHeight;
    private List<ImageView> imageViews;
    /**
     * Filled by addTags and kept by resetContentPadding, so names of removed tags stay readable.
     */
    private HashMap<Integer,String> tagNames;
    /**
     * Soft references let the garbage collector drop bitmaps under memory pressure, so a present
     * entry may still yield null.
     */
    private HashMap<Integer,SoftReference<Bitmap>> bitmapCache;
    private TagView.OnTagClickListener tagClickListener;

    /**
     * Tags added without a badge have no map entries, so the method then returns without doing
     * anything.
     */
    public void hideUpdateBadge(int tagId) {
        if (countViews == null || suffixViews == null) return;

        TextView countView = countViews.get(tagId);
        TextView suffixView = suffixViews.get(tagId);
        if (countView == null || suffixView == null) return;

        countView.setText("0");
        countView.setVisibility(View.GONE);
        suffixView.setVisibility(View.GONE);
    }

    public int updateHeaderState() {
        // Reports how many tags are held, or 0 before the first addTags.
        return tags == null ? 0 : tags.size();
    }

    public void resetContentPadding() {
        // Bitmaps are recycled before the lists are cleared, because recycleBitmaps walks tags by
        // index; once tags is empty it would skip every bitmap.
        recycleBitmaps();
        if (imageViews != null) imageViews.clear();
        if (countViews != null) countViews.clear();
        if (suffixViews != null) suffixViews.clear();

        if (tags != null) tags.clear();

        tagContainer.removeAllViews();
    }

    public boolean resetHeader() {
        // True before any tags are added and after resetContentPadding.
        return tags == null || tags.size() == 0;
    }

    public LoadQueue getLoadQueue() {
        return loadQueue;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // When no network is available, the user sees a toast and the outside listener is not
            // called.
            if (! NetworkUtil.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            } else {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(v);
                }
            }

        }
    };


    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public TagView(Context context) {
        super(context);
        this.init(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /**
     * Returns the name recorded by addTags, or null for an id never added.
     */
    public String getTagName2(int id) {
        return tagNames.get(id);
    }

    /**
     * Walks tags from last to first, recycles any bitmap its soft reference still holds and
     * detaches the image from the matching view. Requires at least as many image views as tags.
     */
    public void recycleBitmaps() {
        if (tags == null) return;

        if (tags.size() > 0) {
            for (int i = tags.size() - 1; i >= 0; i--) {
                int resId = tags.get(i).getTagId();
                if (bitmapCache.get(resId) != null) {
                    Bitmap bmp = bitmapCache.get(resId).get();
                    if(bmp != null){
                        bitmapCache.remove(resId);
                        bmp.recycle();
                    }else{
                        bitmapCache.remove(resId);
                    }

                }
                imageViews.get(i).setBackgroundDrawable(null);
                imageViews.get(i).setImageBitmap(null);
            }
            // Also drops cache entries for ids that are no longer in tags.
            bitmapCache.clear();
        }
    }

    /**
     * For each tag whose bitmap was recycled or collected, decodes the picture again from the file
     * cache, or shows the placeholder when no file exists. A live cached bitmap is just bound to
     * its view again.
     */
    public void loadBitmaps() {
        if (tags == null) return;

        if (tags.size() > 0) {
            for (int i = tags.size() - 1; i >= 0; i--) {
                String loadId = tags.get(i).getPicUrl();
                int resId = tags.get(i).getTagId();
                if (bitmapCache.get(resId) == null ||
                        bitmapCache.get(resId).get() == null) {
                    // The soft reference was cleared by the garbage collector, so the view may
                    // still point at a dead bitmap.
                    if (bitmapCache.get(resId) != null && bitmapCache.get(resId).get() == null) {
                        bitmapCache.remove(resId);  // don't forget remove this stale reference
                        imageViews.get(i).setBackgroundDrawable(null);
                        imageViews.get(i).setImageDrawable(null);
                    }

                    if (FileStorage.isCachedFile(loadId)) {
                        imageViews.get(i).setBackgroundDrawable(null);
                        TagImageLoader loader = new TagImageLoader();
                        // Uses the view's own layout height, since the shared imageHeight holds
                        // only the most recently computed height.
                        Bitmap bmp = loader.decodeScaledFile(loadId, imageWidth, imageViews.get(i).getLayoutParams().height);
                        SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bmp);
                        bitmapCache.put(resId, bitmapRef);
                        imageViews.get(i).setImageBitmap(bitmapCache.get(resId).get());
                    } else {
                        imageViews.get(i).setBackgroundResource(R.drawable.tag_item_picture_bg);
                    }
                } else {
                    if (imageViews != null && imageViews.size() - 1 >= i) {  // only if an image view exists for this index
                        imageViews.get(i).setImageBitmap(bitmapCache.get(resId).get());
                    }
                }
            }
        }
    }

    public void recycle() {
        recycleBitmaps();
    }

    public void addTags(Context context, List<JsonTag> items) {
        // A null list is ignored; otherwise the lazily created lists and maps are set up on first
        // use.
        if (items == null) return;

        if (imageViews == null) imageViews = new ArrayList<ImageView>();
        if (countViews == null) countViews = new HashMap<Integer,TextView>();
        if (suffixViews == null) suffixViews = new HashMap<Integer,TextView>();
        if (tags == null) tags = new ArrayList<JsonTag>();

        tags.addAll(items);

        for (int i = 0; i < items.size(); i++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout anchorLayout = new RelativeLayout(context);
            // tags already holds this batch, so ids continue after the earlier tags and are unique
            // across batches. For example, 4 items added to an empty view get ids 1, 2, 3 and 4.
            anchorLayout.setId(tags.size() - items.size() + i + 1);

            // Lays items out in two columns. Item 0 sits at the top left and item 1 to its right.
            // Every later item goes below the item two before it, left-aligned with it, so 3 falls
            // under 1 and 4 under 2.
            if (anchorLayout.getId() == 1) {
                layoutParams.setMargins(0, 0, 0, spacing);
            } else if (anchorLayout.getId() == 2) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, anchorLayout.getId() - 1);
                layoutParams.setMargins(spacing, 0, 0, spacing);
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, anchorLayout.getId() - 2);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchorLayout.getId() - 2);
                layoutParams.setMargins(0, 0, 0, spacing);
            }
            tagContainer.addView(anchorLayout, layoutParams);

            ImageView imageView = new ImageView(context);
            // Image ids restart at 1001 for each batch, so they repeat across batches, but each
            // image sits alone in its own anchor layout.
            imageView.setId(1001 + i);
            // The tag id is stored on the view, so the view passed to onTagClick carries the id of
            // the clicked tag.
            imageView.setTag(items.get(i).getTagId());
            imageView.setOnClickListener(clickListener);

            int originalWidth = items.get(i).getWidth();
            int originalHeight = items.get(i).getHeight();
            // Keeps the source aspect ratio at the fixed column width, rounding half up. For
            // example, a 600x400 picture at width 354 gives scale 0.59 and height 236. This
            // overwrites the shared imageHeight.
            float scale = (float) imageWidth / originalWidth;
            imageHeight = (int) ((float) originalHeight * scale + 0.5);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

            anchorLayout.addView(imageView, imageParams);

            /* add a caption bar to the bottom of the recently added image view(above)*/

            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            RelativeLayout bottomLayout = new RelativeLayout(getContext());
            TextView titleTextView = new TextView(getContext());
            titleTextView.setText(items.get(i).getTagName());
            titleTextView.setTextSize(16.5f);
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);  // bold font
            titleTextView.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // A left margin of 10 dp, for example 20 px at density 2.
            titleParams.setMargins((int) (10 * AppState.getScreenDensity(getContext())), 0, 0, 0);
            bottomLayout.addView(titleTextView, titleParams);

            // 更新消息
            if (items.get(i).getUpdateNum() > 0) {
                TextView suffixView = new TextView(getContext());
                suffixView.setText(getContext().getString(R.string.group_updatenum_suffix));
                suffixView.setTextSize(11.f);
                TextView countView = new TextView(getContext());
                countView.setTextSize(14.f);

                countViews.put(items.get(i).getTagId(), countView);
                suffixViews.put(items.get(i).getTagId(), suffixView);

                // The trailing space separates the number from the suffix text placed after it.
                countView.setText(String.valueOf(items.get(i).getUpdateNum()) + " ");

                LinearLayout updateLayoutWrapper = new LinearLayout(getContext());

                LinearLayout.LayoutParams updateParamsWrapper = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                updateParamsWrapper.gravity = Gravity.CENTER_VERTICAL;
                updateLayoutWrapper.addView(countView, updateParamsWrapper);
                updateLayoutWrapper.addView(suffixView, updateParamsWrapper);

                RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                updateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                updateParams.addRule(RelativeLayout.CENTER_VERTICAL);
                updateParams.setMargins(0, 0, (int) (10 * AppState.getScreenDensity(getContext())), 0);
                bottomLayout.addView(updateLayoutWrapper, updateParams);
            }

            bottomLayout.setBackgroundResource(R.drawable.tag_bottom_gray_bg);
            // The caption bar is as wide as the image and pinned to the anchor's bottom, so it
            // overlays the lower edge of the picture.
            bottomParams.width = imageWidth;
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            anchorLayout.addView(bottomLayout, bottomParams);


            // Appended in the same order as tags.addAll, which keeps the two lists index-aligned.
            imageViews.add(imageView);
            tagNames.put(items.get(i).getTagId(), items.get(i).getTagName());
            String loadId = items.get(i).getPicUrl();

            // A picture already in the file cache is shown at once; otherwise the placeholder
            // stays until TagImageListener receives its bytes.
            if (FileStorage.isCachedFile(loadId)) {
                imageView.setBackgroundDrawable(null);
                TagImageLoader loader = new TagImageLoader();
                Bitmap bmp = loader.decodeScaledFile(loadId, imageWidth, imageHeight);
                SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bmp);
                int resId = items.get(i).getTagId();
                bitmapCache.put(resId, bitmapRef);
                imageView.setImageBitmap(bitmapCache.get(resId).get());
            } else {
                imageView.setBackgroundResource(R.drawable.tag_item_picture_bg);
            }
        }
    }

    private void init(Context context) {
        // Builds a vertical layout in which an empty wrapLayout is handed to setContentView and
        // the tag grid sits below it. Everything here must exist before addTags or the bitmap
        // methods run.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(linearLayout);

        LinearLayout wrapLayout = new LinearLayout(getContext());
        linearLayout.addView(wrapLayout);
        this.setContentView(wrapLayout);

        tagContainer = new RelativeLayout(context);
        linearLayout.addView(tagContainer);

        this.setBackgroundColor(Color.WHITE);

        this.spacing = (int) (6.0f * AppState.getScreenDensity(context));

        imageWidth = AppState.getScreenWidth(context) / 2 - this.spacing / 2;

        bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
        tagNames = new HashMap<Integer, String>();

        loadQueue = new LoadQueue(context, null, new TagView.TagImageListener());
    }

    /**
     * Receives a loaded picture as a byte array. It finds the tag with the matching id by scanning
     * tags in order, decodes the bytes at the column width and the recomputed height, caches the
     * bitmap and shows it. The bytes are then saved under the tag's picture URL. Null data, an
     * empty tag list or an unknown id leave the view unchanged, and only the first matching tag is
     * updated.
     */
    final class TagImageListener implements LoadQueueListener {
        @Override
        public void parse(long resourceId, int index, Object obj) {
            if (obj == null || tags == null) return;

            byte[] bytes = (byte[]) obj;
            for (int i = 0; i < tags.size(); i++) {
                JsonTag tag = tags.get(i);
                if (resourceId == tag.getTagId()) {
                    int originalWidth = tag.getWidth();
                    int originalHeight = tag.getHeight();
                    float scale = (float) imageWidth / originalWidth;
                    imageHeight = (int) ((float) originalHeight * scale + 0.5);

                    TagImageLoader loader = new TagImageLoader();
                    Bitmap bmp = loader.decodeScaledBytes(bytes, imageWidth, imageHeight);
                    SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bmp);
                    int resId = tag.getTagId();
                    bitmapCache.put(resId, bitmapRef);
                    // Removes the placeholder background that addTags set while the picture was
                    // missing.
                    imageViews.get(i).setBackgroundDrawable(null);
                    imageViews.get(i).setImageBitmap(bitmapCache.get(resId).get());

                    ImageUtil.saveCache(tag.getPicUrl(), bytes);
                    return;
                }
            }

        }
    }

    /**
     * Called by the click listener only while a network is available; this class ignores the
     * returned value.
     */
    public static interface OnTagClickListener {
        public boolean onTagClick(View view);
    }
}
