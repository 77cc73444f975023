/*
 * Reads and updates the user's profile and membership brief, changes the password, binds a phone
 * number and deletes the account.
 */
package com.prilara.app.network.api;

import com.prilara.app.network.model.AccountSecurityModels;
import com.prilara.app.network.model.MembershipBrief;
import com.prilara.app.network.model.UserProfile;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface UserApi {
    @GET("api/user/is_member")
    Call<MembershipBrief> getMembershipBrief();

    @POST("api/user/change_password")
    Call<AccountSecurityModels.SimpleMessageResponse> changePassword(@Body AccountSecurityModels.ChangePasswordRequest body);

    /**
     * This endpoint sits under the auth path even though it is declared here.
     */
    @POST("api/auth/bind-phone")
    Call<AccountSecurityModels.SimpleMessageResponse> bindPhone(@Body AccountSecurityModels.BindPhoneRequest body);

    @DELETE("api/user/account")
    Call<AccountSecurityModels.SimpleMessageResponse> deleteAccount();

    @GET("api/user/profile")
    Call<UserProfile> getUserProfile();

    /**
     * The body is a free-form map, so only the keys a caller puts into it are sent.
     */
    @PUT("api/user/profile")
    Call<UserProfile> updateUserProfile(@Body Map<String, Object> body);
}
