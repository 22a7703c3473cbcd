// Stand-in for ARouter's InitException: thrown by ARouter.getInstance() before ARouter.init.
package com.alibaba.android.arouter.exception;

public class InitException extends RuntimeException {
    public InitException(String detailMessage) {
        super(detailMessage);
    }
}
