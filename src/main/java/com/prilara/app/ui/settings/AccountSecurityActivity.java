/*
 * Runs the account security screen: it shows a masked bound phone number, changes the password,
 * binds a phone through a chained captcha and SMS flow, deletes the account, and picks how chat
 * reaches the language model. The bind flow runs requestCaptchaThenSendSms → showCaptchaDialog →
 * verifyCaptchaThenSendSms → startSmsCountdown, and then the confirm button sends bindPhone. Each
 * of these steps enables or disables the same send button. The activity shares the binding, the
 * last known phone, the single SMS timer and the open bind dialog across these callbacks. Model
 * mode and keys live in LlmUpstreamStore, and refreshLlmSummary re-reads them after every change
 * and on resume.
 */
package com.prilara.app.ui.settings;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.databinding.ActivityAccountSecurityBinding;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.AuthApi;
import com.prilara.app.network.api.UserApi;
import com.prilara.app.network.model.AccountSecurityModels;
import com.prilara.app.network.model.AuthRequest;
import com.prilara.app.network.model.AuthResponse;
import com.prilara.app.network.model.UserProfile;
import com.prilara.app.util.LlmUpstreamStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号与安全：修改登录密码、绑定手机号、注销账户及大模型接入方式设置
 */
public class AccountSecurityActivity extends AppCompatActivity {

    /**
     * Set to null in onDestroy. Of the callbacks, only updatePhoneStatus checks for that before
     * touching views.
     */
    private ActivityAccountSecurityBinding binding;
    /**
     * Holds the one active resend countdown. startSmsCountdown cancels it before replacing it, and
     * onDestroy cancels it.
     */
    private CountDownTimer smsTimer;
    /**
     * Kept as a field so the asynchronous bind callback can dismiss it. Each showBindPhoneDialog
     * call overwrites it with the newest dialog.
     */
    private AlertDialog bindDialog;
    /**
     * Last known phone, set by a profile load or a successful bind. It stays null until one of
     * these arrives and is used to prefill the bind dialog.
     */
    private String boundPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAccountSecurityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The toolbar and listeners are wired first. The summary then comes from local storage
        // right away, while the profile arrives asynchronously and later fills the phone chip.
        setupToolbar();
        setupClickHandlers();
        refreshLlmSummary();
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored mode whenever the screen returns to the foreground. On first launch
        // this runs right after onCreate, so the summary is set twice.
        refreshLlmSummary();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("账号设置");
        }
        // The up arrow simply finishes the activity, with no confirmation or saved state.
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupClickHandlers() {
        // Each row is wired only when its binding field is non-null. A row that is absent stays
        // inert.
        if (binding.rowChangePassword != null) {
            binding.rowChangePassword.setOnClickListener(v -> showChangePasswordDialog());
        }
        if (binding.rowBindPhone != null) {
            binding.rowBindPhone.setOnClickListener(v -> showBindPhoneDialog());
        }
        if (binding.rowDeleteAccount != null) {
            binding.rowDeleteAccount.setOnClickListener(v -> confirmAndDeleteAccount());
        }
        // The model rows are looked up by id instead of through the binding. A missing id yields
        // null, and that row gets no listener.
        View rowModel = findViewById(R.id.row_llm_mode);
        if (rowModel != null) rowModel.setOnClickListener(v -> showLlmModePicker());
        View rowOwn = findViewById(R.id.row_llm_own_key);
        if (rowOwn != null) rowOwn.setOnClickListener(v -> showOwnKeyDialog());
        View rowFusion = findViewById(R.id.row_llm_fusion_key);
        if (rowFusion != null) rowFusion.setOnClickListener(v -> showFusionKeyDialog());
    }

    private void loadProfile() {
        // Failures and non-2xx responses are ignored, so the phone chip keeps whatever the layout
        // shows by default.
        getUserApi().getUserProfile().enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A success with a null phone still reaches updatePhoneStatus and shows the
                    // unbound state.
                    updatePhoneStatus(response.body().phone);
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) { }
        });
    }

    private void updatePhoneStatus(String phone) {
        // Stored before the view checks, so the dialog prefill still works when the view is gone.
        boundPhone = phone;
        // binding is cleared in onDestroy; a late network callback may still arrive
        if (binding == null) {
            return;
        }
        TextView statusView = binding.tvPhoneStatus;
        if (statusView == null) {
			return;
		}
        // A length of at least 7 keeps both substrings in range and stops the 3-digit prefix and
        // 4-digit suffix from overlapping. For example, 13812345678 shows as 138****5678. Empty,
        // null or shorter values show the unbound label with the neutral chip.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 7) {
            statusView.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
            statusView.setTextColor(getResources().getColor(R.color.v7_success, getTheme()));
            statusView.setBackgroundResource(R.drawable.bg_settings_chip_bound);
        } else {
            statusView.setText("未绑定");
            statusView.setTextColor(getResources().getColor(R.color.v7_text2, getTheme()));
            statusView.setBackgroundResource(R.drawable.bg_settings_chip);
        }
    }

    private void refreshLlmSummary() {
        TextView summary = findViewById(R.id.tv_llm_mode_summary);
        if (summary == null) {
			return;
		}
        // Only "own" and "fusion" are told apart. Any other stored mode is treated as the official
        // free route. The initial detail value is overwritten in every branch.
        String mode = LlmUpstreamStore.getMode(this);
        String label = LlmUpstreamStore.modeLabel(this);
        String detail = " · 已配置";
        if ("own".equals(mode)) {
            // In own mode the summary reports whether a key exists, and it does not check whether
            // the key is valid.
            detail = TextUtils.isEmpty(LlmUpstreamStore.getOwnApiKey(this)) ? " · 未配置密钥" : " · 已配置";
        } else if ("fusion".equals(mode)) {
            detail = TextUtils.isEmpty(LlmUpstreamStore.getFusionApiKey(this)) ? " · 未配置 cp_ 密钥" : " · 已配置";
        } else {
            detail = " · 云电脑登录一次即可";
        }
        summary.setText("当前：" + label + detail);
    }

    private void showLlmModePicker() {
        final CharSequence[] labels = {
                "官网免费授权（云电脑登录 DeepSeek）",
                "自有 API Key",
                "算力帮付费 API（cp_）",
        };
        String mode = LlmUpstreamStore.getMode(this);
        // Maps the stored mode to a list index: own → 1, fusion → 2, anything else → 0. The labels
        // array must keep this order.
        int checked = "own".equals(mode) ? 1 : "fusion".equals(mode) ? 2 : 0;
        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("大模型接入方式")
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    // Choice 0 saves and refreshes right away. Choices 1 and 2 save the mode
                    // before opening the key dialog, so cancelling that dialog keeps the new mode,
                    // and the summary only refreshes when a key is saved.
                    if (which == 0) {
                        LlmUpstreamStore.setMode(this, "official");
                        Toast.makeText(this, "已切换为官网免费额度", Toast.LENGTH_SHORT).show();
                        d.dismiss();
                        refreshLlmSummary();
                    } else if (which == 1) {
                        d.dismiss();
                        LlmUpstreamStore.setMode(this, "own");
                        showOwnKeyDialog();
                    } else {
                        d.dismiss();
                        LlmUpstreamStore.setMode(this, "fusion");
                        showFusionKeyDialog();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showOwnKeyDialog() {
        EditText input = new EditText(this);
        input.setHint("DeepSeek API Key（sk-…）");
        input.setSingleLine(true);
        input.setTextColor(getResources().getColor(R.color.v7_text, getTheme()));
        input.setHintTextColor(getResources().getColor(R.color.v7_text3, getTheme()));
        String existing = LlmUpstreamStore.getOwnApiKey(this);
        // The current key is prefilled so that saving without edits keeps it.
        if (!TextUtils.isEmpty(existing)) input.setText(existing);
        int pad = 50;
        // Raw pixel padding: 50 left and right, 40 top, 10 bottom.
        input.setPadding(pad, pad - 10, pad, 10);

        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("自有 API Key")
                .setMessage("密钥仅保存在本机，用于工作台聊天。")
                .setView(input)
                .setPositiveButton("保存", (d, w) -> {
                    // After trimming, an empty entry clears the stored key. The mode switches to
                    // own only for a non-empty key, so clearing leaves the mode as it was.
                    String key = input.getText() != null ? input.getText().toString().trim() : "";
                    LlmUpstreamStore.setOwnApiKey(this, key);
                    if (!TextUtils.isEmpty(key)) LlmUpstreamStore.setMode(this, "own");
                    Toast.makeText(this, TextUtils.isEmpty(key) ? "已清除自有 API" : "自有 API 已保存", Toast.LENGTH_SHORT).show();
                    refreshLlmSummary();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showFusionKeyDialog() {
        EditText input = new EditText(this);
        input.setHint("算力帮密钥（cp_…）");
        input.setSingleLine(true);
        input.setTextColor(getResources().getColor(R.color.v7_text, getTheme()));
        input.setHintTextColor(getResources().getColor(R.color.v7_text3, getTheme()));
        String existing = LlmUpstreamStore.getFusionApiKey(this);
        if (!TextUtils.isEmpty(existing)) input.setText(existing);
        int pad = 50;
        input.setPadding(pad, pad - 10, pad, 10);

        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("算力帮 API")
                .setMessage("粘贴以 cp_ 开头的密钥。也可在官网设置页申请。")
                .setView(input)
                .setPositiveButton("保存", (d, w) -> {
                    String key = input.getText() != null ? input.getText().toString().trim() : "";
                    // A non-empty key must start with cp_, and an empty one clears the stored key.
                    // On rejection nothing is stored, but the standard dialog button still closes
                    // the dialog, so the user must reopen it to retry.
                    if (!TextUtils.isEmpty(key) && !key.startsWith("cp_")) {
                        Toast.makeText(this, "算力帮密钥应以 cp_ 开头", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LlmUpstreamStore.setFusionApiKey(this, key);
                    if (!TextUtils.isEmpty(key)) LlmUpstreamStore.setMode(this, "fusion");
                    Toast.makeText(this, TextUtils.isEmpty(key) ? "已清除算力帮密钥" : "算力帮密钥已保存", Toast.LENGTH_SHORT).show();
                    refreshLlmSummary();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showChangePasswordDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_password, null, false);
        EditText etOld = dialogView.findViewById(R.id.et_old_password);
        EditText etNew = dialogView.findViewById(R.id.et_new_password);
        EditText etConfirm = dialogView.findViewById(R.id.et_confirm_password);
        Button btnConfirm = dialogView.findViewById(R.id.btn_password_confirm);
        TextView btnCancel = dialogView.findViewById(R.id.btn_password_cancel);

        // The dialog uses its own buttons from the inflated layout, not builder buttons. The
        // transparent window background lets the layout's own background show.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // All three fields are trimmed before checking, so leading and trailing spaces never reach
        // the server. Checks run in order: any empty field, then a new password shorter than 6,
        // then a mismatch. For example, "  abc123 " becomes "abc123", which is 6 characters and
        // passes the length check.
        btnConfirm.setOnClickListener(v -> {
            String oldPw = etOld.getText().toString().trim();
            String newPw = etNew.getText().toString().trim();
            String confirmPw = etConfirm.getText().toString().trim();
            if (oldPw.isEmpty() || newPw.isEmpty() || confirmPw.isEmpty()) {
                Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPw.length() < 6) {
                Toast.makeText(this, "新密码至少 6 位", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newPw.equals(confirmPw)) {
                Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled to block duplicate submits while the request is in flight. Both callbacks
            // enable it again.
            btnConfirm.setEnabled(false);
            getUserApi().changePassword(new AccountSecurityModels.ChangePasswordRequest(oldPw, newPw))
                    .enqueue(new Callback<AccountSecurityModels.SimpleMessageResponse>() {
                        @Override
                        public void onResponse(Call<AccountSecurityModels.SimpleMessageResponse> call,
                                               Response<AccountSecurityModels.SimpleMessageResponse> response) {
                            btnConfirm.setEnabled(true);
                            // HTTP 2xx alone is not enough; the body's success flag must also be
                            // true. On failure the dialog stays open so the user can correct the
                            // input.
                            if (response.isSuccessful() && response.body() != null && response.body().success) {
                                Toast.makeText(AccountSecurityActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(AccountSecurityActivity.this,
                                        "修改失败" + parseErr(response), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<AccountSecurityModels.SimpleMessageResponse> call, Throwable t) {
                            btnConfirm.setEnabled(true);
                            Toast.makeText(AccountSecurityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        });
        dialog.show();
    }

    private void showBindPhoneDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bind_phone, null, false);
        EditText etPhone = dialogView.findViewById(R.id.et_bind_phone);
        EditText etCode = dialogView.findViewById(R.id.et_bind_code);
        Button btnSendCode = dialogView.findViewById(R.id.btn_bind_send_code);
        Button btnConfirm = dialogView.findViewById(R.id.btn_bind_confirm);
        TextView btnCancel = dialogView.findViewById(R.id.btn_bind_cancel);

        // Prefills the known number so rebinding only needs a new SMS code.
        if (!TextUtils.isEmpty(boundPhone)) {
            etPhone.setText(boundPhone);
        }

        bindDialog = new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        if (bindDialog.getWindow() != null) {
            bindDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Dismisses through the field, which at this point refers to this same dialog.
        btnCancel.setOnClickListener(v -> bindDialog.dismiss());
        // The phone is validated before any network call. A valid number starts the captcha step;
        // an SMS is never requested directly.
        btnSendCode.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            if (!isValidPhone(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            requestCaptchaThenSendSms(phone, btnSendCode);
        });

        // The phone is validated again at confirm time because it may have been edited after the
        // code was sent.
        btnConfirm.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            String smsCode = etCode.getText().toString().trim();
            if (!isValidPhone(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(smsCode)) {
                Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            btnConfirm.setEnabled(false);
            getUserApi().bindPhone(new AccountSecurityModels.BindPhoneRequest(phone, smsCode))
                    .enqueue(new Callback<AccountSecurityModels.SimpleMessageResponse>() {
                        @Override
                        public void onResponse(Call<AccountSecurityModels.SimpleMessageResponse> call,
                                               Response<AccountSecurityModels.SimpleMessageResponse> response) {
                            btnConfirm.setEnabled(true);
                            if (response.isSuccessful() && response.body() != null
                                    && (response.body().success || Boolean.TRUE.equals(response.body().ok))) {
                                Toast.makeText(AccountSecurityActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                                // Updates the chip from the typed number locally instead of
                                // reloading the profile.
                                updatePhoneStatus(phone);
                                if (bindDialog != null) bindDialog.dismiss();
                                return;
                            }
                            String err = parseErr(response);
                            // parseErr returns either ": message" or " (code)". Cutting after the
                            // first colon recovers just the server message: ": 号码已被占用" becomes
                            // "号码已被占用". With no colon, as in " (409)", a fixed already-bound text
                            // is shown.
                            if (response.code() == 409) {
                                String msg = err.contains(":") ? err.substring(err.indexOf(':') + 1).trim()
                                        : "该手机号已绑定其他账号";
                                Toast.makeText(AccountSecurityActivity.this, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AccountSecurityActivity.this, "绑定失败" + err, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<AccountSecurityModels.SimpleMessageResponse> call, Throwable t) {
                            btnConfirm.setEnabled(true);
                            Toast.makeText(AccountSecurityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        });

        bindDialog.show();
    }

    private void requestCaptchaThenSendSms(String phone, Button btnSend) {
        // The button is disabled only while the captcha is loading. It is enabled again before the
        // captcha dialog opens.
        btnSend.setEnabled(false);
        getAuthApi().captchaInit().enqueue(new Callback<AuthResponse.CaptchaInitResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.CaptchaInitResponse> call,
                                   Response<AuthResponse.CaptchaInitResponse> response) {
                btnSend.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    // The whole init response is handed on, because the dialog needs both the
                    // image and the verificationId that ties the answer to it.
                    showCaptchaDialog(phone, response.body(), btnSend);
                } else {
                    Toast.makeText(AccountSecurityActivity.this,
                            "获取图形验证码失败" + parseErr(response), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AuthResponse.CaptchaInitResponse> call, Throwable t) {
                btnSend.setEnabled(true);
                Toast.makeText(AccountSecurityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showCaptchaDialog(String phone, AuthResponse.CaptchaInitResponse captchaInit, Button btnSend) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_captcha, null, false);
        ImageView ivCaptcha = dialogView.findViewById(R.id.iv_captcha);
        EditText etAnswer = dialogView.findViewById(R.id.et_answer);
        ImageButton btnRefresh = dialogView.findViewById(R.id.btn_refresh);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Decoding runs before the dialog is shown. A bad image leaves the view empty, and the
        // dialog still opens.
        decodeCaptchaImage(ivCaptcha, captchaInit.imgBase64);
        btnRefresh.setOnClickListener(v -> {
            // Refresh does not reload in place. It closes this dialog and reruns the whole init
            // step, so a new dialog opens with a new verificationId.
            dialog.dismiss();
            requestCaptchaThenSendSms(phone, btnSend);
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            String answer = etAnswer.getText().toString().trim();
            if (TextUtils.isEmpty(answer)) {
                Toast.makeText(this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            // The answer is sent together with the verificationId from this dialog's init
            // response. An answer from a stale dialog would pair with the wrong id.
            verifyCaptchaThenSendSms(phone, captchaInit.verificationId, answer, btnSend);
        });
        dialog.show();
    }

    private void decodeCaptchaImage(ImageView iv, String imgBase64) {
        try {
            // Accepts either bare base64 or a data URI such as data:<type>;base64,<payload>. The
            // prefix is stripped only when the comma is neither the first nor the last character,
            // so "data:," is passed through as it is.
            String raw = imgBase64 == null ? "" : imgBase64.trim();
            if (raw.startsWith("data:")) {
                int comma = raw.indexOf(',');
                if (comma > 0 && comma < raw.length() - 1) {
                    raw = raw.substring(comma + 1);
                }
            }
            // An invalid base64 string throws and is swallowed, which leaves the image unchanged.
            // Bytes that are not a recognized image make decodeByteArray return null, which clears
            // the view.
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            iv.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception ignored) { }
    }

    private void verifyCaptchaThenSendSms(String phone, String verificationId, String answer, Button btnSend) {
        // The button stays disabled from here through the SMS send. It is only enabled again on a
        // failure, or later by the countdown.
        btnSend.setEnabled(false);
        getAuthApi().captchaVerify(new AuthRequest.CaptchaVerifyRequest(verificationId, answer)).enqueue(new Callback<AuthResponse.CaptchaVerifyResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.CaptchaVerifyResponse> call,
                                   Response<AuthResponse.CaptchaVerifyResponse> response) {
                // A missing or empty captchaToken is treated the same as a wrong answer, even on
                // HTTP 2xx.
                if (!response.isSuccessful() || response.body() == null
                        || TextUtils.isEmpty(response.body().captchaToken)) {
                    btnSend.setEnabled(true);
                    Toast.makeText(AccountSecurityActivity.this,
                            "图形验证码错误" + parseErr(response), Toast.LENGTH_LONG).show();
                    return;
                }
                // The token from verification authorizes the SMS request. This call is nested so
                // it runs only after verification succeeds.
                getAuthApi().smsSend(new AuthRequest.SmsSendRequest(phone, response.body().captchaToken))
                        .enqueue(new Callback<AuthResponse.GenericMessageResponse>() {
                            @Override
                            public void onResponse(Call<AuthResponse.GenericMessageResponse> call,
                                                   Response<AuthResponse.GenericMessageResponse> smsResponse) {
                                // Only the HTTP status is checked here. The message body of a 2xx
                                // response is not inspected.
                                if (!smsResponse.isSuccessful()) {
                                    btnSend.setEnabled(true);
                                    Toast.makeText(AccountSecurityActivity.this,
                                            "发送失败" + parseErr(smsResponse), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Toast.makeText(AccountSecurityActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                                startSmsCountdown(btnSend);
                            }

                            @Override
                            public void onFailure(Call<AuthResponse.GenericMessageResponse> call, Throwable t) {
                                btnSend.setEnabled(true);
                                Toast.makeText(AccountSecurityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void onFailure(Call<AuthResponse.CaptchaVerifyResponse> call, Throwable t) {
                btnSend.setEnabled(true);
                Toast.makeText(AccountSecurityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startSmsCountdown(Button btnSend) {
        if (smsTimer != null) {
			// Cancelling first prevents two timers from writing labels to the same button.
			smsTimer.cancel();
		}
        btnSend.setEnabled(false);
        // Runs 60 seconds with 1-second ticks. The label shows whole seconds by integer division,
        // so 59500 ms remaining displays 59.
        smsTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSend.setText("重新发送(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // The button becomes usable only when the timer finishes. A cancelled timer never
                // calls this, so after onDestroy the label is left as it was.
                btnSend.setEnabled(true);
                btnSend.setText("获取验证码");
            }
        };
        smsTimer.start();
    }

    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits starting with 1. 13812345678 passes, while +8613812345678 and
        // 1381234567 fail. Callers trim the input before this check.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /** 二次确认后注销账户 */
    private void confirmAndDeleteAccount() {
        // The positive button is the only path to the delete request.
        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("确认注销")
                .setMessage("注销后将匿名化您的账户信息（手机号/邮箱/昵称等），清理本机登录状态，且通常无法恢复。是否继续？")
                .setPositiveButton("确认注销", (d, w) -> doDeleteAccount())
                .setNegativeButton("取消", (d, w) -> d.dismiss())
                .show();
    }

    private void doDeleteAccount() {
        getUserApi().deleteAccount().enqueue(new Callback<AccountSecurityModels.SimpleMessageResponse>() {
            @Override
            public void onResponse(Call<AccountSecurityModels.SimpleMessageResponse> call,
                                   Response<AccountSecurityModels.SimpleMessageResponse> response) {
                // Needs both HTTP 2xx and a true success flag. Local tokens are cleared before the
                // login entry starts, and this screen then finishes.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    Toast.makeText(AccountSecurityActivity.this, "账户已注销", Toast.LENGTH_SHORT).show();
                    // 清除本机登录态并返回登录页
                    TokenStore ts = new TokenStore(AccountSecurityActivity.this);
                    ts.clear();
                    LoginEntry.startClearTask(AccountSecurityActivity.this);
                    finish();
                } else {
                    Toast.makeText(AccountSecurityActivity.this,
                            "注销失败" + parseErr(response), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AccountSecurityModels.SimpleMessageResponse> call, Throwable t) {
                // On a network failure nothing local is cleared, so the user stays signed in.
                Toast.makeText(AccountSecurityActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private UserApi getUserApi() {
        // Each call builds a new service from ApiClient.get; this class does not cache it.
        return ApiClient.get(this, null).create(UserApi.class);
    }

    private AuthApi getAuthApi() {
        return ApiClient.get(this, null).create(AuthApi.class);
    }

    /**
     * Turns a failed response into a suffix for toasts. It returns ": <message>" when the error
     * body holds a quoted "message" value, otherwise ": <body>" cut to 80 characters, otherwise "
     * (<code>)". A 2xx response that reports failure only in its body has no error body, so it
     * yields " (200)".
     */
    private String parseErr(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // Reading the error body consumes it, so this works only once per response.
                String body = response.errorBody().string();
                if (!TextUtils.isEmpty(body)) {
                    if (body.contains("\"message\"")) {
                        int idx = body.indexOf("\"message\"");
                        // Finds the value's opening and closing quotes after the key's colon. For
                        // {"message":"手机号错误"} it returns ": 手机号错误".
                        int colon = body.indexOf(':', idx);
                        int q1 = body.indexOf('"', colon + 1);
                        int q2 = body.indexOf('"', q1 + 1);
                        if (q1 >= 0 && q2 > q1) {
                            return ": " + body.substring(q1 + 1, q2);
                        }
                    }
                    // A long non-JSON body is cut short: 200 characters become the first 80
                    // followed by "...".
                    return ": " + (body.length() > 80 ? body.substring(0, 80) + "..." : body);
                }
            }
        } catch (Exception ignored) { }
        // Used when there is no error body, when it is empty, or when reading it throws.
        return " (" + response.code() + ")";
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before teardown so no tick updates the button afterwards. The
        // binding is dropped last so late network callbacks can detect it.
        if (smsTimer != null) smsTimer.cancel();
        super.onDestroy();
        binding = null;
    }
}
