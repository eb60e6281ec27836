package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.group.JsonGroup;

public class ReturnNewGroupInfo extends ReturnSimpleInfo {
    @Expose private JsonGroup object;

    /** The saved group, with the id the server gave a new one. */
    public JsonGroup getObject() {
        return object;
    }
}
