/*
 * Data holder for one post: Gson fills the exposed fields from a reply, and every field has a
 * setter, so a post can be updated in place after parsing. Nested objects come from JsonUser,
 * JsonContentGroup and a list of JsonContentComment. Three more fields lack @Expose and hold
 * playback and download state on the client only. Implementing Serializable lets a post go through
 * Java serialization, which needs each nested object's class to be serializable as well.
 */
package com.meltalia.duanqu.model.response.content;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonContentGroup;
import com.meltalia.duanqu.model.response.user.JsonUser;
import java.io.Serializable;
import java.util.List;

/**
 * One post (words, picture or audio clip) as the lists and the detail page show it. The kind follows
 * from the urls: volumUrl set = audio, else picUrl set = picture, else words.
 */
public class AbstractJsonContent implements Serializable {
    /**
     * Fixed so the stream version isn't recomputed from the class shape; changing it makes earlier
     * serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;
    @Expose private int id;
    /**
     * Int code for the post kind, kept apart from the url-based rule above; this class doesn't map
     * its values.
     */
    @Expose private int type;
    @Expose private String title;
    @Expose private String description;
    /**
     * Stored as float, about seven significant digits, like the request Content.
     */
    @Expose private float longitude;
    @Expose private float latitude;
    @Expose private long createTime;
    @Expose private int loveNum;
    @Expose private int commentNum;
    @Expose private int shareNum;
    @Expose private JsonUser creator;
    @Expose private JsonContentGroup group;
    /**
     * Int flag, not boolean; this class names no values for it.
     */
    @Expose private int isLove;
    @Expose private String wapUrl;
    @Expose private String picUrl;
    @Expose private String volumUrl;
    /**
     * Stays 0 when the reply omits it.
     */
    @Expose private int playTime;
    @Expose private int width;
    @Expose private int height;
    @Expose private String location;
    /**
     * isDel and status are int codes whose values this class doesn't define; both read 0 when
     * absent.
     */
    @Expose private int isDel;
    @Expose private int status;
    /**
     * Null, not empty, when the reply has no comments key, so callers must check before iterating.
     */
    @Expose private List<JsonContentComment> comments;
    private boolean isPlaying;
    private int currentPlayProgress;
    private int currentDownloadProgress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public JsonUser getCreator() {
        return creator;
    }

    /**
     * Keeps the given JsonUser reference, shared with any other holder of it.
     */
    public void setCreator(JsonUser creator) {
        this.creator = creator;
    }

    public JsonContentGroup getGroup() {
        return group;
    }

    public void setGroup(JsonContentGroup group) {
        this.group = group;
    }

    public int getIsLove() {
        return isLove;
    }

    public void setIsLove(int isLove) {
        this.isLove = isLove;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getVolumUrl() {
        return volumUrl;
    }

    public void setVolumUrl(String volumUrl) {
        this.volumUrl = volumUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<JsonContentComment> getComments() {
        return comments;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in the post.
     */
    public void setComments(List<JsonContentComment> comments) {
        this.comments = comments;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * The parameter shadows the field, hence this.isPlaying.
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public int getCurrentPlayProgress() {
        return currentPlayProgress;
    }

    public void setCurrentPlayProgress(int currentPlayProgress) {
        this.currentPlayProgress = currentPlayProgress;
    }

    public int getCurrentDownloadProgress() {
        return currentDownloadProgress;
    }

    public void setCurrentDownloadProgress(int currentDownloadProgress) {
        this.currentDownloadProgress = currentDownloadProgress;
    }
}
