/*
 * Stores download progress per audio filename in the audio_file table, mapping rows to and from
 * DownloadFileInfo. Callers check exists or findByFilename first, then call insert for a new file
 * or update for a known one, because update only touches rows whose filename matches and so
 * changes nothing for a file not yet stored.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltalia.duanqu.data.DownloadFileInfo;

public final class AudioFileCache extends BaseCache {

    public AudioFileCache(Context context) {
        super(context);
    }

    /**
     * Returns null when no row has this filename; otherwise fills the lengths and the finish flag
     * from the first matching row and takes the filename from the argument.
     */
    public final DownloadFileInfo findByFilename(String filename) {

        DownloadFileInfo downloadFileInfo = null;

        Cursor cursor = query("audio_file", new String[] { "total_length", "current_length",
                "download_finish_flag" }, "filename=?", new String[] { filename });
        if (cursor.moveToFirst()) {
            downloadFileInfo = new DownloadFileInfo();
            downloadFileInfo.setTotalLength(cursor.getLong(0));
            downloadFileInfo.setCurrentLength(cursor.getLong(1));
            downloadFileInfo.setDownloadFinishFlag(cursor.getInt(2));
            downloadFileInfo.setFilename(filename);
        }
        cursor.close();

        return downloadFileInfo;
    }

    public final void insert(DownloadFileInfo downloadFileInfo) {

        ContentValues values = new ContentValues();
        values.put("filename", downloadFileInfo.getFilename());
        values.put("total_length", downloadFileInfo.getTotalLength());
        values.put("current_length", downloadFileInfo.getCurrentLength());
        values.put("download_finish_flag", downloadFileInfo.getDownloadFinishFlag());

        insert("audio_file", values);
    }

    public final void update(DownloadFileInfo downloadFileInfo) {

        ContentValues values = new ContentValues();
        values.put("filename", downloadFileInfo.getFilename());
        values.put("total_length", downloadFileInfo.getTotalLength());
        values.put("current_length", downloadFileInfo.getCurrentLength());
        values.put("download_finish_flag", downloadFileInfo.getDownloadFinishFlag());

        // The row is found by the filename inside the object, so writing that same filename into
        // values never moves the key.
        update("audio_file", values, "filename=?", new String[] { downloadFileInfo.getFilename(), });
    }

    public final boolean exists(String filename) {

        Cursor cursor = query("audio_file", new String[] { "_id", }, "filename=?",
                new String[] { filename });
        // Only the row count matters; one or more rows with this filename count as existing.
        boolean r = cursor.getCount() > 0;
        cursor.close();

        return r;
    }

    public final void clear() {
        delete("audio_file", null, null);
    }
}
