package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the support customtabs library, which no registry here serves:
 * a VIEW intent carrying the Custom Tabs extras, started for the given uri.
 */
public final class CustomTabsIntent {
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public final Intent intent;

    private CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_VIEW).putExtra(EXTRA_SESSION, (android.os.Bundle) null);

        public Builder setToolbarColor(int color) {
            mIntent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(mIntent);
        }
    }
}
