/*
 * Sends image files and optional form fields in one multipart POST through the xUtils HTTP client.
 * The request runs asynchronously, and its result goes only to the caller's callback.
 */
package com.zendatix.baic.utilities.upload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class ImageUploader implements Uploader {

    private static String TAG = "ImageUploader";

    /**
     * synchronized covers only building and handing off the request, not the upload itself.
     */
    @Override
    public synchronized void upload(@NonNull String url, @NonNull List< String > filePaths, @Nullable List< NameValuePair > parameters,
                       @NonNull Callback.CommonCallback callback) {
        RequestParams params = new RequestParams( url );
        params.setMultipart( true );
        if( parameters != null && parameters.size() > 0 ) {
            for( int i = 0; i < parameters.size(); i++ ) {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // null.
                params.addBodyParameter( parameters.get( i ).getName(), String.valueOf( parameters.get( i ).getValue() ) );
            }
        }
        List< KeyValue > files = new ArrayList<KeyValue >(  );
        // Every file is sent under the same field name, images. A path whose KeyValue cannot be
        // built is printed and skipped, and the rest are still sent.
        for( int i = 0; i < filePaths.size(); i++ ) {
            try {
                files.add( new KeyValue( "images", new File( filePaths.get( i ) ) ) );
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
        MultipartBody body = new MultipartBody( files, "UTF-8" ); // 传参的编码
        body.setContentType( "form-data" ); // 若不想使用默认的 multipart/form-data，可重新设置
        params.setRequestBody( body );  // 将自定义的body设置给params
        x.http().post( params, callback );
    }
}
