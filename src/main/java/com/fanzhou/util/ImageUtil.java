/*
 * Sets an optional placeholder right away, then downloads and decodes the image on a new thread
 * and posts it to the view on the UI thread.
 */
package com.fanzhou.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.InputStream;
import java.net.URL;

public class ImageUtil {
    /** 在后台取图片，取到后在UI线程设置到imageView */
    public static void loadImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        // A defaultResId of 0 means no placeholder, and the view keeps its current drawable.
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        new Thread(() -> {
            try {
                InputStream in = new URL(url).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // An undecodable stream gives null and any exception is only logged, so on failure
                // the placeholder stays.
                if (bitmap != null) {
                    activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }).start();
    }
}
