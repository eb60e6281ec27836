/*
 * Adds a JsonMessage callback to SimpleCallback, so implementers must also provide onCallback.
 */
package com.meltalia.duanqu.myinterface;

import com.meltalia.duanqu.model.response.message.JsonMessage;

public interface MessageListener extends SimpleCallback{
	public void onMessageReceived(JsonMessage message);
}
