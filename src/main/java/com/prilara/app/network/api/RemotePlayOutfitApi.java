package com.prilara.app.network.api;

import com.prilara.app.network.model.RemotePlayOutfitModels;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 云游戏换装 API 接口定义
 */
public interface RemotePlayOutfitApi {

    /**
     * 获取当前激活的装备
     */
    @GET("api/v1/remote-play/outfits/active")
    Call<RemotePlayOutfitModels.OutfitItemResponse> getActive();

    /**
     * 应用指定 ID 的历史装备
     */
    @POST("api/v1/remote-play/outfits/{id}/use")
    Call<RemotePlayOutfitModels.OutfitItemResponse> useOutfit(@Path("id") String id);

    /**
     * 保存装备
     */
    @POST("api/v1/remote-play/outfits")
    Call<RemotePlayOutfitModels.OutfitItemResponse> saveOutfit(@Body RemotePlayOutfitModels.SaveOutfitRequest body);

    /**
     * 发布指定 ID 的装备
     */
    @POST("api/v1/remote-play/outfits/{id}/publish")
    Call<RemotePlayOutfitModels.OutfitItemResponse> publishOutfit(@Path("id") String id);

    /**
     * 获取历史装备列表（支持筛选与搜索）
     */
    @GET("api/v1/remote-play/outfits")
    Call<RemotePlayOutfitModels.OutfitListResponse> listOutfits(
            @Query("scene") String scene,
            @Query("equip_type") int equipType,
            @Query("search") String search
    );

    /**
     * 删除指定 ID 的历史装备
     */
    @DELETE("api/v1/remote-play/outfits/{id}")
    Call<Object> deleteOutfit(@Path("id") String id);
}
