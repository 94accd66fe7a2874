/*
 * Bmob record for a registered user, holding nickname, password and phone number; the password has
 * a setter but this class offers no getter for it.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 用户注册信息，登录时按 mobilePhoneNumber 和 password 查询
 */
public class UserInfo extends BmobObject {
    private String username;//昵称
    private String password;//密码
    private String mobilePhoneNumber;//手机号

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
