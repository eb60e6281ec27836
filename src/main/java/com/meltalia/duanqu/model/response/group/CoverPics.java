package com.meltalia.duanqu.model.response.group;

import java.io.Serializable;

/**
 * Serializable with no fields, so serialising it writes only the class descriptor.
 */
public class CoverPics implements Serializable {
    private static final long serialVersionUID = 1L;
}
