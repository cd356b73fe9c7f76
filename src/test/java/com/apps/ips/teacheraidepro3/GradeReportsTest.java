/*
 * Opens the combined term grades, charts and at-risk screens on seeded UserDB preferences and
 * checks their numbers, visible texts, CSV and PDF files. seed() writes a year-1 term with two
 * classes whose dates lie a few days before now. subscribe() switches a test to the paid case.
 * shows(), pickPopupItem() and assertPdf() are shared by the tests and inspect the shown view
 * tree, the newest popup menu and the next started activity.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Combined term grades, charts and at-risk students, each opened from the start. */
@RunWith(RobolectricTestRunner.class)
public class GradeReportsTest {

    /**
     * Milliseconds in a day, used to date entries relative to now and to turn now into a day
     * count.
     */
    static final long DAY = 86400000L;
    SharedPreferences prefs;

    @Before
    public void seed() {
        // Dates are kept in milliseconds: assignments sit 4 and 2 days back, attendance days 3 and
        // 1 day back.
        long now = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Year 1, term 0: Algebra is key 10000, Biology 10001. Jane has 56.7%, Ann 86.7%, Zoe 100%.
        prefs.edit().putInt("currentYear", 1).putInt("currentMP", 0).putInt("currentPeriod", 0)
                .putInt("visibleClasses", 3)
                .putString("cn100", " ,Algebra,Biology,Chemistry, ")
                .putString("classStudentNames10000", " ,Jane,Doe,7,active,Ann,Poe,8,active, ")
                .putString("title10000", " ,T1,T2, ").putString("mxp10000", " ,10,20, ").putString("Acat10000", " ,,, ")
                .putString("Adate10000", " ," + (now - 4 * DAY) + "," + (now - 2 * DAY) + ", ")
                .putString("as10000JaneDoe7", " ,7,10, ").putString("as10000AnnPoe8", " ,6,20, ")
                .putString("date10000", " ," + (now - 3 * DAY) + "," + (now - DAY) + ", ")
                .putString("attendance10000JaneDoe7", " ,P,UA, ").putString("attendance10000AnnPoe8", " ,P,P, ")
                .putString("classStudentNames10001", " ,Zoe,Zed,9,active, ")
                .putString("title10001", " ,Z1, ").putString("mxp10001", " ,10, ").putString("Acat10001", " ,, ")
                .putString("Adate10001", " ," + (now - 4 * DAY) + ", ").putString("as10001ZoeZed9", " ,10, ")
                .commit();
    }

    void subscribe() {
        // Stores today's day number, the current milliseconds divided by DAY; tests that call this
        // then get isSubscriptionActive true in the intent and the paid layouts.
        prefs.edit().putInt("nextLicenseCheckInDays", (int) (System.currentTimeMillis() / DAY)).commit();
    }

    static void pickPopupItem(String title) {
        // Calls the newest popup menu's listener directly with the first item whose title matches,
        // so the screen reacts as it would to a tap; a missing title fails the test.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Whether a shown TextView under root has this text. */
    static boolean shows(View root, String text) {
        // Only shown views count, so hidden or detached text does not match, and the search stops
        // at the first hit.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void combinedTermGradesUseTheChosenTermsAndWeightsInTheCsv() throws Exception {
        // Class key 10100 gives Jane 9 of 10, the 90% in her third column; Rick is added as
        // inactive, and gradeScale10000 supplies the letters.
        prefs.edit().putString("classStudentNames10100", " ,Jane,Doe,7,active, ")
                .putString("title10100", " ,U1, ").putString("mxp10100", " ,10, ").putString("Acat10100", " ,, ")
                .putString("as10100JaneDoe7", " ,9, ")
                .putString("gradeScale10000", " ,true,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ")
                .putString("classStudentNames10000", " ,Jane,Doe,7,active,Ann,Poe,8,active,Rick,Roe,5,inactive, ")
                .commit();
        Intent intent = AssignmentsTest.open("Combine term grades");
        assertEquals(CombineTermGrades.class.getName(), intent.getComponent().getClassName());
        assertEquals(10000, intent.getIntExtra("classIdInt", -1));
        CombineTermGrades screen = Robolectric.buildActivity(CombineTermGrades.class, intent).setup().get();
        // Only the two terms with students are offered.
        assertEquals(View.VISIBLE, screen.termRows[1].getVisibility());
        assertEquals(View.GONE, screen.termRows[2].getVisibility());

        // With one term chosen the export is refused; choosing a second term splits the weights at
        // 50 % each.
        screen.termCheckBoxes[0].performClick();
        screen.exportCsvButton.performClick();
        assertEquals(screen.getString(R.string.AtLeast2TermsSelected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        screen.termCheckBoxes[1].performClick();
        assertEquals("50 %", screen.weightFields[0].getText().toString());
        screen.weightFields[0].performClick();
        AssignmentsTest.answer(DialogInterface.BUTTON_POSITIVE, "40");
        screen.weightFields[1].performClick();
        AssignmentsTest.answer(DialogInterface.BUTTON_POSITIVE, "60");
        assertEquals("40 %", screen.weightFields[0].getText().toString());

        screen.exportCsvButton.performClick();
        File csv = new File(Environment.getExternalStorageDirectory(), "TAPro3/CSVExport/Algebra_FinalGrades.csv");
        String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\n");
        // Two lines come before the student rows, and Rick, being inactive, has no row.
        assertEquals(4, lines.length);
        // Jane: 56.7 × 40% + 90 × 60% = 22.7 + 54 = 76.7%, a C on this scale. Ann has no grade in
        // the second term, so only 86.7 × 40% = 34.7% counts, an F.
        assertEquals("Doe,Jane,\"76.7%\",C,\"56.7%\",F,\"90%\",A-", lines[2]);
        assertEquals("Poe,Ann,\"34.7%\",F,\"86.7%\",B," + screen.getString(R.string.NoGradeText) + ", ", lines[3]);
        // The share intent is read before the PDF checks, because assertPdf takes the next started
        // activity and would otherwise get this one.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.viewPdfButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPdf(screen, "TAPro3/PDF/Algebra_Final_Combined_Grades.pdf");
    }

    /** The file is a PDF and the screen has asked a viewer to show it. */
    static void assertPdf(Activity screen, String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath());
        // The first four bytes must be the %PDF header.
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void unpaidChartsShowTheFirstClassOnly() throws Exception {
        // currentPeriod 1 makes the start pass currentClass 1, yet the unpaid screen shows
        // Algebra, the first class, and disables the class button.
        prefs.edit().putInt("currentPeriod", 1).commit();
        Intent intent = AssignmentsTest.open("Charts");
        assertEquals(Charts.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("currentClass", -1));
        assertFalse(intent.getBooleanExtra("isSubscriptionActive", true));
        Charts screen = Robolectric.buildActivity(Charts.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();

        assertTrue(shows(root, "Algebra " + screen.getString(R.string.DailyAttendance)));
        assertFalse(screen.classNameButton.isEnabled());
        assertEquals(View.GONE, screen.classSelectorLayout.getVisibility());
        assertTrue(screen.subscriptionLayout.isShown());
        // Day 2: one UA and one P, each half of the bar.
        assertEquals(1, screen.dailyCounts[1][1]);
        assertEquals(1, screen.dailyCounts[1][0]);
        // Day 1 has both students P, which shows that the second index 0 counts P and 1 counts UA.
        assertEquals(2, screen.dailyCounts[0][0]);

        // The assignment averages are Algebra's, not those of the class the start had chosen.
        ((View) screen.assignmentIcon.getParent()).performClick();
        // T1 averages 7 and 6 of 10, giving 65%; T2 averages 10 of 20 and 20 of 20, 50% and 100%,
        // giving 75%; Biology's 100% must not appear.
        assertTrue(shows(root, "65.0%"));
        assertTrue(shows(root, "75.0%"));
        assertFalse(shows(root, "100.0%"));

        ((View) screen.gradesText.getParent()).performClick();
        assertTrue(shows(root, "Algebra " + screen.getString(R.string.StudentGradeDistribution)));
        // One student in each 10-point band: Jane's 56.7 in band 5 and Ann's 86.7 in band 8.
        assertEquals(1, screen.gradeCounts[5]);
        assertEquals(1, screen.gradeCounts[8]);
        assertEquals(View.GONE, screen.classSelectorLayout.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.PDF);
        assertPdf(screen, "TAPro3/PDF/AlgebraGradeDistributionChart.pdf");
    }

    @Test
    public void paidChartsShowAllClassesAndAnyClass() {
        subscribe();
        Charts screen = Robolectric.buildActivity(Charts.class, AssignmentsTest.open("Charts")).setup().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(screen.classNameButton.isEnabled());
        assertFalse(screen.subscriptionLayout.isShown());

        ((View) screen.allClassesText.getParent()).performClick();
        assertTrue(shows(root, screen.getString(R.string.AllClassesAttendance)));
        assertTrue(shows(root, "Algebra"));
        // Biology has no attendance dates, so it is listed with NoAttendance.
        assertTrue(shows(root, "Biology - " + screen.getString(R.string.NoAttendance)));

        ((View) screen.gradesText.getParent()).performClick();
        assertTrue(shows(root, screen.getString(R.string.ClassAverages)));
        // Class averages: Algebra (56.7 + 86.7) / 2 = 71.7%, and Biology is Zoe's 100%.
        assertTrue(shows(root, "71.7%"));
        assertTrue(shows(root, "100.0%"));

        ((View) screen.oneClassText.getParent()).performClick();
        ((View) screen.assignmentIcon.getParent()).performClick();
        screen.classNameButton.performClick();
        // In the paid case the class button lists every class; picking Biology switches the
        // assignment averages to its single 100% item.
        pickPopupItem("Biology");
        assertTrue(shows(root, "Biology " + screen.getString(R.string.AssignmentAverages)));
        assertTrue(shows(root, "100.0%"));
        assertFalse(shows(root, "65.0%"));
    }

    void seedAtRisk() {
        // Smith is the advisor for Jane and Zoe, in the field after 1..9 of their year1 records,
        // and Ann has none. Algebra gets three attendance days, Zoe two UA, and Zoe's only score
        // becomes MISSING.
        prefs.edit().putString("advisors", " ,Smith,a,b,c, ")
                .putString("attendance10000JaneDoe7", " ,UA,UA,TU, ").putString("attendance10000AnnPoe8", " ,AE,UA,P, ")
                .putString("attendance10001ZoeZed9", " ,UA,UA, ")
                .putString("year1JaneDoe7", " ,1,2,3,4,5,6,7,8,9,Smith, ")
                .putString("year1AnnPoe8", " ,1,2,3,4,5,6,7,8,9,, ")
                .putString("year1ZoeZed9", " ,1,2,3,4,5,6,7,8,9,Smith, ")
                .putString("as10001ZoeZed9", " ,MISSING, ")
                .commit();
    }

    @Test
    public void unpaidAtRiskAttendanceScansTheFirstClassAndFollowsTheCriteria() throws Exception {
        seedAtRisk();
        Intent intent = AssignmentsTest.open("At risk attendance");
        assertEquals(AtRiskStudents.class.getName(), intent.getComponent().getClassName());
        assertEquals("Attendance", intent.getStringExtra("mode"));
        AtRiskStudents screen = Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();
        View list = screen.listContainer;

        // Jane: 2 absences + 1 tardy / 2 = 2 >= 2. Zoe in Biology is not scanned.
        assertTrue(shows(list, "Jane Doe"));
        assertFalse(shows(list, "Ann Poe"));
        assertFalse(shows(list, "Zoe Zed"));
        assertEquals(screen.subscriptionBanner, ((ViewGroup) list).getChildAt(((ViewGroup) list).getChildCount() - 1));

        // Counting AE as a second absent symbol puts Ann at risk too.
        screen.absentSymbolView2.performClick();
        pickPopupItem("AE");
        // The first field of attendanceCriteria follows the absence limit: 2 here and 3 after the
        // next pick.
        assertEquals(" ,2,2,1,3,2,-1, ", prefs.getString("attendanceCriteria", ""));
        assertTrue(shows(list, "Ann Poe"));
        assertTrue(shows(list, "2 " + screen.getString(R.string.AbsentAbbreviation) + ", 0 " + screen.getString(R.string.TardyAbbreviation)));

        screen.absenceLimitView.performClick();
        pickPopupItem("3");
        assertEquals(" ,3,2,1,3,2,-1, ", prefs.getString("attendanceCriteria", ""));
        // At limit 3, Jane's 2 absences plus one tardy and Ann's 2 absences both fall below it.
        assertFalse(shows(list, "Jane Doe"));
        assertFalse(shows(list, "Ann Poe"));

        // The report of the first class only, under the unpaid watermark.
        screen.absenceLimitView.performClick();
        pickPopupItem("1");
        shadowOf(screen).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();
        assertPdf(screen, "TAPro3/PDF/AtRisk/AtRiskAttendanceReportByClass.pdf");
        // pageHtml[0] is the first page: it has the watermark and Ann, who is at risk at limit 1,
        // and no Zoe, because Biology is not scanned in the unpaid case.
        assertTrue(screen.pageHtml[0].contains(screen.getString(R.string.WaterMarkText)));
        assertTrue(screen.pageHtml[0].contains("Ann Poe"));
        assertFalse(screen.pageHtml[0].contains("Zoe"));
    }

    @Test
    public void paidAtRiskGradesCoverAllClassesByClassAndByAdvisor() {
        seedAtRisk();
        subscribe();
        Intent intent = AssignmentsTest.open("At risk grades");
        assertEquals("Grades", intent.getStringExtra("mode"));
        assertTrue(intent.getBooleanExtra("isSubscriptionActive", false));
        AtRiskStudents screen = Robolectric.buildActivity(AtRiskStudents.class, intent).setup().get();
        View list = screen.listContainer;

        // Jane's 56.7% is under 70%; Zoe has one missing assignment and 0%.
        assertTrue(shows(list, "Algebra"));
        assertTrue(shows(list, "Jane Doe"));
        assertTrue(shows(list, "Biology"));
        assertTrue(shows(list, "Zoe Zed"));
        assertFalse(shows(list, "Ann Poe"));
        // In the paid case the banner is not attached to the list at all.
        assertNull(screen.subscriptionBanner.getParent());

        ((View) screen.byAdvisorLabel.getParent()).performClick();
        assertTrue(shows(list, "Smith"));
        // Jane and Zoe share Smith, which makes one advisor group; Ann has no advisor.
        assertEquals(1, screen.advisorGroupCount);

        // Lowering the threshold to 50% leaves only Zoe.
        screen.gradePercentView.performClick();
        pickPopupItem("50%");
        // The last field of gradeCriteria follows the chosen percentage.
        assertEquals(" ,MISSING,ABSENT,2,50, ", prefs.getString("gradeCriteria", ""));
        // Jane's 56.7% is now above 50%; Zoe stays for her missing assignment and 0%.
        assertFalse(shows(list, "Jane Doe"));
        assertTrue(shows(list, "Zoe Zed"));
    }

    @Test
    public void atRiskGradesListAStudentAtTheThresholdShown() {
        seedAtRisk();
        // Ann: 7 of 10 and 14 of 20, exactly 70%.
        prefs.edit().putString("as10000AnnPoe8", " ,7,14, ").commit();
        AtRiskStudents screen = Robolectric.buildActivity(AtRiskStudents.class, AssignmentsTest.open("At risk grades")).setup().get();
        // 70% is the starting threshold, and Ann at exactly 70% is listed, so the comparison
        // includes the boundary.
        assertEquals("70%", screen.gradePercentView.getText().toString());
        assertTrue(shows(screen.listContainer, "Ann Poe"));
    }
}
