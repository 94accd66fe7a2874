// Stand-in replacement of the image picker's picked-media bean (cn.finalteam.rxgalleryfinal is not
// served by any registry). Serializable so a picked list can travel in an Intent extra.
package cn.finalteam.rxgalleryfinal.bean;

import java.io.Serializable;

/**
 * 选中的一张图片：原图在设备上的路径
 */
public class MediaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
