/*
 * A user's profile as read from JSON: identity and contact fields, timestamps and membership dates
 * kept as strings, and a set of balances.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("id") public String id;
    @SerializedName("nickname") public String nickname;
    @SerializedName("email") public String email;
    @SerializedName("phone") public String phone;
    @SerializedName("avatar") public String avatar;
    @SerializedName("createdAt") public String createdAt;
    @SerializedName("lastLoginAt") public String lastLoginAt;
    @SerializedName("membershipLevel") public String membershipLevel;
    @SerializedName("membershipExpireAt") public String membershipExpireAt;
    /**
     * The balances are boxed Integers, so a reply that omits one leaves null instead of 0;
     * unboxing such a field without a null check throws NullPointerException.
     */
    @SerializedName("trialVoucherBalance") public Integer trialVoucherBalance;
    @SerializedName("cloudPcBalanceSeconds") public Integer cloudPcBalanceSeconds;
    @SerializedName("creativeCoinBalance") public Integer creativeCoinBalance;
    @SerializedName("remotePlayBalanceSeconds") public Integer remotePlayBalanceSeconds;
    @SerializedName("cloudPcFreeSecondsRemaining") public Integer cloudPcFreeSecondsRemaining;
    @SerializedName("cloudPcEffectiveSeconds") public Integer cloudPcEffectiveSeconds;
}
