// Stand-in for the Matrix client SDK's UnrecognizedCertificateException: only the members this project calls.
package org.gallarel.androidsdk.ssl;

import java.security.cert.CertificateException;

/** Thrown when the server shows a certificate whose fingerprint is not accepted. */
public class UnrecognizedCertificateException extends CertificateException {
    private final Fingerprint mFingerprint;

    public UnrecognizedCertificateException(Fingerprint fingerprint) {
        super("Unrecognized certificate");
        mFingerprint = fingerprint;
    }

    public Fingerprint getFingerprint() {
        return mFingerprint;
    }
}
