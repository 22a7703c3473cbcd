/*
 * Adds authentication to every outgoing request, reading the values from the current FinAppClient
 * config on each call. The jwt and access_token query parameters are appended only when the
 * configured value is non-empty. Each is also skipped when the URL already carries that parameter.
 * The rebuilt request gets two headers, one with the user id and one with the bearer token.
 */
package com.syvonix.lib.applet.net;

import java.io.IOException;

import com.syvonix.lib.applet.client.FinAppClient;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求认证拦截器
 */
final class AuthInterceptor implements Interceptor {

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder newUrl = url.newBuilder();

        String jwt = FinAppClient.INSTANCE.getFinAppConfig().getAuthorization();
        if (!(jwt == null || jwt.length() == 0)) {
            // A jwt that is already in the URL is kept as is, so the parameter is never sent
            // twice.
            if (url.queryParameter("jwt") == null) {
                HttpUrl.Builder authToken = newUrl.addQueryParameter("jwt", jwt);
                newUrl = authToken;
            }
        }

        String accessToken = FinAppClient.INSTANCE.getFinAppConfig().getAccessToken();
        if (!(accessToken == null || accessToken.length() == 0)) {
            if (url.queryParameter("access_token") == null) {
                HttpUrl.Builder authToken = newUrl.addQueryParameter("access_token", accessToken);
                newUrl = authToken;
            }
        }

        HttpUrl authUrl = newUrl.build();
        // header replaces any existing value with the same name rather than adding a second one.
        return chain.proceed(request.newBuilder()
                .header("X-Consumer-Custom-ID", FinAppClient.INSTANCE.getFinAppConfig().getUserId())
                .header("Authorization", "Bearer " + jwt)
                .url(authUrl)
                .build());
    }

    public static final AuthInterceptor INSTANCE = new AuthInterceptor();
}
