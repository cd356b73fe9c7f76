/*
 * Exercises the data screens reached from the settings hub: folder statistics and clean-up, CSV
 * export, year and settings backup and restore, and the links to other apps and social media.
 * Every screen is opened through SettingsHubTest.openScreen, which grants storage first. That
 * makes the app create its TAPro3 folders under the external storage root that the helpers here
 * write and read. Tests seed shared preferences, then press rows, list items and positive buttons
 * in the order the screens show them. They check files on disk, renamed preference keys, toasts
 * and the intents the screens start.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsHubTest.click;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.find;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.openHub;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.openScreen;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.prefs;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.root;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.clickRow;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.dialog;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.dialogEdits;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 11, 12, 13 and 15: app folders, CSV export, backup and restore, other apps and social media. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {

    /**
     * Resolves a path under the emulated external storage root, where the app keeps its TAPro3
     * folders.
     */
    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Creates or overwrites the file. FileWriter throws if the parent folder is missing, so tests
     * open a screen that makes the folders before writing.
     */
    static File write(String path, String text) throws IOException {
        File file = external(path);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /**
     * Reads the whole file back as UTF-8 text for substring checks.
     */
    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Depth-first walk that gathers, in layout order, every TextView whose text equals the given
     * string, so callers can pick one match by index.
     */
    static void collect(android.view.View view, String text, java.util.List<android.widget.TextView> found) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            found.add((android.widget.TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the second view showing this text (the settings row's Backup or Restore). */
    static void clickSecond(android.app.Activity activity, String text) {
        java.util.List<android.widget.TextView> found = new java.util.ArrayList<>();
        collect(root(activity), text, found);
        // Index 1 is the second match in layout order; fewer than two matches make get throw.
        found.get(1).performClick();
    }

    static void chooseItem(int position) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appFoldersCountsAndDeletes() throws IOException {
        // Ann Lee with ID 7 is a year 0 student, so a photo named Ann_Lee_7.jpg counts as used and
        // Old_Kid_9.jpg does not.
        prefs().edit().putString("allStudentsList0", " ,Ann,Lee,7, ").commit();
        // the start makes the folders (with the photo folder's marker) once storage is granted
        SettingsFolderStats stats = openScreen("Title app files", SettingsFolderStats.class);
        // The first open creates the folders, with a .nomedia marker in Photos, before any file is
        // written.
        assertTrue(external("TAPro3/Photos/.nomedia").exists());
        write("TAPro3/Photos/Ann_Lee_7.jpg", "used");
        write("TAPro3/Photos/Old_Kid_9.jpg", "unused");
        write("TAPro3/AutoBackup/new.txt", "new");
        File old = write("TAPro3/AutoBackup/old.txt", "old");
        // Backdates old.txt by twenty days, 20 × 86,400,000 = 1,728,000,000 ms, so the autobackup
        // clean-up can tell it from new.txt.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000));
        write("TAPro3/UserBackup/a.txt", "a");
        write("TAPro3/UserBackup/b.txt", "b");
        write("TAPro3/PDF/Math_Attendance_Summary.pdf", "pdf");

        // Opening again recounts with the new files; the .nomedia marker is not among the 2
        // photos.
        stats = openScreen("Title app files", SettingsFolderStats.class);
        assertTrue(stats.photosText.getText().toString().startsWith("2 Photos"));
        assertEquals("1 Unused photos", stats.unusedPhotosText.getText().toString());
        assertTrue(stats.userBackupText.getText().toString().startsWith("2 Files"));
        assertTrue(stats.autoBackupText.getText().toString().startsWith("2 Files"));

        clickRow(stats, "Student photos info");
        // Item 1 of the photo options, once confirmed, deletes only unused photos; the used photo
        // and the marker stay.
        chooseItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(external("TAPro3/Photos/Old_Kid_9.jpg").exists());
        assertTrue(external("TAPro3/Photos/Ann_Lee_7.jpg").exists());
        assertTrue(external("TAPro3/Photos/.nomedia").exists());
        assertTrue(stats.photosText.getText().toString().startsWith("1 Photos"));
        assertEquals("0 Unused photos", stats.unusedPhotosText.getText().toString());

        clickRow(stats, "Autobackup info");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Option 1 of the autobackup sheet, once confirmed, deletes the twenty-day-old file but
        // keeps the fresh one.
        sheet.findViewById(R.id.tvOption1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(old.exists());
        assertTrue(external("TAPro3/AutoBackup/new.txt").exists());
        assertTrue(stats.autoBackupText.getText().toString().startsWith("1 Files"));

        clickRow(stats, "Userbackup label");
        AlertDialog chooser = (AlertDialog) dialog();
        // The backup list's order is not fixed, so the row showing b.txt is located from the
        // adapter before it is clicked.
        int position = chooser.getListView().getAdapter().getItem(0).toString().equals("b.txt") ? 0 : 1;
        chooser.getListView().performItemClick(null, position, position);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(external("TAPro3/UserBackup/b.txt").exists());
        assertTrue(external("TAPro3/UserBackup/a.txt").exists());
        assertTrue(stats.userBackupText.getText().toString().startsWith("1 Files"));

        clickRow(stats, "PDF reports info");
        // Confirming the PDF row deletes the report in the PDF folder.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(external("TAPro3/PDF/Math_Attendance_Summary.pdf").exists());
    }

    @Test
    public void aYear3StudentsPhotoIsKept() throws IOException {
        // The student is listed only in year index 2. Their photo still counts as used, so lists
        // beyond year 0 are consulted.
        prefs().edit().putString("allStudentsList2", " ,Cy,Ng,5, ").commit();
        openScreen("Title app files", SettingsFolderStats.class);
        write("TAPro3/Photos/Cy_Ng_5.jpg", "year 3");
        write("TAPro3/Photos/Old_Kid_9.jpg", "unused");
        SettingsFolderStats stats = openScreen("Title app files", SettingsFolderStats.class);
        assertEquals("1 Unused photos", stats.unusedPhotosText.getText().toString());
        clickRow(stats, "Student photos info");
        chooseItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(external("TAPro3/Photos/Old_Kid_9.jpg").exists());
        assertTrue(external("TAPro3/Photos/Cy_Ng_5.jpg").exists());
    }

    /** One class in year 0, term 0: a student with a record, attendance, an assignment and a note. */
    static void storeClass() {
        prefs().edit().putString("cn0", " ,Math/A,Biology,,,,,,,,,,,,,,,,,,, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,x, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,M,F,X1,2010,,,,,,Asian,555-1,555-2,555-3,,0,a@x.org,b@x.org,c@x.org,S-77,0,Email, ")
                .putString("date0", " ,1700000000000,1700086400000, ")
                .putString("attendance0AnnLee7", " ,P,UA, ")
                .putString("attendanceCom0AnnLee7", " ,,sick, ")
                .putString("title0", " ,Quiz 1, ").putString("mxp0", " ,10, ").putString("Acat0", " ,0, ")
                .putString("Adate0", " ,1700000000000, ").putString("as0AnnLee7", " ,9, ")
                .putString("assignmentCom0AnnLee7", " ,good*! neat, ")
                .putString("sNotes0AnnLee7", " ,1700000000000,Helped*! kindly,P, ")
                .putString("allStudentsList0", " ,Ann,Lee,7, ")
                .commit();
    }

    @Test
    public void csvExportWritesEachSectionAndKeepsSubscriberPartsLocked() throws IOException {
        storeClass();
        // Year 0 shows two terms, so the term menu must offer exactly two items.
        prefs().edit().putInt("visibleTerms0", 2).commit();
        SettingsCSVExport export = openScreen("Export CSV", SettingsCSVExport.class);
        // unpaid: the class choice, the subscription export and the ID columns are locked
        assertFalse(export.classButton.isClickable());
        assertFalse(export.subscriptionBox.isEnabled());
        export.termButton.performClick();
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        export.exportButton.performClick();
        // Exporting with no section ticked shows a prompt and writes no file.
        assertEquals("CSV select 1 data", shadowOf((AlertDialog) dialog()).getMessage().toString());
        assertFalse(external("TAPro3/CSVExport/Math A_CSVExport.csv").exists());

        export.studentInfoBox.setChecked(true);
        export.pdfSummaryBox.setChecked(true);
        export.detailedReportBox.setChecked(true);
        export.assignmentsBox.setChecked(true);
        export.commentsBox.setChecked(true);
        export.notesBox.setChecked(true);
        export.exportButton.performClick();

        // The class name Math/A appears as "Math A" in the file name.
        File csv = external("TAPro3/CSVExport/Math A_CSVExport.csv");
        String text = read(csv);
        // Student info row: the birth year is quoted, and the record's blank and flag fields get
        // no columns.
        assertTrue(text, text.contains("Ann,Lee,7,F,X1,\"2010\",Asian,555-1,555-2,555-3,a@x.org,b@x.org,c@x.org,S-77\n"));
        // summary: P and UA counted once each, the blank labels get no column, no ID column
        assertTrue(text, text.contains("Ann,Lee,1,1,0,0,0,0\n"));
        // Detailed attendance follows each mark with its quoted comment, an empty comment as "".
        assertTrue(text, text.contains("Ann,Lee,P,\"\",UA,\"sick\"\n"));
        assertTrue(text, text.contains(",Quiz 1,"));
        // The stored "*!" in assignment comments and notes comes out as a comma inside a quoted
        // field.
        assertTrue(text, text.contains(",\"good, neat\"\n"));
        assertTrue(text, text.contains(",\"Helped, kindly\"\n"));
        // Unpaid, the summary row has no ID column after the name.
        assertFalse(text, text.contains("Ann,Lee,7,1,1"));

        // The export then shares the file through ACTION_SEND. The stream is a content URI, with
        // the space in the name escaped as %20.
        Intent share = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString().endsWith("CSVExport/Math%20A_CSVExport.csv"));

        // a subscriber gets the ID column and the subscription export
        Intent paid = new Intent(export.getIntent()).putExtra("isSubscriptionActive", true);
        // Copies the hub's extras and adds isSubscriptionActive, so the paid screen gets the same
        // year and term.
        SettingsCSVExport subscriber = Robolectric.buildActivity(SettingsCSVExport.class, paid).setup().get();
        assertTrue(subscriber.subscriptionBox.isEnabled());
        subscriber.classButton.performClick();
        PopupMenu classes = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 0 picks the class. The paid export rewrites the same file, with ID 7 now after
        // the name in the summary.
        shadowOf(classes).getOnMenuItemClickListener().onMenuItemClick(classes.getMenu().findItem(0));
        subscriber.pdfSummaryBox.setChecked(true);
        subscriber.exportButton.performClick();
        assertTrue(read(csv).contains("Ann,Lee,7,1,1,0,0,0,0\n"));
    }

    @Test
    public void studentInfoCsvHeadingsNameTheirColumns() throws IOException {
        storeClass();
        // A record as EditStudent writes it: phone, email, address, then each parent's name, phone,
        // alternate phone and email.
        prefs().edit().putString("year0AnnLee7", " ,Ann,Lee,7,,0,F,555-0,ann@x.org,1 Elm St!* Town,,,,,,"
                + "Pat Lee,555-1,555-2,pat@x.org,0,Email,Sam Lee,555-3,555-4,sam@x.org,0,Email, ").commit();
        // Only student info is ticked, so the file's first line is its heading row and the second
        // line is Ann's row.
        SettingsCSVExport export = openScreen("Export CSV", SettingsCSVExport.class);
        export.studentInfoBox.setChecked(true);
        export.exportButton.performClick();
        String[] lines = read(external("TAPro3/CSVExport/Math A_CSVExport.csv")).split("\n");
        assertEquals("First Name,Last Name,Student ID,Phone,Email,Address,Parent 1 Name,Parent 1 Phone,"
                + "Parent 1 Alt Phone,Parent 1 Email,Parent 2 Name,Parent 2 Phone,Parent 2 Alt Phone,Parent 2 Email", lines[0]);
        // The stored marks in the address come out as a comma inside quotes; blank and flag fields
        // are left out.
        assertEquals("Ann,Lee,7,555-0,ann@x.org,\"1 Elm St, Town\",Pat Lee,555-1,555-2,pat@x.org,"
                + "Sam Lee,555-3,555-4,sam@x.org", lines[1]);
    }

    @Test
    public void yearBackupRoundTripDeleteAndSettingsRoundTrip() throws IOException {
        storeClass();
        // Three year names, two term names followed by blanks, and two settings flags. The
        // settings round trip is checked against these flags later.
        prefs().edit().putString("yearNames", " ,Alpha,Beta,Gamma, ").putString("termNames0", " ,Fall,Spring,,,,, ")
                .putInt("currentYear", 0).putBoolean("callOneTime", false).putBoolean("speakFirstNameOnly", true).commit();
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        assertEquals("Alpha", backup.yearLabel.getText().toString());

        // the cloud rows open, but ask for a linked account first
        backup.photosBackupButton.performClick();
        // The cloud photo row asks for a linked account before doing anything.
        assertEquals("Enable cloud option first", shadowOf((AlertDialog) dialog()).getMessage().toString());

        clickRow(backup, "Backup");
        // Item 0 of the backup choice is followed by a name field, and that name becomes the file
        // name in UserBackup.
        chooseItem(0);
        dialogEdits().get(0).setText("Fall backup");
        press(DialogInterface.BUTTON_POSITIVE);
        File backupFile = external("TAPro3/UserBackup/Fall backup.txt");
        assertTrue(backupFile.exists());

        // restore into year 1 (Beta)
        prefs().edit().putInt("currentYear", 1).commit();
        SettingsBackupRestore intoBeta = openScreen("Backup restore", SettingsBackupRestore.class);
        assertEquals("Beta", intoBeta.yearLabel.getText().toString());
        clickRow(intoBeta, "Restore");
        chooseItem(0);
        // Restore shows two lists in turn, and the first entry is taken in each.
        chooseItem(0);
        // Year 1 takes the backed-up year's name, Alpha, while the other names stay.
        assertEquals(" ,Alpha,Alpha,Gamma, ", prefs().getString("yearNames", ""));
        // Restored keys carry year 1's numbering: classStudentNames0 becomes
        // classStudentNames10000 and cn0 becomes cn100.
        assertEquals(" ,Ann,Lee,7,x, ", prefs().getString("classStudentNames10000", ""));
        // Blank class names are filled with Period defaults, and blank term names below with Term
        // defaults.
        assertEquals(" ,Math/A,Biology,Period 3,Period 4,Period 5,Period 6,Period 7,Period 8,Period 9,Period 10,"
                + "Period 11,Period 12,Period 13,Period 14,Period 15,Period 16,Period 17,Period 18,Period 19,Period 20, ",
                prefs().getString("cn100", ""));
        assertEquals(" ,Fall,Spring,Term 3,Term 4,Term 5,Term 6, ", prefs().getString("termNames1", ""));
        // The student record is copied as it is. Notes keep their raw "*!" marks, since only the
        // export turns them into commas.
        assertEquals(prefs().getString("year0AnnLee7", ""), prefs().getString("year1AnnLee7", ""));
        assertEquals(" ,Ann,Lee,7, ", prefs().getString("allStudentsList1", ""));
        assertEquals(" ,P,UA, ", prefs().getString("attendance10000AnnLee7", ""));
        assertEquals(" ,,sick, ", prefs().getString("attendanceCom10000AnnLee7", ""));
        assertEquals(" ,Quiz 1, ", prefs().getString("title10000", ""));
        assertEquals(" ,9, ", prefs().getString("as10000AnnLee7", ""));
        assertEquals(" ,1700000000000,Helped*! kindly,P, ", prefs().getString("sNotes10000AnnLee7", ""));
        assertEquals(" ,1700000000000,1700086400000, ", prefs().getString("date10000", ""));

        // delete a chosen backup
        clickRow(intoBeta, "Delete text");
        chooseItem(0);
        // Delete also takes two list choices in turn; afterwards the backup file is gone.
        chooseItem(0);
        assertFalse(backupFile.exists());
        // A file that is no backup, such as an empty one, is refused.
        write("TAPro3/UserBackup/Empty.txt", "");
        clickRow(intoBeta, "Restore");
        // Only Empty.txt is left in UserBackup, so item 0 picks it.
        chooseItem(0);
        chooseItem(0);
        assertEquals("Not a valid backup file.", ShadowToast.getTextOfLatestToast());
        // The refused restore leaves year 1's student list as it was.
        assertEquals(" ,Ann,Lee,7, ", prefs().getString("allStudentsList1", ""));

        // settings backup and restore
        File settingsFile = external("TAPro3/SettingsBackup/TAProSettingsUserBackup.txt");
        assertFalse(settingsFile.exists());
        // The settings row's Backup writes TAPro3/SettingsBackup/TAProSettingsUserBackup.txt at
        // once, with no dialog.
        clickSecond(intoBeta, "Backup");
        assertTrue(settingsFile.exists());
        // These changes come after the settings backup, and restoring must undo them.
        prefs().edit().putBoolean("callOneTime", true).putBoolean("speakFirstNameOnly", false)
                .putString("advisors", " ,Changed,,,, ").commit();
        clickSecond(intoBeta, "Restore");
        chooseItem(0);
        chooseItem(0);
        assertFalse(prefs().getBoolean("callOneTime", true));
        assertTrue(prefs().getBoolean("speakFirstNameOnly", false));
        // advisors had no value when the settings were backed up, and after restore it reads " ,
        // ".
        assertEquals(" , ", prefs().getString("advisors", ""));
    }

    @Test
    public void otherAppsAndSocialMediaOpenTheirLinks() {
        OtherApps apps = openScreen("Other apps", OtherApps.class);
        // The leading spaces are part of the row's text, so find must match them.
        clickRow(apps, "  Rubric scorer free");
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market: URI naming the other app's package.
        assertEquals("market://details?id=com.apps.ips.rubricscorer2", store.getDataString());

        SocialMedia social = openScreen("Social media", SocialMedia.class);
        clickRow(social, "YouTube");
        Intent page = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The social media row opens a web page through ACTION_VIEW.
        assertTrue(page.getDataString().startsWith("https://www.youtube.com/"));
    }
}
