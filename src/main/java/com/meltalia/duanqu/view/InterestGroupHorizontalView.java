/*
 * Builds a group browsing screen that shows either a horizontally paged list with a creator bar
 * and page counter, or a vertical list, chosen by layoutMode, with sortMode passed to both lists.
 * Both modes are read from GroupSortLayoutDao at construction and written back when the toggle
 * icons are tapped, each access guarded by AppState.settingsLock, after which applyLayoutMode
 * swaps visibility and reloads the visible list. Construction also derives list and item sizes
 * from screen size, title bar and tab heights. As the horizontal list's scroll listener, it
 * updates the page counter and creator details on each selection and asks that list to load
 * covers.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.TagMainActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupSortLayoutDao;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.UserNavigator;

public class InterestGroupHorizontalView extends FrameLayout implements
		InterestGroupHorizontalListView.GroupSelectedListener {

	/**
	 * Pixel sizes are computed once in initView; creatorUserId holds the creator whose homepage
	 * the name link opens.
	 */
	private int creatorUserId, listHeight, listWidth, itemWidth, contentWidth;
	private VerticalGroupListView verticalList;
	private InterestGroupHorizontalListView horizontalList;
	private TextView creatorNameView, currentPageText, totalPageText,
			titleView;
	private Button leftButton;
	private ImageView sortToggle, layoutToggle;
	private RelativeLayout creatorLayout;
	private int mainTabHeight;
	private int screenHeight, creatorLayoutHeight;
	private int titleBarHeight;
	public Object lock;
	private int totalPages;
	/**
	 * Each is 0 or 1: layoutMode 0 means the horizontal list with creator bar, otherwise the
	 * vertical list; sortMode 0 shows new_icon, 1 hot_icon.
	 */
	int sortMode, layoutMode;
	View.OnClickListener leftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the TagMainActivity singleton being available when the button is tapped.
			TagMainActivity tagActivity = TagMainActivity.getInstance();
			tagActivity.restoreTagView(false);
		}
	};
	View.OnClickListener creatorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses creatorUserId as last set by onGroupSelected or setCreator.
			UserNavigator.openUserHomepage(getContext(), creatorUserId, 2);
		}
	};

	/**
	 * Both lists receive the same loading layout.
	 */
	public final void setHeaderLayout(RelativeLayout loadingLayout) {
		horizontalList.setLoadingLayout(loadingLayout);
		verticalList.setLoadingView(loadingLayout);
	}

	public final int getSortMode() {
		return sortMode;
	}

	public final int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Visibility is switched first, then only the now-visible list is reset and reloaded with the
	 * current layout and sort modes; the toggle handlers call this right after persisting a
	 * change.
	 */
	public final void applyLayoutMode() {
		if (layoutMode == 0) {
			creatorLayout.setVisibility(VISIBLE);
			horizontalList.setVisibility(View.VISIBLE);
			verticalList.setVisibility(View.GONE);
		} else {
			creatorLayout.setVisibility(GONE);
			horizontalList.setVisibility(GONE);
			verticalList.setVisibility(View.VISIBLE);
		}

		if (layoutMode == 0) {
			if (horizontalList != null) {
				horizontalList.reset();
				horizontalList.loadGroupPage(layoutMode, sortMode);
			}
		} else {
			verticalList.initLoadingView();
			verticalList.loadGroups(layoutMode, sortMode);
		}
	}

	public final void clearLists() {
		horizontalList.reset();
		verticalList.initLoadingView();
	}

	/**
	 * Only the horizontal list's bitmaps are released; the vertical list is not touched.
	 */
	public final void notifyDataChanged() {
		if (horizontalList != null) {
			horizontalList.releaseBitmaps();
		}
	}

	public final void setHorizontalGroup(int position, JsonGroup group) {
		horizontalList.replaceGroup(position, group);
	}

	public final void setVerticalGroup(JsonGroup group, int position) {
		verticalList.replaceGroup(group, position);
	}

	public final int getVerticalGroupIndex(int groupId) {
		return verticalList.showLoading(groupId);
	}

	public final JsonGroup getVerticalGroup(int id) {
		return verticalList.getGroup(id);
	}

	public final JsonGroup getHorizontalGroup(int groupId) {
		return horizontalList.getGroup(groupId);
	}

	public final void setHorizontalCallback(InterestGroupHorizontalListView.ItemClickListener callback) {
		horizontalList.setItemClickListener(callback);
	}

	/**
	 * The same id is passed to both lists, the horizontal one only if present.
	 */
	public final void removeGroupAt(int id) {
		if (horizontalList != null) {
			horizontalList.setCategoryId(id);
		}
		verticalList.setGroupId(id);
	}

	public final void setTitle(String title) {
		if (title != null && titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * mode follows the layoutMode convention: 0 updates the horizontal list, anything else the
	 * vertical one; a missing list is skipped.
	 */
	public final void addGroup(JsonGroup group, int mode) {
		if (mode == 0) {
			if (horizontalList != null) {
				horizontalList.updateGroupLove(group);
			}
		} else {
			if (verticalList != null) {
				verticalList.updateGroup(group);
			}
		}
	}

	public InterestGroupHorizontalView(Context context) {
		super(context);
		initView(context);
	}

	public InterestGroupHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Must run after sortMode changes so the icon matches; initView and the sort toggle both call
	 * it.
	 */
	public final void updateSortIcon() {
		if (sortMode == 0) {
			sortToggle.setImageResource(R.drawable.new_icon);
		} else {
			sortToggle.setImageResource(R.drawable.hot_icon);
		}
	}

	public final void updateLayoutIcon() {
		if (layoutMode == 0) {
			layoutToggle.setImageResource(R.drawable.horizontal_layout);
		} else {
			layoutToggle.setImageResource(R.drawable.vertical_layout);
		}
	}

	private void initView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(
				R.layout.interest_group_horizontal_list_view, null);
		addView(rootView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		verticalList = (VerticalGroupListView) rootView
				.findViewById(R.id.vertical_group_list);
		leftButton = (Button) rootView.findViewById(R.id.leftBtn);
		leftButton.setText(R.string.interest);
		titleView = (TextView) rootView.findViewById(R.id.title);
		sortToggle = (ImageView) rootView.findViewById(R.id.group_sort_iv);
		layoutToggle = (ImageView) rootView.findViewById(R.id.group_layout_iv);
		currentPageText = (TextView) rootView
				.findViewById(R.id.current_page_tv);
		totalPageText = (TextView) rootView.findViewById(R.id.total_page_tv);
		creatorNameView = (TextView) rootView.findViewById(R.id.group_creater);
		creatorLayout = (RelativeLayout) rootView
				.findViewById(R.id.group_creater_layout);
		horizontalList = (InterestGroupHorizontalListView) rootView
				.findViewById(R.id.horizontal_interest_group_list);
		horizontalList.setHeaderView(this);

		{
			// 取得這個view的高度
			View view = creatorLayout;
			ViewGroup.LayoutParams p = view.getLayoutParams();
			// Without params the bar is measured as full width and wrap-content height.
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int height;
			// A positive fixed height is measured exactly; match or wrap values fall back to an
			// unspecified spec, giving the content's natural height.
			if (lpHeight > 0) {
				height = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
			} else {
				height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			view.measure(width, height);
		}
		
		// Reads share AppState.settingsLock with the writes in the toggle handlers, and the DAO is
		// closed inside the block.
		synchronized (AppState.settingsLock) {
			GroupSortLayoutDao groupSettingDao = new GroupSortLayoutDao(context);
			sortMode = groupSettingDao.getGroupSort();
			layoutMode = groupSettingDao.getGroupLayout();
			groupSettingDao.close();
		}
		updateSortIcon();
		updateLayoutIcon();
		lock = new Object();
		// Six density-independent pixels; at density 1.5 this gives 9.
		itemWidth = (int) (6 * AppState.getScreenDensity(context));
		screenHeight = AppState.getScreenHeight(context);
		int screenWidth = AppState.getScreenWidth(context);
		creatorLayoutHeight = creatorLayout.getMeasuredHeight();
		// The title bar height is taken from the pixel height of its background drawable, decoded
		// here.
		titleBarHeight = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_title_bg).getHeight();
		// Requires the MainTabActivity singleton to exist when this view is built.
		mainTabHeight = MainTabActivity.getInstance().getTabWidgetHeight();
		// When the bar measured taller than zero, its height is subtracted and 80% kept: screen
		// 800, title 50, tabs 70, bar 60 give (800-50-70-60)*0.8 = 496. Otherwise 75% of the
		// remainder is used: (800-50-70)*0.75 = 510.
		if (creatorLayoutHeight != 0) {
			listHeight = (int) ((screenHeight - titleBarHeight - mainTabHeight - creatorLayoutHeight) * 0.8);
		} else {
			listHeight = (int) ((screenHeight - titleBarHeight - mainTabHeight) * 0.75);
		}
		// Content spans 83% of the width, centred: at 480 pixels wide, contentWidth is 398 and
		// paddingLeft 41; with itemWidth 9, listWidth is 398-18 = 380.
		contentWidth = (int) (screenWidth * 0.83);
		int paddingLeft = (screenWidth - contentWidth) / 2;
		listWidth = contentWidth - 2 * itemWidth;

		// The bar is inset by itemWidth plus 10 beyond the content margin on both sides, 41+9+10 =
		// 60 in the example above.
		int paddingRight = paddingLeft + itemWidth + 10;
		creatorLayout.setPadding(paddingLeft + itemWidth + 10,
				creatorLayout.getPaddingTop(), paddingRight,
				creatorLayout.getPaddingBottom());
		
		horizontalList.setItemLayout(screenWidth, contentWidth, listHeight,
				itemWidth);		
		horizontalList.setCoverWidth(listWidth);
		horizontalList.setCoverHeight(listHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, listHeight);
		// Fixes the horizontal list to listHeight while filling the width.
		horizontalList.setLayoutParams(params);
		// Registers this view so onGroupSelected runs on each selection.
		horizontalList.setScrollListener(this);
		leftButton.setOnClickListener(leftClickListener);
		creatorNameView.setOnClickListener(creatorClickListener);
		sortToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Alternates 0 and 1: 1 becomes 2, and 2 % 2 gives 0. The new value is saved
				// before reloading, so it is read back on the next construction.
				sortMode++;
				sortMode = (sortMode) % 2;
				updateSortIcon();
				synchronized (AppState.settingsLock) {
					GroupSortLayoutDao groupSortLayoutDao = new GroupSortLayoutDao(
							getContext());
					groupSortLayoutDao.setGroupSort(sortMode);
					groupSortLayoutDao.close();
				}

				applyLayoutMode();
			}
		});

		layoutToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle for layoutMode; applyLayoutMode then swaps which list is shown.
				layoutMode++;
				layoutMode = (layoutMode) % 2;
				updateLayoutIcon();
				synchronized (AppState.settingsLock) {
					GroupSortLayoutDao groupSortLayoutDao = new GroupSortLayoutDao(
							getContext());
					groupSortLayoutDao.setGroupLayout(layoutMode);
					groupSortLayoutDao.close();
				}
				applyLayoutMode();
			}
		});

	}

	@Override
	public final boolean onGroupSelected(JsonGroup group, final int position) {
		// Page text is 1-based: position 0 shows 1.
		currentPageText.setText("" + (position + 1));
		creatorNameView.setText(group.getCreator().getNickName());
		creatorUserId = group.getCreator().getUserId();

		TagMainActivity tagActivity = TagMainActivity.getInstance();
		// Hands the group id and position to TagMainActivity so the scroll state can be kept.
		tagActivity.saveScrollState(group.getId(), position);
		// The background step does nothing; onPostExecute runs on the main thread afterwards, so
		// loadVisibleCovers runs after this callback returns rather than inside it.
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				horizontalList.loadVisibleCovers(position);
				super.onPostExecute(result);
			}

		}.execute();
		return false;
	}

	/**
	 * Resets the page counter to 1 along with the creator details, as for the first page.
	 */
	public final void setCreator(String nickName, int userId) {
		currentPageText.setText("1");
		creatorNameView.setText(nickName);
		creatorUserId = userId;
	}

	public final void setTotalPages(int pages) {
		totalPages = pages;
		totalPageText.setText("" + totalPages);
	}

	public final void setCreatorVisibility(int visibility) {
		if (creatorLayout != null) {				
			creatorLayout.setVisibility(visibility);
		}
	}

	/**
	 * Skipped when the horizontal list is absent.
	 */
	public final void setHorizontalPosition(int selectedIndex) {
		if (horizontalList != null) {
			horizontalList.setScrollPosition(selectedIndex);
		}
	}
}
