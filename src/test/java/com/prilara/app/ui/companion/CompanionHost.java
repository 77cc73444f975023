package com.prilara.app.ui.companion;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prilara.app.R;

/** Test host for the workspace destination (navigation_remote_pc) until the nav graph names it. */
public class CompanionHost extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Prilara);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AiCompanionFragment(), "companion").commitNow();
        }
    }
}
