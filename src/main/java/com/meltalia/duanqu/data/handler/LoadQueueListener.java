/*
 * Receives each downloaded item's flag1, flag2 and bytes from LoadQueue.
 */
package com.meltalia.duanqu.data.handler;

public interface LoadQueueListener {
	public void parse(long num, int flag, Object o);
}
