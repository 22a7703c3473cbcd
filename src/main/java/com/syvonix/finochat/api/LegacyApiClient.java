package com.syvonix.finochat.api;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.services.ServiceFactory;

import java.io.IOException;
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

public class LegacyApiClient {

    private static volatile Retrofit retrofit;
    private static y httpClient;

    private static String apiPrefix = ServiceFactory.getInstance().getOptions().getApiPrefix();
    private static final Object lock = new Object();

    public static String getApiUrl() {
        return ServiceFactory.getInstance().getOptions().getApiURL() + apiPrefix;
    }

    private static ad addJwtHeader(u.a_2 chain) throws IOException {
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (currentSession != null) {
            Credentials credentials = currentSession.getCredentials();
            if (credentials != null) {
                ab request = chain.a();
                t.a_2 urlBuilder = request.a().o();
                String url = urlBuilder.toString();
                if (url.contains(ServiceFactory.getInstance().getOptions().getApiURL()) && !TextUtils.isEmpty(credentials.authorization) && !url.contains("jwt")) {
                    urlBuilder.a("jwt", credentials.authorization);
                }
                request = request.f()
                        .a(urlBuilder.c())
                        .b();
                return chain.a(request);
            }
        }
        return chain.a(chain.a());
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return true;
    }

    public static void reset() {
        retrofit = null;
    }

    public static y getHttpClient() {
        return httpClient;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    y.a_2 builder = new y.a_2()
                            .a(30, TimeUnit.SECONDS)
                            .b(30, TimeUnit.SECONDS)
                            .c(30, TimeUnit.SECONDS)
                            .a(LegacyApiClient::addJwtHeader);
                    Context context = ServiceFactory.getInstance().getSessionManager().getContext();
                    String sslCertName = ServiceFactory.getInstance().getOptions().getSettings().sslCertName;
                    if (!TextUtils.isEmpty(sslCertName)) {
                        builder.a(LegacyApiClient::verifyHostname);
                        SSLUtils.setSSL(context, builder, sslCertName);
                    }

                    httpClient = builder.a();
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
