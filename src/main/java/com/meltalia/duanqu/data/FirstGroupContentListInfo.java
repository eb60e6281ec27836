package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import java.util.List;

/**
 * The first page of a group: the group itself and its newest contents.
 */
public class FirstGroupContentListInfo extends JsonGroup {
    @Expose private List<AbstractJsonContent> contentList;

    public List<AbstractJsonContent> getContentList() {
        return contentList;
    }
}
