/*
 * Wallet summary nested under a "wallet" key; every amount and flag in it is primitive.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

public class WalletModels {
    /**
     * wallet stays null if the reply has no "wallet" key.
     */
    public static class WalletInfoResponse { @SerializedName("wallet") public Wallet wallet; }
    public static class Wallet {
        @SerializedName("userId") public String userId;
        /**
         * Amounts are ints, so a missing key reads 0 and a fractional JSON number fails to parse;
         * no unit is given here.
         */
        @SerializedName("balance") public int balance;
        @SerializedName("frozenBalance") public int frozenBalance;
        @SerializedName("totalEarned") public int totalEarned;
        @SerializedName("totalSpent") public int totalSpent;
        @SerializedName("level") public String level;
        @SerializedName("withdrawMinAmount") public int withdrawMinAmount;
        @SerializedName("canWithdraw") public boolean canWithdraw;
    }
}
