/*
 * Applies a changed comment list to one item of the group's content list. On a background thread
 * it finds the item whose id equals contentId and sets the new comments and total count on a
 * ContentHelper copy of it, then on the UI thread hands that copy to the list view.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;

import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.ContentHelper;

import java.util.List;

final class CommentsUpdateTask extends AsyncTask<Void, Void, AbstractJsonContent> {
	CommentsUpdateTask(final GroupContentListActivity activity, final JsonContentCommentListAndTotalCountInfo commentInfo, final int contentId) {
		this.activity = activity;
		this.commentInfo = commentInfo;
		this.contentId = contentId;
	}

	private final GroupContentListActivity activity;

	private final JsonContentCommentListAndTotalCountInfo commentInfo;

	private final int contentId;

	@Override
	protected AbstractJsonContent doInBackground(Void... params) {
		final List<AbstractJsonContent> contentList = activity.contentListView.getContentList();
		// A null list or null comment info, or no matching id, returns null, and onPostExecute
		// then leaves the list untouched.
		if (contentList != null && commentInfo != null) {
			for (int i = 0; i < contentList.size(); i++) {
				// Only the first item with a matching id is used, because the loop returns as soon
				// as it finds one.
				if (contentList.get(i).getId() == contentId) {
					final ContentHelper ch = new ContentHelper();
					// The object from copyContent gets the new comments, and insertContent syncs
					// it into the list on the UI thread.
					final AbstractJsonContent modifiedContent = ch
							.copyContent(contentList.get(i));

					modifiedContent.setComments(commentInfo.getCommentList());
					modifiedContent.setCommentNum(commentInfo.getTotalCount());

					return modifiedContent;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(AbstractJsonContent result) {
		if (result != null) {
			activity.contentListView.insertContent(result);
		}
	}
}
