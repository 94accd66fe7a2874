// Replacement of the image picker's result subscriber (cn.finalteam.rxgalleryfinal is not served by
// any registry): the picker hands its result to onNext, which passes it to onEvent.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {

    private static final String TAG = "RxBusResultDisposable";

    protected abstract void onEvent(T t) throws Exception;

    /**
     * 交付一个结果；onEvent 抛出的异常只记录，不再向外抛
     */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e(TAG, "onEvent failed", e);
        }
    }

    public void onComplete() {
    }
}
