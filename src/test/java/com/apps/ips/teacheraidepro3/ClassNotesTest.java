/*
 * Drives the class notes screen through Robolectric. Notes come from a pair of lists, date and
 * classNotes, and entry i+1 of each belongs to day i because both lists have a blank pad at each
 * end. Each note's overflow menu edits, copies, pastes and clears that day's note, and the class
 * title picks which class is shown. Choosing another class needs an active subscription, which is
 * signalled here by nextLicenseCheckInDays lying in the future. The PDF menu item writes a
 * one-page file and opens it through a content URI.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class notes: a day's note edited, copied, pasted and cleared; the class choice behind the subscription; the notes PDF. */
@RunWith(RobolectricTestRunner.class)
public class ClassNotesTest {

    private final SharedPreferences prefs = Entries.prefs();

    /**
     * Clicking a note's overflow icon shows a popup, and the latest popup is returned so its item
     * count and listener can be inspected.
     */
    private static PopupMenu noteMenu(ClassNotes screen, int note) {
        screen.noteMoreIcons[note].performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Calls the popup's listener directly with the item found by id, as a tap on that item would.
     */
    private static void choose(PopupMenu popup, int itemId) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void editCopyPasteAndClearADaysNote() {
        // Two days are stored, and the second day's note is empty.
        prefs.edit().putString("date0", " ,1700000000000,1700086400000, ")
                .putString("classNotes0", " ,Lab day,, ").commit();
        ClassNotes screen = Entries.open("Class notes", ClassNotes.class).setup().get();
        assertNotNull(Entries.findText(screen.notesLayout, "Lab day"));

        PopupMenu menu = noteMenu(screen, 1);
        // An empty note with nothing copied offers only the edit item, id 0.
        assertEquals(1, menu.getMenu().size());
        choose(menu, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText("Quiz, chapter 2\nbring books");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the stored form a comma becomes *! and a line break becomes a space, so the note
        // stays one list entry; the shown text gets its comma back.
        assertEquals(" ,Lab day,Quiz*! chapter 2 bring books, ", prefs.getString("classNotes0", ""));
        assertNotNull(Entries.findText(screen.notesLayout, "Quiz, chapter 2 bring books"));

        menu = noteMenu(screen, 1);
        // Once the note has text it offers two items, and item 1 copies it.
        assertEquals(2, menu.getMenu().size());
        choose(menu, 1);
        menu = noteMenu(screen, 0);
        // Day 0 has text and a copied note waiting, so it shows four items; item 2 pastes the copy
        // over its note.
        assertEquals(4, menu.getMenu().size());
        choose(menu, 2);
        assertEquals(" ,Quiz*! chapter 2 bring books,Quiz*! chapter 2 bring books, ", prefs.getString("classNotes0", ""));
        // Item 3 clears day 1 back to an empty entry, and day 0 keeps the pasted text.
        choose(noteMenu(screen, 1), 3);
        assertEquals(" ,Quiz*! chapter 2 bring books,, ", prefs.getString("classNotes0", ""));
    }

    @Test
    public void notesFollowTheStoredDays() {
        // Three notes are stored against two dates, and only two notes count. The first date has a
        // decimal point and is read as 1700000000500, as asserted below.
        prefs.edit().putString("date0", " ,1700000000.5,1700086400000, ")
                .putString("classNotes0", " ,One,Two,Three, ").commit();
        ClassNotes screen = Entries.open("Class notes", ClassNotes.class).setup().get();
        assertEquals(2, screen.noteCount);
        assertEquals(1700000000500L, screen.noteDates[0]);
        // Two days give four children, so each day adds two views to the layout.
        assertEquals(4, screen.notesLayout.getChildCount());
        assertNotNull(Entries.findText(screen.notesLayout, "Two"));

        // Without date0 there are no days, and the layout holds only the no-days message.
        prefs.edit().remove("date0").commit();
        ClassNotes empty = Entries.open("Class notes", ClassNotes.class).setup().get();
        assertEquals(1, empty.notesLayout.getChildCount());
        assertNotNull(Entries.findText(empty.notesLayout, empty.getString(R.string.ClassNotesNoDaysMessage)));
    }

    @Test
    public void otherClassesNeedTheSubscription() {
        // currentPeriod 2 points at Chemistry (cn0 entry 3, after the pad) and at date2 and
        // classNotes2; Art, at index 1, uses date1 and classNotes1.
        prefs.edit().putInt("currentPeriod", 2).putString("cn0", " ,Math,Art,Chemistry, ")
                .putString("date2", " ,1700000000000, ").putString("classNotes2", " ,Titration, ")
                .putString("date1", " ,1700000000000, ").putString("classNotes1", " ,Clay, ").commit();
        // Without a future licence check, the screen shows the first class, Math, which has no
        // seeded notes, and ignores currentPeriod.
        ClassNotes unpaid = Entries.open("Class notes", ClassNotes.class).setup().get();
        assertEquals("Math", unpaid.classTitleView.getText().toString());
        assertEquals(0, unpaid.noteCount);
        unpaid.classTitleView.performClick();
        // Confirming the prompt starts the subscription settings screen instead of switching
        // class.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(SettingsSubscription.class.getName(), next.getComponent().getClassName());

        // Today is counted in whole days since the epoch, and a check date 30 days ahead counts as
        // active.
        int today = (int) (System.currentTimeMillis() / 86400000);
        prefs.edit().putInt("nextLicenseCheckInDays", today + 30).commit();
        ClassNotes paid = Entries.open("Class notes", ClassNotes.class).setup().get();
        assertEquals("Chemistry", paid.classTitleView.getText().toString());
        assertNotNull(Entries.findText(paid.notesLayout, "Titration"));
        paid.classTitleView.performClick();
        // Item 1 of the class popup is the second class, Art, and its notes replace Chemistry's.
        choose(ShadowPopupMenu.getLatestPopupMenu(), 1);
        assertEquals("Art", paid.classTitleView.getText().toString());
        assertNotNull(Entries.findText(paid.notesLayout, "Clay"));
    }

    @Test
    public void exportOpensTheNotesPdf() throws IOException {
        // The export writes to external storage, so the permission is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.edit().putString("cn0", " ,Math: A/B, ").putString("date0", " ,1700000000000, ")
                .putString("classNotes0", " ,Lab day, ").commit();
        ClassNotes screen = Entries.open("Class notes", ClassNotes.class).setup().get();

        shadowOf(screen).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();

        // The colon and slash are dropped from the class name, so Math: A/B becomes Math AB,
        // followed by an underscore and the localized notes title.
        File pdf = new File(Environment.getExternalStorageDirectory(), "TAPro3/PDF/Math AB_" + screen.getString(R.string.ClassNotes) + ".pdf");
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI under the package name plus .provider, with read
        // permission granted, rather than a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals(screen.getPackageName() + ".provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/PDF/" + pdf.getName()));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void longNotesFitOnePageAndAnInstalledViewerIsPreferred() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StringBuilder dates = new StringBuilder(" ,");
        StringBuilder notes = new StringBuilder(" ,");
        // 150 long notes on consecutive days check that the export still produces a single page.
        for (int day = 0; day < 150; day++) {
            dates.append(1700000000000L + day * 86400000L).append(",");
            notes.append("Worked through the exercises of section ").append(day).append(" in groups,");
        }
        prefs.edit().putString("date0", dates + " ").putString("classNotes0", notes + " ").commit();
        // A viewer package is registered with the package manager, and the started intent is
        // expected to name it.
        PackageInfo adobe = new PackageInfo();
        adobe.packageName = "com.adobe.reader";
        adobe.applicationInfo = new ApplicationInfo();
        adobe.applicationInfo.packageName = adobe.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(adobe);
        ClassNotes screen = Entries.open("Class notes", ClassNotes.class).setup().get();

        shadowOf(screen).clickMenuItem(R.id.PDF);
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.adobe.reader", view.getPackage());
        // With no cn0 stored, the class is named Period 1 in the file name.
        File pdf = new File(Environment.getExternalStorageDirectory(), "TAPro3/PDF/Period 1_" + screen.getString(R.string.ClassNotes) + ".pdf");
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }
    }
}
