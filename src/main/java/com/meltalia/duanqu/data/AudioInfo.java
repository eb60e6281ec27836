/*
 * A serializable type with no fields, so its instances carry no data.
 */
package com.meltalia.duanqu.data;

import java.io.Serializable;

public class AudioInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
