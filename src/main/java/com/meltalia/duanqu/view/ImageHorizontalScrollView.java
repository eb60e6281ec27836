/*
 * Pages horizontally through a list of groups by shifting this layout's left padding: while a
 * finger moves, the content follows it, and on release a swipe of more than 10 pixels moves one
 * stepWidth to the next or previous page, otherwise the padding snaps back. currentIndex tracks
 * the page, and the hosting InputMainActivity's left and right navigation buttons are hidden at
 * the first and last page and shown elsewhere. An ImageView is hidden during the touch and shown
 * again on release, its padding shifted opposite to the content.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltalia.duanqu.InputMainActivity;
import com.meltalia.duanqu.model.response.group.JsonSimpleUserGroup;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class ImageHorizontalScrollView extends LinearLayout {
	private float downX;
	private int lastPaddingLeft;
	private Context context;
	/**
	 * 触摸开始时本视图的paddingLeft.
	 */
	private int contentPaddingStart;
	/**
	 * 触摸开始时图片的paddingLeft.
	 */
	private int imagePaddingStart;	

	private ImageView imageView;
	private List<JsonSimpleUserGroup> groups;
	private int currentIndex;
	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure, so a
	 * lookup may find a cleared reference.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> bitmapCache; 
	private PageChangeListener pageListener;
	/**
	 * 每次翻页移动的距离.
	 */
	private int stepWidth;

	public ImageHorizontalScrollView(Context context) {
		super(context);
		initView(context);
	}

	public ImageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setOnTouchListener(new ImageTouchListener());
		bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>(); 
	}

	/**
	 * Only hides buttons: the left one when index is 0, the right one when index is the last
	 * position. During a drag it receives the page being moved toward.
	 */
	private void updateNavButtons(int index) {
		// The context must be an InputMainActivity or the cast throws; both navigation helpers
		// share this precondition.
		InputMainActivity inputMain = (InputMainActivity) this.context;
		if (index==0) {
			if (inputMain.getLeftVisibility() == View.VISIBLE) {
				inputMain.setLeftVisibility(View.GONE);
			}				
		}
		if (index==groups.size()-1) {
			if (inputMain.getRightVisibility() == View.VISIBLE) {
				inputMain.setRightVisibility(View.GONE);
			}				
		}
	}

	// 根据当前页显示或隐藏左右导航按钮
	private void refreshNavButtons(int index) {
		// Shows first, then hides, so at the edges hiding wins; with three groups and index 2 the
		// left button is shown and the right hidden.
		InputMainActivity inputMain = (InputMainActivity) this.context;
		if (index > 0 && inputMain.getLeftVisibility() == View.GONE) {
			inputMain.setLeftVisibility(View.VISIBLE);
		}
		if (index < groups.size() - 1 && inputMain.getRightVisibility() == View.GONE) {
			inputMain.setRightVisibility(View.VISIBLE);
		}
		if (index == 0 && inputMain.getLeftVisibility() == View.VISIBLE) {
			inputMain.setLeftVisibility(View.GONE);
		}
		if (index == groups.size() - 1 && inputMain.getRightVisibility() == View.VISIBLE) {
			inputMain.setRightVisibility(View.GONE);
		}
	}

	final class ImageTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			boolean retFlag = false;
			float x = motionEvent.getX();

			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				retFlag = true;
				imageView.setVisibility(View.GONE);
				downX = motionEvent.getX();

				// Keeps the start values unless padding moved since the last recorded value and is
				// not exactly one page step away, in which case the content snaps back to the
				// previous start.
				if (lastPaddingLeft != getPaddingLeft() 
						&& Math.abs(getPaddingLeft()-contentPaddingStart) != stepWidth) {
					setPadding(contentPaddingStart,0,0,0);
				} else {
					contentPaddingStart = getPaddingLeft();
					imagePaddingStart = imageView.getPaddingLeft();
				}
				break;

			case MotionEvent.ACTION_UP:
				retFlag = true;
				imageView.setVisibility(View.VISIBLE);
				// Threshold is 10 pixels: a press at 300 and release at 280 travel 20, which pages
				// forward.
				if (downX - x > 10) { //左滑
					if (currentIndex<groups.size()-1) { //有下一页
						setPadding(contentPaddingStart - stepWidth, 0, 0, 0);
						// The image padding moves by the same step opposite to the content
						// padding.
						imageView.setPadding(imagePaddingStart + stepWidth, imageView.getPaddingTop(), 0, 0);
						currentIndex++;							
						refreshNavButtons( currentIndex );
						if (pageListener!=null) {
							groups.get(currentIndex);
						}
					} else {
						if (getPaddingLeft()!=contentPaddingStart) {
							setPadding(contentPaddingStart,0,0,0);		
						}
					}
				} else if (x - downX > 10 ) { //右滑
					if (currentIndex>0) {
						setPadding(contentPaddingStart+stepWidth, 0, 0, 0);
						imageView.setPadding(imagePaddingStart - stepWidth, imageView.getPaddingTop(), 0, 0);
						currentIndex--;							
						refreshNavButtons( currentIndex );
						if (pageListener!=null) {
							groups.get(currentIndex);
						}
					} else {
						if (getPaddingLeft()!=contentPaddingStart) {
							setPadding(contentPaddingStart,0,0,0);		
						}
					}
				} else {
					if (getPaddingLeft()!=contentPaddingStart) {
						setPadding(contentPaddingStart,0,0,0);		
					}
				}
				// Runs after every release so the buttons match currentIndex even when no page
				// change happened.
				refreshNavButtons( currentIndex );
				break;

			case MotionEvent.ACTION_MOVE:
				retFlag = true;
				if (x - downX < 0) {
					updateNavButtons( currentIndex+1 );
					if (currentIndex<groups.size()-1) {						
						// Content follows the finger from the start padding: start 0, press at 300
						// and finger at 250 give padding -50. On the last page it does not move.
						setPadding(contentPaddingStart-(int)(downX - x), 0, 0, 0);
					}
				} else if (x - downX > 0 ) {
					updateNavButtons( currentIndex - 1);
					if (currentIndex>0) {
						setPadding((int)(x - downX)+contentPaddingStart, 0, 0, 0);
					}
				}
				break;
			}
			return retFlag;
		}
		
	}
	

	public static interface PageChangeListener{
	}

}
