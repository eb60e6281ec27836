/*
 * Positive button of the delete-group confirmation: it shows a deleting progress dialog and stores
 * it on the view so DeleteGroupTask can dismiss it, then starts that task for the view's group.
 */
package com.meltalia.duanqu.view;

import android.content.DialogInterface;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	final GroupContentListView view;

	ConfirmDeleteListener(GroupContentListView groupContentListView)
	{
		view = groupContentListView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		view.progressDialog = ((AbstractTemplateActivity) view.getContext())
				.showProgressDialog(R.string.deleting);
		new DeleteGroupTask(view, view.groupId).execute();

	}
}
