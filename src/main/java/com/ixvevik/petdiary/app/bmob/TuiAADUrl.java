/*
 * Bmob cloud row pairing an ad URL string with a Sucai string. GlobalInfo has matching setters
 * that can cache both values locally.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

public class TuiAADUrl extends BmobObject {
    private String ADUrl;
    private String Sucai;

    public String getSucai() {
        return Sucai;
    }

    public void setSucai(String sucai) {
        Sucai = sucai;
    }

    public String getADUrl() {
        return ADUrl;
    }

    public void setADUrl(String ADUrl) {
        this.ADUrl = ADUrl;
    }
}
