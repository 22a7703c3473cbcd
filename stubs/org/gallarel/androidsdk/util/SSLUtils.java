// Stand-in for the Matrix client SDK's SSLUtils: only the members this project calls.
package org.gallarel.androidsdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/** Makes an OkHttp client trust a certificate kept in the app's assets. */
public class SSLUtils {
    public static void setSSL(Context context, OkHttpClient.Builder builder, String sslCertName) {
        if (TextUtils.isEmpty(sslCertName)) {
            return;
        }
        try (InputStream stream = context.getAssets().open(sslCertName)) {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(stream);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            TrustManager[] trustManagers = factory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (Exception e) {
            Log.e("SSLUtils", "setSSL failed: " + e.getMessage(), e);
        }
    }
}
