/*
 * Holds one Bitmap, reachable both through the public field and through its accessors.
 */
package com.ixvevik.petdiary.app.model;

import android.graphics.Bitmap;

public class CommunityImageModel {

    public Bitmap imageBitmap;

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

}
