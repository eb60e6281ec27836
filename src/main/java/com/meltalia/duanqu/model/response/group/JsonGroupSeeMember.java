package com.meltalia.duanqu.model.response.group;

import com.meltalia.duanqu.model.response.content.FansAttentionsContent;

/**
 * A user shown in a group's member lists; the same fields as a fan or followed user.
 */
public class JsonGroupSeeMember extends FansAttentionsContent {
}
