package com.syvonix.finochat.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.syvonix.finochat.repository.avatar.glide.GlideAvatarLoader;
import com.syvonix.finochat.repository.common.ConsumerUserMeta;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.util.ChatHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.t;
import okhttp3.u;
import okhttp3.y;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.SSLUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static volatile Retrofit retrofit;
    private static y httpClient;

    public static String apiPrefix = ServiceFactory.getInstance().getOptions().getApiPrefix();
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

    private static ad addAuthHeaders(u.a_2 chain) throws IOException {
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (currentSession != null) {
            Credentials credentials = currentSession.getCredentials();
            if (credentials != null) {
                ab request = chain.a();
                t.a_2 urlBuilder = request.a().o();
                if (!TextUtils.isEmpty(credentials.authorization) && request.a().c("jwt") == null) {
                    urlBuilder.a("jwt", credentials.authorization);
                }
                if (!TextUtils.isEmpty(credentials.accessToken) && request.a().c("access_token") == null) {
                    urlBuilder.a("access_token", credentials.accessToken);
                }
                t headers = urlBuilder.c();
                request = request.f()
                        .b("X-Consumer-Custom-ID", credentials.userId)
                        .b("X-Consumer-User-Meta", encodeUserMeta(credentials.userId))
                        .a(headers)
                        .b();

                return chain.a(request);
            }
        }
        return chain.a(chain.a());
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return true;
    }

    public static String getApiUrl() {
        return ServiceFactory.getInstance().getOptions().getApiURL() + apiPrefix;
    }

    private static ad addCustomerHeaders(u.a_2 chain) throws IOException {
        ab request = chain.a();
        StatisticsManager.Companion.trackPage(request.a().h());
        return chain.a(request);
    }

    public static void reset() {
        retrofit = null;
        GlideAvatarLoader.initBaseUrl();
        LegacyApiClient.reset();
    }

    public static y getHttpClient() {
        return httpClient;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    y.a_2 httpBuilder = new y.a_2()
                            .a(30, TimeUnit.SECONDS)
                            .b(30, TimeUnit.SECONDS)
                            .c(30, TimeUnit.SECONDS)
                            .a(ApiClient::addCustomerHeaders)
                            .a(ApiClient::addAuthHeaders);
                    if (ChatHelper.getServiceOptions().isAppDebug()) {
                        okhttp3.a.a_2 loggingInterceptor = new okhttp3.a.a_2();
                        loggingInterceptor.a(okhttp3.a.a_2.a_3.BODY);
                        httpBuilder.b(loggingInterceptor);
                    }
                    Context context = ServiceFactory.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceFactory.getInstance().getOptions().getSettings().sslCertName;
                    if (!TextUtils.isEmpty(sslCertName)) {
                        httpBuilder.a(ApiClient::verifyHostname);
                        SSLUtils.setSSL(context, httpBuilder, sslCertName);
                    }

                    httpClient = httpBuilder.a();
                    Retrofit.Builder builder = new Retrofit.Builder()
                            .client(httpClient)
                            .baseUrl(getApiUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addCallAdapterFactory(com.b.a.a.a.a.a_2.a());
                    retrofit = builder.build();
                }
            }
        }

        return retrofit;
    }
}
