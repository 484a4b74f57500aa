/*
 * Launches Android share and email chooser intents. send shares plain text. The shorter sendEmail
 * overloads pass null for the missing arguments to the six-argument form, which adds only the
 * non-empty extras and falls back to "message/rfc822" when no type is given.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class IntentHelper {
    public final static String DEFAULT_EMAIL_MSG_TYPE = "message/rfc822";

    private IntentHelper() {
    }

    public static void send(Context context, String intentPickerTitle, String msgSubject, String msgBody) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // An empty or null subject or body is omitted rather than sent as an empty extra.
        if (!TextUtils.isEmpty(msgSubject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
        }

        if (!TextUtils.isEmpty(msgBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, msgBody);
        }

        // Wrapping the intent in a chooser shows the picker with the given title each time,
        // instead of using a remembered default app.
        context.startActivity(Intent.createChooser(intent, intentPickerTitle));
    }

    public static void sendEmail(Context context, String intentPickerTitle, String msgSubject, String msgBody) {
        sendEmail(context, intentPickerTitle, null, msgSubject, msgBody, null);
    }

    public static void sendEmail(Context context, String intentPickerTitle, String msgTo, String msgSubject, String msgBody) {
        sendEmail(context, intentPickerTitle, msgTo, msgSubject, msgBody, null);
    }

    public static void sendEmail(Context context, String intentPickerTitle, String msgTo, String msgSubject, String msgBody, String msgType) {
        final Intent intent = new Intent(Intent.ACTION_SEND);

        if (!TextUtils.isEmpty(msgTo)) {
            // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped in
            // one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{msgTo});
        }

        if (!TextUtils.isEmpty(msgSubject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, msgSubject);
        }

        if (!TextUtils.isEmpty(msgBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, msgBody);
        }

        intent.setType(TextUtils.isEmpty(msgType) ? DEFAULT_EMAIL_MSG_TYPE : msgType);
        context.startActivity(Intent.createChooser(intent, intentPickerTitle));
    }
}
