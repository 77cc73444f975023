/*
 * JSON shapes returned by the login and captcha flow: a captcha challenge with its id and image
 * data, the captchaToken from the verify step, a generic success message, and a token pair with a
 * compact user. Every field is mapped by an explicit @SerializedName equal to its own name.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    public static class CaptchaInitResponse {
        @SerializedName("verificationId") public String verificationId;
        @SerializedName("imgBase64") public String imgBase64;
        @SerializedName("expire") public Integer expire;
    }
    public static class CaptchaVerifyResponse {
        @SerializedName("captchaToken") public String captchaToken;
    }
    /**
     * success is boxed here, unlike SimpleMessageResponse, so a reply without it leaves null
     * rather than false.
     */
    public static class GenericMessageResponse {
        @SerializedName("success") public Boolean success;
        @SerializedName("message") public String message;
    }
    public static class UserMini {
        @SerializedName("id") public String id;
        @SerializedName("nickname") public String nickname;
        @SerializedName("phone") public String phone;
        @SerializedName("email") public String email;
        @SerializedName("avatar") public String avatar;
    }
    public static class TokenUserResponse {
        @SerializedName("accessToken") public String accessToken;
        @SerializedName("refreshToken") public String refreshToken;
        @SerializedName("user") public UserMini user;
        /**
         * Boxed, so an absent value is null; unboxing it without a null check throws
         * NullPointerException.
         */
        @SerializedName("needSetPassword") public Boolean needSetPassword;
    }
}
