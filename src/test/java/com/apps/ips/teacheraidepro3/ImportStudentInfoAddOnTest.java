package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportStudentInfoAddOnTest {

    private static ImportStudentInfoAddOn openFromSheets() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportStudentInfoAddOn.class)
                .putExtra("com.google.android.apps.docs.addons.DocumentId", "sheet1")
                .putExtra("com.google.android.apps.docs.addons.SessionState", "state")
                .putExtra("com.google.android.apps.docs.addons.Account", new Account("teacher@example.com", "com.google"));
        return Robolectric.buildActivity(ImportStudentInfoAddOn.class, intent).setup().get();
    }

    @Test
    public void beforeTheAppWasOpenedTheAddOnOnlyAsksToOpenIt() {
        ImportStudentInfoAddOn addOn = openFromSheets();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addOn.isFinishing());
    }

    @Test
    public void afterTheAppWasOpenedTheChosenAccountIsKept() {
        Robolectric.buildActivity(TeacherAidePro.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ImportStudentInfoAddOn addOn = openFromSheets();
        Intent chooser = shadowOf(addOn).getNextStartedActivity();
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null).getComponent(),
                chooser.getComponent());
        shadowOf(addOn).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("teacher@example.com", Entries.prefs().getString("script_account", null));
    }
}
