package com.meltalia.duanqu.data;

/**
 * The content list reply under the name the feed pages use.
 */
public class ContentListReturnInfo extends ReturnContentListInfo {
}
