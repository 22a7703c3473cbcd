// Stand-in for the Matrix client SDK's MXCryptoError: only the members this project calls.
package org.gallarel.androidsdk.crypto;

import org.gallarel.androidsdk.rest.model.MatrixError;

/** An end-to-end encryption error. */
public class MXCryptoError extends MatrixError {
    public static final String UNKNOWN_DEVICES_CODE = "UNKNOWN_DEVICES_CODE";
    public static final String UNKNOWN_INBOUND_SESSION_ID_ERROR_CODE = "UNKNOWN_INBOUND_SESSION_ID";
    public static final String UNABLE_TO_DECRYPT_ERROR_CODE = "UNABLE_TO_DECRYPT";

    /** Extra data of the error (e.g. the unknown devices map). */
    public Object mExceptionData;

    public MXCryptoError(String code, String shortErrorDescription) {
        super(code, shortErrorDescription);
    }

    public MXCryptoError(String code, String shortErrorDescription, Object exceptionData) {
        this(code, shortErrorDescription);
        mExceptionData = exceptionData;
    }
}
