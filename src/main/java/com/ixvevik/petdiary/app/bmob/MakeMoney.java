/*
 * Bmob cloud row with one string field, kouling, read and written through a getter and setter.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

public class MakeMoney extends BmobObject {
    private String kouling;

    public String getKouling() {
        return kouling;
    }

    public void setKouling(String kouling) {
        this.kouling = kouling;
    }
}
