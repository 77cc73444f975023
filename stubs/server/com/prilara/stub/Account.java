/*
 * Stand-in backend (test code): one user of the stand-in server, kept in memory.
 */
package com.prilara.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Account {
    public final String uid;
    public String phone;
    public String email;
    public String nickname;
    public String password;
    /** Wallet balance in coins: a new user's wallet is empty. */
    public long coins;
    /** Cloud PC time in seconds (bought / free daily): a new user has none. */
    public long cloudPcBalanceSeconds;
    public long cloudPcFreeSeconds;
    /** Per-area state, each area under its own keys. */
    public final Map<String, Object> data = new ConcurrentHashMap<>();

    public Account(String uid) {
        this.uid = uid;
    }
}
