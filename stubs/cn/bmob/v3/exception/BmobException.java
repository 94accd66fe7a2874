// Replacement of the Bmob cloud SDK's error type: an error code with a message, raised by the
// on-device store in cn.bmob.v3.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
