/*
 * Builds one tab of a tab bar in code: an icon, with an optional badge image and badge text
 * stacked over it in a frame, an optional bold caption below, and an optional divider image on the
 * right. The constructor lays everything out and ends in the normal state. Callers then switch
 * between resetToNormal and setSelectedState, which swap the icon resource and the caption colour.
 * The badge setters show or hide the badge and shift the icon down by badgeOffset while it shows.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;

public class MainTabIndicatorView extends LinearLayout {

	ImageView icon;
	FrameLayout iconContainer;
	ImageView badgeIcon;
	TextView label;
	ImageView lineIndicator;
	int normalIconRes;
	int selectedIconRes;
	/**
	 * A third of the badge bitmap's width in pixels. It sets the badge's horizontal placement and
	 * is also the icon's top padding while a badge is shown.
	 */
	private int badgeOffset;
	private TextView badgeText;

	public MainTabIndicatorView(Context context, String text, int normalIcon, int selectedIcon, boolean isShowLine) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout subContainer = new LinearLayout(context);
		subContainer.setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. With weight 1, this column takes the width
		// that remains beside the divider, which is added last and so sits to its right.
		LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(-1, -2);
		subParams.gravity = Gravity.BOTTOM;
		subParams.weight = 1;
		addView(subContainer, subParams);

		normalIconRes = normalIcon;
		selectedIconRes = selectedIcon;

		icon = new ImageView(context);
		iconContainer = new FrameLayout(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-1, -2);

		subContainer.addView(iconContainer, iconParams);
		FrameLayout.LayoutParams innerIconParams = new FrameLayout.LayoutParams(-2, -2);
		innerIconParams.gravity = Gravity.CENTER_HORIZONTAL;
		iconContainer.addView(icon, innerIconParams);

		// add updateImgBadge
		badgeIcon = new ImageView(context);
		badgeIcon.setVisibility(View.GONE);
		badgeIcon.setImageResource(R.drawable.update_icon);
		// Both bitmaps are decoded only to read their widths and are recycled once both paddings
		// are set. The views load their images separately through setImageResource.
		Bitmap updateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.update_icon);
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), normalIcon);

		badgeOffset = updateBitmap.getWidth() / 3;

		// A left padding of the icon width minus badgeOffset pushes the badge rightwards. For
		// example, a 60 px icon and a 30 px badge give badgeOffset 10 and a left padding of 50.
		badgeIcon.setPadding(iconBitmap.getWidth() - badgeOffset, 0, 0, 0);
		iconContainer.addView(badgeIcon, innerIconParams);

		// badge text shown over the icon
		badgeText = new TextView(context);
		badgeText.setText("");
		badgeText.setTextSize(8);
		badgeText.setTextColor(Color.WHITE);
		badgeText.setPadding(iconBitmap.getWidth() - badgeOffset, 0, 0, 0);
		badgeText.setVisibility(View.GONE);

		updateBitmap.recycle();
		iconBitmap.recycle();

		iconContainer.addView(badgeText, innerIconParams);

		// The caption exists only for non-empty text, so label may stay null and both state
		// methods check it. text itself must not be null.
		if (!text.equals("")) {
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
			textParams.gravity = Gravity.CENTER_HORIZONTAL;
			label = new TextView(context);

			Typeface typeface = Typeface.DEFAULT_BOLD;
			label.setTypeface(typeface);
			label.setText(text);
			label.setTextSize(11);
			label.setTextColor(getResources().getColor(R.color.tab_text));
			subContainer.addView(label, textParams);
		}

		if (isShowLine) {
			lineIndicator = new ImageView(context);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-2, -2);
			lineParams.gravity = Gravity.RIGHT;
			lineIndicator.setBackgroundResource(R.drawable.tab_line);
			addView(lineIndicator, lineParams);
		}

		// This runs after the label is built, so the initial colour reaches it. Weight 1 in the
		// outer params lets sibling tabs share a horizontal bar equally.
		resetToNormal();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		setLayoutParams(params);
	}

	public final void resetToNormal() {
		icon.setImageResource(normalIconRes);
		if (null != label) {
			label.setTextColor(getResources().getColor(R.color.tab_text));
		}

	}

	public final void setSelectedState() {
		icon.setImageResource(selectedIconRes);
		if (null != label) {
			label.setTextColor(Color.WHITE);
		}

	}

	public final void setBadgeVisible(int visible) {
		badgeIcon.setVisibility(visible);
		if (visible == View.VISIBLE) {
			// While the badge shows, the icon drops by badgeOffset to leave room for the badge.
			// Any other visibility value, INVISIBLE included, removes that padding.
			icon.setPadding(0, badgeOffset, 0, 0);
		} else {
			icon.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Only the text changes here; whether it is visible depends on setBadgeVisibleWithText.
	 */
	public final void setBadgeText(String text) {
		badgeText.setText(text);
	}

	public final void setBadgeBackground() {
		badgeIcon.setImageResource(R.drawable.update_flag_bg_icon);
	}

	public final void setBadgeVisibleWithText(int visible) {

		badgeIcon.setVisibility(visible);
		badgeText.setVisibility(visible);
		if (visible == View.VISIBLE) {
			icon.setPadding(0, badgeOffset, 0, 0);
		} else {
			icon.setPadding(0, 0, 0, 0);
		}
	}
}
