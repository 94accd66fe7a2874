/*
 * Bmob cloud row describing one advertisement: an image URL string and a description string, each
 * read and written through a plain getter and setter with no validation.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

 /*
 * 广告云数据库
 */

public class AdLists extends BmobObject {
    private String AdImageUrl;
    private String AdDescribe;

    public String getAdImageUrl() {
        return AdImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        AdImageUrl = adImageUrl;
    }

    public String getAdDescribe() {
        return AdDescribe;
    }

    public void setAdDescribe(String adDescribe) {
        AdDescribe = adDescribe;
    }
}
