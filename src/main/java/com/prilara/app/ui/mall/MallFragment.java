/*
 * Shows the mall landing layout with buttons for the game mall, recent games and game orders. Each
 * navigation first checks for a stored access token, and without one starts the login flow
 * instead. On its first resume the fragment opens the game mall by itself, once per fragment
 * instance.
 */
package com.prilara.app.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilara.app.R;
import com.prilara.app.auth.LoginEntry;
import com.prilara.app.auth.TokenStore;
import com.prilara.app.ui.orders.OrdersActivity;

public class MallFragment extends Fragment {

    /**
     * A plain field that is not saved in instance state, so a recreated fragment instance
     * auto-opens the mall again.
     */
    private boolean autoOpenedOnce = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnOpen = view.findViewById(R.id.btn_open_mall);
        // The null checks let a layout leave out any of the buttons.
        if (btnOpen != null) {
            btnOpen.setOnClickListener(v -> openMall());
        }
        View btnRecent = view.findViewById(R.id.btn_mall_recent);
        if (btnRecent != null) {
            btnRecent.setOnClickListener(v -> {
                if (!ensureLogin()) {
                    return;
                }
                startActivity(new Intent(requireContext(), RecentGamesActivity.class));
            });
        }
        View btnOrders = view.findViewById(R.id.btn_mall_orders);
        if (btnOrders != null) {
            btnOrders.setOnClickListener(v -> {
                if (!ensureLogin()) {
                    return;
                }
                Intent intent = new Intent(requireContext(), OrdersActivity.class);
                // Passes "games" under the "tab" extra key to the orders screen.
                intent.putExtra("tab", "games");
                startActivity(intent);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首次进入页面时自动跳到游戏大厅，不需要再点按钮
        if (!autoOpenedOnce) {
            autoOpenedOnce = true;
            View v = getView();
            if (v != null) {
                // Posting defers the launch until after the current frame. openMall rechecks
                // isAdded in case the fragment was detached in between.
                v.post(this::openMall);
            }
        }
    }

    private void openMall() {
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (!ensureLogin()) {
            return;
        }
        Intent intent = new Intent(requireContext(), GameMallActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true only when a non-empty token is stored. Otherwise it starts login from this
     * fragment and returns false, so callers abort their navigation.
     */
    private boolean ensureLogin() {
        if (getContext() == null) {
            return false;
        }
        String token = new TokenStore(requireContext()).getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            return true;
        }
        LoginEntry.start(this);
        return false;
    }
}
