/*
 * Hosts the app's bottom-tab navigation and starts reporting work when created. onCreate wires the
 * bottom bar to the NavController and installs its own item-selection listener. It then runs
 * InstallReporter, the OfficialAuthStatusHelper prefetch and consumePendingBottomNav; onResume
 * repeats the last two. Another screen can ask for a tab by writing the "prilara_nav" preference
 * key "pending_bottom_nav", which is read once and then cleared. Each side call has its own catch
 * of Throwable, so one failure does not stop the rest or the activity.
 */
package com.prilara.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilara.app.analytics.InstallReporter;
import com.prilara.app.databinding.ActivityMainBinding;
import com.prilara.app.util.OfficialAuthStatusHelper;

public class MainActivity extends AppCompatActivity {

    private ActivityMainBinding binding;
    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        BottomNavigationView navView = binding.navView;

        navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        
        // 保留 NavigationUI 基础设置，但自行处理 item 点击确保始终导航到底部 tab
        NavigationUI.setupWithNavController(navView, navController);
        // This replaces the listener that setupWithNavController installed. Reselecting the tab
        // already shown returns true without navigating, so that screen is not rebuilt.
        navView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (navController.getCurrentDestination() != null
                    && navController.getCurrentDestination().getId() == itemId) {
                return true;
            }
            // popUpTo the start destination, not inclusive, leaves the stack as the start tab plus
            // the chosen tab, so Back from any tab goes to the start tab; singleTop stops a second
            // copy of a tab from stacking.
            NavOptions options = new NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .setPopUpTo(navController.getGraph().getStartDestinationId(), false)
                    .build();
            try {
                navController.navigate(itemId, null, options);
                return true;
            } catch (Exception e) {
                // Returning false when navigate throws tells the bar not to mark that item as
                // selected.
                return false;
            }
        });

        try {
            InstallReporter.reportInstallIfNeeded(this);
            InstallReporter.reportStart(this);
        } catch (Throwable ignored) {}
        try {
            OfficialAuthStatusHelper.prefetchIfLoggedIn(this);
        } catch (Throwable ignored) {}
        try {
            consumePendingBottomNav();
        } catch (Throwable ignored) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            OfficialAuthStatusHelper.prefetchIfLoggedIn(this);
        } catch (Throwable ignored) {}
        try {
            consumePendingBottomNav();
        } catch (Throwable ignored) {}
    }

    /** 导航到 pending 指定的底部 tab 后清除 pending */
    private void consumePendingBottomNav() {
        android.content.SharedPreferences sp = getSharedPreferences("prilara_nav", MODE_PRIVATE);
        String pending = sp.getString("pending_bottom_nav", "");
        if (pending == null || pending.trim().isEmpty()) return;
        // The key is removed before mapping, so each request is used at most once, even when its
        // value is unknown or navigation fails. The onResume call that follows onCreate then finds
        // nothing.
        sp.edit().remove("pending_bottom_nav").apply();

        // Several aliases share one tab, for example "workspace" and "remote_pc" both map to
        // navigation_cloud_pc. An unlisted value leaves 0, and nothing happens.
        int menuId = 0;
        if ("home".equals(pending) || "market".equals(pending)) {
            menuId = R.id.navigation_my_pc;
        } else if ("remote_pc".equals(pending) || "workspace".equals(pending)) {
            menuId = R.id.navigation_cloud_pc;
        } else if ("tasks".equals(pending)) {
            menuId = R.id.navigation_tools;
        } else if ("skills_store".equals(pending)) {
            menuId = R.id.navigation_tools;
        } else if ("artifacts".equals(pending)) {
            menuId = R.id.navigation_tools;
        } else if ("transcribe".equals(pending) || "tools".equals(pending)) {
            menuId = R.id.navigation_tools;
        } else if ("mine".equals(pending) || "profile".equals(pending)) {
            menuId = R.id.navigation_profile;
        }
        if (menuId != 0 && navController != null && binding != null) {
            try {
                // Selecting the item runs the listener above, so the same pop-to-start options
                // apply; a direct navigate is only the fallback.
                binding.navView.setSelectedItemId(menuId);
            } catch (Throwable ignored) {
                try {
                    navController.navigate(menuId);
                } catch (Throwable ignored2) {}
            }
        }
    }
}
