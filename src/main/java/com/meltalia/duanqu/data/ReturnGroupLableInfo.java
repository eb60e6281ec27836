/*
 * A reply with only a list of JsonLableContent, and no count; list is null when absent.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.content.JsonLableContent;
import java.util.List;

public class ReturnGroupLableInfo extends ReturnSimpleInfo {
    @Expose private List<JsonLableContent> list;

    public List<JsonLableContent> getList() {
        return list;
    }
}
