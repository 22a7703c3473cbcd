// Stand-in for the Matrix client SDK's ApiCallback: only the members this project calls.
package org.gallarel.androidsdk.rest.callback;

public interface ApiCallback<T> extends ApiFailureCallback {
    void onSuccess(T info);
}
