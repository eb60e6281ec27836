/*
 * Shows a paged intro screen in a MyScrollLayout with a row of ImageView indicators, one per page.
 * The disabled indicator marks the current page. Swipes report the new page through onPageChanged,
 * and tapping an indicator scrolls to its page. Swiping past the last page opens MainTabActivity
 * and closes this screen. The llayout row needs at least as many ImageView children as the scroll
 * layout has pages.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.view.MyScrollLayout;

public class SwitchViewDemoActivity extends AbstractTemplateActivity implements View.OnClickListener,
		MyScrollLayout.OnPageChangeListener, MyScrollLayout.OnScrollFinishedListener {

	private MyScrollLayout scrollLayout;
	private ImageView[] indicators;

	private int pageCount;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.switch_view_acticity);

		scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		scrollLayout.setDefaultPage(4);
		scrollLayout.setOnPageChangeListener(this);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llayout);
		pageCount = scrollLayout.getChildCount();
		// Sized from the scroll layout's children. Each indicator at position i in llayout stands
		// for page i.
		indicators = new ImageView[pageCount];

		for (int i = 0; i < pageCount; i++) {
			indicators[i] = (ImageView) linearLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setOnClickListener(this);
			// The tag carries the page index so onClick can read it back.
			indicators[i].setTag(i);
		}

		currentIndex = 0;
		indicators[currentIndex].setEnabled(false);

		scrollLayout.setOnScrollFinishedListener(this);
	}

	private void selectIndicator(int index) {
		// Out-of-range and repeated indices are ignored. For example, with pageCount 4, index 4 or
		// -1 changes nothing.
		if (index < 0 || index > pageCount - 1 || currentIndex == index) {
			return;
		}

		indicators[currentIndex].setEnabled(true);
		indicators[index].setEnabled(false);
		currentIndex = index;
	}

	@Override
	public final void onPageChanged(int currentPageIndex) {
		selectIndicator(currentPageIndex);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		selectIndicator(position);
		// The indicator updates before scrolling, so a later onPageChanged with the same index
		// returns early.
		scrollLayout.scrollToPage(position);
	}

	@Override
	public final void onLastPageSwiped() {
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
}
