// Stand-in for the Matrix client SDK's HomeServerConnectionConfig: only the members this project calls.
package org.gallarel.androidsdk;

import android.net.Uri;

import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.ssl.Fingerprint;

import java.util.ArrayList;
import java.util.List;

/** Where the homeserver is, and the credentials of the user logged in there. */
public class HomeServerConnectionConfig {
    private Uri mHsUri;
    private Uri mIdentityServerUri;
    private Uri mAntiVirusServerUri;
    private List<Fingerprint> mAllowedFingerprints;
    private boolean mPin;
    private Credentials mCredentials;

    public HomeServerConnectionConfig(Uri hsUri) {
        this(hsUri, null, null, new ArrayList<>(), false);
    }

    public HomeServerConnectionConfig(Uri hsUri, Uri identityServerUri, Credentials credentials,
                                      List<Fingerprint> allowedFingerprints, boolean pin) {
        if (hsUri == null || !("http".equals(hsUri.getScheme()) || "https".equals(hsUri.getScheme()))) {
            throw new RuntimeException("Invalid home server URI: " + hsUri);
        }
        mHsUri = hsUri;
        mIdentityServerUri = identityServerUri;
        mCredentials = credentials;
        mAllowedFingerprints = allowedFingerprints != null ? allowedFingerprints : new ArrayList<>();
        mPin = pin;
    }

    public Uri getHomeserverUri() {
        return mHsUri;
    }

    public Uri getIdentityServerUri() {
        return mIdentityServerUri;
    }

    public Uri getAntiVirusServerUri() {
        return mAntiVirusServerUri;
    }

    public List<Fingerprint> getAllowedFingerprints() {
        return mAllowedFingerprints;
    }

    public boolean shouldPin() {
        return mPin;
    }

    public Credentials getCredentials() {
        return mCredentials;
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    @Override
    public String toString() {
        return "HomeserverConnectionConfig{mHsUri=" + mHsUri + ", mCredentials=" + mCredentials + "}";
    }
}
