// Stand-in for the state behind the app's Cloud Functions phone sign-in: verifications with their codes and limits,
// and the custom and ID tokens that the Firebase Auth stand-in accepts.
package com.aldenix.stubs.server;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class Accounts {
    /** System property naming the file each code is appended to (the SMS gateway of this machine). */
    public static final String SMS_FILE_PROPERTY = "aldenix.sms.file";
    static final int WRONG_CODE = 100500, TOO_FAST = 100501, INVALID_PHONE = 60200, MAX_CHECKS = 60202, MAX_SENDS = 60203,
            NOT_FOUND = 20404;
    private static final long SESSION_MS = 5 * 60_000, GAP_MS = 3_000, EXPIRY_MS = 10 * 60_000, TOKEN_MS = 60 * 60_000;
    private static final int SMS_LIMIT = 3, CALL_LIMIT = 2, CHECK_LIMIT = 5;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Verification> byPhone = new HashMap<>(), bySid = new HashMap<>();
    private static final Map<String, Token> customTokens = new HashMap<>(), idTokens = new HashMap<>();

    private Accounts() {
    }

    /** A refused request: HTTP status and the error code the app reads. */
    public static final class Failure extends Exception {
        public final int status, code;

        Failure(int status, int code) {
            super("error " + code);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Verification {
        final String sid = "VE" + hex(16), code, phone;
        final long started = System.currentTimeMillis();
        long lastSms, lastCall;
        int sms, calls, checks;

        Verification(String phone) {
            this.phone = phone;
            this.code = String.format("%06d", random.nextInt(1_000_000));
        }
    }

    private static final class Token {
        final String uid, phone;
        final long expires = System.currentTimeMillis() + TOKEN_MS;

        Token(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    /** Starts or continues a verification of the phone and delivers its code; returns the verification id. */
    public static synchronized String start(String phone, String channel, String appHash) throws Failure {
        String digits = phone == null ? "" : phone.replaceAll("[\\s()\\-]", "");
        if (!digits.matches("\\+?[0-9]{8,15}")) throw new Failure(400, INVALID_PHONE);
        String e164 = "+" + digits.replace("+", "");
        boolean call = "call".equals(channel);
        long now = System.currentTimeMillis();
        Verification v = byPhone.get(e164);
        if (v == null || now - v.started >= SESSION_MS) {
            if (v != null) bySid.remove(v.sid);
            v = new Verification(e164);
            byPhone.put(e164, v);
            bySid.put(v.sid, v);
        }
        if (call ? v.calls >= CALL_LIMIT : v.sms >= SMS_LIMIT) throw new Failure(429, MAX_SENDS);
        if (now - (call ? v.lastCall : v.lastSms) < GAP_MS) throw new Failure(429, TOO_FAST);
        if (call) {
            v.calls++;
            v.lastCall = now;
        } else {
            v.sms++;
            v.lastSms = now;
        }
        deliver(e164, call ? "call" : "sms", "<#> Your Aldenix code is " + v.code + (appHash != null ? " " + appHash : ""));
        return v.sid;
    }

    /** Checks a code; on success the verification ends and the result is {uid, phone}. */
    public static synchronized String[] check(String sid, String code) throws Failure {
        Verification v = sid == null ? null : bySid.get(sid);
        if (v == null || System.currentTimeMillis() - v.started >= EXPIRY_MS) throw new Failure(404, NOT_FOUND);
        if (v.checks >= CHECK_LIMIT) throw new Failure(429, MAX_CHECKS);
        if (!v.code.equals(code)) {
            v.checks++;
            throw new Failure(400, WRONG_CODE);
        }
        bySid.remove(sid);
        byPhone.remove(v.phone);
        return new String[]{uidFor(v.phone), v.phone};
    }

    public static synchronized String issueCustomToken(String uid, String phone) {
        String t = hex(24);
        customTokens.put(t, new Token(uid, phone));
        return t;
    }

    /** {uid, phone} of a custom token this process issued and that has not expired, else null. */
    public static synchronized String[] redeemCustomToken(String token) {
        Token t = token == null ? null : customTokens.get(token);
        return t == null || t.expires < System.currentTimeMillis() ? null : new String[]{t.uid, t.phone};
    }

    public static synchronized String issueIdToken(String uid) {
        String t = hex(32);
        idTokens.put(t, new Token(uid, null));
        return t;
    }

    public static synchronized void revokeIdTokens(String uid) {
        idTokens.values().removeIf(t -> t.uid.equals(uid));
    }

    /** The user id of a live ID token, else null. */
    public static synchronized String uidForIdToken(String token) {
        Token t = token == null ? null : idTokens.get(token);
        return t == null || t.expires < System.currentTimeMillis() ? null : t.uid;
    }

    /** The same phone always gets the same user id. */
    static String uidFor(String phone) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(phone.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d).substring(0, 28).replace('-', 'A').replace('_', 'B');
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void deliver(String phone, String channel, String message) {
        String line = phone + "\t" + channel + "\t" + message;
        System.out.println("[aldenix-sms] " + line);
        String file = System.getProperty(SMS_FILE_PROPERTY, System.getProperty("java.io.tmpdir") + "/aldenix-sms.txt");
        try (Writer w = new FileWriter(file, true)) {
            w.write(line + "\n");
        } catch (IOException e) {
            System.out.println("[aldenix-sms] cannot write " + file + ": " + e);
        }
    }
}
