/*
 * Lays out a content view between left and right side views and slides it sideways through its
 * margins and padding. During a drag the content view is moved by padding through the
 * CountListener. Release and taps, through the ToggleListener, set margins of screenWidth minus
 * sideMargin to one side, or zero margins to center it. panelOpen records which state the release
 * handler switches away from.
 */
package com.meltalia.duanqu;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.myinterface.CountListener;
import com.meltalia.duanqu.myinterface.ToggleListener;
import com.meltalia.duanqu.view.GroupAndGroupContentListLeftView;
import com.meltalia.duanqu.view.GroupAndGroupContentListRightView;
import com.meltalia.duanqu.view.GroupAndGroupContentListView;

public class GroupsActivity extends AbstractTemplateActivity {

	private GroupAndGroupContentListLeftView leftView;
	private GroupAndGroupContentListView contentView;
	private GroupAndGroupContentListRightView rightView;

	private int screenWidth;
	/**
	 * One fifth of screenWidth, truncated. For example, 720 gives 144, so a slid view is offset by
	 * 576 and keeps 144 pixels on screen.
	 */
	private int sideMargin;

	/**
	 * True while the content view sits at zero margins, set in onCreate and by onCountChanged when
	 * it centers the view.
	 */
	private boolean panelOpen;
	CountListener slideListener = new CountListener() {

		@Override
		public void onReset() {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
					.getLayoutParams();

			// 把滑动时的间距转为外边距
			contentView.setPadding(lp.leftMargin, 0, lp.rightMargin, 0);

			lp.setMargins(0, 0, 0, 0);

			contentView.setLayoutParams(lp);

		}

		/**
		 * 滑动过程中按偏移量移动内容视图
		 */
		@Override
		public void onCountUpdated(final int count) {

			// 当前padding（间距）加上偏移量
			final int padding = contentView.getPaddingLeft() + count;

			contentView.setPadding(padding, 0, -padding, 0);

			if (padding > 0) {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);
			} else {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 滑动结束时展开或收回侧边视图
		 */
		@Override
		public void onCountChanged(final int count) {
			contentView.getPaddingLeft();

			contentView.setPadding(0, 0, 0, 0);

			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
					.getLayoutParams();

			// 如果是关闭
			if (!panelOpen) {
				lp.setMargins(0, 0, 0, 0);

				panelOpen = true;
			} else {// 如果是开启
				// From the centered state the sign of the final count picks the side: positive
				// slides right to show the left view, while zero or negative slides left to show
				// the right view.
				if (count > 0) {
					lp.setMargins(screenWidth - sideMargin, 0,
							-(screenWidth - sideMargin), 0);

					leftView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.GONE);
				} else {
					lp.setMargins(-(screenWidth - sideMargin), 0,
							screenWidth - sideMargin, 0);

					leftView.setVisibility(View.GONE);
					rightView.setVisibility(View.VISIBLE);
				}
				panelOpen = false;
			}
			contentView.setLayoutParams(lp);
		}

	};
	ToggleListener openListener = new ToggleListener() {

		@Override
		public void onOn() {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
					.getLayoutParams();

			// A centered view slides right to show the left view, and a view already offset to
			// either side returns to center.
			if (lp.leftMargin == 0) {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);

				lp.setMargins(screenWidth - sideMargin, 0,
						-(screenWidth - sideMargin), 0);

			} else {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);

				lp.setMargins(0, 0, 0, 0);
			}
			contentView.setLayoutParams(lp);
		}

		@Override
		public void onOff() {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
					.getLayoutParams();

			// Mirror of onOn: a centered view slides left to show the right view, and an offset
			// view returns to center.
			if (lp.leftMargin == 0) {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.VISIBLE);

				lp.setMargins(-(screenWidth - sideMargin), 0,
						screenWidth - sideMargin, 0);

			} else {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.VISIBLE);

				lp.setMargins(0, 0, 0, 0);
			}
			contentView.setLayoutParams(lp);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groups_view);

		screenWidth = AppState.getScreenWidth(GroupsActivity.this);

		sideMargin = (int) (screenWidth * 0.2);

		leftView = (GroupAndGroupContentListLeftView) findViewById(R.id.group_and_group_content_list_left_view);
		contentView = (GroupAndGroupContentListView) findViewById(R.id.group_and_group_content_list_view);
		// The content view is fixed at the full screen width before the listeners start changing
		// its margins.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(lp);
		rightView = (GroupAndGroupContentListRightView) findViewById(R.id.group_and_group_content_list_right_view);

		contentView.setClickListener(openListener);
		contentView.setScrollListener(slideListener);

		panelOpen = true;
	}
}
