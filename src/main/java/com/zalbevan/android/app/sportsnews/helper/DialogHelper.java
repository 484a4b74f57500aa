/*
 * Builds the app's informational dialogs: the about box, the what's-new notes and the
 * deprecated-version warning. The first two inflate a layout, fill its text views from resources,
 * assets and the build version, and append the disclaimer through loadAndShowDisclaimerText. The
 * third uses a plain AlertDialog message taken from shared preferences or from a resource default.
 * Each dialog is shown immediately on the given context.
 */
package com.zalbevan.android.app.sportsnews.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.R;
import com.zalbevan.android.app.sportsnews.manager.SharedPreferencesManager;

public final class DialogHelper {
    @SuppressWarnings("unused")
    private final static String TAG = DialogHelper.class.getSimpleName();

    private final static String WHATS_NEW_ASSET_FILE = "whats_new.txt";

    public static void showAboutDialog(Context ctx) {
        // The layout is inflated through a themed wrapper so the view matches the dialog style.
        final View v  = View.inflate(new ContextThemeWrapper(ctx, R.style.AlertDialogStyle), R.layout.about, null);

        TextView tvLabel = (TextView) v.findViewById(R.id.about_version);
        String titleText = String.format(
                v.getResources().getString(R.string.about_version),
                BuildConfig.VERSION_NAME);
        tvLabel.setText(titleText);

        TextView tvUrl = (TextView) v.findViewById(R.id.about_web_url);
        // Linkify turns the URL text into a link, and LinkMovementMethod makes that link respond
        // to taps.
        Linkify.addLinks(tvUrl, Linkify.WEB_URLS);
        tvUrl.setMovementMethod(LinkMovementMethod.getInstance());

        // Example: an app name of "Team App" becomes "teamapp", which is then substituted into the
        // contact email format string.
        String tokenizedName = v.getResources().getString(R.string.team_app_name).toLowerCase()
                .replaceAll(" ", ""); // in lower case
        String emailAddress = String.format(
                v.getResources().getString(R.string.about_contact_email), tokenizedName);

        TextView tvEmail = (TextView) v.findViewById(R.id.about_contact_email);
        tvEmail.setText(emailAddress);
        Linkify.addLinks(tvEmail, Linkify.EMAIL_ADDRESSES);
        tvEmail.setMovementMethod(LinkMovementMethod.getInstance());

        loadAndShowDisclaimerText(ctx, v, R.id.about_disclaimer_text);

        new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogStyle))
                .setView(v).setPositiveButton(ctx.getString(android.R.string.ok),
                null).show();
    }

    public static void showWhatsNewDialog(Context ctx) {
        String whatsNewMsg = AssetHelper.loadTextFileAsset(ctx, WHATS_NEW_ASSET_FILE);

        // AssetHelper returns an empty string when the asset is missing or unreadable, so in that
        // case no dialog appears.
        if (!TextUtils.isEmpty(whatsNewMsg)) {
            final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v  = inflater.inflate(R.layout.whats_new, null);

            TextView titleText = (TextView) v.findViewById(R.id.whats_new_title);
            titleText.setText(String.format(v.getResources().getString(R.string.whats_new_title), BuildConfig.VERSION_NAME));

            TextView tv = (TextView) v.findViewById(R.id.whats_new_text);
            // Trimmed so that leading or trailing blank lines in the asset do not pad the dialog.
            tv.setText(whatsNewMsg.trim());

            loadAndShowDisclaimerText(ctx, v, R.id.whats_new_disclaimer_text);

            new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
                    .setView(v)
                    .setPositiveButton(ctx.getString(android.R.string.ok), null)
                    .show();
        }
    }

    /**
     * The listeners are passed straight to the two buttons, so the caller decides what each choice
     * does.
     */
    public static void showVersionDeprecatedDialog(Context ctx,
                                                   DialogInterface.OnClickListener positiveButtonListener,
                                                   DialogInterface.OnClickListener negativeButtonListener) {
        SharedPreferencesManager prefManager = SharedPreferencesManager.getInstance(ctx);
        String messageText = prefManager.getStringPreference(SharedPreferencesManager.PREFERENCE_DEPRECATED_VERSION_MESSAGE);

        // A stored message takes precedence; the resource text is used only when the preference is
        // empty.
        if (TextUtils.isEmpty(messageText)) {
            messageText = ctx.getString(R.string.app_deprecated_version_message_default);
        }

        // The dialog is skipped only if the default resource is empty as well.
        if (!TextUtils.isEmpty(messageText)) {
            // Not cancelable, so pressing back or tapping outside cannot dismiss it; the user must
            // choose one of the two buttons.
            new AlertDialog.Builder(ctx, R.style.AlertDialogStyle).setTitle(
                    ctx.getString(R.string.app_deprecated_version_title))
                    .setMessage(messageText)
                    .setPositiveButton(
                            ctx.getString(R.string.app_deprecated_positive_button),
                            positiveButtonListener)
                    .setNegativeButton(
                            ctx.getString(R.string.app_deprecated_negative_button),
                            negativeButtonListener).setCancelable(false).show();
        }
    }

    /**
     * Fills the given text view inside an already inflated dialog layout; the view id must exist
     * in that layout.
     */
    private static void loadAndShowDisclaimerText(Context ctx, View dialog, int containerTextViewId) {
        String disclaimerText = AssetHelper.getDisclaimerText(ctx);
        TextView tv = (TextView) dialog.findViewById(containerTextViewId);
        tv.setText(disclaimerText.trim());
    }
}
