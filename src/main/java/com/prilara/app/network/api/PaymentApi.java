/*
 * Creates Alipay or WeChat payment orders from one shared request type and polls an order's status
 * by its id.
 */
package com.prilara.app.network.api;

import com.prilara.app.network.model.PaymentModels;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentApi {

    @POST("api/alipay/precreate")
    Call<PaymentModels.CreateOrderResponse> createAlipayOrder(@Body PaymentModels.CreateOrderRequest body);

    @POST("api/wechat/unifiedorder")
    Call<PaymentModels.CreateOrderResponse> createWeChatOrder(@Body PaymentModels.CreateOrderRequest body);

    /**
     * The order id fills a URL path segment, which Retrofit percent-encodes by default.
     */
    @GET("api/order/status/{orderId}")
    Call<PaymentModels.OrderStatusResponse> getOrderStatus(@Path("orderId") String orderId);
}
