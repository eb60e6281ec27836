/*
 * Fetches one group by id through GroupUtils on a background thread. On the UI thread it binds a
 * found group to the activity's list view and loads contents past the largest content id cached
 * for the activity's group. A null result only shows a short toast and leaves the list as it was.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.GroupUtils;

final class GroupRefetchTask extends AsyncTask<Void, Void, JsonGroup> {

	GroupRefetchTask(final GroupContentListActivity activity, final int groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}

	private final GroupContentListActivity activity;

	private final int groupId;

	@Override
	protected JsonGroup doInBackground(final Void... params) {
		final GroupUtils ou = new GroupUtils();
		final JsonGroup obtainedGroup = ou.getGroup(activity, groupId);
		return obtainedGroup;
	}

	@Override
	protected void onPostExecute(JsonGroup result) {
		if (result != null) {
			activity.contentListView.bindGroup(result);

			int maxContentId = 0;
			// The cache read takes settingsLock, like the other DAO and login store uses in these
			// files.
			synchronized (AppState.settingsLock) {
				final GroupContentDao gcDao = new GroupContentDao(activity);
				maxContentId = gcDao.getMaxContentId(activity.group.getId());
				gcDao.close();
			}

			activity.contentListView.loadContents(maxContentId, 1);
		} else {
			Toast.makeText(activity, activity.getString(R.string.find_data_false), Toast.LENGTH_SHORT).show();
		}
	}
}
