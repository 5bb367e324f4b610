/*
 * Wraps an upload's input stream and counts the bytes read through it. It calls the upload
 * listener with the running total for the given file whenever more than 10 KiB have been read
 * since the last report.
 */
package com.zendatix.baic.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {

    private InputStream source;
    private long bytesRead;
    private long lastReported;
    private FtpUploader.UploadListener listener;
    private File file;
    private boolean closed;

    public ProgressInputStream(final InputStream source, FtpUploader.UploadListener listener, File file ) {
        this.source = source;
        this.bytesRead = 0;
        this.lastReported = 0;
        this.listener = listener;
        this.file = file;
        this.closed = false;
    }

    @Override
    public int read() throws IOException {
        int b = source.read();
        // A single-byte read counts as 1; end of stream (-1) passes through and adds nothing.
        countBytes( b < 0 ? b : 1 );
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return countBytes( source.read( buffer, offset, length ) );
    }

    /**
     * A second close throws IOException instead of being ignored.
     */
    @Override
    public void close() throws IOException {
        super.close();
        if( closed ) {
            throw new IOException( "already closed" );
        } else {
            closed = true;
        }
    }

    /**
     * Zero and negative counts leave the total unchanged but still run the report check.
     */
    private int countBytes( int bytes ) {
        if( bytes > 0 ) {
            bytesRead += bytes;
        }
        this.lastReported = reportProgress( bytesRead, lastReported );
        return bytes;
    }

    /**
     * Example: last 0 and current 10241 give delta 10241 > 10240, so the listener fires and 10241
     * becomes the new mark. A delta of exactly 10240 does not report.
     */
    private long reportProgress( long current, long last ) {
        long delta = current - last;
        if( delta > 10 * 1024 ) {
            listener.onStatus( "ftp文件正在上传", current, file );
            return current;
        }
        return last;
    }
}
