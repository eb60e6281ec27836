package com.meltalia.duanqu.model.response.content;

/**
 * Has no fields, so Gson maps any JSON object to an empty instance.
 */
public class JsonSimpleContent {
}
