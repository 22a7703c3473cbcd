// Part of the in-process homeserver that stands in for the Matrix homeserver the SDK talks to.
package org.gallarel.androidsdk.stub;

import org.gallarel.androidsdk.rest.model.MatrixError;

/** An error the in-process homeserver answers, carrying its Matrix error code and HTTP status. */
public class ServerError extends RuntimeException {
    public final MatrixError error;

    public ServerError(int status, String errcode, String message) {
        super(errcode + ": " + message);
        error = new MatrixError(errcode, message);
        error.mStatus = status;
        error.mErrorBodyAsString = "{\"errcode\":\"" + errcode + "\",\"error\":\"" + message + "\"}";
    }
}
