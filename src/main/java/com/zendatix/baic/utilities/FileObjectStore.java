/*
 * Adds a recursive wipe of a folder's contents to the SDK's ObjectStore, leaving the folder itself
 * in place.
 */
package com.zendatix.baic.utilities;

import com.evvirix.journey.http.util.ObjectStore;

import java.io.File;

/**
 * The app's file store: ObjectStore's save, load and delete, plus clearing a folder.
 */
public class FileObjectStore extends ObjectStore {

    /** Deletes everything inside the folder, keeping the folder; returns whether all went. */
    public static boolean clearDirectoryContents(File directory) {
        boolean all = true;
        File[] files = directory == null ? null : directory.listFiles();
        // A null folder, or one whose listing fails, has nothing to delete and counts as success.
        if (files == null) return all;
        for (File file : files) {
            // A subfolder is emptied first, because File.delete fails on a folder that is not
            // empty; any failure makes the result false, but the loop still tries the rest.
            if (file.isDirectory()) all &= clearDirectoryContents(file);
            all &= file.delete();
        }
        return all;
    }
}
