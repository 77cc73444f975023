/*
 * Stand-in for the carrier one-click sign-in SDK (com.g.gysdk, aar only, not served): result callback.
 */
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
