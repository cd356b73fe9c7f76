/*
 * Runs the start screen under Robolectric with the app lock on, and checks the FingerprintActivity
 * it launches. Each test starts from the device set up in secureDevice, with every prerequisite
 * met. openLock builds the start screen, takes the intent it started and builds the lock from that
 * intent, so the lock sees exactly the extras the start screen sends. The tests then drive the
 * shadowed fingerprint manager, keyguard and permissions, and read the lock's error text and
 * finishing state.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App lock: the fingerprint lock screen first, its device-credential fallback, success and failure. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void secureDevice() {
        // Turns the lock on in the stored preferences, which the start screen checks on a fresh
        // start.
        Entries.prefs().edit().putBoolean("useFingerPrint", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprints().setIsHardwareDetected(true);
        // With a detected sensor, the permission, one enrolled fingerprint and a secure keyguard,
        // none of the lock's error messages apply.
        fingerprints().setDefaultFingerprints(1);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private FingerprintActivity openLock() {
        // setup runs with no saved state, so the start screen launches the lock.
        TeacherAidePro start = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        Intent lock = shadowOf(start).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), lock.getComponent().getClassName());
        return Robolectric.buildActivity(FingerprintActivity.class, lock).setup().get();
    }

    private static String error(Activity lock) {
        return ((TextView) lock.findViewById(R.id.errorText)).getText().toString();
    }

    @Test
    public void lockOpensFirstAndAFingerprintUnlocks() {
        FingerprintActivity lock = openLock();
        // An empty error text means no prerequisite message was shown.
        assertEquals("", error(lock));

        fingerprints().authenticationFails();
        assertEquals(lock.getString(R.string.AuthenticationFailed), error(lock));
        // A failed reading leaves the lock open; only a success finishes it.
        assertFalse(lock.isFinishing());

        fingerprints().authenticationSucceeds();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void deviceCredentialUnlocksOnlyWhenConfirmed() {
        FingerprintActivity lock = openLock();
        lock.findViewById(R.id.alternateLogin).performClick();
        ShadowActivity.IntentForResult credential = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.intent.getAction());
        // The credential request is expected under request code 10.
        assertEquals(10, credential.requestCode);

        // Neither back nor a cancelled result unlocks; only RESULT_OK finishes the lock.
        lock.onBackPressed();
        shadowOf(lock).receiveResult(credential.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lock.isFinishing());
        shadowOf(lock).receiveResult(credential.intent, Activity.RESULT_OK, null);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void eachMissingPrerequisiteShowsItsMessage() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // Prerequisites are broken cumulatively, so each new message outranks those already
        // broken. No sensor outranks a missing permission, which outranks no enrolled fingerprint,
        // which outranks an insecure lock screen.
        shadowOf(keyguard).setIsKeyguardSecure(false);
        assertEquals(app.getString(R.string.LockScreenNotEnabled), error(openLock()));
        fingerprints().setHasEnrolledFingerprints(false);
        assertEquals(app.getString(R.string.RegisterAFingerprint), error(openLock()));
        shadowOf(app).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        assertEquals(app.getString(R.string.FingerprintPermissionNotEnabled), error(openLock()));
        fingerprints().setIsHardwareDetected(false);
        assertEquals(app.getString(R.string.NoFingerprintSensor), error(openLock()));
    }
}
