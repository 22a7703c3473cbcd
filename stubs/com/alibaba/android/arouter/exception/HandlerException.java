// Stand-in for ARouter's HandlerException: thrown for an invalid route request (empty path or uri).
package com.alibaba.android.arouter.exception;

public class HandlerException extends RuntimeException {
    public HandlerException(String detailMessage) {
        super(detailMessage);
    }
}
