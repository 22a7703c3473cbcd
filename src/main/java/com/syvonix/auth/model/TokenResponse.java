/*
 * Immutable holder for an access token, its expiration time, an ID token and a refresh token.
 */
package com.syvonix.auth.model;

public class TokenResponse {
    public final String accessToken;
    public final Long accessTokenExpirationTime;
    public final String idToken;
    public final String refreshToken;

    /**
     * Copies all four fields from the given instance, so a null argument throws
     * NullPointerException.
     */
    public TokenResponse(com.syvonix.auth.model.TokenResponse tokenResponse) {
        accessToken = tokenResponse.accessToken;
        accessTokenExpirationTime = tokenResponse.accessTokenExpirationTime;
        idToken = tokenResponse.idToken;
        refreshToken = tokenResponse.refreshToken;
    }
}
