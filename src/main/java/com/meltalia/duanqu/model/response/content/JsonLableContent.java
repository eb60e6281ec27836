package com.meltalia.duanqu.model.response.content;

import com.google.gson.annotations.Expose;

/**
 * Holds one tag name read from JSON; there is no setter.
 */
public class JsonLableContent {
    @Expose private String tagName;

    public String getTagName() {
        return tagName;
    }
}
