package com.meltalia.duanqu.util;

import android.media.MediaMetadataRetriever;

/**
 * Length of a local audio file.
 */
public final class AudioDurationUtils {

    /**
     * The duration in milliseconds, 0 when the file can't be read (yet).
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
