/*
 * Receives byte chunks, then closes, rolls back or yields a result.
 */
package com.meltalia.duanqu.data.handler;

public interface DataHandler {
	int dealData(byte[] data, int start, int length);

	void clearData();

	void close();
	void rollback();
	
	Object getDealedData();
}
