/*
 * Handles the group creator's management menu, where the item position picks the action: 0 opens
 * member management, 1 opens group settings, and 2 asks for confirmation before deleting. Each
 * action reads the group id from the view the listener was built with.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.meltalia.duanqu.InterestGroupSettingActivity;
import com.meltalia.duanqu.MembersManagementActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.request.group.Group;

class CreatorMenuListener implements DialogInterface.OnClickListener
{

	final GroupContentListView view;

	public CreatorMenuListener(GroupContentListView intent)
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
					MembersManagementActivity.class);
			intent.putExtra("groupId", view.groupId);
			view.getContext().startActivity(intent);
			break;
		case 1:

			intent = new Intent(view.getContext(),
					InterestGroupSettingActivity.class);
			// Only the id is set on the new Group sent as an extra, and settings is started with
			// request code 0, so the result comes back to the host activity.
			Group group = new Group();
			group.setId(view.groupId);
			intent.putExtra("group", group);
			((Activity) view.getContext()).startActivityForResult(intent, 0);
			break;
		case 2:
			AlertDialog dialog2;
			AlertDialog.Builder builder;

			// Deletion starts only from the positive button, through ConfirmDeleteListener. The
			// negative button just cancels the dialog.
			builder = new AlertDialog.Builder(view.getContext())
					.setTitle(view.getContext().getString(R.string.delete))
					.setMessage(
							view.getContext().getString(
									R.string.sure_to_delete_group))
					.setPositiveButton(
							view.getContext().getString(R.string.sure),
							new ConfirmDeleteListener(view))
					.setNegativeButton(
							view.getContext().getString(R.string.cancle),
							new CancelDialogListener(view));

			dialog2 = builder.create();

			dialog2.show();
			break;
		}
	}
}
