/*
 * Content subtype holding plain text; @Expose lets a Gson instance that filters on that annotation
 * include textContent.
 */
package com.meltalia.duanqu.model.request.content;

import com.google.gson.annotations.Expose;

public class WordContent extends Content {
    @Expose
    private String textContent;

    public String getTextContent() {
        return textContent;
    }
    public void setTextContent(String text) {
        textContent = text;
    }
}
