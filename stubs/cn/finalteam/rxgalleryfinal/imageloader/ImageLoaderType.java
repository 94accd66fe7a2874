// Replacement of the image picker's loader choice (cn.finalteam.rxgalleryfinal is not served by any
// registry). The replacement picker shows no grid of its own, so the choice is only kept.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
