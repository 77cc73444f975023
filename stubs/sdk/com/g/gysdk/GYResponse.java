/*
 * Stand-in for the carrier one-click sign-in SDK (com.g.gysdk, aar only, not served): one result.
 * msg is JSON: on success {"data":{...}}, on failure {"errorCode":..,"errorDesc":..,"metadata":{..}}.
 */
package com.g.gysdk;

public class GYResponse {
    private final int code;
    private final String msg;
    private final String gyuid;

    GYResponse(int code, String msg, String gyuid) {
        this.code = code;
        this.msg = msg;
        this.gyuid = gyuid;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getGyuid() {
        return gyuid;
    }
}
