// Stand-in: the device installs its "AndroidKeyStore" provider as each app starts; under
// Robolectric this shadow of Application does it in Application.onCreate (see AndroidKeyStoreProvider).
package com.apps.ips.teacheraidepro3.shadows;

import android.app.Application;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class ShadowKeyStoreApplication extends ShadowApplication {
    @Filter
    public void onCreate() {
        AndroidKeyStoreProvider.install();
    }
}
