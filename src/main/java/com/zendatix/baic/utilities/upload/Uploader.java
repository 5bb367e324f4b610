/*
 * Contract for posting local files, with optional name-value fields, to a URL and reporting the
 * outcome through an xUtils callback.
 */
package com.zendatix.baic.utilities.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.List;

import org.xutils.common.Callback;

public interface Uploader {
    void upload(@NonNull String url, @NonNull List< String > filePaths, @Nullable List< NameValuePair > parameters,
                @NonNull Callback.CommonCallback callback );
}
