/*
 * Shows a consent dialog on launch until PrivacyConsent records agreement, then hands over to
 * MainActivity. onCreate calls ApiConfig.migrateAndResetApiClient first on every launch and then
 * either proceeds at once or shows the dialog. Agreeing stores consent and proceeds, while
 * declining or any error while building the dialog exits through finishAffinity. The two links
 * open PrivacyPolicyActivity and leave the dialog up.
 */
package com.prilara.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.config.ApiConfig;
import com.prilara.app.privacy.PrivacyConsent;
import com.prilara.app.ui.settings.PrivacyPolicyActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConfig.migrateAndResetApiClient(getApplicationContext());
        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (PrivacyConsent.hasAgreed(this)) {
            proceedToMainFlow();
        } else {
            showPrivacyAgreementDialog();
        }
    }

    private void showPrivacyAgreementDialog() {
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_first_run_privacy, null);
            TextView linkUserAgreement = dialogView.findViewById(R.id.link_user_agreement);
            TextView linkPrivacyPolicy = dialogView.findViewById(R.id.link_privacy_policy);
            View btnDisagree = dialogView.findViewById(R.id.btn_privacy_disagree);
            View btnAgree = dialogView.findViewById(R.id.btn_privacy_agree);

            if (linkUserAgreement != null) {
                linkUserAgreement.setOnClickListener(v -> openUserAgreement());
            }
            if (linkPrivacyPolicy != null) {
                linkPrivacyPolicy.setOnClickListener(v -> openPrivacyPolicy());
            }

            // The dialog is not cancelable, so Back or a tap outside cannot dismiss it without a
            // choice.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            if (btnAgree != null) {
                btnAgree.setOnClickListener(v -> {
                    // Consent is stored before moving on, so the next launch skips the dialog.
                    PrivacyConsent.setAgreed(this);
                    dialog.dismiss();
                    proceedToMainFlow();
                });
            }
            if (btnDisagree != null) {
                btnDisagree.setOnClickListener(v -> {
                    dialog.dismiss();
                    finishAffinity();
                });
            }

            dialog.show();
            // Sizing runs after show(), once the dialog's window exists.
            applyPrivacyDialogWindowLimits(dialog);
        } catch (Throwable t) {
            Log.e("SplashActivity", "privacy dialog failed", t);
            // If the dialog cannot be built or shown, the app exits rather than continuing without
            // consent.
            finishAffinity();
        }
    }

    private void applyPrivacyDialogWindowLimits(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080 x 2400 px screen gives 993 x 1968 px, because the int cast truncates.
        final int targetWidth = (int) (metrics.widthPixels * 0.92f);
        final int targetHeight = (int) (metrics.heightPixels * 0.82f);
        window.setLayout(targetWidth, targetHeight);
        // The posted call applies the same size again on the UI thread after the current pass, in
        // case the dialog's own layout has reset it.
        window.getDecorView().post(() -> window.setLayout(targetWidth, targetHeight));
    }

    private void openUserAgreement() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        // Both links start the same activity; only the page_type extra differs.
        intent.putExtra("page_type", "terms");
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("page_type", "privacy");
        startActivity(intent);
    }

    private void proceedToMainFlow() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the splash, so Back from MainActivity does not return here.
        finish();
    }
}
