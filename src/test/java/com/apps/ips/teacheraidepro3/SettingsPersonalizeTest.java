/*
 * Drives the settings sub-screens under Robolectric and checks what each one writes to the shared
 * preferences from SettingsHubTest.prefs(). Each test opens a screen with
 * SettingsHubTest.openScreen, acts on the screen's public views, and settles dialogs and popups
 * through the static helpers here. Those helpers always act on the most recent dialog or popup, so
 * a dialog must be opened just before it is pressed or read. press and chooseItem then drain the
 * main looper, so the listeners' follow-up work is done before the assertions run.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsHubTest.find;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.openScreen;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.prefs;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 10: the personalize screens, the linked-account screens and security. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersonalizeTest {

    /**
     * Returns the latest dialog shown anywhere in the test, as tracked by ShadowDialog; every
     * helper below acts on it, so it goes stale if another dialog opened after the intended one.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks one of the DialogInterface button constants on the latest dialog, which may be a
     * framework or a support-library AlertDialog; the two share no type that exposes getButton,
     * hence the branch.
     */
    static void press(int which) {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        }
        // Runs posted main-thread work so the click's follow-up (dismissing, saving, refreshing
        // views) is finished before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the row at position in the latest dialog's list; the cast is unchecked, so this fits
     * only support-library list dialogs.
     */
    static void chooseItem(int position) {
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) dialog();
        d.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that appends every EditText in layout order to found and returns that same
     * list, so indexes 0, 1 and 2 in the tests are the first, second and third fields as laid out.
     */
    static List<EditText> edits(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                edits(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static List<EditText> dialogEdits() {
        // Starts from the window's decor view, so fields inside a dialog's custom view are found
        // too.
        return edits(dialog().getWindow().getDecorView(), new ArrayList<EditText>());
    }

    /**
     * Clicks a settings row by its label: the label usually has no listener of its own, so the
     * walk climbs to the nearest ancestor that has one, and some ancestor must have one.
     */
    static void clickRow(Activity activity, String text) {
        View view = find(root(activity), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void choosePopupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the item found by id instead of tapping
        // the menu, so id must be one the screen added.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void termNamesVisibleTermsAndDeletingATerm() {
        // year 0: term 1 class 0 has one student with attendance; term 0 class 0 too
        prefs().edit().putString("classStudentNames100", " ,Ann,Lee,7,x, ").putString("attendance100AnnLee7", " ,P, ")
                .putString("date100", " ,1, ").putString("classStudentNames0", " ,Bo,Ray,8,x, ")
                .putString("attendance0BoRay8", " ,UA, ").commit();
        SettingsTermNames terms = openScreen("Term settings", SettingsTermNames.class);

        // A comma typed into a year name is stored as "*!" so it cannot split the comma-separated
        // list; only the first year's slot changes and the others keep their defaults.
        terms.yearNameView.performClick();
        dialogEdits().get(0).setText("2026, North");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,2026*! North,Year 2,Year 3, ", prefs().getString("yearNames", ""));

        // termViews[1] is the second term, so its new name lands in piece 2 of termNames0, since
        // piece 0 is the leading blank.
        terms.termViews[1].performClick();
        dialogEdits().get(0).setText("Spring");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Term 1,Spring,Term 3,Term 4,Term 5,Term 6, ", prefs().getString("termNames0", ""));

        // The label shows progress + 1, so progress 2 reads as 3 terms; the count is stored only
        // when the screen is left, and the other key keeps 6.
        terms.visibleTermsSeekBar.setProgress(2);
        assertEquals("3 " + terms.getString(R.string.VisibleTerms), terms.visibleTermsLabel.getText().toString());
        terms.onBackPressed();
        assertEquals(3, prefs().getInt("visibleTerms0", 0));
        assertEquals(6, prefs().getInt("visibleTerms1", 0));

        // After confirmation, deleting term index 1 removes every key with suffix 100 (term × 100
        // + class, here term 1 class 0), while term 0's keys and the term names stay.
        terms.deleteIcons[1].performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("classStudentNames100"));
        assertFalse(prefs().contains("attendance100AnnLee7"));
        assertFalse(prefs().contains("date100"));
        assertEquals(" ,UA, ", prefs().getString("attendance0BoRay8", ""));
        assertEquals(" ,Term 1,Spring,Term 3,Term 4,Term 5,Term 6, ", prefs().getString("termNames0", ""));
    }

    @Test
    public void displayOptionsChangeThePreview() {
        SettingsDisplayOptions display = openScreen("UI display options", SettingsDisplayOptions.class);
        String first = display.getString(R.string.FirstNameExample);
        String last = display.getString(R.string.LastNameExample);
        // With default options the name preview is the first name, a space, then the last name.
        assertEquals(first + " " + last, display.nameExampleView.getText().toString());

        // Each row toggles its preference: numbering adds "1. " in front, and turning off
        // first-name-first puts the last name first followed by a comma.
        clickRow(display, display.getString(R.string.LabelStudentNumbers));
        assertTrue(prefs().getBoolean("studentNumbers", false));
        clickRow(display, display.getString(R.string.LabelFirstNameFirst));
        assertFalse(prefs().getBoolean("firstNameFirst", true));
        assertEquals("1. " + last + ", " + first, display.nameExampleView.getText().toString());

        // Popup item 3 picks custom2 as secondary data; the secondary preview shows its title, and
        // the name preview then drops the comma between last and first.
        display.secondaryDataView.performClick();
        choosePopupItem(3);
        assertEquals("custom2", prefs().getString("secondaryData", ""));
        assertEquals("Custom 2", display.secondaryExampleView.getText().toString());
        assertEquals("1. " + last + " " + first, display.nameExampleView.getText().toString());

        // The Western date text is kept so the test can show that picking the Persian calendar
        // (popup item 1) changes the date preview, not just the label.
        String westernDate = display.dateExampleView.getText().toString();
        clickRow(display, display.getString(R.string.WesternCalendar));
        choosePopupItem(1);
        assertEquals("persian", prefs().getString("dateDisplayFormat", ""));
        assertEquals(display.getString(R.string.PersianCalendar), display.dateDisplayView.getText().toString());
        assertNotEquals(westernDate, display.dateExampleView.getText().toString());
    }

    @Test
    public void advisorsAddEditDeleteAndTheLimit() {
        SettingsAdvisors advisors = openScreen("Advisor info", SettingsAdvisors.class);
        // The screen's add button is the first child of fabContainer.
        View fab = advisors.fabContainer.getChildAt(0);
        assertTrue(fab instanceof FloatingActionButton);
        fab.performClick();
        // The fields are name, phone and email in layout order; on save the comma in the name
        // becomes a space, and the advisor takes four list pieces, the fourth empty.
        List<EditText> fields = dialogEdits();
        fields.get(0).setText("Smith, Jo");
        fields.get(1).setText("2125550123");
        fields.get(2).setText("jo@school.org");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Smith  Jo,2125550123,jo@school.org,, ", prefs().getString("advisors", ""));
        // The phone digits are stored raw and shown in formatted form.
        assertEquals("(212) 555-0123", advisors.phoneViews[0].getText().toString());
        assertEquals("Smith  Jo", advisors.nameViews[0].getText().toString());

        // Tapping a row reopens the dialog with that advisor filled in; saving replaces the
        // advisor in place, so the count stays 1.
        advisors.itemViews[0].performClick();
        assertEquals("jo@school.org", dialogEdits().get(2).getText().toString());
        dialogEdits().get(2).setText("smith@school.org");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Smith  Jo,2125550123,smith@school.org,, ", prefs().getString("advisors", ""));
        assertEquals(1, advisors.advisorCount);

        advisors.itemViews[0].performClick();
        // The neutral button deletes the advisor: the list returns to the empty " , " form and the
        // row is hidden.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(" , ", prefs().getString("advisors", ""));
        assertEquals(View.GONE, advisors.rowLayouts[0].getVisibility());

        // Builds 30 advisors of four pieces each ("A0,,,," and so on) to reach the limit; with 30
        // loaded, the add button shows the Max30Advisors message instead of the editor.
        StringBuilder thirty = new StringBuilder(" ,");
        for (int i = 0; i < 30; i++) {
            thirty.append("A").append(i).append(",,,,");
        }
        prefs().edit().putString("advisors", thirty + " ").commit();
        SettingsAdvisors full = openScreen("Advisor info", SettingsAdvisors.class);
        assertEquals(30, full.advisorCount);
        full.fabContainer.getChildAt(0).performClick();
        assertEquals(full.getString(R.string.Max30Advisors), shadowOf((android.app.AlertDialog) dialog()).getMessage().toString());
    }

    @Test
    public void quickNotesEditBothListsAndLoadDefaults() {
        SettingsQuickNotes notes = openScreen("Quick notes", SettingsQuickNotes.class);
        // The positive list is shown first, filled from its defaults.
        assertEquals("On task", notes.noteFields[0].getText().toString());
        notes.noteFields[0].setText("Kind, helpful");
        // Switching to the negative header saves the positive edits, with "*!" for the comma, and
        // refills the same ten fields with the negative notes.
        clickRow(notes, notes.getString(R.string.NegativeNoteHeader));
        assertTrue(prefs().getString("positiveNotes", "").startsWith(" ,Kind*! helpful,Helping others,"));
        assertEquals("Disrespectful to teacher", notes.noteFields[0].getText().toString());
        notes.noteFields[9].setText("Late");
        notes.onBackPressed();
        // Ten notes between the leading " " and the trailing " " split into 12 pieces; piece 10 is
        // the tenth note, the one typed into noteFields[9], and the list is stored when the screen
        // is left.
        String negatives = prefs().getString("negativeNotes", "");
        assertEquals(12, negatives.split(",").length);
        assertEquals("Late", negatives.split(",")[10]);

        SettingsQuickNotes again = openScreen("Quick notes", SettingsQuickNotes.class);
        // The stored "*!" is shown as a comma again when the screen reopens.
        assertEquals("Kind, helpful", again.noteFields[0].getText().toString());
        // LoadDefaults asks for confirmation, refills the fields, and the defaults string is
        // stored unchanged once the screen is left.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.LoadDefaults));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("On task", again.noteFields[0].getText().toString());
        again.onBackPressed();
        assertEquals(again.getString(R.string.DefaultPositiveNotes), prefs().getString("positiveNotes", ""));
    }

    @Test
    public void randomCallerOptions() {
        SettingsRandomOptions random = openScreen("Random settings", SettingsRandomOptions.class);
        // Text-to-speech starts on, so one click turns randomVoiceEnabled off; the next two
        // options start off and turn on.
        clickRow(random, random.getString(R.string.TTS));
        assertFalse(prefs().getBoolean("randomVoiceEnabled", true));
        clickRow(random, random.getString(R.string.SpeakFirstNameOnly));
        assertTrue(prefs().getBoolean("speakFirstNameOnly", false));
        clickRow(random, random.getString(R.string.HighlightCalledStudents));
        assertTrue(prefs().getBoolean("highlightStudents", false));
        // calling a student more than once turns highlighting off and locks it
        clickRow(random, random.getString(R.string.StudentAvailability));
        assertFalse(prefs().getBoolean("callOneTime", true));
        assertFalse(prefs().getBoolean("highlightStudents", true));
        assertFalse(random.highlightCheckBox.isEnabled());
    }

    @Test
    public void gradeRangeThresholdsAndStandards() {
        SettingsGradeSymbols grades = openScreen("Customize grade title", SettingsGradeSymbols.class);
        // The range thresholds default to 85, 75, 60 and 50, and the first range reads ">= 85%".
        assertEquals(">= 85%", grades.pointsValueViews[0].getText().toString());
        grades.pointsValueViews[0].performClick();
        dialogEdits().get(0).setText("90");
        // Raising the first threshold to 90 rewrites only that slot, and the second range takes
        // the new value as its upper bound.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,90,75,60,50, ", prefs().getString("gradeRangeValues", ""));
        assertEquals("75% - 90%", grades.pointsValueViews[1].getText().toString());

        // Tapping the title and then the Standards row sets mode to "standards", which shows the
        // five standard rows.
        grades.standardsTitle.performClick();
        clickRow(grades, grades.getString(R.string.Standards));
        assertEquals("standards", grades.mode);
        // standardValueViews[4] edits the fifth standard, whose fields are name, symbol and
        // percent in layout order; the comma is dropped from the name, an empty percent is stored
        // as 0, and each standard takes three list pieces.
        grades.standardValueViews[4].performClick();
        List<EditText> fields = dialogEdits();
        fields.get(0).setText("Mastery, full");
        fields.get(1).setText("X");
        fields.get(2).setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,Mastery full,X,0, ",
                prefs().getString("standardValues", ""));
        assertEquals("Mastery full\n(X)\n0%", grades.standardValueViews[4].getText().toString());

        // Reset in standards mode restores only the standards string; the range thresholds keep
        // the 90.
        grades.onOptionsItemSelected(new RoboMenuItem(R.id.Reset));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(grades.getString(R.string.StandardsString), prefs().getString("standardValues", ""));
        assertEquals(" ,90,75,60,50, ", prefs().getString("gradeRangeValues", ""));
    }

    @Test
    public void attendanceCodesKeepTheShapeTheirReadersSplit() {
        SettingsAttendance attendance = openScreen("Customize attendance buttton text", SettingsAttendance.class);
        // Code index 1 starts as UA and counts as an absence.
        assertEquals("UA", attendance.symbolEdits[1].getText().toString());
        assertTrue(attendance.absenceBoxes[1].isChecked());
        // A comma in a symbol is dropped on save, so "A," is stored as "A" and every list keeps
        // twelve entries after its leading blank.
        attendance.symbolEdits[1].setText("A,");
        attendance.textEdits[1].setText("Absent");
        attendance.absenceBoxes[2].setChecked(true);
        attendance.symbolEdits[11].setText("V");
        attendance.colorViews[11].performClick();
        // Colour picker item 9 becomes the twelfth code's colour.
        chooseItem(9);
        attendance.onBackPressed();

        // The symbol, text and absence lists each hold twelve entries between " ," and ", "; the
        // colour list is twelve values, each followed by a comma, with no padding.
        assertEquals(" ,P,A,TU,AE,TE,W,,,,,,V, ", prefs().getString("defaultAttendanceSymbols", ""));
        assertEquals(" ,Present,Absent,Unexcused tardy,Excused absence,Excused tardy,Withdrawn,,,,,,, ",
                prefs().getString("defaultAttendanceText", ""));
        assertEquals(" ,false,true,true,true,false,true,false,false,false,false,false,false, ",
                prefs().getString("defaultCountAsAbsence", ""));
        assertEquals("8,0,3,1,5,13,16,17,17,17,17,9,", prefs().getString("attendanceColorInt", ""));
        // the settings backup carries them unchanged
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/settings.txt";
        // Writes the settings to a file, deletes two keys, and loads the file back, so the
        // assertions show those values survive the round trip.
        new SettingsFile().saveSettings(attendance, path, "phone");
        prefs().edit().remove("defaultAttendanceSymbols").remove("attendanceColorInt").commit();
        new SettingsFile().loadSettings(path, attendance, "phone");
        assertEquals(" ,P,A,TU,AE,TE,W,,,,,,V, ", prefs().getString("defaultAttendanceSymbols", ""));
        assertEquals("8,0,3,1,5,13,16,17,17,17,17,9,", prefs().getString("attendanceColorInt", ""));
    }

    @Test
    public void bulkEmailOptionsAndClassroomAccount() {
        Context app = RuntimeEnvironment.getApplication();
        // A single Google account and the GET_ACCOUNTS permission let the screens start an account
        // chooser.
        shadowOf(AccountManager.get(app)).addAccount(new Account("teacher@gmail.com", "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        SettingsBulkEmailOptions email = openScreen("Bulk email settings", SettingsBulkEmailOptions.class);
        // BCC starts on, and the checkbox writes its preference as soon as it changes.
        assertTrue(email.bccCheckBox.isChecked());
        email.bccCheckBox.setChecked(false);
        assertFalse(prefs().getBoolean("bccEnabled", true));
        email.separatorButton.performClick();
        // Separator item 0 is the comma.
        chooseItem(0);
        assertEquals(",", prefs().getString("emailSeparator", ""));
        // Turning the Gmail switch on starts an account chooser for a result; returning RESULT_OK
        // with an account name stores that name and shows it as the status.
        email.gmailSwitch.setChecked(true);
        Intent chooser = shadowOf(email).getNextStartedActivityForResult().intent;
        shadowOf(email).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@gmail.com"));
        assertEquals("teacher@gmail.com", prefs().getString("GmailAccountName", null));
        assertEquals("teacher@gmail.com", email.gmailStatusText.getText().toString());
        email.userNameEdit.setText("teacher@school.org");
        // The user name field is stored only when the screen is left.
        email.onBackPressed();
        assertEquals("teacher@school.org", prefs().getString("GmailUserName", ""));

        SettingsGoogleClassroom classroom = openScreen("Google Classroom", SettingsGoogleClassroom.class);
        // The Classroom switch starts off when no account is stored.
        assertFalse(classroom.classroomSwitch.isChecked());
        classroom.classroomSwitch.setChecked(true);
        chooser = shadowOf(classroom).getNextStartedActivityForResult().intent;
        // nothing chosen: the switch goes back off
        shadowOf(classroom).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(classroom.classroomSwitch.isChecked());
        assertNull(prefs().getString("classRoomAccountName", null));
        classroom.classroomSwitch.setChecked(true);
        chooser = shadowOf(classroom).getNextStartedActivityForResult().intent;
        shadowOf(classroom).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "teacher@gmail.com"));
        assertEquals("teacher@gmail.com", prefs().getString("classRoomAccountName", null));
        // Turning the switch off removes the stored account name.
        classroom.classroomSwitch.setChecked(false);
        assertNull(prefs().getString("classRoomAccountName", null));
    }

    @Test
    public void fingerprintSwitchAndItsExplanation() {
        // With no fingerprint hardware reported, the screen shows the NoFingerprintSensor text and
        // hides the switch.
        SettingsSecurity noSensor = openScreen("Security", SettingsSecurity.class);
        assertTrue(find(root(noSensor), noSensor.getString(R.string.NoFingerprintSensor)).isShown());
        assertFalse(noSensor.fingerPrintSwitch.isShown());

        Context app = RuntimeEnvironment.getApplication();
        // Hardware, one enrolled fingerprint and a secure keyguard are set before a fresh screen
        // is opened, because the first screen already read the old state.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        SettingsSecurity security = openScreen("Security", SettingsSecurity.class);
        assertTrue(find(root(security), security.getString(R.string.FingerprintSecurityExplained)).isShown());
        assertTrue(security.fingerPrintSwitch.isShown());
        // The switch value is stored when the screen is left.
        security.fingerPrintSwitch.setChecked(true);
        security.onBackPressed();
        assertTrue(prefs().getBoolean("useFingerPrint", false));
    }
}
