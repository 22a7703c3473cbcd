// Stand-in for the Matrix client SDK's MatrixError: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import java.util.Arrays;
import java.util.List;

/** An error answered by the homeserver: an error code and a message. */
public class MatrixError implements java.io.Serializable {
    public static final String FORBIDDEN = "M_FORBIDDEN";
    public static final String UNKNOWN = "M_UNKNOWN";
    public static final String UNKNOWN_TOKEN = "M_UNKNOWN_TOKEN";
    public static final String BAD_JSON = "M_BAD_JSON";
    public static final String NOT_JSON = "M_NOT_JSON";
    public static final String NOT_FOUND = "M_NOT_FOUND";
    public static final String LIMIT_EXCEEDED = "M_LIMIT_EXCEEDED";
    public static final String USER_IN_USE = "M_USER_IN_USE";
    public static final String ROOM_IN_USE = "M_ROOM_IN_USE";
    public static final String BAD_PAGINATION = "M_BAD_PAGINATION";
    public static final String UNAUTHORIZED = "M_UNAUTHORIZED";
    public static final String OLD_VERSION = "M_OLD_VERSION";
    public static final String UNRECOGNIZED = "M_UNRECOGNIZED";
    public static final String MISSING_PARAM = "M_MISSING_PARAM";
    public static final String INVALID_PARAM = "M_INVALID_PARAM";

    private static final List<String> SUPPORTED = Arrays.asList(FORBIDDEN, UNKNOWN, UNKNOWN_TOKEN,
            BAD_JSON, NOT_JSON, NOT_FOUND, LIMIT_EXCEEDED, USER_IN_USE, ROOM_IN_USE, BAD_PAGINATION,
            UNAUTHORIZED, OLD_VERSION, UNRECOGNIZED, MISSING_PARAM, INVALID_PARAM);

    public String errcode;
    public String error;
    public Integer mStatus;
    public String mReason;
    public String mErrorBodyAsString;

    public MatrixError() {
    }

    public MatrixError(String errcode, String error) {
        this.errcode = errcode;
        this.error = error;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getMessage() {
        return error;
    }

    public String getLocalizedMessage() {
        return error != null ? error : errcode;
    }

    public boolean isSupportedErrorCode() {
        return SUPPORTED.contains(errcode);
    }

    @Override
    public String toString() {
        return "MatrixError{errcode='" + errcode + "', error='" + error + "'}";
    }
}
