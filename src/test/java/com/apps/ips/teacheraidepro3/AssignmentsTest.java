/*
 * Drives the app's assignment, category and grade-scale screens under Robolectric. Each test seeds
 * the "UserDB" preferences, starts at TeacherAidePro and clicks an entry by its label. It then
 * builds the started screen from the captured Intent, so the extras passed between screens are
 * checked as well as the saved results. The static helpers fill dialog fields, pick popup and date
 * items, and idle the main looper after clicks so posted work has run before assertions read the
 * preferences. Stored lists carry a leading " ," and a trailing ", ", so split(",") puts the first
 * real entry at index 1.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** New and edited assignments, categories and weighting, grade scales; each opened from the start. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentsTest {

    // Year 1, term 0: class 0 has key 10000 and class 1 has key 10001.
    static final long DAY = 86400000L;
    /**
     * The preferences the screens read and write; reassigned in seed before every test and read
     * directly by the assertions.
     */
    SharedPreferences prefs;

    @Before
    public void seed() {
        // The screens load these same preferences, so whatever is seeded here is what they start
        // from.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Three visible classes are named in cn100. Student lists come in groups of last name,
        // first name, initial and status, so Rick in Algebra and Yan in Biology are the inactive
        // ones. Per-student keys join the class key, last name, first name and initial, as in
        // as10000DoeJaneA. commit writes synchronously, so the data is there before any activity
        // is built.
        prefs.edit().putInt("currentYear", 1).putInt("currentMP", 0).putInt("currentPeriod", 0)
                .putInt("visibleClasses", 3)
                .putString("cn100", " ,Algebra,Biology,Chemistry, ")
                .putString("classStudentNames10000", " ,Doe,Jane,A,active,Roe,Rick,B,inactive,Poe,Ann,C,active, ")
                .putString("classStudentNames10001", " ,Zed,Zoe,Z,active,Yu,Yan,Y,inactive, ")
                .commit();
    }

    /**
     * Builds a fresh start screen on each call and clicks the view Entries.findText returns for
     * the label. It returns the Intent that click started, or null if nothing was started.
     */
    static Intent open(String label) {
        TeacherAidePro start = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        Entries.findText(start.getWindow().getDecorView(), label).performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Walks the view tree depth first and adds EditTexts in child order, so the list follows the
     * layout's order; found is both filled and returned, so callers can pass a new list inline.
     */
    static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Fills the EditTexts of the latest dialog in order and presses one of its buttons. */
    static void answer(int button, String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = editTexts(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
        // Texts map to fields by position: fewer texts than fields leaves the rest untouched, and
        // more texts than fields throws IndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper, so saves and list refreshes
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickPopupItem(int index) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the item at that position, the same call a
        // tap on that row would deliver.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
    }

    static void pickDate(Activity activity, String tag, long millis) {
        // The date dialog is shown through a DialogFragment, which the fragment manager adds
        // asynchronously; idling first lets findFragmentByTag find it instead of returning null.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        // Calendar.MONTH is zero based, as updateDate expects, so no adjustment is needed.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newAssignmentMarksInactiveAndAbsentStudentsAndIsCopiedToChosenClasses() {
        long now = System.currentTimeMillis();
        // Algebra starts with one assignment: Quiz, worth 10 in category HW and due five days ago.
        // It has two attendance days, three and two days ago, and scores only for Jane and Ann.
        prefs.edit().putBoolean("categoryEnabled10000", true).putString("w10000", " ,Tests,60,HW,40, ")
                .putString("title10000", " ,Quiz, ").putString("mxp10000", " ,10, ").putString("Acat10000", " ,HW, ")
                .putString("Adate10000", " ," + (now - 5 * DAY) + ", ")
                .putString("as10000DoeJaneA", " ,8, ").putString("as10000PoeAnnC", " ,9, ")
                .putString("date10000", " ," + (now - 3 * DAY) + "," + (now - 2 * DAY) + ", ")
                .putString("attendance10000DoeJaneA", " ,P,UA, ").putString("attendance10000PoeAnnC", " ,UA,P, ")
                .putString("attendance10000RoeRickB", " ,UA,UA, ")
                .commit();

        Intent intent = open("New assignment");
        assertEquals(EditAssignment.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("assignmentFirst", false));
        // totalAssignments 1 counts the stored Quiz; studentNumber 3 counts all three Algebra
        // students, inactive Rick included.
        assertEquals(1, intent.getIntExtra("totalAssignments", -1));
        assertEquals(1, intent.getIntExtra("currentAssignment", -1));
        assertEquals(3, intent.getIntExtra("studentNumber", -1));
        assertEquals(1, intent.getIntExtra("currentYear", -1));
        EditAssignment screen = Robolectric.buildActivity(EditAssignment.class, intent).setup().get();

        // Missing title, then missing category, then missing points are each refused.
        shadowOf(screen).clickMenuItem(R.id.Save);
        // Save checks title, then category (required because categoryEnabled10000 is on), then
        // points, and stops at the first gap with a toast.
        assertEquals(screen.getString(R.string.setAssignmentTitleMessage), ShadowToast.getTextOfLatestToast());
        screen.titleEdit.setText("Unit, test");
        shadowOf(screen).clickMenuItem(R.id.Save);
        assertEquals(screen.getString(R.string.SetAssignmentCategoryMessage), ShadowToast.getTextOfLatestToast());
        screen.categoryButton.performClick();
        // Item 0 of the category popup is Tests, the first name in w10000.
        pickPopupItem(0);
        shadowOf(screen).clickMenuItem(R.id.Save);
        assertEquals(screen.getString(R.string.EnterPointsFirst), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // None of the refused saves changed the stored data.
        assertEquals(" ,Quiz, ", prefs.getString("title10000", ""));

        screen.maxPointsEdit.setText("20");
        // Due a week ago, so it sorts before the quiz.
        screen.dateButton.performClick();
        // Seven days ago is earlier than Quiz's five, so the new column should land before it.
        pickDate(screen, "DateDialogForEditAssignment", now - 7 * DAY);
        // Absent on the second attendance day: Jane (UA) gets ABSENT, Ann (P) stays blank.
        screen.attendanceDateButton.performClick();
        // Item 1 is the second attendance day, two days ago, when Jane was UA and Ann was P.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(screen.attendanceCheck.isChecked());
        // Copy to Biology (row 0 of the other classes).
        screen.copyClassesButton.performClick();
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = copy.getListView();
        // Row 0 is Biology because Algebra, the current class, is left out of this list;
        // performItemClick needs a row view, so one is built from the adapter.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Biology", screen.copyClassesButton.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.Save);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // 0 matches the position the new column took after sorting by date.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("visAssignmentInt", -1));
        // The comma typed in the title is stored as *! so it cannot split the comma-joined list,
        // and the new entry comes ahead of Quiz.
        assertEquals(" ,Unit*! test,Quiz, ", prefs.getString("title10000", ""));
        assertEquals(" ,20,10, ", prefs.getString("mxp10000", ""));
        assertEquals(" ,Tests,HW, ", prefs.getString("Acat10000", ""));
        String[] dates = prefs.getString("Adate10000", "").split(",");
        assertTrue(Long.parseLong(dates[1]) < Long.parseLong(dates[2]));
        // For the new column Jane gets ABSENT and Ann stays blank, while Rick is EXEMPT as an
        // inactive student even though he was also UA that day. Each earlier score shifts one
        // place right.
        assertEquals(" ,ABSENT,8, ", prefs.getString("as10000DoeJaneA", ""));
        assertEquals(" ,EXEMPT,, ", prefs.getString("as10000RoeRickB", ""));
        assertEquals(" ,,9, ", prefs.getString("as10000PoeAnnC", ""));
        // The copy has no category (Biology does not use them) and no attendance marks.
        assertEquals(" ,Unit*! test, ", prefs.getString("title10001", ""));
        assertEquals(" ,20, ", prefs.getString("mxp10001", ""));
        assertEquals(" ,, ", prefs.getString("Acat10001", ""));
        assertEquals(" ,, ", prefs.getString("as10001ZedZoeZ", ""));
        // Inactive Yan is still EXEMPT in the copy, while active Zoe stays blank.
        assertEquals(" ,EXEMPT, ", prefs.getString("as10001YuYanY", ""));
        // Chemistry was not picked, so nothing was written for it.
        assertNull(prefs.getString("title10002", null));
    }

    @Test
    public void aPickedAttendanceDayOutlivesARotation() {
        long now = System.currentTimeMillis();
        prefs.edit().putString("date10000", " ," + (now - 3 * DAY) + "," + (now - 2 * DAY) + ", ")
                .putString("attendance10000DoeJaneA", " ,P,UA, ").putString("attendance10000PoeAnnC", " ,UA,P, ")
                .commit();
        // Categories are off here, so a save needs only a title and points.
        ActivityController<EditAssignment> controller = Robolectric.buildActivity(EditAssignment.class, open("New assignment")).setup();
        EditAssignment screen = controller.get();
        screen.titleEdit.setText("Quiz");
        screen.maxPointsEdit.setText("10");
        // The first day, when Ann (UA) was absent and Jane (P) was not.
        screen.attendanceDateButton.performClick();
        // Item 0 is the earlier day, three days ago.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // recreate destroys and rebuilds the activity as a rotation would. The day picked before
        // it must carry into the new instance for the save below to mark Ann.
        screen = controller.recreate().get();
        shadowOf(screen).clickMenuItem(R.id.Save);
        assertEquals(" ,ABSENT, ", prefs.getString("as10000PoeAnnC", ""));
        assertEquals(" ,, ", prefs.getString("as10000DoeJaneA", ""));
    }

    @Test
    public void editedAssignmentTakesItsNewFieldsAndMovesToItsDatePosition() {
        long now = System.currentTimeMillis();
        // Three assignments dated nine, six and three days ago, with Jane's scores and comments
        // lined up with them.
        prefs.edit().putString("title10000", " ,First,Second,Third, ").putString("mxp10000", " ,10,20,30, ")
                .putString("Acat10000", " ,,,, ")
                .putString("Adate10000", " ," + (now - 9 * DAY) + "," + (now - 6 * DAY) + "," + (now - 3 * DAY) + ", ")
                .putString("as10000DoeJaneA", " ,1,2,3, ").putString("assignmentCom10000DoeJaneA", " ,a,b,c, ")
                .commit();

        TeacherAidePro start = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        Entries.findText(start.getWindow().getDecorView(), "Edit assignment").performClick();
        // The title list is a support-library AlertDialog, which
        // ShadowAlertDialog.getLatestAlertDialog does not return, so the generic latest dialog is
        // cast instead.
        ListView titles = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Second", titles.getAdapter().getItem(1));
        // Position 1 is Second.
        titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("assignmentFirst", true));
        assertEquals("Second", intent.getStringExtra("title"));
        assertEquals("", intent.getStringExtra("category"));
        assertEquals(20, intent.getIntExtra("maxPoints", -1));
        // The extras carry Second's stored values: an empty category from its blank Acat entry, 20
        // points and a date six days ago, with 3 as the total column count.
        assertEquals(now - 6 * DAY, intent.getLongExtra("date", -1));
        assertEquals(1, intent.getIntExtra("currentAssignment", -1));
        assertEquals(3, intent.getIntExtra("totalAssignments", -1));
        assertEquals(3, intent.getIntExtra("studentNumber", -1));

        EditAssignment screen = Robolectric.buildActivity(EditAssignment.class, intent).setup().get();
        assertEquals("Second", screen.titleEdit.getText().toString());
        assertEquals("20", screen.maxPointsEdit.getText().toString());
        screen.titleEdit.setText("Second, late");
        screen.maxPointsEdit.setText("25");
        screen.dateButton.performClick();
        // One day ago is later than Third's three days, so saving should move the edited column
        // from position 2 to the end.
        pickDate(screen, "DateDialogForEditAssignment", now - DAY);
        shadowOf(screen).clickMenuItem(R.id.Save);

        assertTrue(screen.isFinishing());
        // Trace: with dates of minus nine, minus three and minus one days, the order becomes
        // First, Third, Second, and the new title's comma is stored as *!.
        assertEquals(" ,First,Third,Second*! late, ", prefs.getString("title10000", ""));
        assertEquals(" ,10,30,25, ", prefs.getString("mxp10000", ""));
        String[] dates = prefs.getString("Adate10000", "").split(",");
        assertEquals(now - 9 * DAY, Long.parseLong(dates[1]));
        assertEquals(now - 3 * DAY, Long.parseLong(dates[2]));
        // For the moved date the test checks only its order, not its exact millis.
        assertTrue(Long.parseLong(dates[3]) > now - 3 * DAY);
        // The scores and comments move with their column.
        assertEquals(" ,1,3,2, ", prefs.getString("as10000DoeJaneA", ""));
        assertEquals(" ,a,c,b, ", prefs.getString("assignmentCom10000DoeJaneA", ""));
    }

    @Test
    public void categoriesAreAddedEditedDeletedSwitchedAndCopied() {
        Intent intent = open("Categories and weighting");
        assertEquals(CategoriesAndWeightingNew.class.getName(), intent.getComponent().getClassName());
        // currentPeriod and currentMP are both 0, as seeded.
        assertEquals(0, intent.getIntExtra("currentPeriod", -1));
        assertEquals(0, intent.getIntExtra("currentMP", -1));
        CategoriesAndWeightingNew screen = Robolectric.buildActivity(CategoriesAndWeightingNew.class, intent).setup().get();

        // Weighting is refused while categories are off.
        screen.weightingCheckBox.performClick();
        // Clicking weighting while categories are off leaves the box unchecked and stores false.
        assertFalse(screen.weightingCheckBox.isChecked());
        assertFalse(prefs.getBoolean("weightingEnabled10000", true));
        screen.categoryCheckBox.performClick();
        screen.weightingCheckBox.performClick();
        assertTrue(prefs.getBoolean("categoryEnabled10000", false));
        assertTrue(prefs.getBoolean("weightingEnabled10000", false));

        // The first child of fabContainer acts as the add button.
        View add = screen.fabContainer.getChildAt(0);
        add.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "Tests", "60");
        add.performClick();
        // The comma in the name becomes a space, and the non-numeric weight "forty" is stored as
        // 0, as the next assertion shows.
        answer(DialogInterface.BUTTON_POSITIVE, "HW, quizzes", "forty");
        assertEquals(" ,Tests,60,HW  quizzes,0, ", prefs.getString("w10000", ""));
        // categoryCells[1] opens the second category, and the dialog replaces both its name and
        // its weight.
        screen.categoryCells[1].performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "Homework", "40");
        assertEquals(" ,Tests,60,Homework,40, ", prefs.getString("w10000", ""));
        screen.categoryCells[0].performClick();
        // The neutral button deletes Tests. Homework moves up to row 0, and the emptied row 1 is
        // hidden.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(" ,Homework,40, ", prefs.getString("w10000", ""));
        assertEquals("Homework", screen.categoryNameViews[0].getText().toString());
        assertEquals(View.GONE, screen.categoryRows[1].getVisibility());

        shadowOf(screen).clickMenuItem(R.id.Copy);
        // Item 1 is Chemistry (key 10002), since Algebra is left out and Biology is item 0. The
        // copy carries the category and weighting flags as well as the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(" ,Homework,40, ", prefs.getString("w10002", ""));
        assertTrue(prefs.getBoolean("categoryEnabled10002", false));
        assertTrue(prefs.getBoolean("weightingEnabled10002", false));

        // Turning categories off also turns weighting off.
        screen.categoryCheckBox.performClick();
        assertFalse(screen.weightingCheckBox.isChecked());
        assertFalse(prefs.getBoolean("categoryEnabled10000", true));
        assertFalse(prefs.getBoolean("weightingEnabled10000", true));
    }

    @Test
    public void gradeScaleFromCategoriesSetsGradesScaleSystemAndCopies() {
        // With standards on for Algebra, the categories screen shows its standards section and the
        // grade options link.
        prefs.edit().putBoolean("standardEnabled10000", true).commit();
        CategoriesAndWeightingNew categories = Robolectric.buildActivity(CategoriesAndWeightingNew.class,
                open("Categories and weighting")).setup().get();
        assertEquals(View.VISIBLE, categories.standardsLayout.getVisibility());
        categories.gradeOptionsLink.performClick();
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(GradeScale.class.getName(), intent.getComponent().getClassName());
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, intent).setup().get();
        assertEquals(screen.getString(R.string.Standards), screen.gradeSystemButton.getText().toString());
        // Under the standards system the add button for custom grades is hidden.
        assertEquals(View.INVISIBLE, screen.addButton.getVisibility());

        // Back to points: custom grades can be added.
        screen.gradeSystemButton.performClick();
        // Popup item 0 switches to the points system, which clears standardEnabled10000.
        pickPopupItem(0);
        assertFalse(prefs.getBoolean("standardEnabled10000", true));
        screen.addButton.performClick();
        // An empty percent is stored as 0. The next entry has an empty name and is dropped, so one
        // grade remains.
        answer(DialogInterface.BUTTON_POSITIVE, "Pass", "");
        screen.addButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "", "50");
        assertEquals(" ,Pass,0, ", prefs.getString("customGrades10000", ""));
        screen.customGradeRowInners[0].performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "Pass", "85");
        assertEquals(" ,Pass,85, ", prefs.getString("customGrades10000", ""));
        // The visible row updates along with the stored string.
        assertEquals("85%", screen.customGradePercentViews[0].getText().toString());

        // The letter scale: turn it on and raise A+ to 98.
        ((View) screen.gradeScaleLabel.getParent()).performClick();
        screen.useScaleSwitch.performClick();
        screen.scaleRowInners[0].performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "A+", "98");
        // The first field after the leading blank is the switch state, followed by symbol and
        // minimum pairs from the default scale; only A+ differs from its default, now 98.
        assertEquals(" ,true,A+,98,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ",
                prefs.getString("gradeScale10000", ""));
        // A row's range runs from its own minimum to the minimum of the row above, so A spans 93
        // up to A+'s 98.
        assertEquals("93 - 98%", screen.scaleRangeViews[1].getText().toString());
        screen.scaleRowInners[12].performClick();
        // Row 12 is F, the thirteenth and last; deleting it leaves 12 rows ending at D-.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(12, screen.gradeScaleCount);
        assertTrue(prefs.getString("gradeScale10000", "").endsWith(",D-,60, "));

        // Copy the scale to Biology.
        shadowOf(screen).clickMenuItem(R.id.Copy);
        // Item 0 is Biology; only the scale is copied, not the custom grades.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(prefs.getString("gradeScale10000", ""), prefs.getString("gradeScale10001", "x"));
        assertNull(prefs.getString("customGrades10001", null));
        // On Biology's copied scale, 85 falls between B's 83 and B+'s 87, so GradeCalculator gives
        // B.
        assertEquals("B", new GradeCalculator().getLetterGrade(screen, 85, 10001));
    }

    @Test
    public void gradeOptionsOpenFromTheStartForAPointsClass() {
        // Period 1 makes Biology the current class, and Biology uses points rather than standards.
        prefs.edit().putInt("currentPeriod", 1).commit();
        Intent intent = open("Grade options");
        assertEquals(GradeScale.class.getName(), intent.getComponent().getClassName());
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, intent).setup().get();
        assertEquals("Biology", screen.classButton.getText().toString());
        assertEquals(screen.getString(R.string.PointsSystem), screen.gradeSystemButton.getText().toString());
        ((View) screen.gradeScaleLabel.getParent()).performClick();
        screen.useScaleSwitch.performClick();
        // Turning the switch on for a class with no stored scale saves the default letter scale,
        // whose A+ minimum is 97.
        assertTrue(prefs.getString("gradeScale10001", "").startsWith(" ,true,A+,97,"));

        // Switching to a class whose scale is off keeps that class's own symbols.
        prefs.edit().putString("gradeScale10000", " ,false,Pass,50,Fail,0, ").commit();
        // Algebra's stored scale is off and has its own two symbols; switching to it must show
        // them rather than the defaults and leave them unchanged.
        screen.classButton.performClick();
        pickPopupItem(0);
        assertEquals(" ,false,Pass,50,Fail,0, ", prefs.getString("gradeScale10000", ""));
        assertEquals("Pass", screen.scaleSymbolViews[0].getText().toString());
    }

    @Test
    public void deletingACustomGradeOrScaleRowKeepsTheOthers() {
        // Three custom grades; row 1, Merit, is deleted below.
        prefs.edit().putString("customGrades10000", " ,Pass,60,Merit,75,Distinction,90, ").commit();
        GradeScale screen = Robolectric.buildActivity(GradeScale.class, open("Grade options")).setup().get();
        // Merit goes; Distinction moves up and the next save keeps it.
        screen.customGradeRowInners[1].performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Distinction moves up into row 1 after the delete.
        assertEquals("Distinction", screen.customGradeSymbolViews[1].getText().toString());
        screen.customGradeRowInners[0].performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "Pass", "65");
        // Saving another row rewrites the list from the rows that remain, so Distinction is kept
        // and Merit stays gone.
        assertEquals(" ,Pass,65,Distinction,90, ", prefs.getString("customGrades10000", ""));

        // A goes from the default scale; A- moves up and the next save keeps F.
        ((View) screen.gradeScaleLabel.getParent()).performClick();
        // Algebra has no stored scale here, so the rows show the defaults and row 1 is A.
        screen.scaleRowInners[1].performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("A-", screen.scaleSymbolViews[1].getText().toString());
        screen.scaleRowInners[0].performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "A+", "98");
        // Trace: A,93 is gone, A+ is now 98, and every row from A- through F is kept. The switch
        // field is false because useScaleSwitch was never turned on in this test.
        assertEquals(" ,false,A+,98,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ",
                prefs.getString("gradeScale10000", ""));
    }
}
