/*
 * Builds a four-tab home screen on a TabHost. The like tab opens DynamicActivity, and the new, hot
 * and side tabs each open TestActivity. Each tab gets a TabIndicatorView whose title string also
 * serves as the tab tag. Highlighting is done by hand: highlightTab gives the chosen indicator the
 * selected background and the others the plain one, and TabChangeListener calls it with the
 * current index. A logged-in user gets tab 0 highlighted; otherwise tab 1 is made current.
 */
package com.meltalia.duanqu;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.view.TabIndicatorView;

public class HomePageTabActivity extends TabActivity {

	private TabHost tabHost;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_page_tab_view);

		tabHost = getTabHost();

		// 建立Intent物件
		Intent likeIntent = new Intent(HomePageTabActivity.this, DynamicActivity.class);

		// 该项的内容
		TabIndicatorView likeIndicator = new TabIndicatorView(this);
		likeIndicator.setTitle(getString(R.string.like_tag));

		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.like_tag))
				.setIndicator(likeIndicator).setContent(likeIntent));

		// 建立Intent物件
		Intent newIntent = new Intent(HomePageTabActivity.this, TestActivity.class);

		// 该项的内容
		TabIndicatorView newIndicator = new TabIndicatorView(this);
		newIndicator.setTitle(getString(R.string.new_tag));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.new_tag))
				.setIndicator(newIndicator).setContent(newIntent));

		// 建立Intent物件
		Intent hotIntent = new Intent(HomePageTabActivity.this, TestActivity.class);

		// 该项的内容
		TabIndicatorView hotIndicator = new TabIndicatorView(this);
		hotIndicator.setTitle(getString(R.string.hot_tag));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.hot_tag))
				.setIndicator(hotIndicator).setContent(hotIntent));
		
		// 建立Intent物件
		Intent sideIntent = new Intent(HomePageTabActivity.this, TestActivity.class);

		// 该项的内容
		TabIndicatorView sideIndicator = new TabIndicatorView(this);
		sideIndicator.setTitle(getString(R.string.side_tag));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.side_tag))
				.setIndicator(sideIndicator).setContent(sideIntent));
		
		// 设置Table变化的监听器
		tabHost.setOnTabChangedListener(new TabChangeListener());
		
		boolean isLoggedIn = false;
		synchronized (AppState.settingsLock) {
			final LoginStateStore lsStore = new LoginStateStore(this);
			isLoggedIn = lsStore.isLoggedIn();
			lsStore.close();
		}

		// Tab 0 is the first tab added and so already current, so it is only highlighted here.
		// setCurrentTab(1) changes the tab and gets its highlight through TabChangeListener.
		if (isLoggedIn) {
			highlightTab(0);
		} else {
			tabHost.setCurrentTab(1);
		}
	}

	/**
	 * currentTab is a 0-based index; a value outside 0 to count-1 leaves every tab with the plain
	 * background.
	 */
	public void highlightTab(final int currentTab) {
		final int count = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			final View tab = tabHost.getTabWidget().getChildAt(i);
			if (currentTab == i) {
				// 高亮
				tab.setBackgroundResource(R.drawable.tab_selected_bg);
			} else {
				tab.setBackgroundResource(R.drawable.tab_bg);
			}
		}
	}

	final class TabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(final String tag) {
			// 取得当前选择的Tab的序号
			int current = tabHost.getCurrentTab();
			// 对Tab进行高亮处理
			highlightTab(current);

		}

	}

}
