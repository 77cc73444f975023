/*
 * Compact membership status read from JSON; isMember is primitive, so a reply without it reads as
 * false.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

public class MembershipBrief {
    @SerializedName("isMember")
    public boolean isMember;
    @SerializedName("level")
    public String level;
    @SerializedName("expireAt")
    public String expireAt;
}
