/*
 * Gson models for saving and listing remote-play outfit layouts. SaveOutfitRequest is built
 * through its constructor and sent, and the list and single-item responses both carry OutfitItem
 * records. The layout itself travels as a JSON string inside layoutJson, so it is encoded twice
 * and must be parsed separately after this model is read.
 */
package com.prilara.app.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** 远程游玩出装布局的极简 JSON 模型 */
public final class RemotePlayOutfitModels {

    /**
     * Private constructor: the class only groups the nested types.
     */
    private RemotePlayOutfitModels() {}

    public static class SaveOutfitRequest {
        public String id;
        public String title;
        @SerializedName("equipType")
        public int equipType;
        @SerializedName("layoutJson")
        public String layoutJson;
        public boolean publish;

        public SaveOutfitRequest(String id, String title, int equipType, String layoutJson, boolean publish) {
            this.id = id;
            this.title = title;
            this.equipType = equipType;
            this.layoutJson = layoutJson;
            this.publish = publish;
        }
    }

    public static class OutfitListResponse {
        public List<OutfitItem> items;
        @SerializedName("activeId")
        public String activeId;
    }

    public static class OutfitItemResponse {
        public OutfitItem item;
    }

    public static class OutfitItem {
        public String id;
        public String title;
        @SerializedName("equipType")
        public int equipType;
        @SerializedName("layoutJson")
        public String layoutJson;
        public String author;
        /**
         * These booleans and the long updatedAt below are primitives, so absent keys read as false
         * or 0.
         */
        public boolean published;
        @SerializedName("isSystem")
        public boolean isSystem;
        public boolean active;
        @SerializedName("updatedAt")
        public long updatedAt;
    }
}
