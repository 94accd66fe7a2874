// Replacement of the Bmob cloud SDK's save callback: receives the new row's objectId (on the main
// thread).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {

    public abstract void done(T result, BmobException e);
}
