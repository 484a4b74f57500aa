/*
 * Builds the X-WSSE header value anew on each call: a random nonce and a second-precision UTC
 * timestamp are hashed with a fixed secret, and the username is the app id from the application
 * singleton.
 */
package com.zalbevan.android.app.sportsnews.security;

import android.util.Base64;

import com.zalbevan.android.app.sportsnews.SNApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WS-Security UsernameToken for the SportsMash API's X-WSSE header:
 * PasswordDigest = Base64(SHA-1(nonce + created + secret)).
 */
public class WSSEToken {

    private static final String SHARED_SECRET = "sportsmash-shared-secret";
    private static final int NONCE_LENGTH = 16;

    public String getHeaderPayload() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] nonce = new byte[NONCE_LENGTH];
        // The raw 16 bytes are hashed, but only their Base64 form goes in the header, so the
        // server must decode Nonce before recomputing the digest.
        new SecureRandom().nextBytes(nonce);

        // Locale.US keeps the digits ASCII whatever the device locale, and the literal 'Z' is only
        // correct because the zone is set to UTC on the next line.
        SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
        String created = iso8601.format(new Date());

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The server must hash in the same order (nonce bytes, then created, then secret), since
        // any other order gives a different digest.
        sha1.update(nonce);
        sha1.update(created.getBytes("UTF-8"));
        sha1.update(SHARED_SECRET.getBytes("UTF-8"));

        // NO_WRAP keeps each Base64 value on one line so no newline lands in the header; the
        // 20-byte SHA-1 digest encodes to 28 characters and the 16-byte nonce to 24.
        return "UsernameToken Username=\"" + SNApplication.getInstance().getAppId()
                + "\", PasswordDigest=\"" + Base64.encodeToString(sha1.digest(), Base64.NO_WRAP)
                + "\", Nonce=\"" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                + "\", Created=\"" + created + "\"";
    }
}
