/*
 * Drives the TeacherAidePro launcher screen under Robolectric by seeding the "UserDB" shared
 * preferences, building the activity, and then checking its year, term and class buttons, the list
 * dialogs they open, and the extras on each screen it starts. Stored name lists are
 * comma-separated with a blank first and last entry, and index i shows entry i+1. For example,
 * index 1 of " ,2025-26,2026-27, " shows "2026-27". A term or class index beyond the visible count
 * is reset to 0 and written back.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeacherAideProTest {

    @Test
    public void showsTheStoredChoicesAndOpensEachScreenWithItsExtras() {
        // Year, term and class are all stored at index 1, so each button must show the second real
        // name in its list and never the blank leading entry.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("yearNames", " ,2025-26,2026-27,Year 3, ").putString("termNames1", " ,Fall,Spring,,,,, ")
                .putString("cn101", " ,Algebra,Biology, ").putInt("currentYear", 1).putInt("currentMP", 1)
                .putInt("currentPeriod", 1).commit();
        TeacherAidePro activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(Entries.findText(root, "2026-27").isShown());
        assertTrue(Entries.findText(root, "Spring").isShown());
        assertTrue(Entries.findText(root, "Biology").isShown());

        // getNextStartedActivity removes the intent it returns, so each later click is checked
        // against its own started activity.
        Entries.findText(root, "Class notes").performClick();
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassNotes.class.getName(), notes.getComponent().getClassName());
        assertEquals(1, notes.getIntExtra("currentYearInt", -1));
        assertEquals(1, notes.getIntExtra("currentTermInt", -1));
        assertEquals(1, notes.getIntExtra("currentClassInt", -1));
        // No license day is stored here, so the subscription extra must be false. The default of
        // true in the lookup makes a missing extra fail.
        assertEquals("Google", notes.getStringExtra("market"));
        assertFalse(notes.getBooleanExtra("isSubscriptionValid", true));
        assertEquals("phone", notes.getStringExtra("deviceType"));

        // The quiz receives the same indices under different extra names: currentPeriod and
        // currentMP.
        Entries.findText(root, "Name quiz").performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(NameQuiz.class.getName(), quiz.getComponent().getClassName());
        assertEquals(1, quiz.getIntExtra("currentPeriod", -1));
        assertEquals(1, quiz.getIntExtra("currentMP", -1));

        Entries.findText(root, "Class names").performClick();
        assertEquals(SettingsClassNames.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Entries.findText(root, "Seating templates").performClick();
        assertEquals(SeatingChartTemplate.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAYearStartsAtItsFirstTermAndClass() {
        // No year names are stored, so the year button falls back to generated labels such as
        // "Year 1".
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentMP", 2).putInt("currentPeriod", 3).commit();
        TeacherAidePro activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        Entries.findText(activity.getWindow().getDecorView(), "Year 1").performClick();
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id 2 pick the third year. The stored term 2 and class 3 must then drop to 0
        // because they belonged to the previous year.
        years.performItemClick(years.getAdapter().getView(2, null, years), 2, 2);
        assertEquals(2, activity.prefs.getInt("currentYear", -1));
        assertEquals(0, activity.prefs.getInt("currentMP", -1));
        assertEquals(0, activity.prefs.getInt("currentPeriod", -1));
        // Year index 2 gets the generated label "Year 3".
        assertTrue(Entries.findText(activity.getWindow().getDecorView(), "Year 3").isShown());
        // The term list offers the year's visible terms.
        activity.prefs.edit().putInt("visibleTerms2", 3).commit();
        // The visible-term count is keyed per year, so visibleTerms2 governs year 2 and the dialog
        // lists exactly 3 entries.
        Entries.findText(activity.getWindow().getDecorView(), "Term 1").performClick();
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void aCurrentTermOrClassPastTheVisibleOnesGoesBackToTheFirst() {
        // On Period 6 when only 3 classes are made visible.
        Entries.prefs().edit().putString("cn0", " ,Algebra,Biology,Chemistry, ").putInt("currentPeriod", 5)
                .putInt("visibleClasses", 3).commit();
        TeacherAidePro activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        assertEquals("Algebra", activity.classButton.getText().toString());
        assertEquals(0, activity.prefs.getInt("currentPeriod", -1));
        // The started screen receives the reset class 0, not the stored 5.
        assertEquals(0, Entries.open("Class notes", ClassNotes.class).getIntent().getIntExtra("currentClassInt", -1));

        // On Term 3 when the year shows only 2 terms.
        Entries.prefs().edit().putInt("currentMP", 2).putInt("currentPeriod", 1).putInt("visibleTerms0", 2).commit();
        // Term 2 is past visibleTerms0 of 2, so the term resets to 0. The class, 1 and within the
        // 3 visible, still resets with it.
        activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        assertEquals(0, activity.prefs.getInt("currentMP", -1));
        assertEquals(0, activity.prefs.getInt("currentPeriod", -1));
    }

    @Test
    public void aStoredCheckDayTodayOrLaterIsAnActiveSubscription() {
        // Whole days since the epoch: milliseconds divided by 86,400,000, the number of
        // milliseconds in a day.
        int today = (int) (System.currentTimeMillis() / 86400000);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("nextLicenseCheckInDays", today).commit();
        // A check day equal to today counts as active, while the day before does not.
        assertTrue(classNotesIntent().getBooleanExtra("isSubscriptionValid", false));
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("nextLicenseCheckInDays", today - 1).commit();
        assertFalse(classNotesIntent().getBooleanExtra("isSubscriptionValid", true));
    }

    /**
     * Opens Class notes through the shared helper and returns the intent the launched screen
     * received.
     */
    private static Intent classNotesIntent() {
        return Entries.open("Class notes", ClassNotes.class).getIntent();
    }
}
