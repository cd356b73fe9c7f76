// Stand-in: each app start on a device is a new process, which installs its "AndroidKeyStore"
// provider and has an empty FileProvider root cache. Under Robolectric every test starts the app
// in the same JVM (with a new external storage folder), so this shadow of Application does both in
// Application.onCreate (see AndroidKeyStoreProvider), and starts the cloud services' replacements
// anew, empty (see CloudServers).
package com.apps.ips.teacheraidepro3.shadows;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.apps.ips.teacheraidepro3.cloud.CloudServers;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Map;

@Implements(Application.class)
public class ShadowKeyStoreApplication extends ShadowApplication {
    @Filter
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        CloudServers.start();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Unlike the empty Application.onCreate, this throws if FileProvider lacks that field,
            // so every test fails at app start.
            throw new IllegalStateException(e);
        }
    }
}
