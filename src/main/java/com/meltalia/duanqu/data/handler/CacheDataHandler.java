/*
 * Collects every chunk passed to dealData in an in-memory byte stream, and getDealedData returns
 * everything written so far as a new byte array.
 */
package com.meltalia.duanqu.data.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CacheDataHandler implements DataHandler {
	//保存数据的流
	private ByteArrayOutputStream cache = new ByteArrayOutputStream();
	
	@Override
	public int dealData(byte[] data, int start, int length) {
		cache.write(data, start, length);
		return 0;
	}

	@Override
	public void clearData() {

	}

	@Override
	public void close() {
		try {
			cache.close();
		} catch (IOException e) {
			
		}
	}

	/**
	 * Closing a ByteArrayOutputStream has no effect, so the bytes stay readable after rollback.
	 */
	@Override
	public void rollback() {
		close();
	}

	//返回字节数组形式的结果
	@Override
	public Object getDealedData() {
		return cache.toByteArray();
	}

}
