/*
 * Write-only sign-up body: the caller sets the phone number, code, nickname, password, OS and app
 * version, and Gson serialises the six exposed fields. Unset strings stay null and, under Gson's
 * default settings, are left out of the output.
 */
package com.meltalia.duanqu.model.request.user;

import com.google.gson.annotations.Expose;

public class DuanquRegisterUser {
    @Expose private String mobile;
    @Expose private String code;
    @Expose private String nickName;
    @Expose private String pwd;
    @Expose private String os;
    @Expose private String version;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
