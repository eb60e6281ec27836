/*
 * Extends JsonSimpleContent with an int auto-increment id; unlike the sibling models, this field
 * carries no @Expose.
 */
package com.meltalia.duanqu.model.response.content;

public class FindSimpleContent extends JsonSimpleContent{
    private int autoincrementId;

    public int getAutoincrementId() {
        return autoincrementId;
    }

    public void setAutoincrementId(int autoincrementId) {
        this.autoincrementId = autoincrementId;
    }
}
