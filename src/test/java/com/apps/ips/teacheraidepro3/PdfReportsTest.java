/*
 * Checks PDFTextReports and PDFSubstituteReports by choosing options through popup menus and date
 * pickers, pressing View PDF, and inspecting both the file handed to the PDF viewer and the HTML
 * loaded for each page. A WebView shadow records every HTML page, so tests can search it for
 * names, marks and the watermark. The seed gives class 0 two students with three attendance days,
 * two assignments and two notes. That way date filtering, the unpaid watermark and the name style
 * each change the output in a way a string search can catch.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.shadows.ShadowHtmlWebView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfReportsTest.RecordingWebView.class)
public class PdfReportsTest {

    /** The HTML stand-in, also keeping each page's HTML so a test can read what went into the PDF. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowHtmlWebView {
        /**
         * Static, so the shadow instances and the tests share one list, and seed() clears it
         * because it outlives each test.
         */
        static final List<String> pages = new ArrayList<>();

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The page is recorded first, and then the parent's behaviour runs unchanged.
            pages.add(data);
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    SharedPreferences prefs;
    File pdfFolder;

    static long day(int year, int month, int date) {
        // clear() drops every field of the current time, milliseconds included, so equal arguments
        // give equal values; the month is zero-based, as Calendar expects.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date, 12, 0, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void seed() {
        RecordingWebView.pages.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdfFolder = new File(Environment.getExternalStorageDirectory(), "TAPro3/PDF");
        // Three ascending days, the first two in one month and the third in the next, and the
        // tests' start date falls between the first and the second.
        long d1 = day(2024, 0, 8), d2 = day(2024, 0, 15), d3 = day(2024, 1, 5);
        String[] ann = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ".split(",");
        // Fields 7 and 8 are phone and email, 9 is a note, and 15 a contact name that the student
        // info report must show.
        ann[1] = "Ann"; ann[2] = "Lee"; ann[3] = "7"; ann[7] = "555-1234"; ann[8] = "ann@school.org";
        ann[9] = "Sits in front"; ann[15] = "Mary Lee";
        prefs = Entries.prefs();
        // Rows line up by position: attendance values match date0's three days (Ann P, UA, P), as0
        // scores match title0 and mxp0 (Ann 9 of 10 and MISSING on the 20-point Test 1), and
        // sNotes0 holds triples of day, text and kind.
        prefs.edit()
                .putString("cn0", " ,Math 1/2,Biology, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Ray,8,active, ")
                .putString("classStudentNames1", " ,Cy,Dee,9,active, ")
                .putString("year0AnnLee7", String.join(",", ann))
                .putString("date0", " ," + d1 + "," + d2 + "," + d3 + ", ")
                .putString("attendance0AnnLee7", " ,P,UA,P, ")
                .putString("attendance0BobRay8", " ,TU,P,P, ")
                .putString("title0", " ,Quiz 1,Test 1, ")
                .putString("mxp0", " ,10,20, ")
                .putString("Acat0", " ,Homework,Tests, ")
                .putString("Adate0", " ," + d1 + "," + d2 + ", ")
                .putString("as0AnnLee7", " ,9,MISSING, ")
                .putString("as0BobRay8", " ,10,18, ")
                .putString("sNotes0AnnLee7", " ," + d1 + ",Forgot book,Note," + d3 + ",Great talk,Note, ")
                .commit();
    }

    void subscribe() {
        // The day the stored licence check is next due, as the start reads it: still ahead.
        prefs.edit().putInt("nextLicenseCheckInDays", (int) (System.currentTimeMillis() / 86400000) + 30).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PDFTextReports openReports() {
        return Entries.open("Reports", PDFTextReports.class).setup().get();
    }

    static void pick(View button, int item) {
        button.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item at that position, the same path a
        // tap takes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    static void pickDate(View button, int year, int month, int date) {
        button.performClick();
        // The date picker is shown through posted work, so the looper is idled before fetching it.
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, date);
        // Confirming and then idling applies the date to the screen before the next button press.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the posted page work and returns the opened file, checking it was written and handed to a PDF viewer. */
    static File openedPdf(Activity activity, File folder, String fileName) {
        // Page rendering and the viewer launch are posted, so nothing is started until the looper
        // runs.
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer intent's last path segment must equal the file name, tying the intent to the
        // file checked next.
        assertEquals(fileName, view.getData().getLastPathSegment());
        File file = new File(folder, fileName);
        // A non-empty file shows the PDF was written, and the name serves as the failure message.
        assertTrue(fileName, file.length() > 0);
        return file;
    }

    File view(PDFTextReports reports, String fileName) {
        reports.viewPdfButton.performClick();
        return openedPdf(reports, pdfFolder, fileName);
    }

    static String lastHtml() {
        // The newest page is last, so this is the final page of the latest report.
        return RecordingWebView.pages.get(RecordingWebView.pages.size() - 1);
    }

    @Test
    public void unpaidEachReportTypeWritesClassZeroWithWatermarkAndOpensIt() {
        // Term 1 and class 1 are chosen and a second class list exists, yet the checks below
        // expect neither to be reached while unpaid.
        prefs.edit().putInt("currentMP", 1).putInt("currentPeriod", 1).putString("cn1", " ,Chemistry,Physics, ").commit();
        PDFTextReports reports = openReports();
        // Unpaid: term and class are held at the first ones, whatever the start had chosen.
        assertEquals("Term 1", reports.termButton.getText().toString());
        assertEquals("Math 1/2", reports.classButton.getText().toString());
        assertFalse(reports.classButton.isEnabled());
        String watermark = reports.getString(R.string.WaterMarkText);
        // The slash in "Math 1/2" becomes "-" in each file name, and the array order follows
        // report menu positions 0 to 6.
        String[] files = {"Math 1-2_Student_Info.pdf", "Math 1-2_Attendance_Summary.pdf",
                "Math 1-2_Attendance_Detailed.pdf", "Math 1-2_Assignments.pdf",
                "Math 1-2_Missing_Assignments.pdf", "Math 1-2_Student_Notes.pdf", "Math 1-2_Final_Grades.pdf"};
        for (int type = 0; type < files.length; type++) {
            pick(reports.reportButton, type);
            int before = RecordingWebView.pages.size();
            view(reports, files[type]);
            // Every report must load at least one new page, and its last page must carry the
            // watermark.
            assertTrue(files[type], RecordingWebView.pages.size() > before);
            assertTrue(files[type], lastHtml().contains(watermark));
        }
        // What each report holds: contact card, missing work, final grades.
        String contact = RecordingWebView.pages.get(0);
        assertTrue(contact.contains("ann@school.org") && contact.contains("Sits in front") && contact.contains("Mary Lee"));
        // With one page for each of the last three reports, the third page from the end is the
        // missing-assignments report.
        String missing = RecordingWebView.pages.get(RecordingWebView.pages.size() - 3);
        assertTrue(missing.contains("Test 1") && missing.contains("Ann") && !missing.contains("Bob"));
        // 93.3% is 28 of 30, Bob's 10 and 18 out of the maximums 10 and 20.
        assertTrue(lastHtml().contains("93.3%"));
    }

    @Test
    public void dateRangeAndNameStyleApply() {
        subscribe();
        PDFTextReports reports = openReports();
        // Nothing chosen yet: only the alert.
        reports.viewPdfButton.performClick();
        assertEquals(reports.getString(R.string.SelectReportType),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pick(reports.nameButton, 1);
        // Name style item 1 stores "id", so rows show the student id instead of the name.
        assertEquals("id", prefs.getString("nameType", ""));
        pick(reports.reportButton, 1);
        // A start date between the first and second seeded days drops the first day from this
        // report.
        pickDate(reports.startDateButton, 2024, 0, 10);
        view(reports, "Math 1-2_Attendance_Summary.pdf");
        String summary = lastHtml();
        // Two of the three days are in range: Ann present once and absent once.
        assertTrue(summary.contains("&nbsp1&nbsp(50%)&nbsp"));
        // (33%) would mean all three days were counted.
        assertFalse(summary.contains("(33%)"));
        // Ann appears only as her id 7 and never by name.
        assertTrue(summary.contains("&nbsp7&nbsp") && !summary.contains("Ann"));
        // A subscribed user's reports carry no watermark.
        assertFalse(summary.contains(reports.getString(R.string.WaterMarkText)));

        pick(reports.reportButton, 5);
        pickDate(reports.startDateButton, 2024, 0, 10);
        view(reports, "Math 1-2_Student_Notes.pdf");
        // Only the note from the third day falls after the start date.
        assertTrue(lastHtml().contains("Great talk"));
        assertFalse(lastHtml().contains("Forgot book"));

        // Detailed attendance, by name: the days in range only.
        pick(reports.nameButton, 0);
        pick(reports.reportButton, 2);
        pickDate(reports.startDateButton, 2024, 0, 10);
        view(reports, "Math 1-2_Attendance_Detailed.pdf");
        // Columns are headed by day of the month, so the first day's 8 must be gone while the
        // second day's 15 remains.
        assertFalse(lastHtml().contains(">&nbsp8&nbsp<"));
        assertTrue(lastHtml().contains(">&nbsp15&nbsp<"));
    }

    static View switchBeside(View root, String label) {
        // The label's parent row holds the switch as its second child.
        ViewGroup row = (ViewGroup) Entries.findText(root, label).getParent();
        return row.getChildAt(1);
    }

    @Test
    public void substituteDocumentsForChosenClassesInOnePdf() throws IOException {
        subscribe();
        // Chart 1 of class 0 is tall (seats one above the other); class 1's single seat gives a square chart.
        prefs.edit().putString("seatCoordinates0", " ,Ann,Lee,7,10,10,Bob,Ray,8,10,900, ")
                .putString("seatCoordinates1", " ,Cy,Dee,9,10,10, ").commit();
        PDFTextReports reports = openReports();
        // The Substitute documents entry only starts an intent, which the test uses to build
        // PDFSubstituteReports.
        Entries.findText(reports.getWindow().getDecorView(), "Substitute documents").performClick();
        Intent intent = shadowOf(reports).getNextStartedActivity();
        PDFSubstituteReports substitute = Robolectric.buildActivity(PDFSubstituteReports.class, intent).setup().get();
        View root = substitute.getWindow().getDecorView();

        // Without a date, only the alert.
        substitute.classesText.performClick();
        android.app.AlertDialog classes = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Ticking both classes gives the comma-joined label checked below, in list order.
        shadowOf(classes).clickOnItem(0);
        shadowOf(classes).clickOnItem(1);
        classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Math 1/2, Biology", substitute.classesText.getText().toString());
        // Attendance, the first seating chart and photos are turned on for every chosen class.
        switchBeside(root, "Attendance").performClick();
        switchBeside(root, substitute.getString(R.string.SeatingChartTitle) + " 1").performClick();
        switchBeside(root, "Student photos").performClick();
        Entries.findText(root, "View PDF").performClick();
        assertEquals(substitute.getString(R.string.FirstSelectADate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        pickDate(substitute.dateText, 2024, 2, 4);
        // With a date set, the press asks for confirmation, and its positive button starts the
        // build.
        Entries.findText(root, "View PDF").performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file goes to the ProgressReports subfolder, named after the chosen day in day, short
        // month, year form.
        File pdf = openedPdf(substitute, new File(pdfFolder, "ProgressReports"), "Substitute_Documents_For_4 Mar 2024.pdf");
        // Each class: attendance sheet, seating chart, photo page.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // Six pages are two classes times three documents.
            assertEquals(6, document.getNumberOfPages());
            // Each class gets its own seating chart: a portrait page for class 0, a landscape one for class 1.
            assertEquals(1400, (int) document.getPage(1).getMediaBox().getHeight());
            assertEquals(1400, (int) document.getPage(4).getMediaBox().getWidth());
        }
        // Class 1's attendance and photos at indexes 2 and 3 leave two HTML pages for class 0, so
        // neither seating chart was loaded through loadDataWithBaseURL.
        List<String> pages = RecordingWebView.pages;
        assertTrue(pages.get(0).contains("Math 1/2 Attendance") && pages.get(0).contains("Bob"));
        assertTrue(pages.get(2).contains("Biology Attendance") && pages.get(2).contains("Cy"));
        assertTrue(pages.get(3).contains("Biology Student photos") && pages.get(3).contains("Cy"));
    }
}
