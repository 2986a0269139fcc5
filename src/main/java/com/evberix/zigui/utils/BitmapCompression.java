/*
 * Shrinks an image file by a power-of-two sample factor while decoding and writes the result as a
 * PNG: a bounds-only decode first gives the size, then a full decode uses the chosen factor.
 */
package com.evberix.zigui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小后保存为PNG
 */
public class BitmapCompression {

    /** 压缩后长边的最大像素 */
    private static final int MAX_SIDE = 800;

    /**
     * 把srcPath的图片缩小后以PNG写入dest，读不出图片时返回false
     */
    public boolean compressToPng(String srcPath, File dest) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills in width and height and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // The factor doubles only while the halved long side stays at least 800. For a 3000-pixel
        // side, 3000 / 2 = 1500 gives factor 2, then 3000 / 4 = 750 stops, so the image decodes at
        // about 1500. An image of 1599 or less keeps factor 1.
        while (side / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // An unreadable file yields null here and returns false before the destination file is
        // created.
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = new FileOutputStream(dest);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed and the bitmap recycled whether compress succeeds or throws.
            out.close();
            bitmap.recycle();
        }
    }
}
