package com.meltalia.duanqu.view;

import android.content.DialogInterface;

/**
 * Negative button of the delete-group confirmation; it only cancels the dialog.
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{
	final GroupContentListView view;

	CancelDialogListener(GroupContentListView groupContentListView)
	{
		view = groupContentListView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
