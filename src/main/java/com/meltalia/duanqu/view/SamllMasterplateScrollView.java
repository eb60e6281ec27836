/*
 * Lays out fixed-width tiles in one horizontal row and pages through them by changing the row's
 * own left padding instead of scrolling. configure sizes the row and centres the last page, and
 * addItem then appends tiles. The listener from getTouchListener drags the padding with the
 * finger. On release, updateScroll snaps one page left, one page right or back, reports the new
 * page's id and shows only that tile's check icon. Touch handling, updateScroll and settleScroll
 * share basePadding, currentIndex, downX and lastX.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltalia.duanqu.R;

import java.util.ArrayList;
import java.util.List;

public class SamllMasterplateScrollView extends LinearLayout {
	/**
	 * Receives the id given to addItem for the page a swipe lands on; the returned boolean is not
	 * read here.
	 */
	public interface PageChangeListener {
		boolean onPageSelected(int position);
	}

	private float downX = 0.0F;
	private float lastX;
	private int halfGap;
	private int leftLimit;
	private int paddingTop = 5;
	private int paddingBottom = 5;
	/**
	 * Zero-based index of the centred tile; the move and snap checks keep it between 0 and
	 * pageCount - 1.
	 */
	private int currentIndex;
	/**
	 * Padding at which the current page sits centred; after a snap, only the next ACTION_DOWN
	 * adopts the new value.
	 */
	private int basePadding;
	private int startPadding;
	private int itemWidth = 200;
	private int itemHeight = 80;
	private int itemPadding = 10;
	private int containerWidth = 320;
	/**
	 * Fixed tile count that bounds paging and every loop over itemViews, so at least this many
	 * items must be added.
	 */
	private int pageCount = 11;
	private Context context;
	private PageChangeListener pageListener;
	private ImageView checkIcon;
	/**
	 * One check icon per added tile, in add order, indexed the same way as pageIds.
	 */
	private List<ImageView> itemViews = new ArrayList<ImageView>();
	private List<Integer> pageIds = new ArrayList<Integer>();
	private List<Integer> pageIndexes = new ArrayList<Integer>();
	private ScrollTouchListener touchListener;

	public final class ScrollTouchListener implements android.view.View.OnTouchListener {
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			boolean flag = true;
			float posX = event.getX();
			switch (event.getAction()) {

			case 0: // ACTION_DOWN
				for (int i = 0; i < pageCount; i++) {
					((ImageView) itemViews.get(i)).setVisibility(View.GONE);
				}

				downX = event.getX();
				// The current padding becomes the new base when it is the untouched start position
				// or exactly one page away, i.e. a finished snap; any other value is a half-done
				// drag, so it snaps back. Example: itemWidth 200, base -340, padding -540 gives a
				// difference of 200, so the base becomes -540.
				if (startPadding == getPaddingLeft() || Math.abs(getPaddingLeft() - basePadding) == itemWidth)
					basePadding = getPaddingLeft();
				else
					setPadding(basePadding, paddingTop, 0, paddingBottom);
				break;

			// Other actions, such as cancel, are not consumed and leave the padding where it is.
			default:
				flag = false;
				break;

			case 2: // ACTION_MOVE
				int newLeftPadding = basePadding;
				// The tile follows the finger: a drag 50 px left from base -340 sets padding -390,
				// but only while a page exists on that side.
				if (posX - downX < 0.0F) {
					if (currentIndex < pageCount - 1) {
						newLeftPadding -= (int) (downX - posX);
						setPadding(newLeftPadding, paddingTop, 0, paddingBottom);
					}
				} else if (posX - downX > 0.0F && currentIndex > 0) {
					newLeftPadding += (int) (posX - downX);
					setPadding(newLeftPadding, paddingTop, 0, paddingBottom);
				}
				// Kept so settleScroll can finish a drag that never got ACTION_UP.
				lastX = posX;
				break;

			case 1: // ACTION_UP
				updateScroll(posX);
				lastX = 0.0F;
				break;
			}
			return flag;
		}

		public ScrollTouchListener() {
			super();
		}
	}

	public SamllMasterplateScrollView(Context context) {
		super(context);
		init(context);
	}

	public final ScrollTouchListener getTouchListener() {
		return touchListener;
	}

	public final void setPageListener(PageChangeListener listener) {
		pageListener = listener;
	}

	public SamllMasterplateScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Must run before addItem, because each tile takes itemWidth and itemHeight as they are when
	 * it is added.
	 */
	public final void configure(int width, int itemWidth, int itemPadding, int pageNum) {
		this.itemPadding = itemPadding;
		containerWidth = width;
		this.itemWidth = itemWidth;
		itemHeight = LayoutParams.WRAP_CONTENT;
		halfGap = (containerWidth - this.itemWidth) / 2; // 居中间隔padding
		leftLimit = -(this.itemWidth - halfGap);
		// Centres the last page (index pageNum - 1); the sum reduces to halfGap - (pageNum - 1) *
		// itemWidth. Example: width 320, itemWidth 200, pageNum 3 gives halfGap 60, leftLimit -140
		// and startPadding -340, so tile 2 starts at -340 + 400 = 60.
		startPadding = (leftLimit + this.itemWidth) - ((pageNum - 1) * this.itemWidth);
		setPadding(startPadding, paddingTop, 0, paddingBottom);
		currentIndex = pageNum - 1;
		LayoutParams rootLayout = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		setLayoutParams(rootLayout);
	}

	private void init(Context context) {
		this.context = context;
		touchListener = new ScrollTouchListener();
	}

	/**
	 * Each tile is a frame itemWidth wide that holds the page image, tagged with pageId, and a
	 * right-aligned check icon that starts visible.
	 */
	public final void addItem(int drawableId, int pageId) {
		FrameLayout itemLayout = new FrameLayout(context);
		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, 
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT); 
		FrameLayout.LayoutParams checkIconLayout = new FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, 
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(itemWidth, itemHeight);
		ImageView imageView = new ImageView(context);
		imageView.setTag(Integer.valueOf(pageId));
		imageView.setPadding(10, 10, 10, 0);
		imageView.setImageResource(drawableId);
		// The field is reassigned for every tile; itemViews keeps each icon.
		checkIcon = new ImageView(context);
		checkIcon.setImageResource(R.drawable.gou);
		checkIconLayout.gravity = Gravity.RIGHT;
		checkIcon.setVisibility(View.VISIBLE);
		itemViews.add(checkIcon);
		itemLayout.addView(imageView, imageLayout);
		itemLayout.addView(checkIcon, checkIconLayout);
		itemLayout.setPadding(itemPadding, paddingTop, itemPadding, paddingBottom);
		addView(itemLayout, rootLayout);
		pageIds.add(Integer.valueOf(pageId));
	}

	/**
	 * Finishes an interrupted drag as if the finger were lifted at its last x; a recorded x of 0
	 * counts as no drag.
	 */
	public final void settleScroll() {
		if (lastX > 0.0F)
			updateScroll(lastX);
		lastX = 0.0F;
	}

	private void updateScroll(float posX) {
		// A movement of more than 3 px picks a direction. At the first or last page, or for a
		// smaller movement, the padding snaps back to basePadding.
		if ((downX - posX) > 3.0F) {
			if (currentIndex < pageCount - 1) {
				// basePadding is not changed here; the next ACTION_DOWN adopts this padding
				// because it is exactly itemWidth away.
				setPadding(basePadding - itemWidth, paddingTop, 0, paddingBottom);
				currentIndex++;
				if (pageListener != null)
					pageListener.onPageSelected(((Integer) pageIds.get(currentIndex)).intValue());
			} else if (getPaddingLeft() != basePadding)
				setPadding(basePadding, paddingTop, 0, paddingBottom);
		} else if (posX - downX > 3.0F) {
			if (currentIndex > 0) {
				setPadding(basePadding + itemWidth, paddingTop, 0, paddingBottom);
				currentIndex--;
				if (pageListener != null)
					pageListener.onPageSelected(((Integer) pageIds.get(currentIndex)).intValue());
			} else if (getPaddingLeft() != basePadding)
				setPadding(basePadding, paddingTop, 0, paddingBottom);
		} else if (getPaddingLeft() != basePadding)
			setPadding(basePadding, paddingTop, 0, paddingBottom);

		selectItem(currentIndex);
	}

	/**
	 * Shows the check icon of tile pos and hides the rest; a pos outside 0..pageCount-1 hides them
	 * all.
	 */
	public final void selectItem(int pos) {
		for (int i = 0; i < pageCount; i++)
			if (i == pos)
				((ImageView) itemViews.get(i)).setVisibility(View.VISIBLE);
			else
				((ImageView) itemViews.get(i)).setVisibility(View.GONE);
	}

}
