/*
 * Receives a newly posted comment together with an int, or a notice that the dialog was dismissed.
 */
package com.meltalia.duanqu.myinterface;

import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;

public interface CommentListener {
	public void onCommentReplyClicked(JsonContentCommentInCommentlist newComment, int position);
	public void onCommentDialogDismissed();
}
