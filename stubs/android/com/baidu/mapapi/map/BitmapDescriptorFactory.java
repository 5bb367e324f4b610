// Stand-in for Baidu Map SDK's BitmapDescriptorFactory: decodes marker icons from the app's bitmap resources.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    /** The app's context, taken from the first MapView (the SDK needs one before any map is used). */
    static Context context;

    private BitmapDescriptorFactory() {
    }

    /** Null when the resource is not a bitmap, as the SDK answers. */
    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
