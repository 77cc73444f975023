/*
 * Stand-in backend (test code): sign-in and account endpoints. Image captcha (a PNG of four digits
 * drawn here, its answer kept by the server), SMS codes (kept per phone, never sent: recorded as
 * server events "auth.captcha" {verificationId, answer} and "auth.sms" {phone, code}, so tests read
 * them through the server object and the log shows them), phone/email/password accounts, one-click
 * tokens of the com.g.gysdk stand-in, profile, password, phone binding, account deletion and the
 * official-platform authorisation status (flag Account.data "official.deepseek", set by whichever
 * area authorises). Profile answers (GET) also carry the trial-voucher balance, and every Account.data
 * entry named "profile.<field>".
 */
package com.prilara.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class AuthRoutes {

    private static final long CAPTCHA_TTL_MS = 5 * 60_000L;
    private static final long SMS_TTL_MS = 5 * 60_000L;
    private static final long SMS_INTERVAL_MS = 60_000L;
    private static final int SMS_DAILY_LIMIT = 10;

    private final StubServer s;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    /** verificationId -> {answer, expiresAt}. */
    private final Map<String, Object[]> captchas = new ConcurrentHashMap<>();
    /** captchaToken -> expiresAt; each token sends one SMS. */
    private final Map<String, Long> captchaTokens = new ConcurrentHashMap<>();
    /** phone -> {code, expiresAt}. */
    private final Map<String, Object[]> smsCodes = new ConcurrentHashMap<>();
    /** phone -> {lastSentAt, day, countThatDay}. */
    private final Map<String, long[]> smsSends = new ConcurrentHashMap<>();
    private final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> usedOneClickTokens = ConcurrentHashMap.newKeySet();

    private AuthRoutes(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        new AuthRoutes(s).routes();
    }

    private void routes() {
        s.route("GET", "/api/auth/captcha/init", req -> {
            String answer = digits(4);
            String id = UUID.randomUUID().toString();
            captchas.put(id, new Object[]{answer, System.currentTimeMillis() + CAPTCHA_TTL_MS});
            s.record("auth.captcha", new JSONObject().put("verificationId", id).put("answer", answer));
            return StubServer.Reply.ok(new JSONObject().put("verificationId", id)
                    .put("imgBase64", "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(answer)))
                    .put("expire", CAPTCHA_TTL_MS / 1000));
        });
        s.route("POST", "/api/auth/captcha/verify", req -> {
            JSONObject b = req.json();
            Object[] c = captchas.remove(b.optString("verificationId"));
            if (c == null || System.currentTimeMillis() > (Long) c[1]) {
                return error(400, "captcha expired", "图形验证码已过期，请刷新");
            }
            if (!c[0].equals(b.optString("answer").trim())) {
                return error(400, "captcha incorrect", "图形验证码错误");
            }
            String token = "ct_" + UUID.randomUUID();
            captchaTokens.put(token, System.currentTimeMillis() + CAPTCHA_TTL_MS);
            return StubServer.Reply.ok(new JSONObject().put("captchaToken", token));
        });
        s.route("POST", "/api/auth/sms/send", req -> {
            JSONObject b = req.json();
            String phone = b.optString("phone").trim();
            Long tokenExpiry = captchaTokens.remove(b.optString("captchaToken"));
            if (tokenExpiry == null || System.currentTimeMillis() > tokenExpiry) {
                return error(400, "captcha token invalid", "图形验证已失效，请重新获取");
            }
            if (!phone.matches("^1\\d{10}$")) return error(400, "invalid phone", "手机号格式不正确");
            long now = System.currentTimeMillis();
            long day = now / 86_400_000L;
            long[] sends = smsSends.computeIfAbsent(phone, k -> new long[]{0, day, 0});
            synchronized (sends) {
                if (now - sends[0] < SMS_INTERVAL_MS) return error(429, "too frequent", "发送过于频繁，请稍后再试");
                if (sends[1] != day) {
                    sends[1] = day;
                    sends[2] = 0;
                }
                if (sends[2] >= SMS_DAILY_LIMIT) return error(429, "daily limit exceeded", "今日发送次数已达上限");
                sends[0] = now;
                sends[2]++;
            }
            String code = digits(6);
            smsCodes.put(phone, new Object[]{code, now + SMS_TTL_MS});
            s.record("auth.sms", new JSONObject().put("phone", phone).put("code", code));
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("message", "验证码已发送"));
        });
        s.route("POST", "/api/auth/sms/login", req -> {
            JSONObject b = req.json();
            String phone = b.optString("phone").trim();
            if (!takeCode(phone, b.optString("code"))) return error(400, "code invalid", "验证码错误或已过期");
            Account acc = byPhone(phone);
            if (acc == null) acc = newAccount(phone, null, null);
            return signIn(acc);
        });
        s.route("POST", "/api/auth/sms/register", req -> {
            JSONObject b = req.json();
            String phone = b.optString("phone").trim();
            String password = b.optString("password");
            if (password.length() < 6) return error(400, "password too short", "密码至少 6 位");
            if (byPhone(phone) != null) return error(409, "phone exists", "该手机号已注册，请直接登录");
            if (!takeCode(phone, b.optString("code"))) return error(400, "code invalid", "验证码错误或已过期");
            Account acc = newAccount(phone, null, password);
            acc.data.put("auth.installSource", b.optString("installSource"));
            acc.data.put("auth.deviceId", b.optString("deviceId"));
            return signIn(acc);
        });
        s.route("POST", "/api/auth/register", req -> {
            JSONObject b = req.json();
            String email = b.optString("email").trim().toLowerCase();
            String password = b.optString("password");
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) return error(400, "invalid email", "邮箱格式不正确");
            if (password.length() < 6) return error(400, "password too short", "密码至少 6 位");
            if (byEmail(email) != null) return error(409, "email exists", "该邮箱已注册");
            Account acc = newAccount(null, email, password);
            String nickname = b.optString("nickname").trim();
            if (!nickname.isEmpty()) acc.nickname = nickname;
            return signIn(acc);
        });
        s.route("POST", "/api/auth/login", req -> {
            JSONObject b = req.json();
            Account acc = b.has("email") ? byEmail(b.optString("email").trim().toLowerCase())
                    : byPhone(b.optString("phone").trim());
            if (acc == null || acc.password == null || !acc.password.equals(b.optString("password"))) {
                return error(401, "invalid credentials", "账号或密码错误");
            }
            return signIn(acc);
        });
        s.route("POST", "/api/auth/password/set", req -> {
            JSONObject b = req.json();
            String phone = b.optString("phone").trim();
            String password = b.optString("password");
            if (password.length() < 6) return error(400, "password too short", "密码至少 6 位");
            Account acc = byPhone(phone);
            if (acc == null) return error(404, "phone not registered", "该手机号未注册");
            if (!takeCode(phone, b.optString("code"))) return error(400, "code invalid", "验证码错误或已过期");
            acc.password = password;
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("message", "密码已设置"));
        });
        s.route("POST", "/api/auth/refresh", req -> {
            Account acc = refreshTokens.remove(req.json().optString("refreshToken"));
            if (acc == null || !s.accounts.containsKey(acc.uid)) return error(401, "refresh token invalid", "登录已过期，请重新登录");
            return signIn(acc);
        });
        s.route("POST", "/api/auth/gy/oneclick_login", req -> {
            JSONObject b = req.json();
            String token = b.optString("token");
            Map<String, String> t = decodeOneClickToken(token);
            if (t == null || !t.getOrDefault("gyuid", "").equals(b.optString("gyuid"))
                    || !t.getOrDefault("phone", "").matches("^1\\d{10}$") || !usedOneClickTokens.add(token)) {
                return error(401, "oneclick token invalid", "一键登录凭证无效");
            }
            Account acc = byPhone(t.get("phone"));
            if (acc == null) acc = newAccount(t.get("phone"), null, null);
            return signIn(acc);
        });
        s.route("GET", "/api/user/profile", req -> {
            Account acc = s.user(req);
            return acc == null ? unauthorized()
                    : StubServer.Reply.ok(profile(acc).put("trialVoucherBalance", VoucherRoutes.state(acc).balance));
        });
        s.route("PUT", "/api/user/profile", req -> {
            Account acc = s.user(req);
            if (acc == null) return unauthorized();
            JSONObject b = req.json();
            if (b.has("nickname")) {
                String nickname = b.optString("nickname").trim();
                if (nickname.isEmpty() || nickname.length() > 20) return error(400, "invalid nickname", "昵称需为 1-20 个字符");
                acc.nickname = nickname;
            }
            return StubServer.Reply.ok(profile(acc));
        });
        s.route("POST", "/api/user/change_password", req -> {
            Account acc = s.user(req);
            if (acc == null) return unauthorized();
            JSONObject b = req.json();
            String newPassword = b.optString("newPassword");
            if (acc.password == null || !acc.password.equals(b.optString("oldPassword"))) {
                return error(400, "old password incorrect", "原密码错误");
            }
            if (newPassword.length() < 6) return error(400, "password too short", "新密码至少 6 位");
            acc.password = newPassword;
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("message", "密码已修改"));
        });
        s.route("POST", "/api/auth/bind-phone", req -> {
            Account acc = s.user(req);
            if (acc == null) return unauthorized();
            JSONObject b = req.json();
            String phone = b.optString("phone").trim();
            Account owner = byPhone(phone);
            if (owner != null && owner != acc) return error(409, "phone taken", "该手机号已绑定其他账号");
            if (!takeCode(phone, b.optString("code"))) return error(400, "code invalid", "验证码错误或已过期");
            acc.phone = phone;
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("phone", phone).put("user", user(acc)));
        });
        s.route("DELETE", "/api/user/account", req -> {
            Account acc = s.user(req);
            if (acc == null) return unauthorized();
            s.accounts.remove(acc.uid);
            s.sessions.values().removeIf(a -> a == acc);
            refreshTokens.values().removeIf(a -> a == acc);
            acc.phone = null;
            acc.email = null;
            acc.nickname = "已注销用户";
            acc.password = null;
            return StubServer.Reply.ok(new JSONObject().put("success", true).put("message", "账户已注销"));
        });
        s.route("GET", "/api/official-platforms/status", req -> {
            Account acc = s.user(req);
            if (acc == null) return unauthorized();
            boolean authorized = Boolean.TRUE.equals(acc.data.get("official.deepseek"));
            return StubServer.Reply.ok(new JSONObject().put("items", new JSONArray().put(new JSONObject()
                    .put("platform", "deepseek").put("authorized", authorized).put("credentialComplete", authorized))));
        });
    }

    // ---- accounts and tokens ----

    private Account newAccount(String phone, String email, String password) {
        Account acc = new Account(String.valueOf(nextUid.getAndIncrement()));
        acc.phone = phone;
        acc.email = email;
        acc.password = password;
        acc.nickname = phone != null ? "用户" + phone.substring(phone.length() - 4) : email.substring(0, email.indexOf('@'));
        s.accounts.put(acc.uid, acc);
        return acc;
    }

    private Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (Account a : s.accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private Account byEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (Account a : s.accounts.values()) if (email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    private StubServer.Reply signIn(Account acc) throws Exception {
        String access = "at_" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "rt_" + UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(access, acc);
        refreshTokens.put(refresh, acc);
        return StubServer.Reply.ok(new JSONObject().put("accessToken", access).put("refreshToken", refresh)
                .put("user", user(acc)).put("needSetPassword", acc.password == null));
    }

    private static JSONObject user(Account acc) throws Exception {
        return new JSONObject().put("id", acc.uid).put("nickname", acc.nickname)
                .put("phone", acc.phone == null ? JSONObject.NULL : acc.phone)
                .put("email", acc.email == null ? JSONObject.NULL : acc.email)
                .put("avatar", JSONObject.NULL);
    }

    private static JSONObject profile(Account acc) throws Exception {
        JSONObject p = user(acc).put("cloudPcBalanceSeconds", acc.cloudPcBalanceSeconds)
                .put("cloudPcFreeSecondsRemaining", acc.cloudPcFreeSeconds)
                .put("cloudPcEffectiveSeconds", acc.cloudPcBalanceSeconds + acc.cloudPcFreeSeconds);
        for (Map.Entry<String, Object> e : acc.data.entrySet()) {
            if (e.getKey().startsWith("profile.")) p.put(e.getKey().substring("profile.".length()), e.getValue());
        }
        return p;
    }

    /** The SMS code sent to phone, used up when it matches. */
    private boolean takeCode(String phone, String code) {
        Object[] c = smsCodes.get(phone);
        if (c == null || System.currentTimeMillis() > (Long) c[1] || !c[0].equals(code.trim())) return false;
        return smsCodes.remove(phone, c);
    }

    /** The com.g.gysdk stand-in's token: "gy1." + base64url("phone=..&gyuid=..&nonce=.."). */
    private static Map<String, String> decodeOneClickToken(String token) {
        if (!token.startsWith("gy1.")) return null;
        try {
            String raw = new String(Base64.getUrlDecoder().decode(token.substring(4)), StandardCharsets.UTF_8);
            Map<String, String> out = new ConcurrentHashMap<>();
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) out.put(part.substring(0, eq), part.substring(eq + 1));
            }
            return out;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static StubServer.Reply error(int status, String error, String message) throws Exception {
        return StubServer.Reply.json(status, new JSONObject().put("success", false).put("error", error).put("message", message));
    }

    private static StubServer.Reply unauthorized() throws Exception {
        return error(401, "unauthorized", "请先登录");
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---- captcha image: the digits in a 5x7 dot font, scaled, with noise; a grey PNG ----

    private static final String[] FONT = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100",
    };

    private byte[] captchaPng(String text) throws Exception {
        int scale = 4;
        int w = 12 + text.length() * 6 * scale;
        int h = 12 + 7 * scale;
        byte[][] px = new byte[h][w];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) px[y][x] = (byte) (200 + random.nextInt(56));
        for (int i = 0; i < text.length(); i++) {
            String glyph = FONT[text.charAt(i) - '0'];
            int ox = 6 + i * 6 * scale;
            int oy = 6 + random.nextInt(3) - 1;
            for (int gy = 0; gy < 7; gy++) {
                for (int gx = 0; gx < 5; gx++) {
                    if (glyph.charAt(gy * 5 + gx) != '1') continue;
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) px[oy + gy * scale + dy][ox + gx * scale + dx] = (byte) random.nextInt(70);
                    }
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (byte[] row : px) {
            raw.write(0);
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 0;
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
