/*
 * Compresses text for uploads.
 */
package com.evvirix.journey.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * gzip of the UTF-8 text.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes("UTF-8"));
        // close writes the gzip trailer; reading the bytes before it would give a truncated
        // stream.
        gzip.close();
        return bytes.toByteArray();
    }
}
