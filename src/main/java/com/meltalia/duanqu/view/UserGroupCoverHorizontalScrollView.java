/*
 * Shows a horizontal strip of group cover images in which swiping is emulated by shifting this
 * layout's left padding by one item width per step, with a check-mark arrow kept over the selected
 * cover. initLayout builds the frame, inner list and arrow, and must run before any cover is added
 * or reset is called, since those use the views it creates. Covers are appended to the parallel
 * lists groups and imageViews, bitmaps are decoded only for positions within two of the current
 * one, and showCoverAt recycles the rest. The touch listener moves currentIndex, toggles the
 * hosting InputMainActivity's left and right buttons and reports the new selection; the Context is
 * cast to that activity.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltalia.duanqu.InputMainActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.group.JsonSimpleUserGroup;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserGroupCoverHorizontalScrollView extends LinearLayout {
	private int screenWidth;
	/**
	 * Distance of one swipe step; each committed swipe shifts the padding and the arrow by exactly
	 * this much.
	 */
	private int itemWidth;
	private int itemSpacing;
	private int topPadding;
	private ImageView arrowView;
	private List<ImageView> imageViews;
	private LinearLayout listLayout;
	private FrameLayout frameContainer;
	private Context context;
	private int coverWidth;
	private int coverHeight;
	/**
	 * Decoded covers keyed by group id, held softly so the system may clear them under memory
	 * pressure, which showCoverAt detects through a null get().
	 */
	private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	/**
	 * Index into groups and imageViews of the selected cover; besides initLayout and reset setting
	 * it to 0, only the touch listener changes it.
	 */
	private int currentIndex;
	/**
	 * X of the last ACTION_DOWN, against which move and up events measure the drag.
	 */
	private float touchStartX;
	private int initialPadding;
	/**
	 * Left padding at rest for currentIndex; drags are applied relative to it, and an unfinished
	 * drag snaps back to it.
	 */
	private int scrollBasePadding;
	/**
	 * The arrow's left padding at rest, shifted opposite to the list on each committed swipe.
	 */
	private int arrowBasePadding;

	/**
	 * Parallel to imageViews: entry i of each belongs to the same cover, which every index-based
	 * loop below relies on.
	 */
	private List<JsonSimpleUserGroup> groups;

	private OnGroupSelectedListener listener;

	public final List<JsonSimpleUserGroup> getGroups() {
		return groups;
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final List<ImageView> getImageViews() {
		return imageViews;
	}

	public final void setListener(OnGroupSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Called after a committed swipe with the newly selected group and its index.
	 */
	public interface OnGroupSelectedListener {
		boolean onGroupSelected(JsonSimpleUserGroup group, int index);
	}

	public final void reset() {
		// Bitmaps are released before groups is cleared because releaseBitmaps walks groups to
		// find the cache keys.
		this.releaseBitmaps();
		if (groups != null) {
			groups.clear();
		}
		if (imageViews != null)
			imageViews.clear();
		listLayout.removeAllViews();
		this.setPadding(initialPadding, 0, 0, 0);
		currentIndex = 0;
		InputMainActivity activity = (InputMainActivity) context;
		if (activity.getLeftVisibility() == View.VISIBLE) {
			activity.setLeftVisibility(View.GONE);
		}
		if (activity.getRightVisibility() == View.VISIBLE) {
			activity.setRightVisibility(View.GONE);
		}
		// Puts the arrow back at its starting spot and hides it until the next cover is added.
		positionArrow();
	}
	private void positionArrow(){
		Resources resources = this.getContext().getResources();
		Drawable checkDrawable = resources.getDrawable(R.drawable.gou);
		int checkWidth = ((BitmapDrawable) checkDrawable).getBitmap()
				.getWidth();

		// With itemWidth 200, itemSpacing 10 and a 30 px check image, the padding is 200 - 10 - 20
		// = 170; the multiply comes before the integer divide.
		arrowView.setPadding(itemWidth - itemSpacing - checkWidth * 2 / 3,
				0, 0, 0);
		arrowView.setVisibility(View.GONE);
	}
	/**
	 * @param itemSpacing
	 *            Spacing between group thumbnails
	 */
	public final void initLayout(int screenWidth, int itemWidth, int itemSpacing,
			int topPadding) {
		this.itemSpacing = itemSpacing;
		this.topPadding = topPadding;
		this.screenWidth = screenWidth;
		this.itemWidth = itemWidth;
		// With a 720 px screen, itemWidth 200 and itemSpacing 10, this is 520 / 2 - 10 = 250.
		initialPadding = (this.screenWidth - this.itemWidth) / 2
				- this.itemSpacing;
		this.setPadding(initialPadding, 0, 0, 0);
		currentIndex = 0;

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameContainer = new FrameLayout(getContext());
		this.addView(frameContainer, layoutParams);

		LayoutParams layoutParamsInner = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listLayout = new LinearLayout(getContext());
		listLayout.setPadding(0, this.topPadding, 0, 0);
		frameContainer.addView(listLayout, layoutParamsInner);

		FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The arrow overlays the list inside the same FrameLayout, so changing this layout's
		// padding moves both together.
		arrowView = new ImageView(context);
		arrowView.setImageResource(R.drawable.gou);
		positionArrow();
		frameContainer.addView(arrowView, arrowParams);
	}

	public UserGroupCoverHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public UserGroupCoverHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setOnTouchListener(new ScrollTouchListener());
		bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
	}

	public final void addCoverFromBytes(byte[] data, int width, int height,
			JsonSimpleUserGroup group) {
		Bitmap bitmap = null;
		// imageViews.size() is the index the new cover is about to get, so only a cover landing
		// within two of currentIndex is decoded; the first cover, while imageViews is still null,
		// always is.
		if (imageViews == null
				|| (imageViews.size() - 1 + 1) == currentIndex
				|| (imageViews.size() - 1 + 1) == currentIndex - 1
				|| (imageViews.size() - 1 + 1) == currentIndex - 2
				|| (imageViews.size() - 1 + 1) == currentIndex + 1 || (imageViews
						.size() - 1 + 1) == currentIndex + 2) {
			bitmap = new ImageUtil().decodeScaledBytes(data, width, height);
		}
		addCoverView(bitmap, width, height, group);
	}

	public final void addCoverFromPath(int width, int height, JsonSimpleUserGroup group) {
		Bitmap bitmap = null;
		// Same window test as addCoverFromBytes; the file is decoded only when FileStorage reports
		// it cached, otherwise addCoverView falls back to the default image.
		if (imageViews == null
				|| (imageViews.size() - 1 + 1) == currentIndex
				|| (imageViews.size() - 1 + 1) == currentIndex - 1
				|| (imageViews.size() - 1 + 1) == currentIndex - 2
				|| (imageViews.size() - 1 + 1) == currentIndex + 1 || (imageViews
						.size() - 1 + 1) == currentIndex + 2) {
			String coverfile = group.getCoverPic();
			boolean isCache = FileStorage.isCachedFile(coverfile);
			if (isCache) {
				bitmap = new GroupUtils().decodeBitmap(coverfile, width, height);
			}
		}
		addCoverView(bitmap, width, height, group);

	}

	private void addCoverView(Bitmap bitmap, int width, int height,
			JsonSimpleUserGroup group) {

		// The size of the most recently added cover is kept and used for every later decode in
		// loadNearbyCovers and showCoverAt.
		coverWidth = width;
		coverHeight = height;
		if (imageViews == null) {
			imageViews = new ArrayList<ImageView>();
		}
		if (groups == null)
			groups = new ArrayList<JsonSimpleUserGroup>();
		// initLayout and reset leave the arrow hidden; any cover makes it visible.
		arrowView.setVisibility(View.VISIBLE);
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		linearLayout.addView(imageView, layoutParams);
		LinearLayout.LayoutParams layoutParamsInner = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each cover sits in its own wrapper whose left padding of twice itemSpacing forms the gap
		// between covers.
		linearLayout.setPadding(itemSpacing * 2, 0, 0, 0);
		listLayout.addView(linearLayout, layoutParamsInner);
		imageViews.add(imageView);
		groups.add(group);
		imageView.setTag(group.getId());

		imageView.setBackgroundResource(R.drawable.input_group_picture_bg);

		// only covers within two positions of the current one get a bitmap
		if (imageViews.size() - 1 == currentIndex
				|| imageViews.size() - 1 == currentIndex - 1
				|| imageViews.size() - 1 == currentIndex - 2
				|| imageViews.size() - 1 == currentIndex + 1
				|| imageViews.size() - 1 == currentIndex + 2) {

			// A null bitmap here means decoding was skipped or the file was not cached, so the
			// default image shows instead. Covers outside the window get only the frame background
			// until showCoverAt or loadNearbyCovers fills them.
			if (bitmap != null) {
				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
						bitmap);
				bitmapCache.put(group.getId(), reference);
				imageView.setImageBitmap(reference.get());
			} else {
				imageView.setImageResource(R.drawable.input_group_default);
			}
		}
	}

	/**
	 * Decodes the cached cover files for the positions up to two on each side of currentIndex and
	 * shows them, or the default image when a file is not cached; covers outside that window are
	 * left untouched.
	 */
	public final void loadNearbyCovers() {
		if (groups == null || groups.size() == 0)
			return;
		// With currentIndex 1 and 3 groups the window is 0 to 2, both ends clamped.
		int positionLeft = currentIndex - 2 < 0 ? 0 : currentIndex - 2;
		int positionRight = currentIndex + 2 > groups.size() - 1 ? groups
				.size() - 1 : currentIndex + 2;
		for (int i = positionLeft; i <= positionRight; i++) {
			JsonSimpleUserGroup group = groups.get(i);
			String filename = groups.get(i).getCoverPic();
			boolean isCacheFile = FileStorage.isCachedFile(filename);
			if (isCacheFile) {
				Bitmap map = new GroupUtils().decodeBitmap(filename, coverWidth,
						coverHeight);
				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(map);
				bitmapCache.put(group.getId(), reference);
				imageViews.get(i).setImageBitmap(reference.get());
			}else {
				imageViews.get(i).setImageResource(R.drawable.input_group_default);
			}
		}
	}

	/**
	 * Makes index the centre of the loaded window: covers outside it are cleared and recycled,
	 * covers inside reuse a live cached bitmap or are decoded again.
	 */
	public final void showCoverAt(int index) {
		if (groups == null || groups.size() <= 0)
			return;
		// With index 5 and 7 groups the window is 3 to 6, so covers 0 to 2 are released.
		int positionLeft = index - 2 < 0 ? 0 : index - 2;
		int positionRight = index + 2 > groups.size() - 1 ? groups.size() - 1
				: index + 2;
		// Each view is cleared before its bitmap is recycled, so no ImageView is left drawing a
		// recycled bitmap.
		for (int i = 0; i < positionLeft; i++) {
			if (imageViews != null) {
				imageViews.get(i).setImageBitmap(null);
			}
			releaseCover(groups.get(i).getId());
		}
		for (int i = positionRight + 1; i < groups.size(); i++) {
			if (imageViews != null) {
				imageViews.get(i).setImageBitmap(null);
			}
			releaseCover(groups.get(i).getId());
		}
		for (int i = positionLeft; i <= positionRight; i++) {
			String filename = groups.get(i).getCoverPic();
			// A soft reference that still holds its bitmap is reused without decoding again.
			if (bitmapCache.get(groups.get(i).getId()) != null
					&& bitmapCache.get(groups.get(i).getId()).get() != null) {
				if (imageViews != null && imageViews.size() - 1 >= i) {
					imageViews.get(i).setImageBitmap(
							bitmapCache.get(groups.get(i).getId()).get());
				}
				continue;
			}
			JsonSimpleUserGroup group = null;

			// The reference was cleared by the collector, so the stale entry is dropped and the
			// cover is decoded again below.
			if (bitmapCache.get(groups.get(i).getId()) != null
					&& bitmapCache.get(groups.get(i).getId()).get() == null) {
				group = (JsonSimpleUserGroup) groups.get(i);
				bitmapCache.remove(group.getId());
				imageViews.get(i).setImageDrawable(null);
			}
			boolean isCacheFile = FileStorage.isCachedFile(filename);
			if (isCacheFile) {
				Bitmap bitmap = new GroupUtils().decodeBitmap(filename,
						coverWidth, coverHeight);
				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
						bitmap);
				bitmapCache.put(groups.get(i).getId(), reference);

				if (imageViews != null) {
					if (imageViews.size() - 1 >= i) {
						imageViews.get(i).setImageBitmap(reference.get());
					} else {
						imageViews.get(i).setImageBitmap(null);
					}
				}
			} else {
				// The file is not cached, so a placeholder is shown; it is content_default here,
				// not the input_group_default used elsewhere.
				if (imageViews != null && imageViews.size() - 1 >= i) {
					imageViews.get(i).setImageResource(
							R.drawable.content_default);
				}
			}
		}
	}

	/**
	 * Drops the cache entry for groupId and recycles its bitmap if the reference still holds one;
	 * an id with no entry is ignored.
	 */
	private void releaseCover(int groupId) {
		if (bitmapCache.get(groupId) != null) {
			Bitmap bitmap = bitmapCache.get(groupId).get();
			if (bitmap != null) {
				bitmapCache.remove(groupId);
				bitmap.recycle();
			} else {
				bitmapCache.remove(groupId);
			}
		}
	}

	public final void recycle() {
		releaseBitmaps();
	}

	/**
	 * Clears every view before recycling its bitmap, then empties the cache.
	 */
	public final void releaseBitmaps() {
		if (groups == null)
			return;
		for (int i = 0; i < groups.size(); i++) {
			if (imageViews != null) {
				imageViews.get(i).setImageBitmap(null);
			}
			releaseCover(groups.get(i).getId());
		}
		// Also drops any entries whose group ids are no longer in groups.
		bitmapCache.clear();
	}

	/**
	 * Drags the strip with the finger and, on release, commits at most one step left or right or
	 * snaps back to the resting padding.
	 */
	final class ScrollTouchListener implements OnTouchListener {
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			float offset = event.getX();
			// With no covers the event is not consumed.
			if (groups == null)
				return false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				arrowView.setVisibility(View.GONE);
				touchStartX = event.getX();
				// snap back if the padding was left between two cover positions
				if (initialPadding != getPaddingLeft()
						&& Math.abs(getPaddingLeft() - scrollBasePadding) != itemWidth) {
					setPadding(scrollBasePadding, 0, 0, 0);
				} else {
					// At rest, either at the initial padding or exactly one itemWidth from the old
					// base after a committed swipe, so the new bases are recorded. Example: base
					// 250, itemWidth 200, after a left swipe the padding is 50, the difference is
					// 200, and 50 becomes the base.
					scrollBasePadding = getPaddingLeft();
					arrowBasePadding = arrowView.getPaddingLeft();
				}

				return true;
			case MotionEvent.ACTION_UP:
				arrowView.setVisibility(View.VISIBLE);
				// The finger moved left by more than 10 px, so the strip advances. The content
				// moves left by itemWidth while the arrow's padding inside the moving frame grows
				// by the same amount, so the arrow keeps its spot on screen over the new cover.
				if (touchStartX - offset > 10) {
					if (currentIndex < groups.size() - 1) {
						setPadding(scrollBasePadding - itemWidth, 0, 0, 0);
						arrowView.setPadding(arrowBasePadding + itemWidth,
								arrowView.getPaddingTop(), 0, 0);
						currentIndex++;
						refreshNavButtons(currentIndex);
						// The listener's boolean result is not used.
						if (listener != null) {
							listener.onGroupSelected(groups.get(currentIndex),
									currentIndex);
						}
					} else {
						// Already at the last cover: only undo any drag offset.
						if (getPaddingLeft() != scrollBasePadding) {
							setPadding(scrollBasePadding, 0, 0, 0);
						}
					}
				} else if (offset - touchStartX > 10) {
					// Mirror of the left swipe: step back one cover, with the arrow moving the
					// opposite way.
					if (currentIndex > 0) {
						setPadding(scrollBasePadding + itemWidth, 0, 0, 0);
						arrowView.setPadding(arrowBasePadding - itemWidth,
								arrowView.getPaddingTop(), 0, 0);
						currentIndex--;
						refreshNavButtons(currentIndex);
						if (listener != null) {
							listener.onGroupSelected(groups.get(currentIndex),
									currentIndex);
						}
					} else {
						if (getPaddingLeft() != scrollBasePadding) {
							setPadding(scrollBasePadding, 0, 0, 0);
						}
					}
				} else {
					// A drag of 10 px or less in either direction commits nothing and snaps back.
					if (getPaddingLeft() != scrollBasePadding) {
						setPadding(scrollBasePadding, 0, 0, 0);
					}
				}

				return true;
			case MotionEvent.ACTION_MOVE:
				// Dragging left: the padding follows the finger, e.g. base 250, start 400, finger
				// at 340 gives 190. There is no following at the last cover.
				if (offset - touchStartX < 0) {
					updateNavButtons(currentIndex + 1);
					if (currentIndex < groups.size() - 1) {
						setPadding(scrollBasePadding
								- (int) (touchStartX - offset), 0, 0, 0);
					}
				} else if (offset - touchStartX > 0) {
					// Dragging right mirrors this, with no following at the first cover.
					updateNavButtons(currentIndex - 1);
					if (currentIndex > 0) {
						setPadding(scrollBasePadding
								+ (int) (offset - touchStartX), 0, 0, 0);
					}
				}
				return true;
			// Other actions, such as cancel, are not consumed and leave the padding where it is.
			default:
				return false;
			}
		}
	}

	public final int getCount() {
		return groups == null ? 0 : groups.size();
	}

	// shows or hides the activity's left/right buttons for the given position
	private void refreshNavButtons(int position) {
		// With 3 groups, position 1 shows both buttons, position 2 shows left and hides right, and
		// position 0 hides left; a single group hides both.
		InputMainActivity activity = (InputMainActivity) context;
		if (position > 0 && activity.getLeftVisibility() == View.GONE) {
			activity.setLeftVisibility(View.VISIBLE);
		}
		if (position < groups.size() - 1
				&& activity.getRightVisibility() == View.GONE) {
			activity.setRightVisibility(View.VISIBLE);
		}
		if (position == 0 && activity.getLeftVisibility() == View.VISIBLE) {
			activity.setLeftVisibility(View.GONE);
		}
		if (position == groups.size() - 1
				&& activity.getRightVisibility() == View.VISIBLE) {
			activity.setRightVisibility(View.GONE);
		}
	}

	/**
	 * Only hides buttons: during a drag, the left or right button disappears as soon as the target
	 * position is the first or last. Showing them again is left to refreshNavButtons on release.
	 */
	private void updateNavButtons(int position) {
		InputMainActivity activity = (InputMainActivity) context;
		if (position == 0) {
			if (activity.getLeftVisibility() == View.VISIBLE) {
				activity.setLeftVisibility(View.GONE);
			}
		}
		if (position == groups.size() - 1) {
			if (activity.getRightVisibility() == View.VISIBLE) {
				activity.setRightVisibility(View.GONE);
			}
		}
	}
}
