/*
 * Holders for the paid-plan checkout. CreateOrderRequest sends a planId, and CreateOrderResponse
 * returns the order identifiers, a codeUrl and the amount. OrderStatusResponse reports the order's
 * status, with the resulting Membership when the server includes it.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

public class PaymentModels {
    public static class CreateOrderRequest {
        @SerializedName("planId")
        public String planId;

        public CreateOrderRequest(String planId) {
            this.planId = planId;
        }
    }

    public static class CreateOrderResponse {
        @SerializedName("orderId")
        public String orderId;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("codeUrl")
        public String codeUrl;
        /**
         * amount is a double here but an int in OrderStatusResponse.
         */
        @SerializedName("amount")
        public double amount;
        @SerializedName("planName")
        public String planName;
        @SerializedName("mock")
        public Boolean mock;
        @SerializedName("message")
        public String message;
    }

    public static class OrderStatusResponse {
        @SerializedName("orderId")
        public String orderId;
        @SerializedName("orderNo")
        public String orderNo;
        /**
         * status is primitive, so a missing key reads 0 and cannot be told apart from a real 0.
         */
        @SerializedName("status")
        public int status;
        @SerializedName("paidAt")
        public String paidAt;
        /**
         * An int field: Gson rejects a fractional JSON number such as 9.9 here with a
         * JsonSyntaxException, while CreateOrderResponse.amount accepts it as a double.
         */
        @SerializedName("amount")
        public int amount;
        @SerializedName("membership")
        public Membership membership;
    }

    public static class Membership {
        @SerializedName("isActive")
        public Boolean isActive;
        @SerializedName("level")
        public String level;
        @SerializedName("expireAt")
        public String expireAt;
    }
}
