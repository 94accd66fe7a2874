// Replacement of the Bmob cloud SDK's update/delete callback (called on the main thread).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {

    public abstract void done(BmobException e);
}
