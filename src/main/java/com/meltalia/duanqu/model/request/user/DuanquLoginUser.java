/*
 * A User plus the exposed apiUserId string, which can only be read here.
 */
package com.meltalia.duanqu.model.request.user;

import com.google.gson.annotations.Expose;

public class DuanquLoginUser extends User {
    @Expose private String apiUserId;

    public String getApiUserId() {
        return apiUserId;
    }
}
