/*
 * Stand-in backend (test code): one user of the stand-in server, kept in memory.
 */
package com.prilara.stub;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Account {
    public final String uid;
    /** When the account was registered (epoch ms). */
    public final long createdAt = System.currentTimeMillis();
    public String phone;
    public String email;
    public String nickname;
    public String password;
    /** Wallet balance in coins: a new user's wallet is empty. */
    public long coins;
    /** Game orders, newest first, as {@code api/v1/game-live/my-orders} lists them. */
    public final List<JSONObject> gameOrders = new CopyOnWriteArrayList<>();
    /** Cloud PC time in seconds (bought / free daily): a new user has none. */
    public long cloudPcBalanceSeconds;
    public long cloudPcFreeSeconds;
    /** Per-area state, each area under its own keys. */
    public final Map<String, Object> data = new ConcurrentHashMap<>();

    public Account(String uid) {
        this.uid = uid;
    }
}
