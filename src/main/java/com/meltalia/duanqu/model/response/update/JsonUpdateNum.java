/*
 * Holds six int counts from one JSON response, named comment, like, newest, hotest, message and
 * notice. Each is @Expose for Gson and is set without checks.
 */
package com.meltalia.duanqu.model.response.update;

import com.google.gson.annotations.Expose;

public class JsonUpdateNum {
    /**
     * Fields are protected, so subclasses and same-package classes can read and write them
     * directly and bypass the accessors. Gson also fills them directly, by reflection.
     */
    @Expose protected int commentNum;
    @Expose protected int likeNum;
    @Expose protected int newestNum;
    @Expose protected int hotestNum;
    @Expose protected int messageNum;
    @Expose protected int noticeNum;

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getHotestNum() {
        return hotestNum;
    }

    public void setHotestNum(int hotestNum) {
        this.hotestNum = hotestNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getNewestNum() {
        return newestNum;
    }

    public void setNewestNum(int newestNum) {
        this.newestNum = newestNum;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }
}
