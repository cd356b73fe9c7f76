/*
 * Walks from the start activity into the Settings hub and on into each entry. Every screen is
 * built with the exact intent the previous click started, so it gets the same extras a real launch
 * would; the static helpers are shared by the other settings tests. The hub reads the current year
 * and term from shared preferences and passes them on. The tests check that each entry's intent
 * names the right class and carries exactly the listed extras, and that a wide layout shows every
 * entry. They also check that opening a screen without storage permission first asks for it.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 1: TeacherAidePro → Settings, and each entry of the hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /**
     * The preferences the app reads; tests seed them before building any activity.
     */
    static SharedPreferences prefs() {
        return Entries.prefs();
    }

    static TextView find(View view, String text) {
        return Entries.findText(view, text);
    }

    /**
     * The decor view holds the whole window, so text searches reach all the content.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Clicks the view showing this text (or its clickable row) and returns the intent started. */
    static Intent click(Activity activity, String text) {
        View view = find(root(activity), text);
        // Labels often sit inside a clickable row, so parents are climbed until one has a click
        // listener; the label itself ends the climb if it has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Returns the next intent recorded as started, or null if the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** TeacherAidePro → Settings: the hub, built with the intent the start gave. */
    static Settings2 openHub() {
        // setup() creates, starts and resumes the start screen, so its click handlers are in place
        // before the click.
        TeacherAidePro start = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        Intent intent = click(start, "Settings");
        assertEquals(Settings2.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Settings2.class, intent).setup().get();
    }

    /** TeacherAidePro → Settings → the entry with this label: the screen, built with its intent. */
    static <T extends Activity> T openScreen(String label, Class<T> screen) {
        // Grants storage first. Without the grant, the hub starts a permission request instead of
        // the screen, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = click(openHub(), label);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachEntryOpensItsScreenWithTheExtrasItReads() {
        // currentMP 2 appears as the hub's currentTerm and as the currentTerm extra.
        prefs().edit().putInt("currentYear", 1).putInt("currentMP", 2).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings2 hub = openHub();
        assertEquals(1, hub.currentYear);
        assertEquals(2, hub.currentTerm);
        assertEquals("Google", hub.market);
        assertFalse(hub.isSubscriptionActive);

        // Each row holds a label, the expected class and the exact extra keys. The size check
        // makes any added or dropped extra fail.
        Object[][] entries = {
                {"Bulk email settings", SettingsBulkEmailOptions.class, new String[]{"scale", "deviceType", "market"}},
                {"UI display options", SettingsDisplayOptions.class, new String[]{"scale", "deviceType", "market", "currentYear"}},
                {"Random settings", SettingsRandomOptions.class, new String[]{"scale", "deviceType", "market"}},
                {"Term settings", SettingsTermNames.class, new String[]{"scale", "deviceType", "currentYear"}},
                {"Customize attendance buttton text", SettingsAttendance.class, new String[]{"scale", "deviceType"}},
                {"Cloud Options", SettingsCloudAccount.class, new String[]{"scale", "deviceType", "market"}},
                {"Google Classroom", SettingsGoogleClassroom.class, new String[]{"scale", "deviceType"}},
                {"Customize grade title", SettingsGradeSymbols.class, new String[]{"scale", "deviceType"}},
                {"Quick notes", SettingsQuickNotes.class, new String[]{"scale", "deviceType"}},
                {"Advisor info", SettingsAdvisors.class, new String[]{"scale", "deviceType"}},
                {"Subscription", SettingsSubscription.class, new String[]{"scale", "fontSize", "deviceType", "market"}},
                {"Backup restore", SettingsBackupRestore.class, new String[]{"scale", "deviceType", "currentYear", "market"}},
                {"Title app files", SettingsFolderStats.class, new String[]{"scale", "deviceType"}},
                {"Export CSV", SettingsCSVExport.class, new String[]{"scale", "deviceType", "currentYear", "currentTerm",
                        "byPassSubscription", "isSubscriptionActive"}},
                {"Security", SettingsSecurity.class, new String[]{"scale", "deviceType"}},
                {"Other apps", OtherApps.class, new String[]{"market", "deviceType"}},
                {"Social media", SocialMedia.class, new String[]{"market", "deviceType"}},
        };
        for (Object[] entry : entries) {
            Intent intent = click(hub, (String) entry[0]);
            assertEquals((String) entry[0], ((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            String[] keys = (String[]) entry[2];
            assertEquals((String) entry[0], keys.length, intent.getExtras().size());
            for (String key : keys) {
                assertTrue(entry[0] + " " + key, intent.hasExtra(key));
            }
            // Only year and term have values fixed by the seeded preferences; the other extras are
            // checked by key alone.
            if (intent.hasExtra("currentYear")) {
                assertEquals(1, intent.getIntExtra("currentYear", -1));
            }
            if (intent.hasExtra("currentTerm")) {
                assertEquals(2, intent.getIntExtra("currentTerm", -1));
            }
            // the screen opens with these extras
            assertNotNull(Robolectric.buildActivity((Class<? extends Activity>) entry[1], intent).setup().get());
        }
    }

    @Test
    @Config(qualifiers = "w900dp-h1200dp")
    public void tabletCardsHoldEveryEntry() {
        Settings2 hub = openHub();
        // The qualifiers give a 900 dp width, which must exceed 720 for the wide layout under
        // test.
        assertTrue(hub.screenWidthDp > 720);
        String[] labels = {"Subscription", "Backup restore", "Export CSV", "Title app files", "Security", "Term settings",
                "UI display options", "Random settings", "Customize attendance buttton text", "Customize grade title",
                "Quick notes", "Advisor info", "Bulk email settings", "Google Classroom", "Cloud Options", "Social media",
                "Other apps"};
        for (String label : labels) {
            // isShown is true only if the view and all its ancestors are visible, so a hidden card
            // fails here.
            assertTrue(label, find(root(hub), label).isShown());
        }
    }

    @Test
    public void grantingStorageCreatesTheAppFoldersBeforeTheScreenOpens() {
        // the grant is kept for the process; start from a process that has not had it
        TeacherAidePro.storagePermissionGranted = false;
        Settings2 hub = openHub();
        File userBackup = new File(Environment.getExternalStorageDirectory(), "TAPro3/UserBackup");
        // With no grant yet, the folders have not been made.
        assertFalse(userBackup.exists());
        // The click records a permission request in place of the screen, asking for external
        // storage.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(hub, "Backup restore").getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        // Both results are delivered with this code so that they answer the request that was
        // recorded.
        int requestCode = shadowOf(hub).getLastRequestedPermission().requestCode;

        // denied: no folders, and the prompt leads to the app's system settings page
        hub.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(userBackup.exists());
        android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("backup/restore screen is not available"));
        // The prompt's positive button opens the app's page in system settings.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settingsPage = shadowOf(hub).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsPage.getAction());
        assertEquals("package:" + hub.getPackageName(), settingsPage.getDataString());

        // The grant is made before the granted result is delivered, so the hub can create the
        // folders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hub.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(userBackup.isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TAPro3/CSVExport").isDirectory());
        // Started intents are consumed in order, so this one follows the settings page. It is the
        // screen first asked for, with the usual market extra.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(SettingsBackupRestore.class.getName(), opened.getComponent().getClassName());
        assertEquals("Google", opened.getStringExtra("market"));
    }
}
