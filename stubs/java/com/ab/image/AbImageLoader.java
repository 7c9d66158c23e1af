/*
 * Stand-in for the AbImageLoader of an Android image library that no package registry serves.
 * Only the members this app calls: it fetches the URL off the main thread and sets the bitmap.
 */
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AbImageLoader {

    public static AbImageLoader newInstance(Context context) {
        return new AbImageLoader();
    }

    public void display(final ImageView view, final String url) {
        if (url == null || url.equals("")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // the view keeps its placeholder
                }
            }
        }).start();
    }
}
