/*
 * Robolectric tests for the progress-report screen. Most tests seed the "UserDB" preferences with
 * storeClass, open ProgressReport through the same intent the student browser or the reports entry
 * builds, and then drive its views, popup menus and dialogs. Each test checks both what is shown
 * and the comma-separated strings written back to preferences. The static helpers below hold that
 * shared flow: they seed data, build intents, walk view trees, pick popup items, press dialog
 * buttons, and apply a subscription so that the paid-only actions unlock.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.Manifest;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {

    /**
     * Student key made of the first name, last name and email joined with no separator, the form
     * classReportIntent asserts for the first student; per-student preference keys append it.
     */
    static final String KEY = "AnnLeeann@school.org";
    /**
     * One day in milliseconds; the seeded dates sit one and two days before now, so range filters
     * such as Today can exclude them.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Every helper reads and writes this one preferences file, the same store the activity uses,
     * so seeded values and saved edits meet here.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /** Class 1 of year 1, term 1 (class id 10101) with two students; Ann has marks, scores and a note. */
    static void storeClass() {
        // Stored lists open with " ," and close with ", ", so real entries sit between the two
        // blank slots; the two dates here make two attendance days and two assignments, in
        // matching order across the date, mark, title, max-points and score lists.
        long now = System.currentTimeMillis();
        // commit rather than apply, so the values are on disk before the activity is built in the
        // same thread.
        prefs().edit()
                .putString("cn101", " ,Algebra,Biology, ")
                .putString("classStudentNames10101", " ,Ann,Lee,ann@school.org,1,Bob,Ray,bob@school.org,2, ")
                .putString("year1" + KEY, " ,Ann,Lee,ann@school.org,,0,M,,ann.home@mail.org,,,,,,,Pat Lee,,,pat@mail.org,,Email,,,,,0,Email, ")
                .putString("date10101", " ," + (now - 2 * DAY) + "," + (now - DAY) + ", ")
                .putString("attendance10101" + KEY, " ,P,UA, ")
                .putString("attendanceCom10101" + KEY, " ,,late bus, ")
                .putString("title10101", " ,Quiz 1,Test 1, ")
                .putString("Adate10101", " ," + (now - 2 * DAY) + "," + (now - DAY) + ", ")
                .putString("mxp10101", " ,10,20, ")
                .putString("Acat10101", " ,0,0, ")
                .putString("as10101" + KEY, " ,8,15, ")
                .putString("sNotes10101" + KEY, " ," + (now - DAY) + ",Helped a friend,P, ")
                .commit();
    }

    /** TeacherAidePro, Browse students, then Ann's report icon: the intent BrowseStudents sends. */
    static Intent reportIntent() {
        // The list names Bob before Ann on purpose; the browser sorts it, which the click below
        // relies on, and currentYear and currentMP select the year-1, term-1 data seeded by
        // storeClass.
        prefs().edit().putString("allStudentsList1", " ,Bob,Ray,bob@school.org,Ann,Lee,ann@school.org, ")
                .putInt("currentYear", 1).putInt("currentMP", 1).commit();
        BrowseStudents browse = Entries.open(RuntimeEnvironment.getApplication().getString(R.string.BrowseStudentsEntry),
                BrowseStudents.class).setup().get();
        // The list is sorted by name, so Ann's row comes first.
        browse.reportIcons[0].performClick();
        // Robolectric records the started intent instead of launching it; tests then build
        // ProgressReport from this same intent.
        Intent intent = shadowOf(browse).getNextStartedActivity();
        assertEquals(ProgressReport.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** TeacherAidePro's progress reports entry: the current class's reports, at its first student. */
    static Intent classReportIntent() {
        // currentPeriod 1 with year 1 and term 1 selects class id 10101; the entry is expected to
        // open at the first student of that class, whose key the assertion checks.
        prefs().edit().putInt("currentYear", 1).putInt("currentMP", 1).putInt("currentPeriod", 1).commit();
        Intent intent = Entries.open(RuntimeEnvironment.getApplication().getString(R.string.ProgressReportsEntry),
                ProgressReport.class).getIntent();
        assertEquals("AnnLeeann@school.org", intent.getStringExtra("studentString"));
        return intent;
    }

    /**
     * Seeding must run before reportIntent, because the browser reads the class and student lists
     * when it is set up.
     */
    static ProgressReport start() {
        storeClass();
        return Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
    }

    /** True when a shown text view under the view holds exactly this text. */
    static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so text on a hidden tab or a
        // filtered-out row does not count; the negative checks after a range change depend on
        // this.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first search that stops at the first match; it returns false for a leaf that is
        // neither a matching TextView nor a ViewGroup.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void pick(int item) {
        // The listener is invoked directly with the menu item at that index, so no popup view has
        // to be laid out or clicked; the index follows the order in which the activity adds items.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the first EditText in depth-first order, or null when there is none; dialogs used
     * here hold a single input field.
     */
    static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a dialog button and runs the click it posts. */
    static void press(AlertDialog dialog, int button) {
        // The click only posts the dialog's handler to the main looper; without idling, the saved
        // preference or follow-up dialog would not exist yet when the test asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects CheckBoxes in layout order, so list indices match the order of options on the
     * settings dialog.
     */
    static void boxes(View view, java.util.List<CheckBox> found) {
        if (view instanceof CheckBox) {
            found.add((CheckBox) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                boxes(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static String stored(String key) {
        // Returns null when the key was never written, which makes an absent list fail the
        // equality checks.
        return prefs().getString(key, null);
    }

    @Test
    public void showsAttendanceAssignmentsAndNotesForTheChosenRange() {
        // Yesterday's note, two assignments and both attendance days are all visible here, so the
        // default range covers at least the last two days.
        ProgressReport report = start();
        View root = report.getWindow().getDecorView();
        assertEquals("Ann Lee", report.studentNameView.getText().toString());
        assertEquals("Biology", report.classNameView.getText().toString());
        // Attendance: a mark per day and the day's comment.
        assertEquals("P", report.categoryViews[0].getText().toString());
        assertEquals("UA", report.categoryViews[1].getText().toString());
        assertTrue(shows(root, "late bus"));

        ((View) report.assignmentIcon.getParent()).performClick();
        assertTrue(shows(root, "Quiz 1"));
        assertTrue(shows(root, "Test 1"));

        ((View) report.notesIcon.getParent()).performClick();
        assertTrue(shows(root, "Helped a friend"));

        // The range popup is reopened before each pick because picking dismisses it; item 0 stores
        // "Today", which drops yesterday's note from view.
        report.dateRangeView.performClick();
        pick(0);
        assertEquals("Today", stored("dateRangeString"));
        assertFalse(shows(root, "Helped a friend"));
        report.dateRangeView.performClick();
        // Item 3 stores "All", restoring the note, so the range is saved and reapplied without
        // rebuilding the activity.
        pick(3);
        assertEquals("All", stored("dateRangeString"));
        assertTrue(shows(root, "Helped a friend"));
    }

    @Test
    public void editsAnAttendanceDayAScoreAndAComment() {
        ProgressReport report = start();
        // entryRows index 1 is the second day, so only the second slot of the stored attendance
        // list changes.
        report.entryRows[1].performClick();
        // The menu lists the 8 named codes; the fourth is AE.
        pick(3);
        assertEquals("AE", report.categoryViews[1].getText().toString());
        assertEquals(" ,P,AE, ", stored("attendance10101" + KEY));

        ((View) report.assignmentIcon.getParent()).performClick();
        // gradeCells index 0 is the first assignment; the score typed into the dialog replaces
        // only the first slot of the score list.
        report.gradeCells[0].performClick();
        field(dialog().getWindow().getDecorView()).setText("9");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,9,15, ", stored("as10101" + KEY));

        report.commentViews[1].performClick();
        field(dialog().getWindow().getDecorView()).setText("Retake, please");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Commas in a comment are stored as "*!" because a comma would split the entry; the first
        // slot stays blank since only the second assignment got a comment.
        assertEquals(" ,,Retake*! please, ", stored("assignmentCom10101" + KEY));
    }

    @Test
    public void addsDatesEditsAndDeletesNotes() {
        ProgressReport report = start();
        ((View) report.notesIcon.getParent()).performClick();
        View root = report.getWindow().getDecorView();

        // Each new note starts from the action button; the positive and improvement rows open a
        // list dialog whose chosen item becomes the note text.
        report.actionFab.performClick();
        report.positiveNoteRow.performClick();
        // Item 0 of the positive list is stored with flag P; the improvement note below is stored
        // with flag N, as the later string check shows.
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(shows(root, "On task"));

        report.actionFab.performClick();
        report.improvementNoteRow.performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(shows(root, "Bullying"));

        report.actionFab.performClick();
        report.customNoteContainer.performClick();
        field(dialog().getWindow().getDecorView()).setText("Called home");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(root, "Called home"));
        // Each note is stored as date, text and flag triples in one string, so the contains checks
        // look for the text framed by its commas and flag.
        String notes = stored("sNotes10101" + KEY);
        assertTrue(notes, notes.contains(",Helped a friend,P,") && notes.contains(",On task,P,")
                && notes.contains(",Bullying,N,") && notes.contains(",Called home,"));
        // The count is the seeded note plus the three added.
        assertEquals(4, report.noteCount);

        // Note 0 is yesterday's; move it to 1 March 2024, which sorts it first.
        report.menuButtons[0].performClick();
        // Menu item 0 opens a date picker through a posted action, so the looper is idled before
        // fetching the dialog.
        pick(0);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 1);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        Calendar moved = Calendar.getInstance();
        // Notes stay sorted by date; an earlier date moves the edited note to index 0, and the
        // stored string is rewritten in that order, starting with its new millisecond value.
        moved.setTimeInMillis(report.dateMillis[0]);
        assertEquals(2024, moved.get(Calendar.YEAR));
        assertEquals("Helped a friend", report.noteTexts[0]);
        assertTrue(stored("sNotes10101" + KEY).startsWith(" ," + report.dateMillis[0] + ",Helped a friend,P,"));

        report.menuButtons[0].performClick();
        // Item 1 edits the text in place, keeping the date and the P flag.
        pick(1);
        field(dialog().getWindow().getDecorView()).setText("Helped two friends");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored("sNotes10101" + KEY).contains(",Helped two friends,P,"));

        report.menuButtons[0].performClick();
        // Item 2 deletes the note; the count drops from four to three, and neither the stored
        // string nor the visible list keeps it.
        pick(2);
        assertEquals(3, report.noteCount);
        assertFalse(stored("sNotes10101" + KEY).contains("Helped"));
        assertFalse(shows(root, "Helped two friends"));
    }

    @Test
    public void theCurrentReportTakesThePdfOptions() {
        // Storage permission is granted first, since the PDF actions write under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgressReport report = start();
        // The closing font tag marks the attendance section header in the generated HTML, which
        // separates it from other occurrences of the word.
        String attendanceHeader = report.getString(R.string.Attendance) + "</FONT>";
        shadowOf(report).clickMenuItem(R.id.CurrentReportPDF);
        assertTrue(report.reportHtml, report.reportHtml.contains(attendanceHeader));
        // By default the report includes attendance but not student notes.
        assertFalse(report.reportHtml, report.reportHtml.contains("Helped a friend"));

        shadowOf(report).clickMenuItem(R.id.PDFSettings);
        java.util.List<CheckBox> options = new java.util.ArrayList<>();
        boxes(dialog().getWindow().getDecorView(), options);
        // Attendance, assignments, notes, charts.
        assertEquals(4, options.size());
        // Per the existing order, clearing box 0 drops attendance and checking box 2 adds notes;
        // the positive button saves both as booleans.
        options.get(0).setChecked(false);
        options.get(2).setChecked(true);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The defaults passed here are the opposite of the expected values, so a missing key fails
        // the assertion.
        assertFalse(prefs().getBoolean("reportIncludeAttendance", true));
        assertTrue(prefs().getBoolean("reportIncludeStudentNotes", false));

        shadowOf(report).clickMenuItem(R.id.CurrentReportPDF);
        String html = report.reportHtml;
        // Assignments stay included because their box was left as it was.
        assertTrue(html, html.contains("Helped a friend"));
        assertTrue(html, html.contains("Quiz 1"));
        assertFalse(html, html.contains(attendanceHeader));
        // Unpaid, the report carries the watermark.
        assertTrue(html, html.contains(report.getString(R.string.WaterMarkText)));

        // With no score graded yet, the report still draws its chart, with empty bars.
        prefs().edit().putString("as10101" + KEY, " ,,, ").commit();
        // A fresh activity is needed so that the blanked score list is read at creation time.
        ProgressReport ungraded = Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
        shadowOf(ungraded).clickMenuItem(R.id.CurrentReportPDF);
        // The chart is embedded in the HTML as a base64 PNG data URI.
        assertTrue(ungraded.reportHtml, ungraded.reportHtml.contains("<img src='data:image/png;base64,"));
    }

    @Test
    public void theCurrentReportIsSavedAsAPdfOpenedAndEmailed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgressReport report = start();
        // The file name joins the student's names, email and class name with underscores under a
        // fixed folder.
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "TAPro3/PDF/ProgressReports/Ann_Lee_ann@school.org_Biology_Progress_Report.pdf");
        shadowOf(report).clickMenuItem(R.id.CurrentReportPDF);
        // Writing the PDF and starting the viewer run as posted work, so the looper is idled
        // before checking the file and the intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pdf.length() > 0);
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // The file is deleted so that its reappearance proves the email action writes the PDF
        // again on its own.
        pdf.delete();
        shadowOf(report).clickMenuItem(R.id.EmailCurrentReport);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pdf.length() > 0);
        // The student's own address and parent 1's are offered; send to the parent only.
        AlertDialog recipients = dialog();
        assertEquals(2, recipients.getListView().getCount());
        // Position 0 is the student's own address and position 1 is parent 1; only the parent row
        // is checked before sending.
        recipients.getListView().performItemClick(recipients.getListView().getChildAt(1), 1, 1);
        press(recipients, DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Addresses are joined into a single string with a trailing comma, so the array holds one
        // element.
        assertEquals("pat@mail.org,", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Biology"));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void theAllStudentsPdfNeedsASubscriptionFromTheBillingService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeClass();
        // A single student's report offers no all-students PDF or mailing.
        ProgressReport single = Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
        // A RoboMenu lets the menu be inflated and prepared without a toolbar, so the visibility
        // checks see what onPrepareOptionsMenu set.
        Menu menu = new RoboMenu(single);
        single.onCreateOptionsMenu(menu);
        single.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.AllReportsPDF).isVisible());
        assertFalse(menu.findItem(R.id.EmailAllReports).isVisible());

        // In a class's reports, unpaid, the all-students PDF leads to the subscription screen.
        ProgressReport unpaid = Robolectric.buildActivity(ProgressReport.class, classReportIntent()).setup().get();
        shadowOf(unpaid).clickMenuItem(R.id.AllReportsPDF);
        assertEquals(unpaid.getString(R.string.CombinedPDFSubscriptionAlert), shadowOf(dialog()).getMessage().toString());
        // The positive button of the subscription alert is what starts SettingsSubscription.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsSubscription.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());

        // The billing stand-in answers with a purchase only because this test sets one.
        subscribe();
        // The stored value counts days since the epoch; the default of -1000 makes the check fail
        // if subscribe never wrote it.
        assertTrue(prefs().getInt("nextLicenseCheckInDays", -1000) >= System.currentTimeMillis() / DAY);

        // The start now finds the subscription active.
        Intent paidIntent = classReportIntent();
        // The reports entry reads the subscription state when it builds the intent, so a new
        // intent is built after subscribing.
        assertTrue(paidIntent.getBooleanExtra("isSubscriptionActive", false));
        ProgressReport paid = Robolectric.buildActivity(ProgressReport.class, paidIntent).setup().get();
        shadowOf(paid).clickMenuItem(R.id.AllReportsPDF);
        // The all-students dialog offers actions by label; View PDF writes one combined file and
        // opens it.
        Entries.findText(dialog().getWindow().getDecorView(), paid.getString(R.string.ViewPDF)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "TAPro3/PDF/ProgressReports/Biology_All_Students_Progress_Reports.pdf");
        assertTrue(pdf.length() > 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(paid).getNextStartedActivity().getAction());
        // The combined report covers every student of the class, including the second one, and a
        // paid report carries no watermark.
        assertTrue(paid.reportHtml, paid.reportHtml.contains("Bob Ray"));
        assertFalse(paid.reportHtml.contains(paid.getString(R.string.WaterMarkText)));
    }

    @Test
    public void emailAllReportsSendsEachRecipientItsPdfThroughGmail() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // An account and the GET_ACCOUNTS permission must exist before the settings screen can
        // accept the chosen sender account.
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(new android.accounts.Account("teacher@gmail.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SettingsBulkEmailOptions settings = SettingsHubTest.openScreen("Bulk email settings", SettingsBulkEmailOptions.class);
        settings.gmailSwitch.setChecked(true);
        // The Gmail switch starts an account chooser for a result; the test answers it with
        // RESULT_OK and the account name, as the chooser would.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "teacher@gmail.com"));
        storeClass();
        // The second student's record names the advisor in the same field where the advisors list
        // holds that advisor's name, so the advisor group can match and address them.
        prefs().edit().putString("advisors", " ,Ms Key,555,key@school.org,0, ").putString("year1BobRaybob@school.org",
                " ,Bob,Ray,bob@school.org,,0,M,,bob.home@mail.org,,Ms Key,,,,,,,,,0,Email,,,,,0,Email, ").commit();
        // The outbox is read before sending; it collects every message the Gmail server is asked
        // to send, in send order.
        java.util.List<com.apps.ips.teacheraidepro3.cloud.GmailServer.Mail> outbox = com.apps.ips.teacheraidepro3.cloud.CloudServers.gmail.outbox;

        // Unpaid, the action only shows the subscription alert.
        ProgressReport unpaid = Robolectric.buildActivity(ProgressReport.class, classReportIntent()).setup().get();
        shadowOf(unpaid).clickMenuItem(R.id.EmailAllReports);
        assertEquals(unpaid.getString(R.string.EmailStudentsReportSubscriptionAlert), shadowOf(dialog()).getMessage().toString());

        subscribe();
        ProgressReport paid = Robolectric.buildActivity(ProgressReport.class, classReportIntent()).setup().get();
        shadowOf(paid).clickMenuItem(R.id.EmailAllReports);
        AlertDialog groups = dialog();
        // All three recipient groups are checked by position: students' home addresses, parents
        // and advisors, judging by the expected mail order below.
        for (int i = 0; i < 3; i++) {
            groups.getListView().performItemClick(groups.getListView().getChildAt(i), i, i);
        }
        press(groups, DialogInterface.BUTTON_POSITIVE);
        // Sending runs off the main thread, so the test waits until a dialog titled "Message sent
        // status" appears.
        Entries.await(() -> "Message sent status".equals(String.valueOf(shadowOf(dialog()).getTitle())));

        String folder = android.os.Environment.getExternalStorageDirectory() + "/TAPro3/PDF/ProgressReports/";
        // Students and parents each get the per-student PDF, the subject naming either the class
        // or the student; the advisor gets one combined file named after them, holding their
        // students.
        String[][] sent = {{"ann.home@mail.org", "Ann_Lee_ann@school.org_Biology_Progress_Report.pdf", "Progress reports for Biology"},
                {"bob.home@mail.org", "Bob_Ray_bob@school.org_Biology_Progress_Report.pdf", "Progress reports for Biology"},
                {"pat@mail.org", "Ann_Lee_ann@school.org_Biology_Progress_Report.pdf", "Progress reports for Ann Lee"},
                {"key@school.org", "Ms Key_Progress_Reports_For_Biology.pdf", "Progress reports for Biology"}};
        assertEquals(sent.length, outbox.size());
        for (int i = 0; i < sent.length; i++) {
            com.apps.ips.teacheraidepro3.cloud.GmailServer.Mail mail = outbox.get(i);
            assertEquals("teacher@gmail.com", mail.from);
            assertEquals(sent[i][0], mail.to);
            assertEquals(sent[i][2], mail.subject);
            assertTrue(mail.text, mail.text.contains("Biology"));
            // Each mail carries exactly one attachment, and its bytes must equal the file written
            // to the reports folder.
            assertEquals(java.util.Collections.singleton(sent[i][1]), mail.attachments.keySet());
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(folder + sent[i][1]).toPath()),
                    mail.attachments.get(sent[i][1])));
        }
    }

    /** Buys a subscription (the test's own purchase) and refreshes the subscription screen, which applies it. */
    static void subscribe() {
        java.util.List<com.android.billingclient.api.Purchase> bought = new java.util.ArrayList<>();
        // Package name, product id and acknowledged flag for a purchase that the billing client
        // reports back while it is set.
        bought.add(new com.android.billingclient.api.Purchase("com.apps.ips.teacheraidepro3", "tapro3.monthly.subscription1", true));
        com.android.billingclient.api.BillingClient.setTestPurchases(bought);
        try {
            Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingsSubscription.class);
            // The subscription screen reads these extras at creation time, so they are supplied
            // even though the test uses no layout scaling.
            settings.putExtra("scale", 1.0f);
            settings.putExtra("deviceType", "phone");
            settings.putExtra("market", "Google");
            SettingsSubscription subscription = Robolectric.buildActivity(SettingsSubscription.class, settings).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Refresh queries the billing client and saves the active subscription to preferences;
            // the idle runs the posted query result.
            Entries.findText(subscription.getWindow().getDecorView(), subscription.getString(R.string.Refresh)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Clearing the purchases in finally keeps later tests unpaid, even when a step above
            // throws.
            com.android.billingclient.api.BillingClient.setTestPurchases(new java.util.ArrayList<com.android.billingclient.api.Purchase>());
        }
    }

    @Test
    public void shortStoredListsReadAsDefaultsAndNotesStopAtOneHundred() {
        storeClass();
        // A hundred notes with an unparseable date reach the note limit in one stored string.
        StringBuilder notes = new StringBuilder(" ,");
        for (int i = 0; i < 100; i++) {
            notes.append("bad-date,Note ").append(i).append(",P,");
        }
        // One attendance mark for two days, and a score list with a single blank slot, test how
        // short lists are padded when read.
        prefs().edit().putString("attendance10101" + KEY, " ,P, ").putString("as10101" + KEY, " , ")
                .putString("sNotes10101" + KEY, notes.append(" ").toString()).commit();
        long before = System.currentTimeMillis();
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
        // The second day has no stored mark, so it reads as "E"; missing scores read as blank.
        assertEquals("E", report.attendanceMarks[1]);
        assertEquals("", report.assignmentScores[0]);
        // An unreadable note date becomes the load time.
        assertTrue(report.dateMillis[99] >= before);

        report.entryRows[0].performClick();
        pick(1);
        // Changing day 0 to UA also writes the padded second mark, so the saved list grows to
        // match the two dates.
        assertEquals(" ,UA,E, ", stored("attendance10101" + KEY));

        assertEquals(100, report.noteCount);
        report.actionFab.performClick();
        report.customNoteContainer.performClick();
        // At the limit, adding a note only shows an alert and leaves the count at one hundred.
        assertEquals(report.getString(R.string.MaxNotesAlert), shadowOf(dialog()).getMessage().toString());
        assertEquals(100, report.noteCount);
    }

    @Test
    public void pickingAStudentReadsTheDefaultClassAgain() {
        storeClass();
        // Adding class names up to Chemistry and a roster for class id 10103 puts the first
        // student in two classes; the second student is only in 10101.
        prefs().edit().putString("cn101", " ,Algebra,Biology,Art,Chemistry, ")
                .putString("classStudentNames10103", " ,Ann,Lee,ann@school.org,1, ")
                .putString("date10103", " ," + (System.currentTimeMillis() - DAY) + ", ")
                .putString("attendance10103" + KEY, " ,TE, ")
                .putString("attendance10101BobRaybob@school.org", " ,AE,P, ").commit();
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, classReportIntent()).setup().get();
        report.classNameView.performClick();
        // Picking item 1 from the class popup switches the first student to Chemistry, whose
        // single day is marked TE.
        pick(1);
        assertEquals("TE", report.categoryViews[0].getText().toString());
        // Bob, in Biology only: his Biology attendance, not Chemistry's.
        report.studentNameView.performClick();
        // Student item 1 is the second student; since he is not in Chemistry, the default class is
        // read again and his Biology marks load.
        pick(1);
        assertEquals("Biology", report.classNameView.getText().toString());
        assertEquals("AE", report.categoryViews[0].getText().toString());
        assertEquals("P", report.categoryViews[1].getText().toString());
    }

    @Test
    public void aSingleStudentReportNamesEachRecipient() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeClass();
        // The advisor's name in the student record matches the advisors list; both parents now
        // carry a name and an email.
        prefs().edit().putString("advisors", " ,Smith,x,smith@school.org,y, ")
                .putString("year1" + KEY, " ,Ann,Lee,ann@school.org,,0,M,,ann.home@mail.org,,Smith,,,,,Pat Lee,,,pat@mail.org,"
                        + "0,Email,Sam Lee,,,sam@mail.org,0,Email, ").commit();
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
        shadowOf(report).clickMenuItem(R.id.EmailCurrentReport);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListAdapter recipients = dialog().getListView().getAdapter();
        // Recipients list the student, parent 1, parent 2 and the advisor, each labelled by its
        // role and name.
        assertEquals(4, recipients.getCount());
        assertEquals("Parent 1 - Pat Lee", recipients.getItem(1).toString());
        assertEquals("Parent 2 - Sam Lee", recipients.getItem(2).toString());
        assertEquals(report.getString(R.string.AdvisorHeader) + " - Smith", recipients.getItem(3).toString());
    }

    @Test
    public void aStudentInTwoClassesSwitchesClassAndGetsOnePageForEach() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeClass();
        long now = System.currentTimeMillis();
        prefs().edit().putString("cn101", " ,Algebra,Biology,Art,Chemistry, ")
                .putString("classStudentNames10103", " ,Ann,Lee,ann@school.org,1, ")
                .putString("date10103", " ," + (now - DAY) + ", ")
                .putString("attendance10103" + KEY, " ,TE, ")
                .commit();
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
        // The class selector is enabled only because the student now belongs to more than one
        // class, and the popup lists just those two.
        assertTrue(report.classNameView.isEnabled());
        report.classNameView.performClick();
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        pick(1);
        assertEquals("Chemistry", report.classNameView.getText().toString());
        assertEquals("TE", report.categoryViews[0].getText().toString());

        shadowOf(report).clickMenuItem(R.id.CurrentReportPDF);
        // With several classes, the current-report PDF first asks for its scope; item 1 builds one
        // file for all classes.
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "TAPro3/PDF/ProgressReports/Ann_Lee_ann@school.org_All_Classes_Progress_Report.pdf");
        // PDFBox loads the written file, and there should be one page per class.
        org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.Loader.loadPDF(pdf);
        try {
            assertEquals(2, document.getNumberOfPages());
        } finally {
            document.close();
        }
        assertEquals(Intent.ACTION_VIEW, shadowOf(report).getNextStartedActivity().getAction());
    }
}
