/*
 * Prepares photos for upload and frees image memory. Compression first reads only the photo's
 * bounds and picks a power-of-two sample size from them. It then decodes once at that scale,
 * writes the result as JPEG, and recycles the decoded bitmap on every path.
 */
package com.zendatix.baic.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/** Photo compression for uploads, and freeing the bitmap an ImageView shows. */
public class ImageHelper {

    /** Longest side, in pixels, of a compressed photo. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Writes a JPEG copy of the photo at srcPath to dstPath, scaled down by powers of two until its
     * longest side is at most MAX_SIDE. False when the photo cannot be read or the copy written.
     */
    public static boolean compressImage(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // The division is integer. A 4000×3000 photo gives 4000, then 2000, then 1000, so
        // sampleSize is 4. An unreadable file leaves the bounds at -1 and sampleSize at 1, and the
        // second decode then returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(dstPath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after a failed write as well, so the decoded bitmap never outlives the call.
            bitmap.recycle();
        }
    }

    /** Takes the image out of the view and recycles its bitmap. */
    public static void recycleImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The view is cleared before the recycle, so it never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
