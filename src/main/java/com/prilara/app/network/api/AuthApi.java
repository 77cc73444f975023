package com.prilara.app.network.api;

import com.prilara.app.network.model.AuthRequest;
import com.prilara.app.network.model.AuthResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 认证与用户相关接口集合
 */
public interface AuthApi {
    /**
     * 用户登录
     */
    @POST("api/auth/login")
    Call<AuthResponse.TokenUserResponse> login(@Body AuthRequest.LoginRequest req);

    /**
     * 刷新访问令牌
     */
    @POST("api/auth/refresh")
    Call<AuthResponse.TokenUserResponse> refresh(@Body AuthRequest.RefreshRequest req);

    /**
     * 发送短信验证码
     */
    @POST("api/auth/sms/send")
    Call<AuthResponse.GenericMessageResponse> smsSend(@Body AuthRequest.SmsSendRequest req);

    /**
     * 注册：短信验证码注册
     */
    @POST("api/auth/sms/register")
    Call<com.prilara.app.network.model.AuthResponse.TokenUserResponse> smsRegister(@Body AuthRequest.SmsRegisterRequest req);

    /**
     * 注册：邮箱注册
     */
    @POST("api/auth/register")
    Call<com.prilara.app.network.model.AuthResponse.TokenUserResponse> emailRegister(@Body AuthRequest.EmailRegisterRequest req);

    /**
     * 登录：手机号+验证码登录
     */
    @POST("api/auth/sms/login")
    Call<AuthResponse.TokenUserResponse> smsLogin(@Body com.prilara.app.network.model.AuthRequest.SmsLoginRequest req);

    /**
     * 登录：邮箱登录
     */
    @POST("api/auth/login")
    Call<AuthResponse.TokenUserResponse> emailLogin(@Body com.prilara.app.network.model.AuthRequest.EmailLoginRequest req);

    /**
     * 登录：一键登录
     */
    @POST("api/auth/gy/oneclick_login")
    Call<AuthResponse.TokenUserResponse> gyOneClickLogin(@Body AuthRequest.GyOneClickLoginRequest req);

    /**
     * 设置密码
     */
    @POST("api/auth/password/set")
    Call<AuthResponse.GenericMessageResponse> passwordSet(@Body AuthRequest.PasswordSetRequest req);

    /**
     * 人机验证初始化
     */
    @GET("api/auth/captcha/init")
    Call<AuthResponse.CaptchaInitResponse> captchaInit();

    /**
     * 人机验证校验
     */
    @POST("api/auth/captcha/verify")
    Call<AuthResponse.CaptchaVerifyResponse> captchaVerify(@Body AuthRequest.CaptchaVerifyRequest req);
}
