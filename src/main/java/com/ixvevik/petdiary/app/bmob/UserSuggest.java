/*
 * Bmob cloud row for one piece of user feedback: the suggestion text and a QQ contact string, both
 * stored without validation.
 */
package com.ixvevik.petdiary.app.bmob;

import cn.bmob.v3.BmobObject;

public class UserSuggest extends BmobObject {
    private String Suggest;
    private String QQ;

    public String getSuggest() {
        return Suggest;
    }

    public void setSuggest(String suggest) {
        Suggest = suggest;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }
}
