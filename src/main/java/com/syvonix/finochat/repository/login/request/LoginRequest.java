package com.syvonix.finochat.repository.login.request;

/**
 * What LoginHelper needs to log in: the mode ("pwd", "token" or "sms") and the fields that mode
 * reads. clientType is the app type, accountType the account name, organization the tenant.
 */
public final class LoginRequest {
    private final String loginMode;
    private final String userId;
    private final String password;
    private final String phone;
    private final String verifyCode;
    private final String token;
    private final String clientType;
    private final String accountType;
    private final String organization;

    public LoginRequest(String loginMode, String userId, String password, String phone, String verifyCode,
                        String token, String clientType, String accountType, String organization) {
        this.loginMode = loginMode;
        this.userId = userId;
        this.password = password;
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.token = token;
        this.clientType = clientType;
        this.accountType = accountType;
        this.organization = organization;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getToken() {
        return token;
    }

    public String getClientType() {
        return clientType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getOrganization() {
        return organization;
    }
}
