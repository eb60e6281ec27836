/*
 * Holds one group's data as parsed from JSON: id, name, cover path, privacy and like fields,
 * creator, template, tag, picture names, times, membership and recommendation flags, plus a
 * CoverPics list. Two fields, coverPicB and isReadCover, carry no @Expose, so a Gson built to
 * require @Expose neither reads nor writes them; they hold cover image bytes and a read flag
 * beside the parsed data. The class is Serializable and neither field is transient, so Java
 * serialization still writes both, image bytes included.
 */
package com.meltalia.duanqu.model.response.group;

import com.meltalia.duanqu.model.response.user.JsonUser;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class JsonGroup implements Serializable {

    /**
     * Fixed serial version; keep it unless stored serialized copies must stop loading.
     */
    private static final long serialVersionUID = 1L;
    /** 群组id */
    @Expose private int id;
    /** 群组名字 */
    @Expose private String groupName;
    /** 封面图片，保存路径 */
    @Expose private String coverPic;
    /**
     * Flags such as isPrivate, isLove, isMember and isRecommend are ints, not booleans, and are
     * stored without checks.
     */
    @Expose private int isPrivate;
    @Expose private int loveNum;
    @Expose private int isLove;
    /** 群组创建者信息 */
    @Expose private JsonUser creator;
    @Expose private int templateId;
    @Expose private String tag;
    /**
     * All picture names arrive as one String, and nothing in this class splits it.
     */
    @Expose private String picNames;
    /**
     * Like lastUpdateTime, a raw long that this class stores without converting.
     */
    @Expose private long createTime;
    /** 当前用户是否为成员 */
    @Expose private int isMember;

    //动态图片列表的数据
    @Expose private CoverPics coverList;

    //封面图片数据
    private byte[] coverPicB;

    //对于coverPic,是否读了, 默认是未读(false), 当读过了, 就置为true.
    private boolean isReadCover;

    //群是否推荐(服务器返回)
    @Expose private int isRecommend;

    //最后更新时间
    @Expose private long lastUpdateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }

    public int getIsLove() {
        return isLove;
    }

    public void setIsLove(int isLove) {
        this.isLove = isLove;
    }

    public JsonUser getCreator() {
        return creator;
    }

    public void setCreator(JsonUser creator) {
        this.creator = creator;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPicNames() {
        return picNames;
    }

    public void setPicNames(String picNames) {
        this.picNames = picNames;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public CoverPics getCoverList() {
        return coverList;
    }

    public void setCoverList(CoverPics coverList) {
        this.coverList = coverList;
    }

    /**
     * Returns the array itself, not a copy, so changing its bytes changes this group's cover data.
     */
    public byte[] getCoverPicB() {
        return coverPicB;
    }

    public void setCoverPicB(byte[] coverPicB) {
        this.coverPicB = coverPicB;
    }

    public boolean isReadCover() {
        return isReadCover;
    }

    /**
     * The flag starts false on a new object, and this setter is the only method here that changes
     * it.
     */
    public void setReadCover(boolean isReadCover) {
        this.isReadCover = isReadCover;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
