/*
 * Leaves the group on the server in the background, then reports the outcome on the main thread.
 * It first dismisses the progress dialog that MemberMenuListener stored on the view.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.fans.GroupMemberService;

class ExitGroupTask extends AsyncTask
{
	final GroupContentListView view;
	private int groupId;

	public ExitGroupTask(GroupContentListView groupContentListView, int groupId)
	{
		super();
		view = groupContentListView;
		this.groupId = groupId;
	}

	@Override
	protected Object doInBackground(Object... objs)
	{
		GroupMemberService service = new GroupMemberService();
		return service.exitGroup(view.getContext(), groupId);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		ReturnSimpleInfo info = (ReturnSimpleInfo) result;
		view.dismissProgress();

		// A null result means no usable reply, and only the generic failure toast is shown. A
		// success toast is followed by closing the host activity.
		if (info != null)
		{
			if (info.getResult() == ResultCode.SUCCESS.getCode())
			{
				Toast.makeText(
						view.getContext(),
						view.getContext().getString(R.string.exit_success),
						Toast.LENGTH_SHORT).show();
				((Activity) view.getContext()).finish();
			} else
			{
				// On any non-success code the server's own message is shown, and the screen stays
				// open.
				Toast.makeText(view.getContext(), info.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		} else
		{
			Toast.makeText(view.getContext(),
					view.getContext().getString(R.string.do_it_false),
					Toast.LENGTH_SHORT).show();
		}
	}
}
