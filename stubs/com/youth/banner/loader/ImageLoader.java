// Replacement for the image carousel library's image loader (com.youth.banner 1.x API, which
// no registry serves): the app says how one image path is put into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
