/*
 * A holder for one file download: the file name, two lengths and a finish flag, with no checks
 * between them.
 */
package com.meltalia.duanqu.data;

public class DownloadFileInfo {
    private String filename;
    private long totalLength;
    /**
     * Both lengths start at 0, so any ratio of currentLength to totalLength needs a guard against
     * a zero total.
     */
    private long currentLength;
    /**
     * The code here gives no meaning to its values; it starts at 0.
     */
    private int downloadFinishFlag;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public int getDownloadFinishFlag() {
        return downloadFinishFlag;
    }

    public void setDownloadFinishFlag(int downloadFinishFlag) {
        this.downloadFinishFlag = downloadFinishFlag;
    }
}
