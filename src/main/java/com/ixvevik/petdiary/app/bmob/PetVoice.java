/*
 * Bmob cloud row for one pet voice clip: an audio URL and an int Type. Type has no range check
 * here, so any int a caller sets is stored as given.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 宠物语音
 */

public class PetVoice extends BmobObject {
    //语音地址
    private String pet_voice_url;
    //宠物类型，分狗猫
    private int Type;


    public String getPet_voice_url() {
        return pet_voice_url;
    }

    public void setPet_voice_url(String pet_voice_url) {
        this.pet_voice_url = pet_voice_url;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
