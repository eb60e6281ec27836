/*
 * Receives the result of a next-page ad request for a footer-paged list, reaching all its state
 * through the FooterScrollListener it was built with. On a nonzero code with new items, it appends
 * them to the footer's item list and adapter and reports them through an AdLoader. Otherwise it
 * ends paging: it detaches the scroll listener, stops and hides the spinner icon, and either turns
 * the footer into a tap-to-top banner or removes it.
 */
package com.es.view;

import android.view.View;

import java.util.List;

import com.es.common.AppConfig;
import com.es.common.Logger;
import com.es.exchange.AdLoader;
import com.es.exchange.PromoterListener;
import com.es.model.AdItem;
import com.es.view.res.StringResolver;

/**
 * 下一页回调
 * 
 */
final class NextPageCallback implements PromoterListener {
	final FooterAdController.FooterScrollListener footerListener;

	NextPageCallback(FooterAdController.FooterScrollListener footerScrollListener) {
		this.footerListener = footerScrollListener;
	}

	public final void onResult(int i, List<AdItem> list) {
		List<AdItem> list2 = null;

		// A zero code leaves list2 null, which leads to the end-of-paging branch below; an empty
		// filtered list does the same.
		if (i != 0) {
			list2 = FooterAdController.filterNewItems(this.footerListener.footer, list);
		}

		if (list2 != null && list2.size() > 0) {
			this.footerListener.footer.adItems.addAll(list2);
			this.footerListener.footer.adapter.addItems(list2);
			// Position is the index of the first new item in the combined list. For example, 10
			// items held plus 5 new gives 15 - 5 = 10. The column count slot gets pageIndex plus
			// maxPages, and the type slot gets pageSize.
			AdLoader adLoader = new AdLoader.AdLoaderBuilder(
					this.footerListener.footer.context2).setAction(
					0)
					.setPosition(
							this.footerListener.footer.adItems
									.size()
									- list2.size())
					.setColumnCount(
							this.footerListener.requestConfig.pageIndex
									+ this.footerListener.footer.maxPages)
					.setType(
							this.footerListener.footer.pageSize)
					.setItems(list2)
					.setSlotId(this.footerListener.requestConfig.slotId)
					.setSid(this.footerListener.requestConfig.sid).build();

			if (adLoader != null) {
				adLoader.start();
			}
		} else {
			Logger.warn(AppConfig.logTag,
					"Failed to request next page.");
			// After this, scroll events on the list no longer reach any listener, so scrolling no
			// longer drives paging.
			this.footerListener.footer.listView
					.setOnScrollListener(null);
			this.footerListener.footer.moreIcon.clearAnimation();
			this.footerListener.footer.moreIcon
					.setVisibility(View.GONE);
			// The footer stays as a "no more" banner only when the list cannot show every row at
			// once, that is, when the first visible row is past 0 or the last visible row comes
			// before the final row. For example, with 20 rows and rows 0 to 8 visible, the banner
			// is kept; otherwise the footer is removed.
			if (this.footerListener.footer.moreText != null
					&& (this.footerListener.footer.listView
							.getFirstVisiblePosition() > 0 || this.footerListener.footer.listView
							.getLastVisiblePosition() < this.footerListener.footer.listView
							.getCount() - 1)) {
				this.footerListener.footer.moreText
						.setText(StringResolver
								.getNoMoreText(this.footerListener.footer.context2));
				this.footerListener.footer.bannerView
						.setClickable(true);
				// Tapping the banner returns the list to its first row after the headers.
				this.footerListener.footer.bannerView
						.setOnClickListener(new ScrollToTopClickListener(
								this));
			} else {
				this.footerListener.footer.listView
						.removeFooterView(this.footerListener.footer.bannerView);
			}
		}
	}
}
