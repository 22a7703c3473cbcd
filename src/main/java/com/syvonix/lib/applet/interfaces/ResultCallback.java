/*
 * Generic outcome callback: onSuccess carries the typed result, onFailure an error code and
 * message.
 */
package com.syvonix.lib.applet.interfaces;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int errCode, String errMsg);

}
