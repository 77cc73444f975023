/*
 * Drives the one-tap phone-number login screen and falls back to the SMS login screen whenever
 * one-tap cannot finish. A login tap first secures READ_PHONE_STATE, then runs a pre-login with a
 * 10-second local guard. On pre-login success it starts the SDK account login using this screen's
 * own views, trades the returned token and gyuid with the backend for app tokens, stores them and
 * opens MainActivity. The flags mSwitchedToOtherLogin and mLoginStarted make the switch to SMS and
 * the account-login start happen at most once. They also make late callbacks return early once the
 * screen has been left.
 */
package com.prilara.app.ui.auth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;
import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.analytics.InstallReporter;
import com.prilara.app.auth.GySdkHelper;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.AuthApi;
import com.prilara.app.network.model.AuthRequest;
import com.prilara.app.network.model.AuthResponse;
import com.prilara.app.privacy.PermissionGate;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;
import com.prilara.app.util.OfficialAuthStatusHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OneClickLoginActivity extends AppCompatActivity {
    private static final String TAG = "GY-OneClick";

    /**
     * Request code for the phone-state permission dialog; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int REQ_READ_PHONE_STATE = 9101;

    private View mLoginBtn;
    private CheckBox mCheckBox;
    private TextView mPrivacyText;
    private TextView mNumberTv; // 号码内容控件（SDK会写入），这里先隐藏，避免显示默认文案
    /** 运营商标语控件 */
    private TextView mSloganTv;
    private View mOtherLoginBtn;

    /**
     * Set only by switchToSmsLogin and never cleared. Every SDK callback and the timeout check it
     * so nothing runs after the hand-off to LoginActivity.
     */
    private boolean mSwitchedToOtherLogin = false;
    /**
     * Set once startGyAccountLogin begins, so a second pre-login success cannot start a second
     * account login. It also stops the timeout from switching to SMS mid-login.
     */
    private boolean mLoginStarted = false;
    /** 预取号是否已有结果（超时处理用） */
    private boolean mPreloginSettled = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted 10 seconds after the pre-login starts, while the pre-login itself gets 8000 ms, so it
     * acts only if no result arrived at all. A pre-login success leads to mLoginStarted, and a
     * failure leads to mSwitchedToOtherLogin, so either outcome turns this into a no-op.
     */
    private final Runnable mPreloginTimeout = () -> {
        if (!mPreloginSettled && !mLoginStarted && !isFinishing() && !mSwitchedToOtherLogin) {
            Log.w(TAG, "ePreLogin timeout — 不再强行 eAccountLogin（避免假 30006/-20104）");
            mPreloginSettled = true;
            Toast.makeText(this, "预取号超时，请打开手机流量后重试", Toast.LENGTH_LONG).show();
            switchToSmsLogin("prelogin_timeout");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_click_login);

        // The number and slogan views are looked up before the others because buildEloginParam
        // hands both to the SDK. Either may be null if the layout lacks it.
        mNumberTv = findViewById(R.id.number_textview);
        mSloganTv = findViewById(R.id.slogan_textview);

        // 先隐藏号码控件，开始一键登录时再显示
        if (mNumberTv != null) {
            mNumberTv.setText("");
            mNumberTv.setVisibility(View.GONE);
        }

        mLoginBtn = findViewById(R.id.login_button);
        mCheckBox = findViewById(R.id.privacy_checkbox);
        mPrivacyText = findViewById(R.id.privacy_textview);
        mOtherLoginBtn = findViewById(R.id.btn_other_login);

        Log.i(TAG, "onCreate pkg=" + getPackageName()
                + " channel=" + GySdkHelper.channel()
                + " appId=" + GySdkHelper.resolveAppId(this));

        // Built before the SDK has any pre-login result, so it shows the default
        // operator-agreement name with a link that does nothing until refreshed.
        initPrivacyText();

        if (mOtherLoginBtn != null) {
            mOtherLoginBtn.setOnClickListener(v -> switchToSmsLogin("user"));
        }

        // 已拒绝且不可再问：无一键登录，直接短信
        if (PermissionGate.wasDenied(this, Manifest.permission.READ_PHONE_STATE)
                && !PermissionGate.mayRequest(this, Manifest.permission.READ_PHONE_STATE)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            switchToSmsLogin("phone_denied_cached");
            return;
        }

        // Without a login button one-tap cannot run, so the screen goes straight to SMS.
        if (mLoginBtn != null) {
            mLoginBtn.setOnClickListener(v -> requestPhoneStateForOneClick());
        } else {
            switchToSmsLogin("no_login_btn");
        }
    }

    /** 一键登录前取得 READ_PHONE_STATE 权限 */
    private void requestPhoneStateForOneClick() {
        // Already granted: any recorded denial is cleared so a later onCreate does not take the
        // cached-denial path.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            PermissionGate.clearDenied(this, Manifest.permission.READ_PHONE_STATE);
            beginPreloginThenAccountLogin();
            return;
        }
        if (!PermissionGate.mayRequest(this, Manifest.permission.READ_PHONE_STATE)) {
            // 不可再申请：走短信验证码登录
            Toast.makeText(this, "未开启电话权限，已切换验证码登录", Toast.LENGTH_SHORT).show();
            switchToSmsLogin("phone_denied");
            return;
        }
        // When a request is still allowed, a confirmation comes first. Confirming shows the system
        // dialog, whose answer arrives in onRequestPermissionsResult. Cancelling goes to SMS.
        LoginEntry.confirmBeforePhonePermission(
                this,
                () -> ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQ_READ_PHONE_STATE),
                () -> switchToSmsLogin("phone_confirm_cancel"));
    }

    /** 先预取号，成功后再 eAccountLogin */
    private void beginPreloginThenAccountLogin() {
        // Init is ensured before every pre-login because this path can be reached straight from a
        // permission grant.
        GySdkHelper.ensureInit(this);
        // Our own guard, a little after the SDK's: no pre-login result at all -> SMS login.
        mHandler.postDelayed(mPreloginTimeout, 10_000);
        GySdkHelper.preLogin(this, 8000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                Log.d(TAG, "ePreLogin onSuccess: " + (response != null ? response.getMsg() : "null"));
                // Both callbacks post to the main handler before touching views. They recheck the
                // activity state because it may have finished while the SDK was working.
                mHandler.post(() -> {
                    if (isFinishing() || isDestroyed() || mSwitchedToOtherLogin) return;
                    // 刷新协议文案（SDK 可能已写入 prelogin result）
                    initPrivacyText();
                    startGyAccountLogin();
                });
            }

            @Override
            public void onFailed(GYResponse response) {
                Log.e(TAG, "ePreLogin onFailed " + summarizeGy(response));
                mHandler.post(() -> {
                    if (isFinishing() || isDestroyed() || mSwitchedToOtherLogin) return;
                    // 预取号失败不再尝试 eAccountLogin，直接切换验证码登录
                    toastGyFail("预取号失败", response);
                    switchToSmsLogin("prelogin_fail");
                });
            }
        });
    }

    /**
     * Passes this screen's own views to the SDK along with two listeners. One toasts UI error
     * text. The other checks the privacy box when login is tapped.
     */
    private EloginActivityParam buildEloginParam() {
        return new EloginActivityParam()
                .setActivity(this)
                .setNumberTextview(mNumberTv)
                .setSloganTextview(mSloganTv)
                .setLoginButton(mLoginBtn)
                .setPrivacyCheckbox(mCheckBox)
                .setPrivacyTextview(mPrivacyText)
                .setUiErrorListener(errorMsg -> {
                    Log.e(TAG, "UIErrorListener.onError: " + errorMsg);
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                })
                .setLoginOnClickListener(v -> {
                    // With an unchecked box it shows a toast and throws. With a checked box, or no
                    // checkbox at all, it returns normally.
                    if (mCheckBox != null && !mCheckBox.isChecked()) {
                        Toast.makeText(this, "请先勾选并同意相关协议后再登录", Toast.LENGTH_SHORT).show();
                        throw new IllegalStateException("privacy not checked");
                    }
                });
    }

    private void startGyAccountLogin() {
        // A repeated call, a finishing screen or an earlier switch to SMS leaves the method before
        // anything changes.
        if (mLoginStarted || isFinishing() || mSwitchedToOtherLogin) return;
        mLoginStarted = true;

        // The number view hidden in onCreate is shown only now, when the SDK is given it to fill.
        if (mNumberTv != null) mNumberTv.setVisibility(View.VISIBLE);

        EloginActivityParam param = buildEloginParam();
        GYManager.getInstance().eAccountLogin(param, 8000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                // Unlike the pre-login callbacks, these run without posting to mHandler and skip
                // the isDestroyed check.
                if (isFinishing() || mSwitchedToOtherLogin) return;
                Log.d(TAG, "eAccountLogin onSuccess, msg=" + (response != null ? response.getMsg() : ""));
                handleGySuccess(response);
            }

            @Override
            public void onFailed(GYResponse response) {
                if (isFinishing() || mSwitchedToOtherLogin) return;
                Log.e(TAG, "eAccountLogin onFailed " + summarizeGy(response)
                        + " pkg=" + getPackageName()
                        + " channel=" + GySdkHelper.channel()
                        + " appId=" + GySdkHelper.resolveAppId(OneClickLoginActivity.this));
                toastGyFail("一键登录失败", response);
                switchToSmsLogin("gy_fail");
            }
        });
    }

    /**
     * Reads errorCode from the JSON in getMsg. It returns 0 for a null response, empty text,
     * unparseable JSON or a missing key, so 0 means "no code found". For example,
     * {"errorCode":-20202} gives -20202.
     */
    private static int extractErrorCode(GYResponse response) {
        try {
            if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                JSONObject j = new JSONObject(response.getMsg());
                return j.optInt("errorCode", 0);
            }
        } catch (Throwable ignored) {}
        return 0;
    }

    /**
     * Starts from errorDesc and may add metadata.msg, or metadata.resultDesc when msg is absent.
     * That value replaces an empty errorDesc. If errorDesc contains either marker substring
     * checked below, it is appended after a slash. So errorDesc "" with metadata
     * {"resultDesc":"R"} gives "R". Any parse failure gives "".
     */
    private static String extractErrorDesc(GYResponse response) {
        try {
            if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                JSONObject j = new JSONObject(response.getMsg());
                String errorDesc = j.optString("errorDesc", "");
                JSONObject meta = j.optJSONObject("metadata");
                if (meta != null) {
                    String msg = meta.optString("msg", meta.optString("resultDesc", ""));
                    if (!TextUtils.isEmpty(msg) && (TextUtils.isEmpty(errorDesc)
                            || errorDesc.contains("运营商") || errorDesc.contains("具体见"))) {
                        errorDesc = TextUtils.isEmpty(errorDesc) ? msg : errorDesc + "/" + msg;
                    }
                }
                return errorDesc != null ? errorDesc : "";
            }
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Log-only summary that puts the SDK code, the parsed errorCode and desc, and the raw message
     * on one line.
     */
    private static String summarizeGy(GYResponse response) {
        if (response == null) return "response=null";
        return "code=" + response.getCode()
                + " errorCode=" + extractErrorCode(response)
                + " desc=" + extractErrorDesc(response)
                + " msg=" + response.getMsg();
    }

    /**
     * Maps the parsed errorCode to a toast text, checking the cases in order. The sign-invalid
     * case must stay before the plain -40001 case, or it could never match. For -40001 it matches
     * when the carrier result is "-20005", when desc equals sign-invalid ignoring case, or when
     * the raw message contains it. With ec 0, meaning nothing parsed, the SDK response code is
     * shown instead.
     */
    private void toastGyFail(String prefix, GYResponse resp) {
        int ec = extractErrorCode(resp);
        String desc = extractErrorDesc(resp);
        String result = extractCarrierResult(resp);
        String base;
        if (ec == -20102) {
            base = prefix + ": AppId或签名无效(-20102)。请确认包名/签名与个推后台一致";
        } else if (ec == -20104) {
            base = prefix + ": 预登录无效(-20104)，请先成功预取号";
        } else if (ec == -20202) {
            base = prefix + ": 请关闭WiFi、打开手机流量后再试(-20202)";
        } else if (ec == -20201) {
            base = prefix + ": 未检测到SIM卡(-20201)";
        } else if (ec == -20200) {
            base = prefix + ": 无蜂窝网络(-20200)，请关WiFi开流量";
        } else if (ec == -20203) {
            base = prefix + ": 当前运营商不支持(-20203)";
        } else if (ec == -40001 && ("-20005".equals(result)
                || "sign-invalid".equalsIgnoreCase(desc)
                || (resp != null && resp.getMsg() != null && resp.getMsg().contains("sign-invalid")))) {
            base = prefix + ": 电信签名校验失败(sign-invalid)。请到个推后台把主应用 MD5 改成"
                    + " 16:EF:41:46:2C:CB:D0:E9:6A:0D:23:06:E5:79:EC:4D，SHA256 保持 …1B:CA，保存后重装再测";
        } else if (ec == -40001) {
            base = prefix + ": 运营商错误(-40001) result=" + result
                    + (TextUtils.isEmpty(desc) ? "" : " " + desc);
        } else if (ec != 0) {
            base = prefix + " errorCode=" + ec + (TextUtils.isEmpty(desc) ? "" : " " + desc);
        } else {
            base = prefix + " code=" + (resp != null ? resp.getCode() : "?")
                    + (TextUtils.isEmpty(desc) ? "" : " " + desc);
        }
        // The package name is added only for the two codes tied to app identity, and only when
        // GySdkHelper.isHuaweiChannel is true.
        if (GySdkHelper.isHuaweiChannel() && (ec == -20102 || ec == -40001)) {
            base += " [华为包=" + getPackageName() + "]";
        }
        Toast.makeText(this, base, Toast.LENGTH_LONG).show();
    }

    /** @return 运营商 result 字段，如 -20005 */
    private static String extractCarrierResult(GYResponse response) {
        try {
            if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                JSONObject meta = new JSONObject(response.getMsg()).optJSONObject("metadata");
                if (meta == null) return "";
                if (meta.has("result")) return String.valueOf(meta.opt("result"));
                return meta.optString("msg", "");
            }
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * The first call wins: it sets the flag, opens LoginActivity and finishes this screen. Later
     * calls from a timeout, an SDK callback or a button tap return at once. The reason string is
     * used only in the log.
     */
    private void switchToSmsLogin(String reason) {
        if (mSwitchedToOtherLogin) return;
        mSwitchedToOtherLogin = true;

        Log.d(TAG, "switchToSmsLogin reason=" + reason);

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout keeps it from running against a destroyed activity.
        mHandler.removeCallbacks(mPreloginTimeout);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_READ_PHONE_STATE) return;
        // Only the first result is read, since exactly one permission is requested. An empty
        // array, such as from a cancelled dialog, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // PermissionGate gets the result before branching so its denial record stays current for
        // the next onCreate check.
        PermissionGate.onRequestResult(this, permissions, grantResults);
        if (granted) {
            beginPreloginThenAccountLogin();
        } else {
            Toast.makeText(this, "未授予电话权限，无法使用一键登录，已为你切换到验证码登录", Toast.LENGTH_SHORT).show();
            switchToSmsLogin("no_permission");
        }
    }

    /**
     * 初始化协议文案；预取号成功后再次调用，以显示运营商协议。
     */
    private void initPrivacyText() {
        // Returns with the current text untouched if there is no privacy view, or if isInitStarted
        // throws.
        if (mPrivacyText == null) return;
        try {
            String protocolName = "运营商服务协议";
            String protocolUrl = "";

            boolean initStarted;
            try {
                initStarted = GySdkHelper.isInitStarted();
            } catch (Throwable ignored) {
                return;
            }

            try {
                // The SDK's pre-login result is read only after init has started. An empty privacy
                // name keeps the default, and an empty URL leaves the operator link inert.
                if (initStarted) {
                    GyPreloginResult pre = GYManager.getInstance().getPreLoginResult();
                    if (pre != null) {
                        if (!TextUtils.isEmpty(pre.getPrivacyName())) {
                            protocolName = pre.getPrivacyName();
                        }
                        protocolUrl = !TextUtils.isEmpty(pre.getPrivacyUrl()) ? pre.getPrivacyUrl() : "";
                    }
                }
            } catch (Throwable ignored) {
                // 预取号结果不可用时使用默认文案
            }

            mPrivacyText.setLineSpacing(8, 1.0f);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps. The transparent
            // highlight hides the press background.
            mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
            mPrivacyText.setHighlightColor(Color.TRANSPARENT);
            // The text is cleared first because this method runs again after pre-login, and the
            // appends would otherwise repeat the sentence.
            mPrivacyText.setText("");

            mPrivacyText.append("登录即认可");
            mPrivacyText.append(generateSpan(protocolName, protocolUrl, "operator"));
            mPrivacyText.append("、");
            mPrivacyText.append(generateSpan("隐私政策", null, "privacy"));
            mPrivacyText.append("和");
            mPrivacyText.append(generateSpan("用户协议", null, "terms"));
            mPrivacyText.append("并使用本机号码登录");
        } catch (Throwable ignored) {}
    }

    /**
     * Wraps the whole name in one ClickableSpan. The type string picks the action: "operator"
     * opens the URL with ACTION_VIEW when it is non-empty. "privacy" and "terms" open
     * PrivacyPolicyActivity with that value as page_type. Any other type does nothing. Exceptions
     * from starting an activity are swallowed, so a tap with no handler just does nothing.
     */
    private SpannableString generateSpan(String name, String url, String type) {
        SpannableString spannableString = new SpannableString(name);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    if ("operator".equals(type)) {
                        if (!TextUtils.isEmpty(url)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    } else if ("privacy".equals(type)) {
                        Intent intent = new Intent(OneClickLoginActivity.this, PrivacyPolicyActivity.class);
                        intent.putExtra("page_type", "privacy");
                        startActivity(intent);
                    } else if ("terms".equals(type)) {
                        Intent intent = new Intent(OneClickLoginActivity.this, PrivacyPolicyActivity.class);
                        intent.putExtra("page_type", "terms");
                        startActivity(intent);
                    }
                } catch (Exception ignored) {}
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                try {
                    ds.setColor(0xFF3973FF);
                    // Links get a fixed blue color and no underline.
                    ds.setUnderlineText(false);
                } catch (Throwable ignored) {}
            }
        };
        spannableString.setSpan(clickableSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // ====== 个推一键登录 token 交给后端换取登录凭证 ======

    private AuthApi api() {
        // Builds a new AuthApi from ApiClient on every call, passing null as the second argument.
        return ApiClient.get(this, null).create(AuthApi.class);
    }

    private void handleGySuccess(GYResponse response) {
        try {
            String msg = response.getMsg();
            Log.d(TAG, "handleGySuccess raw msg=" + msg);

            // The token fields may sit under a non-null "data" object or at the top level, so root
            // doubles as data. A null response or bad JSON ends in the catch block's toast.
            JSONObject root = new JSONObject(msg);
            JSONObject data = root.has("data") && !root.isNull("data")
                    ? root.getJSONObject("data") : root;

            String token = data.optString("token");
            String gyuid = data.optString("gyuid");
            // The SDK response's own gyuid is the fallback when the JSON has none. Without both a
            // token and a gyuid the user gets a toast and stays on this screen with no SMS
            // fallback.
            if (TextUtils.isEmpty(gyuid)) {
                gyuid = response.getGyuid();
            }
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(gyuid)) {
                Toast.makeText(this, "一键登录返回数据异常", Toast.LENGTH_SHORT).show();
                return;
            }
            callBackendOneClickLogin(token, gyuid);
        } catch (Exception e) {
            Log.e(TAG, "handleGySuccess parse error", e);
            Toast.makeText(this, "解析一键登录结果失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void callBackendOneClickLogin(String token, String gyuid) {
        // The backend request carries the SDK token and gyuid plus the app id, install source and
        // a device id that is created if absent.
        AuthRequest.GyOneClickLoginRequest req = new AuthRequest.GyOneClickLoginRequest(
                token,
                gyuid,
                GySdkHelper.resolveAppId(this),
                InstallReporter.getInstallSource(this),
                InstallReporter.getOrCreateDeviceId(this)
        );

        // Retrofit on Android delivers these callbacks on the main thread, so toasts and activity
        // starts are allowed here. An HTTP error or a null body shows the status code. A transport
        // failure shows the exception message. Both leave the user on this screen.
        api().gyOneClickLogin(req).enqueue(new Callback<AuthResponse.TokenUserResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.TokenUserResponse> call,
                                   Response<AuthResponse.TokenUserResponse> resp) {
                if (resp.isSuccessful() && resp.body() != null) {
                    saveTokensAndFinish(resp.body());
                } else {
                    Toast.makeText(OneClickLoginActivity.this,
                            "一键登录失败:" + resp.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AuthResponse.TokenUserResponse> call, Throwable t) {
                Toast.makeText(OneClickLoginActivity.this,
                        "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveTokensAndFinish(AuthResponse.TokenUserResponse bean) {
        if (bean == null) return;

        // 1) 先写入 token
        new TokenStore(this).saveTokens(bean.accessToken, bean.refreshToken);

        // 2) 记录登录身份（uid/昵称）
        try {
            if (bean.user != null) {
                UserIdentityManager im = new UserIdentityManager(this);
                // The uid write has its own try so a failure there still lets the nickname be
                // stored. The outer try keeps identity problems from blocking navigation.
                try { if (bean.user.id != null) im.setUid(bean.user.id); } catch (Throwable ignored) {}
                if (bean.user.nickname != null) im.setNickname(bean.user.nickname);
            }
        } catch (Throwable ignored) {}

        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

        // 3) 预拉官方认证状态，再跳主页
        OfficialAuthStatusHelper.prefetchIfLoggedIn(this);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with NEW_TASK removes activities above an existing MainActivity.
        // finish then drops this screen so Back does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
