// Stand-in for the Matrix client SDK's LoginUser: only the members this project calls.
package org.gallarel.androidsdk.rest.model.login;

/** A login request: account, secret (password, token or sms code) and client details. */
public class LoginUser implements java.io.Serializable {
    public String userId;
    public String password;
    public String token;
    public String phone;
    public String code;
    public String type;
    public String platform;
    public String client_type;
    public String account_type;
    public String deviceId;
    public String displayName;
    public String organization;

    public LoginUser(String userId, String password, String token, String type, String platform,
                     String clientType, String accountType) {
        this.userId = userId;
        this.password = password;
        this.token = token;
        this.type = type;
        this.platform = platform;
        this.client_type = clientType;
        this.account_type = accountType;
    }

    public LoginUser(String userId, String password, String phone, String code, String token, String type,
                     String platform, String clientType, String accountType) {
        this(userId, password, token, type, platform, clientType, accountType);
        this.phone = phone;
        this.code = code;
    }
}
