// Stand-in for the Matrix client SDK's RestClient: only the members this project calls.
package org.gallarel.androidsdk;

import android.content.Context;

/** Settings shared by the SDK's REST clients. */
public class RestClient {
    public static Context sContext;
    public static String sSslCertName;
}
