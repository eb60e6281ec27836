package com.meltalia.duanqu.view;

import android.content.DialogInterface;

/**
 * Negative button of the delete-group confirmation; it only cancels the dialog, and nothing is
 * deleted. Built by a group's content list or by a row of the personal group list.
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{
	final GroupContentListView view;

	private final PersonalCreatedGroupItem item;

	CancelDialogListener(GroupContentListView groupContentListView)
	{
		view = groupContentListView;
		item = null;
	}

	CancelDialogListener(PersonalCreatedGroupItem groupItem)
	{
		view = null;
		item = groupItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
