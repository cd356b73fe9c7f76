/*
 * Drives ImportStudentInfoAddOn the way a spreadsheet add-on launch does, with a document id, a
 * session state and an account in the intent. It checks three stages: the prompt shown when the
 * main app has never been started, the account chooser once it has been, and the import of
 * selected sheet rows into a class. The later tests start TeacherAidePro first because the add-on
 * behaves differently after that. What the import wrote is read back through Entries.prefs().
 */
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

    /**
     * Builds and fully starts the add-on activity with the three add-on extras, so every test
     * opens it with identical input.
     */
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
        // The add-on shows its prompt during setup, so the latest dialog already exists here, and
        // pressing its positive button must end the activity.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(addOn.isFinishing());
    }

    @Test
    public void afterTheAppWasOpenedTheChosenAccountIsKept() {
        // Starting TeacherAidePro once marks the app as opened, and GET_ACCOUNTS is granted so the
        // add-on may read accounts.
        Robolectric.buildActivity(TeacherAidePro.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ImportStudentInfoAddOn addOn = openFromSheets();
        Intent chooser = shadowOf(addOn).getNextStartedActivity();
        // Only the component is compared, so the chooser is recognised by the activity it targets
        // and not by its extras.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null).getComponent(),
                chooser.getComponent());
        // The chooser result carries the picked account name, which the add-on must store under
        // script_account.
        shadowOf(addOn).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("teacher@example.com", Entries.prefs().getString("script_account", null));
    }

    @Test
    public void selectedRowsAreMappedAndSavedToAClassAndAOneCellSelectionIsRefused() throws Exception {
        Robolectric.buildActivity(TeacherAidePro.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Keys carry year, term and class as one number: year 1 and term 1 give cn101, and
        // Biology, class 1 of that list, gives 10101 (1*10000 + 1*100 + 1). Bob already exists
        // with phone 555 in field 7, and the class has one date and one assignment.
        Entries.prefs().edit().putInt("currentYear", 1).putInt("currentMP", 1).putString("cn101", " ,Algebra,Biology, ")
                .putString("date10101", " ,1000, ").putString("title10101", " ,Quiz, ")
                .putString("allStudentsList1", " ,Bob,Ray,8, ").putString("year1BobRay8", " ,Bob,Ray,8,,0,M,555,,,,available,,,,,,,,0,Email,,,,,0,Email,,, ")
                .commit();
        // One empty cell selected: the add-on says the sheet can't be read and imports nothing.
        ImportStudentInfoAddOn addOn = SheetsHost.load(SheetsHost.open(SheetsHost.SHEET, 5, 0, 5, 0));
        assertEquals(addOn.getString(R.string.SheetAddonNotWorking), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, addOn.dataTable.getChildCount());

        // A multi-cell selection is loaded and then imported into Biology, using
        // SheetsHost.COLUMNS as the column mapping.
        addOn = SheetsHost.load(SheetsHost.open(SheetsHost.SHEET, 1, 0, 2, 4));
        SheetsHost.importTo(addOn, "Biology", SheetsHost.COLUMNS);
        // A new student is appended after the existing ones in the year list, while the class list
        // is expected with Ann ahead of Bob, each followed by an active status.
        assertEquals(" ,Bob,Ray,8,Ann,Lee,7, ", Entries.prefs().getString("allStudentsList1", ""));
        assertEquals(" ,Ann,Lee,7,active,Bob,Ray,8,active, ", Entries.prefs().getString("classStudentNames10101", ""));
        String[] ann = Entries.prefs().getString("year1AnnLee7", "").split(",");
        assertEquals("ann@school.org pat@mail.org", ann[8] + " " + ann[18]);
        // Bob was on the list: his stored phone stays and the sheet adds his email.
        String[] bob = Entries.prefs().getString("year1BobRay8", "").split(",");
        assertEquals("555 bob@school.org", bob[7] + " " + bob[8]);
        // Ann's new rows line up with the class's one date and one assignment.
        String rows = "";
        for (String key : new String[]{"attendance", "attendanceCom", "as", "assignmentCom"}) {
            rows += Entries.prefs().getString(key + "10101AnnLee7", "") + "|";
        }
        // Each row keeps the leading and trailing " " fields around one value: E for attendance,
        // EXEMPT for the assignment, and empty for both comment rows.
        assertEquals(" ,E, | ,, | ,EXEMPT, | ,, |", rows);
    }
}
