/*
 * Builds a second shared Retrofit instance lazily. It uses the same base URL scheme and optional
 * certificate setup as ApiClient, but has no converter or call adapter factories, so its services
 * can use only Retrofit's built-in return and body types. Its single interceptor adds only the jwt
 * query parameter. ApiClient.reset also calls reset here.
 */
package com.syvonix.finochat.api;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.services.ServiceLocator;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.SSLUtils;

import retrofit2.Retrofit;

public class LegacyApiClient {

    /**
     * Volatile for the same double-checked locking as in ApiClient.getRetrofit.
     */
    private static volatile Retrofit retrofit;
    private static OkHttpClient httpClient;

    /**
     * Private and read once when the class loads, so it cannot be changed after that.
     */
    private static String apiPrefix = ServiceLocator.getInstance().getOptions().getApiPrefix();
    private static final Object lock = new Object();

    public static String getApiUrl() {
        return ServiceLocator.getInstance().getOptions().getApiURL() + apiPrefix;
    }

    /**
     * The jwt is added to the URL rather than as a header, and only when three things hold: the
     * URL text contains the configured API URL, so other hosts are left alone; the authorization
     * value is non-empty; and the text "jwt" appears nowhere in the URL. That last test is a
     * substring check, so a path segment containing those letters also prevents adding the
     * parameter.
     */
    private static Response addJwtHeader(Interceptor.Chain chain) throws IOException {
        MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (currentSession != null) {
            Credentials credentials = currentSession.getCredentials();
            if (credentials != null) {
                Request request = chain.request();
                HttpUrl.Builder urlBuilder = request.url().newBuilder();
                String url = urlBuilder.toString();
                if (url.contains(ServiceLocator.getInstance().getOptions().getApiURL()) && !TextUtils.isEmpty(credentials.authorization) && !url.contains("jwt")) {
                    urlBuilder.addQueryParameter("jwt", credentials.authorization);
                }
                // The request is rebuilt even when no parameter was added; the URL is then
                // unchanged.
                request = request.newBuilder()
                        .url(urlBuilder.build())
                        .build();
                return chain.proceed(request);
            }
        }
        return chain.proceed(chain.request());
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return true;
    }

    /**
     * Drops only the Retrofit reference; httpClient stays as it is until the next build.
     */
    public static void reset() {
        retrofit = null;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    // Unlike ApiClient, this client has no page tracking and no debug body
                    // logging.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(LegacyApiClient::addJwtHeader);
                    Context context = ServiceLocator.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceLocator.getInstance().getOptions().getSettings().sslCertName;
                    if (!TextUtils.isEmpty(sslCertName)) {
                        builder.hostnameVerifier(LegacyApiClient::verifyHostname);
                        SSLUtils.setSSL(context, builder, sslCertName);
                    }

                    httpClient = builder.build();
                    retrofit = new Retrofit.Builder()
                            .client(httpClient)
                            .baseUrl(getApiUrl())
                            .build();
                }
            }
        }
        return retrofit;
    }
}
