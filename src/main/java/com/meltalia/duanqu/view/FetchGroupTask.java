/*
 * Fetches a group by id off the UI thread. On the UI thread it then either hands the group to
 * GroupCoverLoadTask, which finishes the chain, or shows a failure toast.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.GroupUtils;

final class FetchGroupTask extends AsyncTask<Object, Integer, Object> {

	private final int groupId;
	private final PersonalGroupItem item;
	
	FetchGroupTask(PersonalGroupItem item, int groupId) {
		this.item = item;
		this.groupId = groupId;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		GroupUtils groupClient = new GroupUtils();
		Object vo = groupClient.getGroup(item.context, groupId);
		return vo;
	}

	@Override
	protected void onPostExecute(Object result) { 
		JsonGroup vo = (JsonGroup) result;
		// The item's progress dialog stays open while the cover loads; it is dismissed here only
		// when no group came back.
		if(vo != null) {
			GroupCoverLoadTask task = new GroupCoverLoadTask(item, vo);
			task.execute();
		} else {
			Toast.makeText(item.context, item.context.getString(R.string.get_data_fail), 0).show();
			item.dismissProgress();
		}
	}

}
