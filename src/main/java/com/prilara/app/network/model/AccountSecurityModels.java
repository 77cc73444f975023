/*
 * Request and response holders for account security calls: sending an email or phone verification
 * code, binding an email or phone with a received code, and changing the password. Requests are
 * built through their constructors, and under Gson's default naming each field name becomes its
 * JSON key.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

public class AccountSecurityModels {
    public static class SendEmailCodeRequest {
        public String email; public SendEmailCodeRequest(String email){ this.email = email; }
    }
    public static class SendPhoneCodeRequest {
        public String phone; public SendPhoneCodeRequest(String phone){ this.phone = phone; }
    }
    public static class BindEmailRequest {
        public String email; public String code; public BindEmailRequest(String e, String c){ email=e; code=c; }
    }
    public static class BindPhoneRequest {
        public String phone; public String code; public BindPhoneRequest(String p, String c){ phone=p; code=c; }
    }
    public static class ChangePasswordRequest {
        public String oldPassword; public String newPassword; public ChangePasswordRequest(String o, String n){ oldPassword=o; newPassword=n; }
    }
    public static class SimpleMessageResponse {
        /**
         * success is primitive and reads false when the key is absent, while ok is boxed and stays
         * null, so callers can tell a missing ok from false; user reuses AuthResponse.UserMini.
         */
        public boolean success; public String message; public String phone; @SerializedName("user") public AuthResponse.UserMini user; public Boolean ok;
    }
}
