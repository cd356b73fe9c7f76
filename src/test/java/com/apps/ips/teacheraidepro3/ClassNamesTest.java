/*
 * Exercises the class names settings screen against shared preferences. Edited period names and
 * the visible-classes seek bar are checked after leaving with back, and the start screen then
 * shows them. A class's delete icon removes every key of that class, but only after confirmation.
 * The keys seeded here fit year*10000 + marking period*100 + period: year 1, period 2, class index
 * 3 gives 10203, and year 1, period 2 alone gives cn102.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class names: renaming, visible classes and deleting a class's data. */
@RunWith(RobolectricTestRunner.class)
public class ClassNamesTest {

    /**
     * Tests seed and check state only through these preferences, which the screens read and write.
     */
    private final SharedPreferences prefs = Entries.prefs();

    @Test
    public void renameClassesAndChangeVisibleCount() {
        // Index 1 of the padded list is the first class. Empty entries show as Period N, as the
        // check on slot 2 shows.
        prefs.edit().putInt("currentYear", 1).putInt("currentMP", 2)
                .putString("cn102", " ,Math,Art,,,,,,,,,,,,,,,,,,, ").commit();
        SettingsClassNames screen = Entries.open("Class names", SettingsClassNames.class).setup().get();
        assertEquals("Math", screen.periodEdits[0].getText().toString());
        assertEquals("Period 3", screen.periodEdits[2].getText().toString());

        // A comma would split the stored list, so the saved name has it replaced by a space, which
        // gives Algebra, two spaces, I.
        screen.periodEdits[0].setText("Algebra, I");
        screen.periodEdits[2].setText("Chemistry");
        // Progress 5 means six classes: both the label and visibleClasses are the progress plus
        // one.
        screen.visibleClassesSeekBar.setProgress(5);
        assertEquals("6 " + screen.getString(R.string.VisibleClasses), screen.visibleClassesLabel.getText().toString());
        // Back both finishes the screen and leaves the edits and count readable from the
        // preferences.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(6, prefs.getInt("visibleClasses", 10));
        String[] stored = prefs.getString("cn102", "").split(",");
        // The saved list keeps all 22 fields, the two blank pads plus every slot, and untouched
        // names such as Art keep their place.
        assertEquals(22, stored.length);
        assertEquals("Algebra  I", stored[1]);
        assertEquals("Art", stored[2]);
        assertEquals("Chemistry", stored[3]);
        // The start shows the new name of its current class and offers six classes.
        TeacherAidePro start = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        assertEquals("Algebra  I", start.classButton.getText().toString());
        // The start screen offers exactly as many class choices as visibleClasses allows.
        assertEquals(6, start.choiceNames(2).length);
    }

    @Test
    public void deleteIconClearsTheClassDataAfterConfirming() {
        // The 10203 keys belong to class index 3 in year 1, marking period 2. The 10204 keys
        // belong to the next class and must survive the delete.
        prefs.edit().putInt("currentYear", 1).putInt("currentMP", 2)
                .putString("classStudentNames10203", " ,Ann,Lee,17,F,Bob,Ray,18,M, ")
                .putString("attendance10203AnnLee17", "P").putString("as10203BobRay18", "9")
                .putString("sNotes10203AnnLee17", "note").putString("w10203", "1")
                .putString("date10203", " ,1700000000000, ").putString("classNotes10203", " ,Quiz, ")
                .putString("seatCoordinates10203", " ,1,2, ").putInt("seatingChartTemplateInt10203", 2)
                .putString("classStudentNames10204", " ,Ann,Lee,17,F, ").putString("as10204AnnLee17", "8")
                .commit();
        SettingsClassNames screen = Entries.open("Class names", SettingsClassNames.class).setup().get();

        // Delete icons are zero-based, so icon 3 is titled Period 4 and targets the keys ending in
        // 10203.
        screen.deleteIcons[3].performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Period 4 " + screen.getString(R.string.Alert), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the confirm click before the keys are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        for (String key : new String[]{"classStudentNames10203", "attendance10203AnnLee17", "as10203BobRay18",
                "sNotes10203AnnLee17", "w10203", "date10203", "classNotes10203", "seatCoordinates10203",
                "seatingChartTemplateInt10203"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertTrue(prefs.contains("classStudentNames10204"));
        assertTrue(prefs.contains("as10204AnnLee17"));
        // After the deletion, a second dialog, distinct from the confirmation, is showing.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done != confirm && done.isShowing());
    }

    @Test
    public void cancellingTheDeleteKeepsTheData() {
        // With no year, marking period or period stored, the key suffix is 0.
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,17,F, ").putString("as0AnnLee17", "9").commit();
        SettingsClassNames screen = Entries.open("Class names", SettingsClassNames.class).setup().get();

        screen.deleteIcons[0].performClick();
        // The negative button cancels, so neither key may be removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.contains("classStudentNames0"));
        assertTrue(prefs.contains("as0AnnLee17"));
    }
}
