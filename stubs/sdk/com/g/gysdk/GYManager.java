/*
 * Stand-in for the carrier one-click sign-in SDK (com.g.gysdk, aar only, not served). A plain
 * sign-in stand-in: pre-login reads this phone's SIM (number and carrier, needs READ_PHONE_STATE)
 * and gives the masked number; login, on a tap of the app's login button, gives a one-use token
 * that carries the number, which the backend stand-in exchanges for the account. Callbacks arrive
 * on the main thread.
 */
package com.g.gysdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GYManager {

    private static final GYManager INSTANCE = new GYManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Context app;
    private volatile String gyuid;
    private volatile GyPreloginResult preLoginResult;
    private volatile long preLoginExpiresAt;

    private GYManager() {
    }

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String channel, GyCallBack callBack) {
        if (appId == null || appId.trim().isEmpty()) {
            deliver(callBack, false, fail(-20102, "appId无效", null));
            return;
        }
        app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences("gy_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("gyuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("gyuid", id).apply();
        }
        gyuid = id;
        deliver(callBack, true, new GYResponse(30000, obj("channel", String.valueOf(channel)).toString(), gyuid));
    }

    /** Reads the SIM's number and carrier; the result stays valid for timeoutMs … 2 minutes. */
    public void ePreLogin(int timeoutMs, GyCallBack callBack) {
        Context ctx = app;
        if (ctx == null) {
            deliver(callBack, false, fail(-20100, "SDK未初始化", null));
            return;
        }
        if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            deliver(callBack, false, fail(-20100, "缺少电话权限", null));
            return;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm == null ? null : tm.getLine1Number();
        if (number != null) number = number.replaceAll("[^0-9]", "");
        if (number != null && number.startsWith("86") && number.length() == 13) number = number.substring(2);
        if (number == null || number.length() != 11) {
            deliver(callBack, false, fail(-20201, "未检测到SIM卡", null));
            return;
        }
        String op = tm.getSimOperator() == null ? "" : tm.getSimOperator();
        String name;
        String terms;
        String url;
        if (op.matches("460(00|02|04|07|08)")) {
            name = "中国移动";
            terms = "中国移动认证服务条款";
            url = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (op.matches("460(01|06|09)")) {
            name = "中国联通";
            terms = "联通统一认证服务条款";
            url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html";
        } else if (op.matches("460(03|05|11)")) {
            name = "中国电信";
            terms = "天翼账号服务与隐私协议";
            url = "https://e.189.cn/sdk/agreement/detail.do";
        } else {
            deliver(callBack, false, fail(-20203, "当前运营商不支持", obj("result", op)));
            return;
        }
        String masked = number.substring(0, 3) + "****" + number.substring(7);
        preLoginResult = new GyPreloginResult(number, masked, name, terms, url);
        preLoginExpiresAt = System.currentTimeMillis() + Math.max(timeoutMs, 120_000);
        deliver(callBack, true, new GYResponse(30000,
                obj("data", obj("number", masked, "operator", name)).toString(), gyuid));
    }

    public GyPreloginResult getPreLoginResult() {
        return preLoginResult;
    }

    /**
     * Shows the masked number and the carrier on the app's views, then waits for a tap on its login
     * button: the app's login listener runs first (an exception from it cancels that tap), then the
     * token is handed to callBack. A pre-login result is needed and is used up by the login.
     */
    public void eAccountLogin(EloginActivityParam param, int timeoutMs, GyCallBack callBack) {
        GyPreloginResult pre = preLoginResult;
        if (pre == null || System.currentTimeMillis() > preLoginExpiresAt) {
            deliver(callBack, false, fail(-20104, "预登录无效", null));
            return;
        }
        if (param == null || param.activity == null || param.loginButton == null || param.numberTextview == null) {
            if (param != null && param.uiErrorListener != null) param.uiErrorListener.onError("授权页缺少号码或登录按钮");
            deliver(callBack, false, fail(-20300, "授权页参数不完整", null));
            return;
        }
        param.numberTextview.setText(pre.maskedNumber);
        if (param.sloganTextview != null) param.sloganTextview.setText(pre.operatorName + "提供认证服务");
        param.loginButton.setOnClickListener(v -> {
            if (param.loginOnClickListener != null) {
                try {
                    param.loginOnClickListener.onClick(v);
                } catch (RuntimeException vetoed) {
                    return;
                }
            }
            if (preLoginResult != pre || System.currentTimeMillis() > preLoginExpiresAt) {
                callBack.onFailed(fail(-20104, "预登录无效", null));
                return;
            }
            preLoginResult = null;
            String raw = "phone=" + pre.number + "&gyuid=" + gyuid + "&nonce=" + UUID.randomUUID();
            String token = "gy1." + Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            callBack.onSuccess(new GYResponse(30000,
                    obj("data", obj("token", token, "gyuid", gyuid)).toString(), gyuid));
        });
    }

    private GYResponse fail(int errorCode, String desc, JSONObject metadata) {
        JSONObject o = metadata == null ? obj("errorCode", errorCode, "errorDesc", desc)
                : obj("errorCode", errorCode, "errorDesc", desc, "metadata", metadata);
        return new GYResponse(errorCode, o.toString(), gyuid);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException ignored) {
        }
        return o;
    }

    private void deliver(GyCallBack callBack, boolean ok, GYResponse response) {
        if (callBack == null) return;
        main.post(() -> {
            if (ok) callBack.onSuccess(response);
            else callBack.onFailed(response);
        });
    }
}
