package com.zalbevan.android.app.sportsnews;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric's ContentResolver notifies only the observers of the changed uri and of its parents;
 * Android also notifies the observers of its descendants (a change to rssitems reaches a cursor on
 * rssitems/limit/30). This shadow adds that half, so the host behaves as the device does.
 */
@Implements(ContentResolver.class)
public class AndroidContentResolverShadow extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        // Reads Robolectric's private observer list by field name. If that name differs in the
        // Robolectric in use, this throws.
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri registered = ReflectionHelpers.getField(entry, "uri");
            ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
            String path = registered.getPath();
            // Only strict descendants of the changed uri under the same authority are notified,
            // skipping the observer that made the change. A change on rssitems reaches
            // rssitems/limit/30 but not rssitemsx. The uri itself and its parents were already
            // notified by super.
            if (registeredObserver != observer && uri.getAuthority().equals(registered.getAuthority())
                    && path != null && !path.equals(uri.getPath()) && path.startsWith(uri.getPath() + "/")) {
                registeredObserver.dispatchChange(false, uri);
            }
        }
    }
}
