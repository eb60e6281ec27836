package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * The reply wrapper of every service action: result (200 = success, see ResultCode) and msg.
 * The other Return*Info replies extend it with the payload their action sends.
 */
public class ReturnSimpleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose private int result;
    @Expose private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }
}
