/*
 * Holds the startup hook that the application calls last while it is being created.
 */
package com.zalbevan.android.app.sportsnews;

import android.content.Context;

public class SNApplicationUtils {

    public static void init(final Context context) {
    }

}
