/*
 * Single-method callback that hands the text entered in an edit dialog back to the caller.
 */
package com.ixvevik.petdiary.app.appInterface;

public interface EditDialogCallBack {
    void getEditText(String editText);
}
