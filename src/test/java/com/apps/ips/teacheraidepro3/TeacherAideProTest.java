package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TeacherAideProTest {

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app, clicks the entry with this label and returns the intent it started. */
    static Intent open(String label) {
        TeacherAidePro activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        find(activity.getWindow().getDecorView(), label).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheStoredChoicesAndOpensEachScreenWithItsExtras() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("yearNames", " ,2025-26,2026-27,Year 3, ").putString("termNames1", " ,Fall,Spring,,,,, ")
                .putString("cn101", " ,Algebra,Biology, ").putInt("currentYear", 1).putInt("currentMP", 1)
                .putInt("currentPeriod", 1).commit();
        TeacherAidePro activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(find(root, "2026-27").isShown());
        assertTrue(find(root, "Spring").isShown());
        assertTrue(find(root, "Biology").isShown());

        find(root, "Class notes").performClick();
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassNotes.class.getName(), notes.getComponent().getClassName());
        assertEquals(1, notes.getIntExtra("currentYearInt", -1));
        assertEquals(1, notes.getIntExtra("currentTermInt", -1));
        assertEquals(1, notes.getIntExtra("currentClassInt", -1));
        assertEquals("Google", notes.getStringExtra("market"));
        assertFalse(notes.getBooleanExtra("isSubscriptionValid", true));
        assertEquals("phone", notes.getStringExtra("deviceType"));

        find(root, "Name quiz").performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(NameQuiz.class.getName(), quiz.getComponent().getClassName());
        assertEquals(1, quiz.getIntExtra("currentPeriod", -1));
        assertEquals(1, quiz.getIntExtra("currentMP", -1));

        find(root, "Class names").performClick();
        assertEquals(SettingsClassNames.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        find(root, "Seating templates").performClick();
        assertEquals(SeatingChartTemplate.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAYearStartsAtItsFirstTermAndClass() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("currentMP", 2).putInt("currentPeriod", 3).commit();
        TeacherAidePro activity = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        find(activity.getWindow().getDecorView(), "Year 1").performClick();
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        years.performItemClick(years.getAdapter().getView(2, null, years), 2, 2);
        assertEquals(2, activity.prefs.getInt("currentYear", -1));
        assertEquals(0, activity.prefs.getInt("currentMP", -1));
        assertEquals(0, activity.prefs.getInt("currentPeriod", -1));
        assertTrue(find(activity.getWindow().getDecorView(), "Year 3").isShown());
    }

    @Test
    public void aStoredCheckDayTodayOrLaterIsAnActiveSubscription() {
        int today = (int) (System.currentTimeMillis() / 86400000);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("nextLicenseCheckInDays", today).commit();
        assertTrue(open("Class notes").getBooleanExtra("isSubscriptionValid", false));
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("nextLicenseCheckInDays", today - 1).commit();
        assertFalse(open("Class notes").getBooleanExtra("isSubscriptionValid", true));
    }

    @Test
    public void grantedStorageCreatesTheAppFolders() {
        new TeacherAidePro().createAppFolders(true);
        File root = Environment.getExternalStorageDirectory();
        for (String folder : new String[]{"TAPro3/PDF/AtRisk", "TAPro3/PDF/ProgressReports", "TAPro3/CSVExport",
                "TAPro3/CSVImport", "TAPro3/Photos", "TAPro3/UserBackup", "TAPro3/AutoBackup", "TAPro3/SettingsBackup",
                "TAPro3/CloudBackup", "IPS_SharedFolder/Rosters", "IPS_SharedFolder/RubricScorerAssignments"}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
    }
}
