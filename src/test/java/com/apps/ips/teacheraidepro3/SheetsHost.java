/*
 * Runs the import add-on the way a spreadsheet host starts it. open builds its start intent from a
 * selection on an in-memory sheet, load answers the account chooser and waits for the fetched
 * cells, and importTo gives each header a column type and picks the target class. These calls must
 * go in that order on one add-on instance. The test then reads back and prints the master list
 * records the import wrote.
 */
package com.apps.ips.teacheraidepro3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.cloud.CloudServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Google Sheets app's part (that app isn't here): a sheet with student rows selected, and the
 * add-on opened on it with the document, session and account extras. The teacher then picks the
 * account, names the columns and imports to the master list; it prints the students imported.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetsHost {
    /**
     * Row 0 is a header row; rows 1 and 2 are students, and Bob has an empty parent email.
     */
    static final String[][] SHEET = {{"First", "Last", "ID", "Email", "Parent email"},
            {"Ann", "Lee", "7", "ann@school.org", "pat@mail.org"}, {"Bob", "Ray", "8", "bob@school.org", ""}};
    /**
     * One column type for each SHEET column, in the same order; importTo gives the i-th type to
     * headerLabels[i].
     */
    static final int[] COLUMNS = {R.string.importStudentFirstName, R.string.importStudentLastName,
            R.string.importStudentID, R.string.importStudentEmail, R.string.importParent1Email};

    /** Opens the add-on on the sheet with rows top..bottom and columns left..right selected. */
    static ImportStudentInfoAddOn open(String[][] cells, int top, int left, int bottom, int right) throws Exception {
        Account account = new Account("teacher@gmail.com", "com.google");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        // The session-state extra comes from CloudServers.script.select, given the cells and the
        // selection bounds for the document id sheet-1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportStudentInfoAddOn.class)
                .putExtra("com.google.android.apps.docs.addons.DocumentId", "sheet-1")
                .putExtra("com.google.android.apps.docs.addons.SessionState",
                        CloudServers.script.select("sheet-1", cells, top, left, bottom, right))
                .putExtra("com.google.android.apps.docs.addons.Account", account);
        return Robolectric.buildActivity(ImportStudentInfoAddOn.class, intent).setup().get();
    }

    /** The teacher picks the account if asked; the add-on then fetches the selected cells. */
    static ImportStudentInfoAddOn load(ImportStudentInfoAddOn addOn) throws Exception {
        // The add-on asks for an account only when it needs one; null means no activity was
        // started, so there is nothing to answer.
        Intent chooser = shadowOf(addOn).getNextStartedActivity();
        if (chooser != null) {
            shadowOf(addOn).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@gmail.com"));
        }
        // Blocks in Entries.await until the add-on sets dataLoaded.
        Entries.await(() -> addOn.dataLoaded);
        return addOn;
    }

    /** The teacher names each column (string ids, in order) and imports to the class listed as this. */
    static void importTo(ImportStudentInfoAddOn addOn, String period, int... columns) {
        for (int i = 0; i < columns.length; i++) {
            addOn.headerLabels[i].performClick();
            StudentsTest.clickItem(addOn.getString(columns[i]));
        }
        ((View) addOn.periodSelectText.getParent()).performClick();
        StudentsTest.clickItem(period);
    }

    @Test
    public void importSelectedRows() throws Exception {
        // TeacherAide Pro was opened once, and the add-on may see the device's accounts.
        Robolectric.buildActivity(TeacherAidePro.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Rows 1 to 2 and columns 0 to 4 select both students and every column, leaving out the
        // header row.
        ImportStudentInfoAddOn addOn = load(open(SHEET, 1, 0, 2, 4));
        importTo(addOn, addOn.getString(R.string.MasterListOnly), COLUMNS);
        int year = Entries.prefs().getInt("currentYear", 0);
        String[] list = Entries.prefs().getString("allStudentsList" + year, " , ").split(",");
        // The list splits into a leading blank, first/last/id triples and a trailing blank; for "
        // ,Ann,Lee,7,Bob,Ray,8, " that is 8 pieces, so i runs over 1 and 4, and i = 7 stops
        // because 9 is not below 8.
        for (int i = 1; i + 2 < list.length; i += 3) {
            // Each record is keyed by "year", the year, then first, last and id; fields 1, 2, 3, 8
            // and 18 hold first name, last name, id, email and the first parent's email.
            String[] record = Entries.prefs().getString("year" + year + list[i] + list[i + 1] + list[i + 2], "").split(",");
            System.out.println(record[1] + " " + record[2] + ", ID " + record[3] + ", " + record[8] + ", parent 1: " + record[18]);
        }
    }
}
