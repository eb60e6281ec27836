/*
 * Extends the comment bar so that sending passes the typed text, together with the CommentJson set
 * beforehand, to CommentHelper.submitEditedComment. The replying flag is only stored and read back
 * here; it plays no part in submitting.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meltalia.duanqu.model.request.comment.CommentJson;
import com.meltalia.duanqu.myinterface.CommentListener;
import com.meltalia.duanqu.util.CommentHelper;

/**
 * 回复评论条：评论条的输入与表情，发送时作为对某条评论的回复提交
 */
public class ReplyCommentBarView extends CommentBarView {

	// 回复的数据体：内容、群组、被回复评论及接收者的id
	private CommentJson commentJson;
	// 键盘收起后是否需要重新展开回复条
	private boolean replying;

	public ReplyCommentBarView(Context context) {
		super(context);
	}

	public ReplyCommentBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCommentJson(CommentJson commentJson) {
		this.commentJson = commentJson;
	}

	/**
	 * Same effect as setCommentJson. The stored value is what submit later hands on, so it must be
	 * set before sending; otherwise the field's default of null is passed to the helper.
	 */
	public void setComment(CommentJson commentJson) {
		setCommentJson(commentJson);
	}

	public void setCommentListener(CommentListener listener) {
		setCommentCallback(listener);
	}

	public boolean isReplying() {
		return replying;
	}

	public void setReplying(boolean replying) {
		this.replying = replying;
	}

	/**
	 * 清空输入框，聚焦并弹出键盘
	 */
	public void resetState() {
		// Clearing first means the keyboard opens on an empty field.
		clearInput();
		focusInputAndShowKeyboard();
	}

	@Override
	protected void submit(CommentHelper helper, String text, CommentListener callback) {
		helper.submitEditedComment(getContext(), commentJson, text, callback);
	}
}
