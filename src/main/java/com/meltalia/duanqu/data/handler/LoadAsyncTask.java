/*
 * Downloads one URL on a background thread and streams each received chunk into a DataHandler,
 * reporting progress and the outcome to a LoadListener. The URL comes either from a
 * LoadQueue.LoadItem, whose flag1 and flag2 are echoed back in a ResultItem, or from a plain
 * string. onPreExecute calls listener.begin and doInBackground runs the HTTP GET, returning FINISH
 * or FAIL. onProgressUpdate forwards byte counts, and onPostExecute passes the handler's
 * getDealedData result to finish or reports failed. The stop flag, set by stopLoad, ends the read
 * loop early and turns the result into a failure.
 */
package com.meltalia.duanqu.data.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.SoapClient;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class LoadAsyncTask extends AsyncTask<Object, Long, Integer> {
	private static final int FINISH = 0;
	private static final int FAIL = FINISH + 1;
	public static final int MAX_READ_BYTE_COUNT = 50 * 1024; // 50k
	public static final int WAP_MAX_READ_BYTE_COUNT = 10*1024;
	private LoadListener listener = null;
	private Context mContext;
	private DataHandler dataHandler = null;
	private LoadQueue.LoadItem mLoadItem;
	private ResultItem mResultItem;
	/**
	 * 1 when doInBackground ended with an exception and 0 for other failures; for a plain URL,
	 * onPostExecute uses it to choose what failed receives.
	 */
	private int reload = 0;
	private int responseCode;
	/**
	 * volatile because stopLoad is called from another thread while doInBackground polls it.
	 */
	private volatile boolean stop = false;
	/**
	 * Passed to finish or failed for queued items: the item's flag1 and flag2, plus the downloaded
	 * bytes, or a null buf on failure.
	 */
	public static class ResultItem {
		public long flag1;
		public int flag2;
		public byte[] buf;

	}
	/**
	 * Counts reads that returned no data; neither reset method clears it.
	 */
	private int readFailCount = 0;
	public String mUrl;
	public LoadAsyncTask() {

	}

	public LoadAsyncTask(Context context, LoadListener listener,
			DataHandler dataHandler, LoadQueue.LoadItem item) {
		this.listener = listener;
		mContext = context;
		mLoadItem = item;
		this.dataHandler = dataHandler;
		mResultItem = new ResultItem();
	}

	public LoadAsyncTask(Context context, LoadListener listener,
			DataHandler dataHandler, String url) {
		this.listener = listener;
		mContext = context;
		mUrl = url;
		this.dataHandler = dataHandler;
	}
	
	
	/**
	 * Re-targets the task but leaves stop, readFailCount and mUrl as they were.
	 */
	public void reset(Context context, LoadListener listener,
			DataHandler dataHandler, LoadQueue.LoadItem item) {
		this.listener = listener;
		mContext = context;
		mLoadItem = item;
		this.dataHandler = dataHandler;
		mResultItem = new ResultItem();
	}

	/**
	 * If mLoadItem is already set, it still takes precedence over this url in doInBackground.
	 */
	public void reset(Context context, LoadListener listener,
			DataHandler dataHandler, String url) {
		this.listener = listener;
		mContext = context;
		mUrl = url;
		this.dataHandler = dataHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.begin(LoadAsyncTask.this);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		String url = null;
		int success = FAIL;
		if (mLoadItem != null) {
			url = mLoadItem.url;
		} else if (mUrl != null) {
			url = mUrl;
		}
		if (listener == null || url == null) {
			return FAIL;
		}
		SoapClient soapClient = new SoapClient();
		HttpClient client = soapClient.createHttpClient(mContext);
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			responseCode = response.getStatusLine().getStatusCode();
			System.out.println("url:" + url);
			System.out.println("ResponseCode:" + responseCode);
			// Any status other than 200 fails without reading the body; the code is kept for
			// getResponseCode, which LoadQueue checks for 404.
			if (responseCode != 200) {
				reload = 0;
				return FAIL;
			}
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			long contentLength = entity.getContentLength();
			int r = 0;
			long sum = 0;
			
			byte[] buff;
			if (NetworkUtil.isWap(mContext)) {
				buff= new byte[WAP_MAX_READ_BYTE_COUNT];
			}else {
				buff= new byte[MAX_READ_BYTE_COUNT];
			}
			// If the length is unknown (-1), the loop reads until the end of the stream.
			while (!stop && (contentLength < 0 || sum < contentLength)) {
				if ((r = in.read(buff)) > 0) {
					sum += r;
					// Only the first r bytes are valid, because the buffer is reused on the next
					// read.
					dataHandler.dealData(buff, 0, r);
					// contentLength is -1 when the server gives no length.
					publishProgress(new Long[] { sum, contentLength });
				}else {
					// Reads returning 0 or -1 are counted across the whole download. After 101 of
					// them the loop stops. With an unknown length, -1 ends the loop.
					if (r < 0 && contentLength < 0) {
						break;
					}
					readFailCount++;
					if (readFailCount > 100) {
						break;
					}
				}
			}
			in.close();
			// Too many empty reads, a short download and a stop all fail with reload 0. Example:
			// with contentLength 5000 and the stream ending after 3000 bytes, every -1 read is
			// counted until 101, so this first branch fails.
			if (readFailCount >100) {
				reload = 0;
				return FAIL;
			}else if (!stop) {
				// With an unknown length, contentLength is -1, so any sum passes.
				if (sum < contentLength) {
					reload = 0;
					return FAIL;
				} else {
					success = FINISH;
				}
			}else {
				reload = 0;
				return FAIL;
			}
		} catch (Exception e) {
			// Marks a failure by exception, such as a network error, as opposed to a bad status or
			// a short read.
			reload = 1;
			e.printStackTrace();
			return FAIL;
		}
		finally {
			// Runs on every path, including the success path.
			client.getConnectionManager().shutdown();
		}
		return success;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Object dealedData = dataHandler.getDealedData();
		if (result == FINISH) {
			if (mLoadItem != null) {
				if (dealedData != null) {
					// The handler's result must be a byte array for this cast.
					mResultItem.buf = (byte[]) dealedData;
				}
				mResultItem.flag1 = mLoadItem.flag1;
				mResultItem.flag2 = mLoadItem.flag2;
				listener.finish(mResultItem);
			} else if (mUrl != null) {
				byte[] b = null;
				if (dealedData != null) {
					b = (byte[]) dealedData;
				}
				listener.finish(b);
			}
		} else {
			if (mLoadItem != null) {
				mResultItem.buf = null;
				mResultItem.flag1 = mLoadItem.flag1;
				mResultItem.flag2 = mLoadItem.flag2;
				listener.failed(mResultItem);
			} else if (mUrl != null) {
				// A plain-URL failure reports null for a bad status, short read or stop, and the
				// Integer 1 for an exception.
				if (reload == 0) {
					listener.failed(null);
				}
				if (reload == 1) {
					listener.failed(reload);
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		// The listener receives null instead of the task, then the bytes read so far and the total
		// (-1 if unknown).
		listener.load(null, values[0], values[1]);
	}

	/**
	 * Takes effect at the next loop check in doInBackground; a read that is waiting for data is
	 * not interrupted.
	 */
	public void stopLoad() {
		stop = true;
	}
	public void startLoad() {
		stop = false;
	}
	public boolean isStop() {
		return stop;
	}

	public int getResponseCode() {
		return responseCode;
	}
	
	public DataHandler getDataHandler() {
		return dataHandler;
	}
}
