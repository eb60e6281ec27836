/*
 * Reply holding a list of JsonUserActionForm records; list is null if the JSON omits it, because
 * Gson leaves absent fields unset.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import com.meltalia.duanqu.model.response.message.JsonUserActionForm;
import java.util.List;

public class ReturnUserActionListInfo extends ReturnSimpleInfo {
    @Expose private List<JsonUserActionForm> list;

    public List<JsonUserActionForm> getList() {
        return list;
    }
}
