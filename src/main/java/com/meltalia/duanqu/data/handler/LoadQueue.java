/*
 * Downloads a list of items one after another, giving each its own LoadAsyncTask and a fresh
 * CacheDataHandler, and acts as that task's LoadListener. loadItemIndex marks the current item.
 * finish hands each result's flags and bytes to the LoadQueueListener and advances, while failed
 * moves to the next item unless the task was stopped. The outer listener hears begin and progress
 * for each item, then one finish(null) or failed at the end. Items are added with addLoadItem
 * before start.
 */
package com.meltalia.duanqu.data.handler;

import android.content.Context;

import com.meltalia.duanqu.util.NetworkUtil;

import java.util.ArrayList;

public class LoadQueue implements LoadListener {
	private ArrayList<LoadItem> queue = new ArrayList<LoadItem>();
	private LoadAsyncTask loadAsyncTask = null;
	private LoadListener listener = null;
	private LoadQueueListener queuelistener;
	private int loadItemIndex = 0;
	private Context mContext;
	/**
	 * True when the queue is empty or the current item is the last; with 3 items, index 2 already
	 * counts as ended before it has loaded.
	 */
	public boolean isLoadEnd() {
		if (queue.size() == 0 || loadItemIndex >= queue.size() - 1) {
			return true;
		}
		return false;
	}
	/**
	 * loadAsyncTask is null until start has launched a task.
	 */
	public boolean isStop() {
		return loadAsyncTask.isStop();
	}
	/**
	 * Stops the running task, then empties the queue and resets to index 0.
	 */
	public void clear() {
		stop();
		queue.clear();
		loadItemIndex = 0;
	}
	public LoadQueue(Context context, LoadListener listener,
			LoadQueueListener queuelistener) {
		mContext = context;
		this.listener = listener;
		this.queuelistener = queuelistener;
	}

	public ArrayList<LoadItem> getQueue() {
		return queue;
	}

	public static class LoadItem {
		public long flag1;
		public int flag2;

		public String url;
	}

	public void addLoadItem(String url, long flag1, int flag2) {
		LoadItem loadItem = new LoadItem();
		loadItem.flag1 = flag1;
		loadItem.flag2 = flag2;
		loadItem.url = url;
		queue.add(loadItem);
	}

	/**
	 * Starts the item at loadItemIndex. With no network, or no item at that index, it calls
	 * failed(this), which failed ignores because it only handles non-LoadQueue arguments.
	 */
	public void start() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			failed(LoadQueue.this);
			return;
		}
		try {
			// Pauses the calling thread for 100 ms before each item starts.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (queue.size() == 0 || loadItemIndex > queue.size() - 1) {
			failed(LoadQueue.this);
			return;
		}
		LoadItem t = queue.get(loadItemIndex);
		// An item with a null url is skipped; if it is the last, the listener hears a failure.
		if (t.url != null) {
			// A fresh CacheDataHandler for each item keeps each item's bytes separate.
			loadAsyncTask = new LoadAsyncTask(mContext, LoadQueue.this,
					new CacheDataHandler(), t);
			loadAsyncTask.startLoad();
			loadAsyncTask.execute();
		} else if (loadItemIndex < queue.size() - 1) {
			loadItemIndex++;
			start();
		} else if (listener != null) {
			listener.failed(null);
		}
	}

	public void stop() {
		if (loadAsyncTask != null) {
			loadAsyncTask.stopLoad();
		}
	}

	public void begin(Object loadAsyncTask) {
		if (listener != null) {
			listener.begin(null);
		}
	}

	/**
	 * Called by the task with a ResultItem or null. If the task was stopped and its response code
	 * is not 404, the queue ends with failed(null). Otherwise the next item is tried; after the
	 * last item, the outer listener hears failed(404) if that response was 404, or failed(null) if
	 * not.
	 */
	public void failed(Object o) {
		int errType = 0;
		if (!(o instanceof LoadQueue)) {
			if (loadAsyncTask.isStop()) {
				errType = 1;//意外停止
			}
			if (loadAsyncTask.getResponseCode() == 404) {
				errType = 2;//404
			}
			if (errType == 0) {
				if (loadItemIndex < queue.size() - 1) {
					loadItemIndex++;
					start();
				}else {
					if (listener != null) {
						listener.failed(null);
					}
				}
			}else if (errType == 1) {
				if (listener != null) {
					listener.failed(null);
				}
			}else if (errType == 2) {
				if (loadItemIndex < queue.size() - 1) {
					loadItemIndex++;
					start();
				}else {
					if (listener != null) {
						listener.failed(404);
					}
				}
			}
			
		}
		
	}

	/**
	 * Does nothing without a LoadQueueListener. Otherwise it passes the result to parse, then
	 * starts the next item or ends the queue; with 3 items, finishes at index 0 and 1 start the
	 * next item, and the finish at index 2 sends finish(null).
	 */
	public void finish(Object o) {
		if (queuelistener != null) {
			//全部通知完后 再调用成功
			if (loadItemIndex > queue.size() - 1) {
				if (listener != null) {
					listener.finish(null);
				}
				return;
			}
			//通知成功
			LoadAsyncTask.ResultItem resultItem = (LoadAsyncTask.ResultItem) o;
			if (resultItem != null) {
				queuelistener.parse(resultItem.flag1, resultItem.flag2, resultItem.buf);
			}
			
			//队列结束 尝试下一个
			if (loadItemIndex >= queue.size() - 1) {
				if (listener != null) {
					listener.finish(null);
				}
				return;
			}
			loadItemIndex++;
			start();
		}
	}

	public void load(Object loadAsyncTask, long cur, long all) {
		if (listener != null) {
			listener.load(loadAsyncTask, cur, all);
		}
	}
}
