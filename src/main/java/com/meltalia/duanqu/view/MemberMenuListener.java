/*
 * Handles the member menu for users who are not the creator: position 0 opens the member list, and
 * position 1 leaves the group. The progress dialog is stored on the view so ExitGroupTask can
 * dismiss it.
 */
package com.meltalia.duanqu.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.SeeMembersActivity;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;

class MemberMenuListener implements DialogInterface.OnClickListener
{

	final GroupContentListView view;

	public MemberMenuListener(GroupContentListView intent)
	{
		super();
		view = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		case 0:

			Intent intent = new Intent(view.getContext(),
					SeeMembersActivity.class);
			intent.putExtra("groupId", view.groupId);
			view.getContext().startActivity(intent);
			break;
		case 1:
			// This flag is set before the exit request starts, whatever its outcome.
			AppState.isSmsEnabled = true;
			view.progressDialog = ((AbstractTemplateActivity) view
					.getContext()).showProgressDialog(R.string.data_processing);
			new ExitGroupTask(view, view.groupId).execute();
		}
	}
}
