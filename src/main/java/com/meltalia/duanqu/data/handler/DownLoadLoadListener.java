/*
 * Callbacks a download reports to: begin, then load with bytes so far and the total after each
 * chunk, then finish, pause or failed.
 */
package com.meltalia.duanqu.data.handler;

public interface DownLoadLoadListener {
    public void begin(Object sender);
    public void load(Object sender, long downloadAmount, long loadTotal);
    public void finish(long downloadAmount, long loadTotal);
    public void failed(long downloadAmount, long loadTotal);
    public void pause(long downloadAmount, long loadTotal);
    public void resume(Object sender);
}
