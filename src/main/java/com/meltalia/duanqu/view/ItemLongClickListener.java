package com.meltalia.duanqu.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press offers to delete the owner's content. The row tag must be a GroupContentItemView,
 * and returning false leaves the long press unconsumed.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{

	final GroupContentListView outer;

	ItemLongClickListener(GroupContentListView outer)
	{
		this.outer = outer;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{
		GroupContentItemView v = (GroupContentItemView) arg1.getTag();
		v.startLikeRequest();
		return false;
	}
}
