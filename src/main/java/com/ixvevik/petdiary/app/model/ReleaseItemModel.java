/*
 * Single-field data holder for a release time kept as text rather than as a date.
 */
package com.ixvevik.petdiary.app.model;

/**
 * 发布历史中的一项：发布时间。Starts as "".
 */
public class ReleaseItemModel {
    private String release_time = "";

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }
}
