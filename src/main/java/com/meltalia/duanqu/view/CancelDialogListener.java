package com.meltalia.duanqu.view;

import android.content.DialogInterface;

/**
 * Negative button of the delete-group confirmation; it only cancels the dialog, and nothing is
 * deleted. Built by a group's content list or by a row of the personal group list.
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{
	final GroupContentListView view;

	private final PersonalGroupItem2 item;

	CancelDialogListener(GroupContentListView groupContentListView)
	{
		view = groupContentListView;
		item = null;
	}

	CancelDialogListener(PersonalGroupItem2 personalgroupitem2)
	{
		view = null;
		item = personalgroupitem2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
