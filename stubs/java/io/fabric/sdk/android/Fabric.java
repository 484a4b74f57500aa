package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Fabric, the start-up of the Crashlytics kit, which no registry here serves:
 * it only logs the kits it is started with.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        Log.i(TAG, "Started for " + context.getPackageName() + " with " + Arrays.toString(kits));
    }
}
