/*
 * Writes streamed bytes into a file opened under a given directory, producing no result object;
 * rollback closes the stream and then clears the directory.
 */
package com.meltalia.duanqu.data.handler;

import com.meltalia.duanqu.util.FileStorage;

import java.io.IOException;
import java.io.OutputStream;

public class SDCardDataHandler implements DataHandler {

    private OutputStream os;
    private String directory;

    /**
     * Opens the output file immediately, so the stream exists before any dealData call.
     */
    public SDCardDataHandler(String directory, String file) {
        this.directory = directory;
        os = FileStorage.openOutputFile(directory, file);
    }

    @Override
    public void clearData() {
        FileStorage.deleteCacheDir(directory);
    }

    @Override
    public void close() {
        // os is set to null only after a successful close; an IOException is swallowed and leaves
        // os set.
        if (os != null) {
            try {
                os.close();
                os = null;
            } catch (IOException ex) {

            }
        }
    }

    @Override
    public Object getDealedData() {
        return null;
    }

    @Override
    public void rollback() {
        // Closing first releases the stream before the directory is cleared.
        this.close();
        this.clearData();
    }

    @Override
    public int dealData(byte[] buffer, int start, int length) {

        // A null or closed stream makes writes silent no-ops. A write error is rethrown unchecked;
        // otherwise the return value is 0.
        if (os != null) {
            try {
                os.write(buffer, start, length);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
        return 0;
    }

}
