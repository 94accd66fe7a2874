/*
 * Bmob cloud row for one pet picture: an image URL and an int Type. Type has no range check here,
 * so any int a caller sets is stored as given.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 宠物图片
 */

public class PetImage extends BmobObject {
    //图片地址
    private String pet_image_url;
    //宠物类型，分狗猫
    private int Type;


    public String getPet_image_url() {
        return pet_image_url;
    }

    public void setPet_image_url(String pet_image_url) {
        this.pet_image_url = pet_image_url;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
