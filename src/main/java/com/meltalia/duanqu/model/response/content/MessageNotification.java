package com.meltalia.duanqu.model.response.content;

import com.meltalia.duanqu.model.response.message.JsonMessage;

/**
 * A notice for the status bar; msgType 0 = private message, 1 = action, 2 = comment.
 */
public class MessageNotification extends JsonMessage {
}
