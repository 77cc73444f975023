/*
 * Runs the sign-in screen, with a password tab and an SMS-code tab, plus dialogs for phone
 * registration, email registration and password reset. Each network action gets a service from
 * api(), switches setLoading on around the asynchronous Retrofit call, and reports failure with a
 * toast. Sending an SMS code is a chain: captchaInit fetches an image challenge, showCaptchaDialog
 * collects the answer, captchaVerify trades it for a captcha token, smsSend uses that token, and a
 * 60-second countdown then locks the send button. Each success path of the password, SMS and
 * registration requests ends in saveTokensAndFinish, which stores tokens and identity and replaces
 * this screen with MainActivity. The smsCountingDown flag is shared by the countdown timer and
 * setLoading, so clearing the loading state cannot re-enable the send button early.
 */
package com.prilara.app.ui.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.analytics.InstallReporter;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.identity.UserIdentityManager;
import com.prilara.app.network.ApiClient;
import com.prilara.app.network.api.AuthApi;
import com.prilara.app.network.model.AuthRequest;
import com.prilara.app.network.model.AuthResponse;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;
import com.prilara.app.util.OfficialAuthStatusHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * The two tabs act as one switch: switchToPwd and switchToSms restyle both tabs on every call
     * and show only the matching form.
     */
    private TextView tabPwd, tabSms;
    private LinearLayout formPwd, formSms;
    /**
     * etPhone belongs to the password form but is also the fallback phone source in doSendSms and
     * doSmsLogin. etSmsCode is the only field doSmsLogin reads the code from.
     */
    private EditText etPhone, etPassword, etSmsCode,etPhoneSms;
    /**
     * cbAgreement gates password login and cbAgreementSms gates SMS login; sending a code is not
     * gated by either box.
     */
    private CheckBox cbAgreement, cbAgreementSms;
    private Button btnLoginPwd, btnSendCode, btnLoginSms;
    /**
     * This button may be missing from the layout, so onCreate wires it only when findViewById
     * finds it.
     */
    private Button btnOneClick;
    private TextView linkForget, linkRegister;
    private ImageButton btnBack;
    private ProgressBar progress;

    /**
     * smsTimer keeps the running countdown so that it can be cancelled before a new one starts and
     * in onDestroy. smsCountingDown is true from startSmsCountdown until onFinish, and setLoading
     * reads it.
     */
    private CountDownTimer smsTimer;
    private boolean smsCountingDown;

    /**
     * Each form has its own pair of agreement links, but both pairs share the same two listeners
     * built in onCreate.
     */
    private TextView linkUserAgreement, linkPrivacyPolicy;

    private TextView linkUserAgreementSms, linkPrivacyPolicySms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This reset runs before any api() call on this screen, so every request made here uses a
        // client obtained after it.
        ApiClient.reset();

        // Views that are later used without null checks must exist in activity_login; only
        // btnOneClick and linkRegisterSms are checked for null.
        tabPwd = findViewById(R.id.tab_pwd);
        tabSms = findViewById(R.id.tab_sms);
        formPwd = findViewById(R.id.form_pwd);
        formSms = findViewById(R.id.form_sms);

        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        etSmsCode = findViewById(R.id.et_sms_code);
        etPhoneSms = findViewById(R.id.et_phone_sms);

        cbAgreement = findViewById(R.id.cb_agreement);
        cbAgreementSms = findViewById(R.id.cb_agreement_sms);

        btnLoginPwd = findViewById(R.id.btn_login_pwd);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnLoginSms = findViewById(R.id.btn_login_sms);
        btnOneClick = findViewById(R.id.btn_one_click_login);

        linkForget = findViewById(R.id.link_forget);
        linkRegister = findViewById(R.id.link_register);
        btnBack = findViewById(R.id.btn_back);
        progress = findViewById(R.id.progress);

        linkUserAgreement = findViewById(R.id.link_user_agreement);
        linkPrivacyPolicy = findViewById(R.id.link_privacy_policy);

        linkUserAgreementSms = findViewById(R.id.link_user_agreement_sms);
        linkPrivacyPolicySms = findViewById(R.id.link_privacy_policy_sms);

        // Kept local because only its listener is needed; like linkRegister, it opens the phone
        // registration dialog.
        TextView linkRegisterSms = findViewById(R.id.link_register_sms);

        tabPwd.setOnClickListener(v -> switchToPwd());
        tabSms.setOnClickListener(v -> switchToSms());

        btnLoginPwd.setOnClickListener(v -> doPasswordLogin());
        btnLoginSms.setOnClickListener(v -> doSmsLogin());
        // The send button does not send an SMS directly; it starts the captcha chain, and the SMS
        // goes out only after the captcha is verified.
        btnSendCode.setOnClickListener(v -> doSendSms());
        if (btnOneClick != null) {
            btnOneClick.setOnClickListener(v -> openOneClickLogin());
        }
        linkForget.setOnClickListener(v -> showResetPasswordDialog());
        linkRegister.setOnClickListener(v -> showRegisterDialog());
        if (linkRegisterSms != null) {
            linkRegisterSms.setOnClickListener(v -> showRegisterDialog());
        }

        // Back closes the screen without signing in and without saving anything.
        btnBack.setOnClickListener(v -> finish());

        // One listener per page is shared by both forms, so the agreement links act the same on
        // either tab.
        View.OnClickListener linkUserAgreementListener = v -> openUserAgreement();
        View.OnClickListener linkPrivacyPolicyListener = v -> openPrivacyPolicy();

        linkUserAgreement.setOnClickListener(linkUserAgreementListener);
        linkPrivacyPolicy.setOnClickListener(linkPrivacyPolicyListener);

        linkUserAgreementSms.setOnClickListener(linkUserAgreementListener);
        linkPrivacyPolicySms.setOnClickListener(linkPrivacyPolicyListener);

        // switchToSms runs at the end of each onCreate, so the SMS form is the starting tab.
        switchToSms();
    }

    /**
     * Offers phone or email registration; index 0 opens the phone dialog and any other index opens
     * the email dialog.
     */
    private void showRegisterChooser() {
        new AlertDialog.Builder(this)
                .setTitle("选择注册方式")
                .setItems(new CharSequence[]{"手机号注册", "邮箱注册"}, (dialog, which) -> {
                    if (which == 0) {
                        showRegisterDialog();
                    } else {
                        showEmailRegisterDialog();
                    }
                })
                .show();
    }

    /**
     * Builds the email form in code instead of a layout: four fields stacked in a vertical
     * LinearLayout wrapped by a plain AlertDialog.
     */
    private void showEmailRegisterDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(android.R.layout.simple_list_item_2, null, false);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels with the screen density and truncated to int, e.g. density 2.75
        // gives 16 * 2.75 = 44 px on every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);

        android.widget.EditText etEmail = new android.widget.EditText(this);
        etEmail.setHint("邮箱地址");
        etEmail.setInputType(android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        container.addView(etEmail);

        android.widget.EditText etNickname = new android.widget.EditText(this);
        etNickname.setHint("昵称（可选）");
        container.addView(etNickname);

        android.widget.EditText etPassword = new android.widget.EditText(this);
        etPassword.setHint("设置密码");
        etPassword.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        container.addView(etPassword);

        android.widget.EditText etPassword2 = new android.widget.EditText(this);
        etPassword2.setHint("确认密码");
        etPassword2.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        container.addView(etPassword2);

        new AlertDialog.Builder(this)
                .setTitle("邮箱注册")
                .setView(container)
                .setPositiveButton("注册", (dialog, which) -> {
                    // The email is lower-cased before it is checked and sent; both passwords are
                    // trimmed, so leading and trailing spaces never reach the server.
                    String email = etEmail.getText().toString().trim().toLowerCase();
                    String nickname = etNickname.getText().toString().trim();
                    String pwd = etPassword.getText().toString().trim();
                    String pwd2 = etPassword2.getText().toString().trim();
                    if (!isEmail(email)) {
                        Toast.makeText(this, "请输入有效邮箱", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An empty first password shows the same mismatch toast; an empty confirmation
                    // against a non-empty password fails equals and lands here too.
                    if (TextUtils.isEmpty(pwd) || !pwd.equals(pwd2)) {
                        Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The nickname is passed as typed, so an empty string is sent when the
                    // optional field is left blank.
                    doEmailRegister(email, pwd, nickname);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * A successful email registration signs the user in at once through saveTokensAndFinish; a
     * non-2xx reply shows its HTTP code, and a transport failure shows the exception message.
     */
    private void doEmailRegister(String email, String password, String nickname) {
        setLoading(true);
        api().emailRegister(new AuthRequest.EmailRegisterRequest(email, password, nickname))
                .enqueue(new Callback<AuthResponse.TokenUserResponse>() {
                    @Override
                    public void onResponse(Call<AuthResponse.TokenUserResponse> call, Response<AuthResponse.TokenUserResponse> response) {
                        setLoading(false);
                        if (response.isSuccessful() && response.body() != null) {
                            saveTokensAndFinish(response.body());
                        } else {
                            Toast.makeText(LoginActivity.this, "注册失败:" + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthResponse.TokenUserResponse> call, Throwable t) {
                        setLoading(false);
                        Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a fresh AuthApi proxy from the client ApiClient returns, with null as the second
     * argument; no service instance is cached between calls.
     */
    private AuthApi api() {
        return ApiClient.get(this, null).create(AuthApi.class);
    }

    /**
     * Toggles the spinner and the three form buttons together. Example: setLoading(false) during a
     * countdown enables both login buttons but leaves the send button disabled, because
     * smsCountingDown is still true.
     */
    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnLoginPwd.setEnabled(!loading);
        btnSendCode.setEnabled(!loading && !smsCountingDown);
        btnLoginSms.setEnabled(!loading);
    }

    /**
     * Sets both tabs' colour, weight and background on each call, so the result does not depend on
     * which tab was active before.
     */
    private void switchToPwd() {
        formPwd.setVisibility(View.VISIBLE);
        formSms.setVisibility(View.GONE);
        tabPwd.setTextColor(getColor(R.color.v7_primary_light));
        tabSms.setTextColor(getColor(R.color.v7_text2));
        tabPwd.setTypeface(null, android.graphics.Typeface.BOLD);
        tabSms.setTypeface(null, android.graphics.Typeface.NORMAL);
        tabPwd.setBackgroundResource(R.drawable.bg_auth_tab_selected);
        tabSms.setBackground(null);
    }

    private void switchToSms() {
        formPwd.setVisibility(View.GONE);
        formSms.setVisibility(View.VISIBLE);
        tabSms.setTextColor(getColor(R.color.v7_primary_light));
        tabPwd.setTextColor(getColor(R.color.v7_text2));
        tabSms.setTypeface(null, android.graphics.Typeface.BOLD);
        tabPwd.setTypeface(null, android.graphics.Typeface.NORMAL);
        tabSms.setBackgroundResource(R.drawable.bg_auth_tab_selected);
        tabPwd.setBackground(null);
    }

    /**
     * 打开用户协议页面
     */
    private void openUserAgreement() {
        try {
            // 使用PrivacyPolicyActivity来显示用户协议
            android.content.Intent intent = new android.content.Intent(this, PrivacyPolicyActivity.class);
            // The page_type extra tells PrivacyPolicyActivity which page to show: "terms" here and
            // "privacy" in openPrivacyPolicy.
            intent.putExtra("page_type", "terms");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开用户协议", Toast.LENGTH_SHORT).show();
        }
    }

    private void openOneClickLogin() {
        try {
            // One-click login is handed to LoginEntry; an exception while starting it becomes a
            // toast on this screen.
            LoginEntry.startOneClickWithConfirm(this);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开一键登录页面", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开隐私政策页面
     */
    private void openPrivacyPolicy() {
        try {
            // 使用PrivacyPolicyActivity来显示隐私政策
            android.content.Intent intent = new android.content.Intent(this, PrivacyPolicyActivity.class);
            intent.putExtra("page_type", "privacy");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开隐私政策", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order, empty fields first and then the agreement box, and the spinner starts
     * only after both pass.
     */
    private void doPasswordLogin() {
        String identifier = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 验证是否已同意用户协议
        if (!cbAgreement.isChecked()) {
            Toast.makeText(this, "请阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            return;
        }
        
        setLoading(true);
        // 根据identifier是否为邮箱决定使用邮箱登录还是手机号登录
        if (isEmail(identifier)) {
            api().emailLogin(new AuthRequest.EmailLoginRequest(identifier, password)).enqueue(new Callback<AuthResponse.TokenUserResponse>() {
                @Override
                public void onResponse(Call<AuthResponse.TokenUserResponse> call, Response<AuthResponse.TokenUserResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful() && response.body() != null) {
                        saveTokensAndFinish(response.body());
                    } else {
                        Toast.makeText(LoginActivity.this, "邮箱登录失败:" + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<AuthResponse.TokenUserResponse> call, Throwable t) {
                    setLoading(false);
                    Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The identifier is sent exactly as typed after trimming, so anything that is not an
            // email, phone number or not, goes through this request.
            api().login(new AuthRequest.LoginRequest(identifier, password)).enqueue(new Callback<AuthResponse.TokenUserResponse>() {
                @Override
                public void onResponse(Call<AuthResponse.TokenUserResponse> call, Response<AuthResponse.TokenUserResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful() && response.body() != null) {
                        saveTokensAndFinish(response.body());
                    } else {
                        Toast.makeText(LoginActivity.this, "登录失败:" + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<AuthResponse.TokenUserResponse> call, Throwable t) {
                    setLoading(false);
                    Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private boolean isEmail(String value) {
        return value != null && value.contains("@") && value.contains(".");
    }

    /**
     * Takes the phone number from the visible form, then starts the captcha chain with it.
     */
    private void doSendSms() {
        // 优先使用当前可见表单的手机号
        String phone;
        if (formSms.getVisibility() == View.VISIBLE) {
            // With the SMS form visible this reads etPhoneSms, falling back to etPhone only if
            // that field is missing from the layout.
            phone = (etPhoneSms == null ? etPhone : etPhoneSms).getText().toString().trim();
        } else {
            phone = etPhone.getText().toString().trim();
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        requestCaptchaAndSendSms(phone);
    }

    /**
     * First step of the code-sending chain; on success it only opens the captcha dialog. The reset
     * and register dialogs reuse it with their own phone numbers.
     */
    private void requestCaptchaAndSendSms(String phone) {
        setLoading(true);
        api().captchaInit().enqueue(new Callback<AuthResponse.CaptchaInitResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.CaptchaInitResponse> call, Response<AuthResponse.CaptchaInitResponse> response) {
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    showCaptchaDialog(phone, response.body());
                } else {
                    String msg = "获取验证码失败(" + response.code() + ")";
                    try {
                        // Up to 120 characters of the error body are added after the HTTP code,
                        // e.g. a 200-character body becomes 120 characters plus "...". A failed
                        // read is ignored, so the toast still shows with the code alone.
                        okhttp3.ResponseBody errBody = response.errorBody();
                        if (errBody != null) {
                            String s = errBody.string();
                            if (s != null && s.length() > 0) {
                                if (s.length() > 120) s = s.substring(0, 120) + "...";
                                msg += ": " + s;
                            }
                        }
                    } catch (Exception ignored) {}
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<AuthResponse.CaptchaInitResponse> call, Throwable t) {
                setLoading(false);
                Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is created before the listeners are set so that the lambdas can dismiss it; phone
     * and init are captured for the confirm and refresh paths.
     */
    private void showCaptchaDialog(String phone, AuthResponse.CaptchaInitResponse init) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_captcha, null, false);
        ImageView ivCaptcha = dialogView.findViewById(R.id.iv_captcha);
        EditText etAnswer = dialogView.findViewById(R.id.et_answer);
        ImageButton btnRefresh = dialogView.findViewById(R.id.btn_refresh);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        try {
            // A data URI keeps only the part after the first comma, e.g.
            // "data:image/png;base64,XYZ" becomes "XYZ"; if the comma is missing or comes last,
            // the string is left as it is.
            String raw = init.imgBase64 == null ? "" : init.imgBase64.trim();
            if (raw.startsWith("data:")) {
                int comma = raw.indexOf(',');
                if (comma > 0 && comma < raw.length() - 1) raw = raw.substring(comma + 1);
            }
            // A Base64 decode failure is caught and leaves the image empty, but the dialog still
            // opens so the user can press refresh.
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ivCaptcha.setImageBitmap(bmp);
        } catch (Exception ignored) {}

        // Refresh closes this dialog and runs captchaInit again, which brings a new challenge and
        // verificationId in a new dialog.
        btnRefresh.setOnClickListener(v -> {
            dialog.dismiss();
            requestCaptchaAndSendSms(phone);
        });

        // These buttons come from the inflated layout, not the AlertDialog button bar, so an empty
        // answer returns with the dialog still open.
        btnConfirm.setOnClickListener(v -> {
            String answer = etAnswer.getText().toString().trim();
            if (TextUtils.isEmpty(answer)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            // The answer is paired with the verificationId of the challenge shown in this dialog,
            // not with any later one.
            verifyCaptchaThenSendSms(phone, init.verificationId, answer);
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The spinner stays on across both chained calls; only the failure paths of the verify call
     * and the inner smsSend callbacks switch it off.
     */
    private void verifyCaptchaThenSendSms(String phone, String verificationId, String answer) {
        setLoading(true);
        api().captchaVerify(new AuthRequest.CaptchaVerifyRequest(verificationId, answer)).enqueue(new Callback<AuthResponse.CaptchaVerifyResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.CaptchaVerifyResponse> call, Response<AuthResponse.CaptchaVerifyResponse> response) {
                // A 2xx reply counts as success only with a non-empty captchaToken; an empty token
                // is treated as a wrong answer.
                if (!response.isSuccessful() || response.body() == null || TextUtils.isEmpty(response.body().captchaToken)) {
                    setLoading(false);
                    Toast.makeText(LoginActivity.this, apiErrorMessage(response, "验证码错误"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The captcha token from verification is the proof smsSend needs, so the SMS is
                // requested only after a verified answer.
                api().smsSend(new AuthRequest.SmsSendRequest(phone, response.body().captchaToken))
                    .enqueue(new Callback<AuthResponse.GenericMessageResponse>() {
                        @Override
                        public void onResponse(Call<AuthResponse.GenericMessageResponse> call2, Response<AuthResponse.GenericMessageResponse> response2) {
                            // Loading is cleared before the countdown starts. setLoading(false)
                            // leaves btnSendCode disabled while a countdown is running.
                            setLoading(false);
                            if (response2.isSuccessful()) {
                                Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                                // The countdown locks the main screen's send button even when the
                                // chain was started from the reset or register dialog.
                                startSmsCountdown();
                            } else {
                                Toast.makeText(LoginActivity.this, apiErrorMessage(response2, "发送失败"), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<AuthResponse.GenericMessageResponse> call2, Throwable t) {
                            setLoading(false);
                            Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
            }

            @Override
            public void onFailure(Call<AuthResponse.CaptchaVerifyResponse> call, Throwable t) {
                setLoading(false);
                Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The reset dialog sends a code through the shared captcha chain, then sets a new password
     * with phone, code and password.
     */
    private void showResetPasswordDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_reset_password, null, false);
        EditText etPhoneReset = dialogView.findViewById(R.id.et_phone_reset);
        EditText etCodeReset = dialogView.findViewById(R.id.et_code_reset);
        EditText etPwdReset = dialogView.findViewById(R.id.et_pwd_reset);
        Button btnSendCodeReset = dialogView.findViewById(R.id.btn_send_code_reset);

        // Uses the phone number typed in this dialog, not the main form's field.
        btnSendCodeReset.setOnClickListener(v -> {
            String phone = etPhoneReset.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            requestCaptchaAndSendSms(phone);
        });

        new AlertDialog.Builder(this)
                .setTitle("找回/设置密码")
                .setView(dialogView)
                .setPositiveButton("确定", (d, w) -> {
                    String phone = etPhoneReset.getText().toString().trim();
                    String code = etCodeReset.getText().toString().trim();
                    String pwd = etPwdReset.getText().toString().trim();

                    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                        Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setLoading(true);
                    api().passwordSet(new AuthRequest.PasswordSetRequest(phone, code, pwd)).enqueue(new Callback<AuthResponse.GenericMessageResponse>() {
                        @Override
                        public void onResponse(Call<AuthResponse.GenericMessageResponse> call, Response<AuthResponse.GenericMessageResponse> response) {
                            setLoading(false);
                            if (response.isSuccessful()) {
                                Toast.makeText(LoginActivity.this, "密码已设置", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<AuthResponse.GenericMessageResponse> call, Throwable t) {
                            setLoading(false);
                            Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Cancels any earlier timer first so two timers cannot race to update the button label.
     */
    private void startSmsCountdown() {
        if (smsTimer != null) smsTimer.cancel();
        btnSendCode.setEnabled(false);
        smsCountingDown = true;
        // Runs for 60_000 ms with 1000 ms ticks; the label shows whole seconds by integer
        // division, e.g. 59_400 ms left displays 59.
        smsTimer = new CountDownTimer(60_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendCode.setText("重新发送(" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                // The flag is cleared here, so later setLoading calls may enable the send button
                // again.
                smsCountingDown = false;
                btnSendCode.setEnabled(true);
                btnSendCode.setText("发送验证码");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops ticks from updating the views of a destroyed
        // activity.
        if (smsTimer != null) smsTimer.cancel();
        super.onDestroy();
    }

    /**
     * The phone number comes from the SMS form when it is visible, the code from etSmsCode; the
     * request starts only after the agreement box is checked.
     */
    private void doSmsLogin() {
        String phone;
        // Unlike doSendSms, a missing etPhoneSms drops through to etPhone here, and so does a
        // hidden SMS form.
        if (formSms.getVisibility() == View.VISIBLE && etPhoneSms != null) {
            phone = etPhoneSms.getText().toString().trim();
        } else {
            phone = etPhone.getText().toString().trim();
        }
        String code = etSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 验证是否已同意用户协议
        if (!cbAgreementSms.isChecked()) {
            Toast.makeText(this, "请阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            return;
        }
        
        setLoading(true);
        api().smsLogin(new AuthRequest.SmsLoginRequest(phone, code)).enqueue(new Callback<AuthResponse.TokenUserResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.TokenUserResponse> call, Response<AuthResponse.TokenUserResponse> response) {
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    saveTokensAndFinish(response.body());
                } else {
                    Toast.makeText(LoginActivity.this, "验证码登录失败:" + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AuthResponse.TokenUserResponse> call, Throwable t) {
                setLoading(false);
                Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Phone registration dialog with custom buttons: send code, register and cancel. Validation
     * failures keep the dialog open because these buttons do not dismiss it.
     */
    private void showRegisterDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_register, null, false);
        EditText etPhoneRegister = dialogView.findViewById(R.id.et_phone_register);
        EditText etPasswordRegister = dialogView.findViewById(R.id.et_password_register);
        EditText etPasswordConfirm = dialogView.findViewById(R.id.et_password_confirm);
        EditText etSmsCodeRegister = dialogView.findViewById(R.id.et_sms_code_register);
        Button btnSendCodeRegister = dialogView.findViewById(R.id.btn_send_code_register);
        Button btnRegister = dialogView.findViewById(R.id.btn_register);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel_register);
        android.widget.CheckBox cbAgree = dialogView.findViewById(R.id.cb_agreement_register);
        TextView linkUserAgremeent = dialogView.findViewById(R.id.link_user_agreement_register);
        TextView linkPrivacyPolicy = dialogView.findViewById(R.id.link_privacy_policy_register);

        // The window background is made transparent so only the inflated layout's own background
        // shows around the form.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        btnSendCodeRegister.setOnClickListener(v -> {
            String phone = etPhoneRegister.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            // requestCaptchaAndSendSms returns at once, so the register dialog is back on screen
            // before captchaInit answers and the captcha dialog opens.
            dialog.dismiss();
            requestCaptchaAndSendSms(phone);
            dialog.show();
        });
        if (linkUserAgremeent != null) {
            linkUserAgremeent.setOnClickListener(v -> openUserAgreement());
        }
        if (linkPrivacyPolicy != null) {
            linkPrivacyPolicy.setOnClickListener(v -> openPrivacyPolicy());
        }

        // Checks run in order: all four fields filled, agreement box (when present), then matching
        // passwords; each failure returns with the dialog open.
        btnRegister.setOnClickListener(v -> {
            String phone = etPhoneRegister.getText().toString().trim();
            String smsCode = etSmsCodeRegister.getText().toString().trim();
            String pwd1 = etPasswordRegister.getText().toString().trim();
            String pwd2 = etPasswordConfirm.getText().toString().trim();

            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                return;
            }
            // If the layout has no agreement box, cbAgree is null and this check is skipped.
            if (cbAgree != null && !cbAgree.isChecked()) {
                Toast.makeText(this, "请阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!pwd1.equals(pwd2)) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes before the request starts; the outcome is reported by a toast or
            // by leaving this screen.
            dialog.dismiss();
            doSmsRegister(phone, smsCode, pwd1);
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Checks again for empty inputs, so a direct call cannot send blanks.
     */
    private void doSmsRegister(String phone, String smsCode, String password) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入手机号、验证码和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        setLoading(true);
        // The install source and device id from InstallReporter are sent along with the phone,
        // code and password in the registration request.
        String installSource = InstallReporter.getInstallSource(this);
        String deviceId = InstallReporter.getOrCreateDeviceId(this);
        api().smsRegister(new AuthRequest.SmsRegisterRequest(phone, smsCode, password, installSource, deviceId)).enqueue(new Callback<AuthResponse.TokenUserResponse>() {
            @Override
            public void onResponse(Call<AuthResponse.TokenUserResponse> call, Response<AuthResponse.TokenUserResponse> response) {
                setLoading(false);
                if (response.isSuccessful() && response.body() != null) {
                    saveTokensAndFinish(response.body());
                } else {
                    Toast.makeText(LoginActivity.this, "注册失败:" + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AuthResponse.TokenUserResponse> call, Throwable t) {
                setLoading(false);
                Toast.makeText(LoginActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared end point of each successful login or registration: store tokens, record identity,
     * prefetch status, open MainActivity.
     */
    private void saveTokensAndFinish(AuthResponse.TokenUserResponse body) {
        // Tokens are saved before anything else, so a failure in the identity updates below cannot
        // leave the user signed in without them.
        new TokenStore(this).saveTokens(body.accessToken, body.refreshToken);
        try {
            if (body != null && body.user != null) {
                com.prilara.app.identity.UserIdentityManager uim = new com.prilara.app.identity.UserIdentityManager(this);
                // Each identity update has its own guard: a failure in setUid does not skip
                // setNickname, and no failure here stops the navigation below.
                try {
                    if (body.user.id != null) {
                        uim.setUid(body.user.id);
                    }
                } catch (Throwable ignore) {}
                if (body.user.nickname != null) {
                    uim.setNickname(body.user.nickname);
                }
            }
        } catch (Throwable ignore) {}
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        // 登录成功后预检官方认证状态
        OfficialAuthStatusHelper.prefetchIfLoggedIn(this);
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in its task; NEW_TASK is set
        // alongside it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Finishing this screen means Back from MainActivity does not return to the login form.
        finish();
    }

    /**
     * 将后端返回的 errorBody 提炼为用户友好的中文提示，失败时退回到默认文案。
     */
    private String apiErrorMessage(Response<?> response, String fallback) {
        // Returns the first match in order: a known server phrase, the value of a JSON "message"
        // field, the raw body capped at 120 characters, then the fallback with the HTTP code.
        if (response == null) return fallback;
        try {
            okhttp3.ResponseBody body = response.errorBody();
            if (body != null) {
                // An OkHttp ResponseBody can be read only once, so this call consumes the error
                // body for any later reader.
                String raw = body.string();
                if (raw != null && !TextUtils.isEmpty(raw)) {
                    // Known server phrases map to fixed Chinese messages before any generic
                    // parsing is tried.
                    if (raw.contains("captcha token invalid")) return "图形验证已失效，请重新获取";
                    if (raw.contains("captcha incorrect")) return "图形验证码错误";
                    if (raw.contains("too frequent")) return "发送过于频繁，请稍后再试";
                    if (raw.contains("daily limit exceeded")) return "今日发送次数已达上限";
                    if (raw.contains("\"message\"")) {
                        // Takes the text between the first pair of quotes after the colon that
                        // follows "message". Example: {"code":1,"message":"bad"} returns "bad"; an
                        // empty value falls through to the raw body.
                        int i = raw.indexOf("\"message\"");
                        int c1 = raw.indexOf(':', i);
                        int s = raw.indexOf('"', c1 + 1);
                        int e = raw.indexOf('"', s + 1);
                        if (s >= 0 && e > s) {
                            String msg = raw.substring(s + 1, e);
                            if (!TextUtils.isEmpty(msg)) return msg;
                        }
                    }
                    if (raw.length() > 120) raw = raw.substring(0, 120) + "...";
                    return raw;
                }
            }
        } catch (Exception ignored) {}
        // Reached when there is no error body, when it is empty, or when reading it throws, e.g.
        // fallback "发送失败" with code 429 gives "发送失败 (429)".
        return fallback + " (" + response.code() + ")";
    }
}
