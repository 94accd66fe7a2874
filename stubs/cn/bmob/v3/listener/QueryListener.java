// Replacement of the Bmob cloud SDK's single-row callback: receives the row read by id (on the main
// thread).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {

    public abstract void done(T object, BmobException e);
}
