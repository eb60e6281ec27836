/*
 * Callbacks for a download: begin, progress as cur of all bytes, then finish or failed.
 */
package com.meltalia.duanqu.data.handler;

public interface LoadListener {
	public void begin(Object loadAsyncTask);
	public void load(Object loadAsyncTask,long cur, long all);
	public void finish(Object o);
	public void failed(Object o);
}
