package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * 认证接口的请求体。账号密码登录与邮箱登录发往同一路径，靠字段名区分（phone / email）。
 */
public class AuthRequest {
    public static class LoginRequest {
        @SerializedName("phone") public String identifier;
        @SerializedName("password") public String password;
        public LoginRequest(String identifier, String password) { this.identifier = identifier; this.password = password; }
    }
    public static class EmailLoginRequest {
        @SerializedName("email") public String email;
        @SerializedName("password") public String password;
        public EmailLoginRequest(String email, String password) { this.email = email; this.password = password; }
    }
    public static class RefreshRequest {
        @SerializedName("refreshToken") public String refreshToken;
        public RefreshRequest(String refreshToken) { this.refreshToken = refreshToken; }
    }
    public static class SmsSendRequest {
        @SerializedName("phone") public String phone;
        @SerializedName("captchaToken") public String captchaToken;
        public SmsSendRequest(String phone, String captchaToken) { this.phone = phone; this.captchaToken = captchaToken; }
    }
    public static class SmsRegisterRequest {
        @SerializedName("phone") public String phone;
        @SerializedName("code") public String code;
        @SerializedName("password") public String password;
        @SerializedName("installSource") public String installSource;
        @SerializedName("deviceId") public String deviceId;
        public SmsRegisterRequest(String phone, String code, String password, String installSource, String deviceId) {
            this.phone = phone; this.code = code; this.password = password; this.installSource = installSource; this.deviceId = deviceId;
        }
    }
    public static class EmailRegisterRequest {
        @SerializedName("email") public String email;
        @SerializedName("password") public String password;
        @SerializedName("nickname") public String nickname;
        public EmailRegisterRequest(String email, String password, String nickname) { this.email = email; this.password = password; this.nickname = nickname; }
    }
    public static class SmsLoginRequest {
        @SerializedName("phone") public String phone;
        @SerializedName("code") public String code;
        public SmsLoginRequest(String phone, String code) { this.phone = phone; this.code = code; }
    }
    public static class GyOneClickLoginRequest {
        @SerializedName("token") public String token;
        @SerializedName("gyuid") public String gyuid;
        @SerializedName("appId") public String appId;
        @SerializedName("installSource") public String installSource;
        @SerializedName("deviceId") public String deviceId;
        public GyOneClickLoginRequest(String token, String gyuid, String appId, String installSource, String deviceId) {
            this.token = token; this.gyuid = gyuid; this.appId = appId; this.installSource = installSource; this.deviceId = deviceId;
        }
    }
    public static class PasswordSetRequest {
        @SerializedName("phone") public String phone;
        @SerializedName("code") public String code;
        @SerializedName("password") public String password;
        public PasswordSetRequest(String phone, String code, String password) { this.phone = phone; this.code = code; this.password = password; }
    }
    public static class CaptchaVerifyRequest {
        @SerializedName("verificationId") public String verificationId;
        @SerializedName("answer") public String answer;
        public CaptchaVerifyRequest(String verificationId, String answer) { this.verificationId = verificationId; this.answer = answer; }
    }
}
