/*
 * Fetches the current wallet information with a single GET request.
 */
package com.prilara.app.network.api;

import com.prilara.app.network.model.WalletModels;

import retrofit2.Call;
import retrofit2.http.GET;

public interface WalletApi {
    @GET("api/wallet/info")
    Call<WalletModels.WalletInfoResponse> getWalletInfo();

}
