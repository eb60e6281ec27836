/*
 * Downloads one URL into a file on a worker thread. It can resume at a byte offset through an HTTP
 * Range request, and it writes each chunk at its absolute position with RandomAccessFile. run()
 * calls begin, then load after every chunk, and ends by calling finish, pause or failed on the
 * listener. Another thread calls stopLoad to end the read loop; the result then depends on whether
 * the target length was reached. startLoad clears the flag so the object can be run again.
 */
package com.meltalia.duanqu.data.handler;

import android.content.Context;

import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.SoapClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadLoadThread implements Runnable{
	private static final int MAX_READ_BYTE_COUNT = 50 * 1024;
    private static final int WAP_MAX_READ_BYTE_COUNT = 5 * 1024;
    
    private String url = null;
    private DownLoadLoadListener mListener;
    private int responseCode;
    /**
     * Volatile because stopLoad is called from another thread. The loop checks it before each
     * read, so a stop takes effect once the current read returns.
     */
    private volatile boolean stop = false;
    /**
     * Counts reads that returned no bytes; more than 3 of them end the loop and the run is
     * reported as pause instead of finish.
     */
    private int readFailCount = 0;
    /**
     * Byte offset already on disk; the file write position and the progress count both start here.
     */
    private long mSkipAmount;
    private String mFileStorageAbsPath;
    /**
     * Expected end position of the file; it is raised to the response's content length when that
     * is larger.
     */
    private long mLength;
    private Context mContext;

    public DownloadLoadThread() {
    }

    public DownloadLoadThread(Context context, DownLoadLoadListener listener,
            String url, String fileStorageAbsPath, long skipAmount, long length) {
        this.url = url;
        this.mListener = listener;
        this.mSkipAmount = skipAmount;
        this.mLength = length;
        this.mContext = context;
        this.mFileStorageAbsPath = fileStorageAbsPath;
    }

    public boolean isStop() {
        return stop;
    }

    public void stopLoad() {
        this.stop = true;
    }

    public void startLoad() {
        this.stop = false;
    }

    @Override
    public void run() {
    	long downLoadTopSize = 0l;
        if (mListener != null)
            mListener.begin(null);
        System.currentTimeMillis();

        SoapClient sc = new SoapClient();
        HttpClient httpClient = sc.createHttpClient(mContext);
        HttpGet get = new HttpGet(url);

        // Only a resume sends a Range header; it asks for the bytes from the offset up to mLength.
        if (mSkipAmount > 0) {
            get.addHeader("Range", "bytes=" + mSkipAmount + "-" + mLength);
        }

        RandomAccessFile randomFile = null;
        try {
            HttpResponse response = httpClient.execute(get);
            responseCode = response.getStatusLine().getStatusCode();
            System.out.println("url:" + url);
            System.out.println("ResponseCode:" + responseCode);

            // A server that ignores Range answers 200, and the file is then rewritten from byte
            // zero; any status other than 200 or 206 reports failed(0, 1).
            if(responseCode == 200 || responseCode == 206) {
                int index = url.lastIndexOf("/");
                url.substring(index + 1);
                if (responseCode == 200) {
                    // Full content starts at byte zero.
                    mSkipAmount = 0;
                }

                randomFile = new RandomAccessFile(
                        mFileStorageAbsPath, "rw");
                randomFile.seek(mSkipAmount);

                HttpEntity entity = response.getEntity();
                InputStream istr = entity.getContent();
                long total = entity.getContentLength();
                // Example: resuming at 1000 of 5000 with a 206 response of 4000 bytes keeps
                // mLength at 5000; progress starts at 1000 and the loop stops at 5000.
                if (mLength < total) {
                    mLength = total;
                }
                // An unknown length (-1) is read to the end of the stream.
                boolean toEnd = total < 0;
                // downLoadTopSize is an absolute file position, not the number of bytes received
                // in this run.
                downLoadTopSize += mSkipAmount;
                byte[] buf = null;
                // The buffer is allocated only when something remains to read; if nothing remains,
                // the loop breaks before it reads.
                if (!stop) {
                    if (toEnd || downLoadTopSize < mLength) {
                        buf = getBuf();
                    }
                }

                while (!stop) {
                    if (!toEnd && downLoadTopSize >= mLength) {
                        break;
                    }
                    int len = istr.read(buf);

                    if (len > 0) {
                        downLoadTopSize += len;
                        randomFile.write(buf, 0, len);
                        if (mListener != null)
                            mListener.load(null, downLoadTopSize, mLength);
                    } else {
                        // read returning 0 or -1 lands here. End of stream with an unknown length
                        // fixes mLength at the bytes written, so finish reports a real total; with
                        // a known length, -1 counts as a failed read.
                        if (len < 0 && toEnd) {
                            mLength = downLoadTopSize;
                            toEnd = false;
                            break;
                        }
                        ++readFailCount;
                        if (readFailCount > 3) {
                            break;
                        }
                    }
                }

                if (readFailCount <= 3) {
                    if (!stop) {
                        if (mListener != null)
                            mListener.finish(downLoadTopSize, mLength);
                    } else {
                        // A stop that arrives after the last chunk is still reported as finish.
                        if (toEnd || downLoadTopSize < mLength) {
                            if (mListener != null)
                                mListener.pause(downLoadTopSize, mLength);
                        } else if (downLoadTopSize >= mLength) {
                            if (mListener != null)
                                mListener.finish(downLoadTopSize, mLength);
                        }
                    }

                } else {
                    if (mListener != null)
                        mListener.pause(downLoadTopSize, mLength);
                }
            } else {
                if (mListener != null)
                    mListener.failed(0, 1);
            }
        } catch (FileNotFoundException e1) {
            // File and network errors report pause with the position reached, so the caller can
            // resume from there.
            if (mListener != null)
                mListener.pause(downLoadTopSize, mLength);
            e1.printStackTrace();
        } catch (IOException e) {
            if (mListener != null)
                mListener.pause(downLoadTopSize, mLength);
            e.printStackTrace();
        } finally {
            // The connection manager is shut down and the file is closed in every outcome,
            // including errors.
            httpClient.getConnectionManager().shutdown();
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Uses 5 KB chunks when NetworkUtil.isWap reports true and 50 KB otherwise; the chunk size
     * also sets how often load is reported.
     */
    private byte[] getBuf() {
        if (NetworkUtil.isWap(mContext)) {
            return new byte[WAP_MAX_READ_BYTE_COUNT];
        } else {
            return new byte[MAX_READ_BYTE_COUNT];
        }
    }
}
