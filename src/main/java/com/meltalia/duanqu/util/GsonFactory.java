/*
 * Builds Gson instances that read and write only fields marked with @Expose; getGson creates a new
 * instance on every call instead of sharing one.
 */
package com.meltalia.duanqu.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonFactory {
  public static Gson createGson() {
    GsonBuilder builder = new GsonBuilder();
    builder.excludeFieldsWithoutExposeAnnotation();
    return builder.create();
  }

  public static Gson getGson() {
    return createGson();
  }
}
