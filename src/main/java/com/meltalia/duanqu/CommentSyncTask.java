/*
 * Writes a new comment list and total comment count into one item of the activity's content list
 * on a background thread. The updated item is then inserted into that list back on the main
 * thread.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;

import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.ContentHelper;

import java.util.List;

final class CommentSyncTask extends AsyncTask {

    final DynamicActivity activity;
    final JsonContentCommentListAndTotalCountInfo info;
    final int contentId;

    CommentSyncTask(DynamicActivity activity,  JsonContentCommentListAndTotalCountInfo info, int contentId) {
        this.activity = activity;
        this.info = info;
        this.contentId = contentId;
    }

    /**
     * Scans the list from the start. Only the first item whose id equals contentId is used, so
     * later items with the same id are left alone.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        List contents = this.activity.contentList.getContents();

        // If either the list or the comment info is null, nothing is matched and null is returned.
        if ((contents != null) && (this.info != null)) {
            for(int i = 0; i < contents.size(); ++i) {
                if (((AbstractJsonContent)contents.get(i)).getId() == this.contentId) {
                    AbstractJsonContent content = ContentHelper.copyContent((AbstractJsonContent)contents.get(i));

                    content.setComments(this.info.getCommentList());
                    content.setCommentNum(this.info.getTotalCount());
                    return content;
                }
            }
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        AbstractJsonContent content;
        if ((content = (AbstractJsonContent)result) != null) {
            this.activity.contentList.insertItem(content);
        }
    }
}
