/*
 * Carries one user's tip settings, an int each for messages, comments and notices, keyed by user
 * id. All four fields are @Expose, so Gson fills and writes them, and the setters store values
 * unchecked.
 */
package com.meltalia.duanqu.model.response.content;

import com.google.gson.annotations.Expose;

public class NotifiSetData {
    @Expose private int userId;
    @Expose private int messageTips;
    @Expose private int commentTips;
    @Expose private int noticeTips;

    public int getCommentTips() {
        return commentTips;
    }

    public void setCommentTips(int commentTips) {
        this.commentTips = commentTips;
    }

    public int getMessageTips() {
        return messageTips;
    }

    public void setMessageTips(int messageTips) {
        this.messageTips = messageTips;
    }

    public int getNoticeTips() {
        return noticeTips;
    }

    public void setNoticeTips(int noticeTips) {
        this.noticeTips = noticeTips;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
