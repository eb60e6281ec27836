/*
 * Reports a failed content fetch on the main thread. If the result code equals GROUP_REMOVE, a
 * prompt appears whose confirm button returns result 106 with the group id and closes the host
 * activity. Any other code, including the 0 passed when no response arrived, only shows a
 * data-failure toast. The background step is empty, so all of this runs in onPostExecute.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.data.handler.ResultCode;

class GroupRemovedResultTask extends AsyncTask<Object, Integer, Object>
{

	final GroupContentListView view;
	private int resultCode;

	/**
	 * The second constructor argument is the server's result code, stored as resultCode.
	 */
	GroupRemovedResultTask(GroupContentListView groupContentListView,
			int requestCode)
	{
		view = groupContentListView;
		this.resultCode = requestCode;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (resultCode == ResultCode.GROUP_REMOVE.getCode())
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(view.getContext());
			ab.setIcon(R.drawable.danqootip);
			ab.setTitle(R.string.prompt_title);
			ab.setMessage(ResultCode.GROUP_REMOVE.getResult());
			ab.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(
								DialogInterface dialog,
								int which)
						{
							Intent intent = new Intent();
							intent.putExtra("groupId", view.groupId);
							((Activity) view.hostContext)
									.setResult(
											106,
											intent);
							((Activity) view.hostContext).finish();
						}

					});

			ab.create().show();
			// Paging is ended the same way a short page ends it, so the list stops offering more
			// pages.
			view.listView.finishPageNext(false);
		} else
		{
			Toast.makeText(view.getContext(), R.string.get_data_fail,
					Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
