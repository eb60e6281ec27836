/*
 * A reply holding only a list of JsonSimpleUserGroup; there is no count, and the list is null when
 * absent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonSimpleUserGroup;
import java.util.List;

public class ReturnSimpleUserGroupListInfo extends ReturnSimpleInfo {
    @Expose private List<JsonSimpleUserGroup> list;

    public List<JsonSimpleUserGroup> getList() {
        return list;
    }
}
