// Stand-in for the Matrix client SDK's ApiFailureCallback: only the members this project calls.
package org.gallarel.androidsdk.rest.callback;

import org.gallarel.androidsdk.rest.model.MatrixError;

public interface ApiFailureCallback {
    void onNetworkError(Exception e);

    void onMatrixError(MatrixError e);

    void onUnexpectedError(Exception e);
}
