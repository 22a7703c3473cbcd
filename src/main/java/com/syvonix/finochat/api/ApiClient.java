/*
 * Builds one shared Retrofit instance the first time getRetrofit is called, and keeps it for later
 * calls. Its OkHttp client records each request path with the statistics manager, then adds the
 * current session's credentials as query parameters and consumer headers. The base URL is the
 * configured API URL plus apiPrefix. createService and other callers create service interfaces
 * from that instance. reset drops it so the next call rebuilds it, and also resets the avatar
 * loader's base URL and LegacyApiClient. The built OkHttpClient is kept for getHttpClient, which
 * returns null until the first build.
 */
package com.syvonix.finochat.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.syvonix.finochat.repository.avatar.glide.GlideAvatarLoader;
import com.syvonix.finochat.repository.common.ConsumerUserMeta;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Volatile so that the unlocked check in getRetrofit sees a fully built instance when another
     * thread published it under the lock.
     */
    private static volatile Retrofit retrofit;
    private static OkHttpClient httpClient;

    /**
     * Read once when the class loads. getApiUrl reads this field on each rebuild, so an assignment
     * here takes effect after reset.
     */
    public static String apiPrefix = ServiceLocator.getInstance().getOptions().getApiPrefix();
    private static final Object lock = new Object();

    public static AccountApi createService() {
        return getRetrofit().create(AccountApi.class);
    }

    private static String encodeUserMeta(String userId) {
        String appType = FinoChatClient.getInstance().getOptions().getAppType();
        String projectName = userId.substring(userId.indexOf(":") + 1);
        ConsumerUserMeta userMeta = new ConsumerUserMeta(
                appType, "native", "android",
                projectName
        );
        String userMetaJson = new Gson().toJson(userMeta);
        return Base64.encodeToString(userMetaJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Acts only when there is a current session with credentials; otherwise the request passes on
     * unchanged. jwt and access_token are added only when non-empty and not already present in the
     * URL, so a value the caller passed explicitly is kept. header() replaces any existing
     * consumer header rather than adding a second one.
     */
    private static Response addAuthHeaders(Interceptor.Chain chain) throws IOException {
        MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        if (currentSession != null) {
            Credentials credentials = currentSession.getCredentials();
            if (credentials != null) {
                Request request = chain.request();
                HttpUrl.Builder urlBuilder = request.url().newBuilder();
                if (!TextUtils.isEmpty(credentials.authorization) && request.url().queryParameter("jwt") == null) {
                    urlBuilder.addQueryParameter("jwt", credentials.authorization);
                }
                if (!TextUtils.isEmpty(credentials.accessToken) && request.url().queryParameter("access_token") == null) {
                    urlBuilder.addQueryParameter("access_token", credentials.accessToken);
                }
                // Holds the original URL plus whichever parameters were appended above.
                HttpUrl headers = urlBuilder.build();
                request = request.newBuilder()
                        .header("X-Consumer-Custom-ID", credentials.userId)
                        .header("X-Consumer-User-Meta", encodeUserMeta(credentials.userId))
                        .url(headers)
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
     * The two parts are joined with no separator, so they must carry their own slashes; Retrofit
     * rejects a base URL that does not end in "/".
     */
    public static String getApiUrl() {
        return ServiceLocator.getInstance().getOptions().getApiURL() + apiPrefix;
    }

    /**
     * Adds no headers; it reports each request's encoded path as a page view. Because it is
     * registered first, it sees the request before the auth parameters are appended.
     */
    private static Response addCustomerHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        StatisticsManager.INSTANCE.trackPage(request.url().encodedPath());
        return chain.proceed(request);
    }

    /**
     * Clears only the Retrofit reference; httpClient keeps pointing at the old client until
     * getRetrofit builds a new one.
     */
    public static void reset() {
        retrofit = null;
        GlideAvatarLoader.initBaseUrl();
        LegacyApiClient.reset();
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from building twice.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    // Application interceptors run in the order they are added, so page tracking
                    // happens before the credentials are attached.
                    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(ApiClient::addCustomerHeaders)
                            .addInterceptor(ApiClient::addAuthHeaders);
                    // As a network interceptor, the body logger sees the request after the jwt,
                    // access_token and consumer headers have been applied.
                    if (ChatHelper.getServiceOptions().isAppDebug()) {
                        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
                        httpBuilder.addNetworkInterceptor(loggingInterceptor);
                    }
                    Context context = ServiceLocator.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceLocator.getInstance().getOptions().getSettings().sslCertName;
                    // Custom SSL is set up only when a certificate name is configured; the builder
                    // and that name are handed to SSLUtils.setSSL.
                    if (!TextUtils.isEmpty(sslCertName)) {
                        httpBuilder.hostnameVerifier(ApiClient::verifyHostname);
                        SSLUtils.setSSL(context, httpBuilder, sslCertName);
                    }

                    httpClient = httpBuilder.build();
                    // The Gson converter handles request and response bodies. The RxJava2 and
                    // coroutine adapters let services such as AccountApi and RemarkApi return
                    // Single, Completable or Deferred.
                    Retrofit.Builder builder = new Retrofit.Builder()
                            .client(httpClient)
                            .baseUrl(getApiUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory.create());
                    retrofit = builder.build();
                }
            }
        }

        return retrofit;
    }
}
