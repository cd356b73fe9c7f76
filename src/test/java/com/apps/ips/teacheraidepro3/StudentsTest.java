/*
 * Exercises the student screens against the UserDB preferences: ManageStudentList for the master
 * and class lists, EditStudent for one record, ViewStudentTablet for the contact card, and the
 * CSV, Classroom and Version 2 imports. Each test seeds the preferences directly, opens screens
 * with the intents the app itself builds, acts on their public views and asserts the stored
 * strings. Lists are stored comma-separated with a leading " ," and a trailing ", ", and a student
 * record lives under "year" + year + first + last + id and splits into 30 fields. The dialog and
 * popup helpers act on the latest one shown, so the order of calls matters.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

/** The Students screens, started from TeacherAidePro's "Students" entry. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {

    /**
     * The UserDB preferences, the same store the screens under test read and write.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // The storage permissions let exports and imports use external storage without a prompt.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        prefs = application.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // Two class names for year 0: Algebra is class 0 and Biology is class 1.
        prefs.edit().putString("cn0", " ,Algebra,Biology, ").commit();
    }

    static TextView find(View view, String text) {
        return Entries.findText(view, text);
    }

    /** Opens "Students" from the start and builds the screen it starts. */
    static ManageStudentList openList() {
        // Gets the intent that the start screen's Students entry launches, checks its target, and
        // builds the screen from it so its extras reach the screen.
        Intent intent = Entries.open("Students", ManageStudentList.class).getIntent();
        assertEquals(ManageStudentList.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ManageStudentList.class, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Fills the editor's name and id and saves; returns the editor. */
    static EditStudent save(Intent intent, String first, String last, String id) {
        EditStudent edit = Robolectric.buildActivity(EditStudent.class, intent).setup().get();
        // A null first name leaves all three fields as the editor loaded them.
        if (first != null) {
            edit.firstNameText.setText(first);
            edit.lastNameText.setText(last);
            edit.idText.setText(id);
        }
        // clickMenuItem returns true only when the item was handled; the editor finishes after a
        // good save and stays open when it refuses one.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.SaveStudent));
        return edit;
    }

    /**
     * Taps anchor to open its popup, then calls the popup's listener with the menu item whose id
     * is item.
     */
    static void popupChoose(View anchor, int item) {
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Clicks the view with this text inside the latest dialog; it is used for bottom-sheet choices
     * that are not AlertDialog list items.
     */
    static void sheetChoose(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(sheet.getWindow().getDecorView(), text).performClick();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the latest AlertDialog's list item whose text equals item exactly, and fails the test
     * with that text when no item matches.
     */
    static void clickItem(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                dialog.clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Returns the master row of the first student with this first name, or -1 when there is none;
     * the first match wins when first names repeat.
     */
    static int masterRow(ManageStudentList list, String first) {
        for (int i = 0; i < list.masterStudentCount; i++) {
            if (list.masterFirstNames[i].equals(first)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A header's menu anchor is child 1 of the parent that holds the header's title label.
     */
    static View headerMenu(ManageStudentList list, String title) {
        TextView label = find(list.getWindow().getDecorView(), title);
        return ((ViewGroup) label.getParent()).getChildAt(1);
    }

    void addStudents(String... firstLastIds) {
        String master = " ,";
        for (int i = 0; i < firstLastIds.length; i += 3) {
            master += firstLastIds[i] + "," + firstLastIds[i + 1] + "," + firstLastIds[i + 2] + ",";
            prefs.edit().putString("year0" + firstLastIds[i] + firstLastIds[i + 1] + firstLastIds[i + 2],
                    " ," + firstLastIds[i] + "," + firstLastIds[i + 1] + "," + firstLastIds[i + 2]
                            + ",,0,M,555,a@b.c,,,available,,,,,,,,0,Email,,,,,0,Email,,, ").commit();
        }
        prefs.edit().putString("allStudentsList0", master + " ").commit();
    }

    @Test
    public void addsNewStudentsToTheMasterListAndClassAndRefusesAnEmptyName() {
        // The two dates and one title in class 0 decide how many attendance and score entries a
        // new student gets.
        prefs.edit().putString("date0", " ,1000,2000, ").putString("title0", " ,Quiz, ").putInt("currentPeriod", 1).commit();
        Intent start = Entries.open("Students", ManageStudentList.class).getIntent();
        // currentPeriod 1 makes the start intent carry class 1, Biology; it is reset to 0
        // afterwards so the list opens on Algebra.
        assertEquals(1, start.getIntExtra("currentClass", -1));
        assertEquals(0, start.getIntExtra("currentTerm", -1));
        assertEquals("Biology", start.getStringExtra("className"));
        assertEquals("Year 1", start.getStringExtra("yearName"));
        assertEquals("Google", start.getStringExtra("market"));
        prefs.edit().putInt("currentPeriod", 0).commit();
        ManageStudentList list = openList();
        // The add row is the parent of its "New student" label.
        View addRow = (View) find(list.getWindow().getDecorView(), "New student").getParent();
        addRow.performClick();
        Intent editIntent = next(list);
        assertEquals(EditStudent.class.getName(), editIntent.getComponent().getClassName());
        assertTrue(editIntent.getBooleanExtra("newStudent", false));

        EditStudent edit = save(editIntent, "Ann", "Lee", "7");
        assertTrue(edit.isFinishing());
        String[] record = prefs.getString("year0AnnLee7", "").split(",");
        // A new record always has 30 fields.
        assertEquals(30, record.length);
        assertEquals("Ann", record[1]);
        assertEquals("Lee", record[2]);
        assertEquals("7", record[3]);
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList0", ""));
        assertEquals(" ,Ann,Lee,7,active, ", prefs.getString("classStudentNames0", ""));
        // One E for each date in date0 and one EXEMPT for each title in title0.
        assertEquals(" ,E,E, ", prefs.getString("attendance0AnnLee7", ""));
        assertEquals(" ,EXEMPT, ", prefs.getString("as0AnnLee7", ""));

        // The same intent is reused, and an empty id still adds a full triple with an empty third
        // piece.
        save(editIntent, "Bo", "Park", "");
        assertEquals(" ,Ann,Lee,7,Bo,Park,, ", prefs.getString("allStudentsList0", ""));
        assertEquals(" ,Ann,Lee,7,active,Bo,Park,,active, ", prefs.getString("classStudentNames0", ""));

        // A blank first and last name is refused: the editor stays open with an alert and the list
        // is unchanged.
        EditStudent empty = save(editIntent, " ", "", "9");
        assertFalse(empty.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(" ,Ann,Lee,7,Bo,Park,, ", prefs.getString("allStudentsList0", ""));

        // A first, last and id already in the list is refused as well.
        EditStudent twice = save(editIntent, "Ann", "Lee", "7");
        assertFalse(twice.isFinishing());

        list = openList();
        assertEquals(2, list.classStudentCount);
        assertEquals("Lee", list.classLastNameViews[0].getText().toString());
        // With the search box empty, the results show both master students.
        assertEquals(2, list.searchResultsLayout.getChildCount());
    }

    @Test
    public void importsAClassroomCourseWithItsGuardiansAsParents() throws Exception {
        // The account and classRoomAccountName let the import query ClassroomServer as this
        // teacher.
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account("teacher@gmail.com", "com.google"));
        prefs.edit().putString("classRoomAccountName", "teacher@gmail.com").commit();
        com.apps.ips.teacheraidepro3.cloud.ClassroomServer classroom = com.apps.ips.teacheraidepro3.cloud.CloudServers.classroom;
        // 29 active courses and an archived one fill the first page of 30; Biology and an archived one come on the second.
        for (int i = 1; i < 30; i++) {
            classroom.addCourse("c" + i, "Course " + i, "ACTIVE", "teacher@gmail.com");
        }
        classroom.addCourse("old", "Old course", "ARCHIVED", "teacher@gmail.com");
        classroom.addCourse("bio", "Biology", "ACTIVE", "teacher@gmail.com");
        classroom.addCourse("bio19", "Biology 2019", "ARCHIVED", "teacher@gmail.com");
        classroom.addCourse("chem", "Chemistry", "ACTIVE", "other@gmail.com");
        classroom.addStudent("bio", "Ann", "Lee", "ann@school.org");
        classroom.addStudent("bio", "Bob", "Ray", "bob@school.org");
        classroom.addGuardian("ann@school.org", "Pat Lee", "pat@mail.org");
        classroom.addGuardian("ann@school.org", "Sam Lee", "sam@mail.org");

        ManageStudentList list = openList();
        ((View) find(list.getWindow().getDecorView(), "Import from google classroom").getParent()).performClick();
        // The import row first shows a progress dialog, and the wait ends once a later dialog
        // replaces it.
        Entries.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        CharSequence[] courses = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The 30 choices are Course 1 to 29 plus Biology, the active courses this teacher owns
        // across both pages; archived courses and the other teacher's are left out.
        assertEquals(30, courses.length);
        assertFalse(java.util.Arrays.asList(courses).contains("Old course"));
        assertFalse(java.util.Arrays.asList(courses).contains("Biology 2019"));
        assertFalse(java.util.Arrays.asList(courses).contains("Chemistry"));
        clickItem("Biology");
        // Waits until the import has written class 0's list.
        Entries.await(() -> prefs.contains("classStudentNames0"));

        // Classroom students have no id, so the email takes the id's place in the lists and in the
        // record key.
        assertEquals(" ,Ann,Lee,ann@school.org,active,Bob,Ray,bob@school.org,active, ", prefs.getString("classStudentNames0", ""));
        assertEquals(" ,Ann,Lee,ann@school.org,Bob,Ray,bob@school.org, ", prefs.getString("allStudentsList0", ""));
        String[] ann = prefs.getString("year0AnnLeeann@school.org", "").split(",");
        assertEquals("ann@school.org", ann[8]);
        // Two guardians fill parent 1 (name in field 15, email in 18) and parent 2 (name in 21,
        // email in 24); Bob has no guardian, so his field 15 is empty.
        assertEquals("Pat Lee pat@mail.org Sam Lee sam@mail.org", ann[15] + " " + ann[18] + " " + ann[21] + " " + ann[24]);
        assertEquals("", prefs.getString("year0BobRaybob@school.org", "").split(",")[15]);
        assertEquals(2, list.classStudentCount);
    }

    @Test
    public void editingAStudentRenamesTheRecordEverywhereAndShowsOnTheListAndCard() {
        addStudents("Ann", "Lee", "7");
        // Ann is in class 0 and, inactive, in class 102 (term 1, class 2), each with data keys
        // that must follow a rename.
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,7,active, ").putString("attendance0AnnLee7", " ,P, ")
                .putString("classStudentNames102", " ,Ann,Lee,7,inactive, ").putString("as102AnnLee7", " ,90, ").commit();
        // The controller is kept so the list can later be cycled through pause and resume.
        ActivityController<ManageStudentList> controller = Robolectric.buildActivity(ManageStudentList.class,
                Entries.open("Students", ManageStudentList.class).getIntent()).setup();
        ManageStudentList list = controller.get();
        // Class menu item 0 opens the editor with loadNameString set to first + last + id.
        popupChoose(list.classMenuIcons[0], 0);
        Intent editIntent = next(list);
        assertEquals("AnnLee7", editIntent.getStringExtra("loadNameString"));
        EditStudent edit = Robolectric.buildActivity(EditStudent.class, editIntent).setup().get();
        assertEquals("555", edit.phoneText.getText().toString());
        edit.genderView.performClick();
        // Gender item 1 is stored as F.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Idling lets the click's posted work show the date picker before it is fetched.
        edit.birthDateView.performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 4 is May because months are 0-based in both DatePicker and
        // GregorianCalendar; the save stores that date's millis in field 4.
        datePicker.updateDate(2010, 4, 3);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        edit.lastNameText.setText("Lee-Smith");
        edit.addressText.setText("1 Main St, Town");
        edit.parent1NameText.setText("Kim");
        edit.custom2Text.setText("Band");
        shadowOf(edit).clickMenuItem(R.id.SaveStudent);

        // Saving under a new last name returns the new key and deletes the record under the old
        // key.
        assertEquals("AnnLee-Smith7", shadowOf(edit).getResultIntent().getStringExtra("studentString"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertNull(prefs.getString("year0AnnLee7", null));
        String[] record = prefs.getString("year0AnnLee-Smith7", "").split(",");
        assertEquals("" + new GregorianCalendar(2010, 4, 3).getTimeInMillis(), record[4]);
        assertEquals("F", record[6]);
        // The comma in the address is stored as "!*".
        assertEquals("1 Main St!* Town", record[9]);
        assertEquals("Kim", record[15]);
        assertEquals("Band", record[28]);
        // The rename reaches the master list, both class lists and the per-class keys, such as the
        // attendance key of class 0 and the score key of class 102.
        assertEquals(" ,Ann,Lee-Smith,7, ", prefs.getString("allStudentsList0", ""));
        assertEquals(" ,Ann,Lee-Smith,7,active, ", prefs.getString("classStudentNames0", ""));
        assertEquals(" ,Ann,Lee-Smith,7,inactive, ", prefs.getString("classStudentNames102", ""));
        assertEquals(" ,P, ", prefs.getString("attendance0AnnLee-Smith7", ""));
        assertEquals(" ,90, ", prefs.getString("as102AnnLee-Smith7", ""));

        // Cycling the activity shows that the list rereads the renamed student when it resumes.
        controller.pause().stop().restart().resume();
        assertEquals("Lee-Smith", list.classLastNameViews[0].getText().toString());
        assertEquals("Lee-Smith", list.masterLastNameViews[0].getText().toString());

        // The contact card, opened as BrowseStudents opens it, edits through EditStudent and
        // reloads the record under the key it returns.
        Intent cardIntent = new Intent(RuntimeEnvironment.getApplication(), ViewStudentTablet.class)
                .putExtra("i", 0).putExtra("scale", 1f).putExtra("deviceType", "phone").putExtra("currentYear", 0)
                .putExtra("studentString", "AnnLee-Smith7").putExtra("mode", "browse");
        // The card shows the address with its comma restored and custom 2 under its title.
        ViewStudentTablet card = Robolectric.buildActivity(ViewStudentTablet.class, cardIntent).setup().get();
        assertEquals("Ann Lee-Smith", card.nameView.getText().toString());
        assertEquals("1 Main St, Town", card.addressView.getText().toString());
        assertEquals("Band", card.extraValueView2.getText().toString());
        assertEquals("Custom 2", card.extraTitleView2.getText().toString());
        find(card.getWindow().getDecorView(), "Ann Lee-Smith");
        // The card's edit button is its first FloatingActionButton.
        View editButton = findEditButton(card.getWindow().getDecorView());
        editButton.performClick();
        Intent cardEdit = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("AnnLee-Smith7", cardEdit.getStringExtra("loadNameString"));
        EditStudent edit2 = save(cardEdit, "Anna", "Lee-Smith", "7");
        // Feeding the editor's result code and intent back makes the card reload the record under
        // the returned key, first + last + id after the edit.
        shadowOf(card).receiveResult(cardEdit, shadowOf(edit2).getResultCode(), shadowOf(edit2).getResultIntent());
        assertEquals("Anna Lee-Smith", card.nameView.getText().toString());
        assertEquals(" ,Anna,Lee-Smith,7,active, ", prefs.getString("classStudentNames0", ""));
    }

    /**
     * Depth-first search that returns the first FloatingActionButton found, or null when there is
     * none.
     */
    static View findEditButton(View view) {
        if (view instanceof android.support.design.widget.FloatingActionButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEditButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addsRemovesMarksInactiveAndCopiesClassStudents() {
        addStudents("Ann", "Lee", "7", "Bo", "Park", "");
        // Milliseconds per day, so the class dates fall on whole days; class 1's first date is day
        // 11 plus one minute.
        long day = 86400000L;
        prefs.edit().putString("date0", " ," + day * 10 + "," + day * 11 + ", ").putString("title0", " ,Quiz,Test, ")
                .putString("mxp0", " ,10,20, ").putString("date1", " ," + (day * 11 + 60000) + "," + day * 12 + ", ")
                .putString("title1", " ,Test,Lab, ").putString("mxp1", " ,20,5, ").commit();
        ManageStudentList list = openList();
        int ann = masterRow(list, "Ann");
        // Adding from the master list gives one E for each class-0 date and hides that row's add
        // icon.
        list.masterAddIcons[ann].performClick();
        assertEquals(" ,Ann,Lee,7,active, ", prefs.getString("classStudentNames0", ""));
        assertEquals(" ,E,E, ", prefs.getString("attendance0AnnLee7", ""));
        assertEquals(View.INVISIBLE, list.masterAddIcons[ann].getVisibility());
        list.masterAddIcons[masterRow(list, "Bo")].performClick();
        assertEquals(2, list.classStudentCount);

        // Ann is given marks in class 0 for the copy to carry.
        prefs.edit().putString("attendance0AnnLee7", " ,P,A, ").putString("attendanceCom0AnnLee7", " ,,late, ")
                .putString("as0AnnLee7", " ,8,15, ").putString("assignmentCom0AnnLee7", " ,,good, ").commit();
        // Class menu item 1 copies to another class, and dialog item 0 picks class 1. Class 1's
        // date of day 11 plus a minute matches class 0's day 11, so it takes A and the comment,
        // while day 12 has no match and gets E. Class 1's Test takes the Test score 15, and Lab,
        // with no counterpart, becomes EXEMPT.
        popupChoose(list.classMenuIcons[0], 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(" ,Ann,Lee,7,active, ", prefs.getString("classStudentNames1", ""));
        assertEquals(" ,A,E, ", prefs.getString("attendance1AnnLee7", ""));
        assertEquals(" ,late,, ", prefs.getString("attendanceCom1AnnLee7", ""));
        assertEquals(" ,15,EXEMPT, ", prefs.getString("as1AnnLee7", ""));
        assertEquals(" ,good,, ", prefs.getString("assignmentCom1AnnLee7", ""));

        // Item 2 marks Ann inactive but keeps her entry in place.
        popupChoose(list.classMenuIcons[0], 2);
        assertEquals(" ,Ann,Lee,7,inactive,Bo,Park,,active, ", prefs.getString("classStudentNames0", ""));

        // Item 3 on row 1, Bo, removes him after confirmation, together with his class data keys.
        popupChoose(list.classMenuIcons[1], 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(" ,Ann,Lee,7,inactive, ", prefs.getString("classStudentNames0", ""));
        assertNull(prefs.getString("attendance0BoPark", null));
        assertEquals(1, list.classStudentCount);
    }

    @Test
    public void deletesMasterStudentsOnlyWhenInNoClassAndSearches() {
        // Ann is also in class 105, shown as Term 2 Period 6: the suffix is term × 100 + class,
        // displayed one-based.
        addStudents("Ann", "Lee", "7", "Bo", "Park", "", "Cy", "Dunn", "3");
        prefs.edit().putString("classStudentNames105", " ,Ann,Lee,7,active, ").commit();
        ManageStudentList list = openList();

        // Deleting a master student who is in any class is refused with a message naming that
        // class, and the list keeps her.
        list.masterDeleteIcons[masterRow(list, "Ann")].performClick();
        assertTrue(prefs.getString("allStudentsList0", "").contains("Ann,Lee,7,"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().contains("Term 2  Period 6"));

        // Cy is in no class, so both the list entry and the record are removed.
        list.masterDeleteIcons[masterRow(list, "Cy")].performClick();
        assertFalse(prefs.getString("allStudentsList0", "").contains("Cy"));
        assertNull(prefs.getString("year0CyDunn3", null));
        assertEquals(2, list.masterStudentCount);

        // "PA" matches Park regardless of case and leaves one result; a search with no match shows
        // only noMatchesText.
        list.searchBox.setText("PA");
        assertEquals(1, list.searchResultsLayout.getChildCount());
        assertEquals("Park", list.masterLastNameViews[masterRow(list, "Bo")].getText().toString());
        list.searchBox.setText("zz");
        assertEquals(list.noMatchesText, list.searchResultsLayout.getChildAt(0));
        list.searchBox.setText("");

        // Header item 2 followed by "Remove students" drops the master students in no class: Bo
        // goes, and Ann stays because of class 105.
        popupChoose(headerMenu(list, "Year Year 1 master list"), 2);
        sheetChoose("Remove students");
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList0", ""));
        assertNull(prefs.getString("year0BoPark", null));
        assertNotNull(prefs.getString("year0AnnLee7", null));
    }

    @Test
    public void renamesEmptiesAndResetsAClass() {
        addStudents("Ann", "Lee", "7");
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,7,active, ").putString("attendance0AnnLee7", " ,P, ")
                .putString("date0", " ,1000, ").putString("sNotes0AnnLee7", " ,x, ").commit();
        ManageStudentList list = openList();

        // Renaming stores "*!" in place of the comma, and the header then shows "Algebra, II", the
        // title later lookups use.
        popupChoose(headerMenu(list, "Algebra"), 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0);
        input.setText("Algebra, II");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getString("cn0", "").startsWith(" ,Algebra*! II,Biology,"));

        // Item 1 empties the class: the class list and per-student keys go, but the dates stay.
        popupChoose(headerMenu(list, "Algebra, II"), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(prefs.getString("classStudentNames0", null));
        assertNull(prefs.getString("attendance0AnnLee7", null));
        assertNull(prefs.getString("sNotes0AnnLee7", null));
        assertEquals(0, list.classStudentCount);
        assertEquals("1000", prefs.getString("date0", "").split(",")[1]);

        // Ann is added back so the reset has something to clear; item 2 also removes the dates and
        // leaves the in-memory list at " , ", while the master record stays.
        list.masterAddIcons[0].performClick();
        popupChoose(headerMenu(list, "Algebra, II"), 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(prefs.getString("classStudentNames0", null));
        assertNull(prefs.getString("date0", null));
        assertNull(prefs.getString("attendance0AnnLee7", null));
        assertEquals(" , ", list.classStudentList);
        assertEquals(0, list.classStudentCount);
        assertNotNull(prefs.getString("year0AnnLee7", null));
    }

    @Test
    public void copiesTheOtherYearsMasterListExportsItAndImportsItBack() throws IOException {
        addStudents("Ann", "Lee", "7");
        // Year 2's list holds Bo (no id, with a record), Ann (whose year-2 record differs) and Dee
        // (no record at all).
        prefs.edit().putString("allStudentsList1", " ,Bo,Park,,Ann,Lee,7,Dee,Ray,4, ")
                .putString("year1BoPark", " ,Bo,Park,,,0,M,,,,,available,,,,,,,,0,Email,,,,,0,Email,,, ")
                .putString("year1AnnLee7", "other").commit();
        ManageStudentList list = openList();
        // Importing the other year's list adds Bo with his record, keeps this year's Ann record
        // (still holding 555), and adds no Dee, so the count is 2.
        popupChoose(headerMenu(list, "Year Year 1 master list"), 0);
        sheetChoose("Import Year 2 List");
        assertEquals("  ,Ann,Lee,7,Bo,Park,, ", prefs.getString("allStudentsList0", ""));
        assertEquals(2, list.masterStudentCount);
        assertTrue(prefs.getString("year0AnnLee7", "").contains("555"));

        // Emailing the master list writes the CSV to external storage and sends it as a stream;
        // the file's first line is the title line checked here.
        popupChoose(headerMenu(list, "Year Year 1 master list"), 1);
        sheetChoose("Email master list");
        Intent send = next(list);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        File csv = new File(Environment.getExternalStorageDirectory(), "TAPro3/CSVExport/MasterStudentList.csv");
        String exported = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(exported.startsWith("Teacher Aide Pro Master Student List\n"));

        // Ann is added to Algebra before its roster is exported as a text file of title, count and
        // one padded line per student.
        list.masterAddIcons[masterRow(list, "Ann")].performClick();
        popupChoose(headerMenu(list, "Algebra"), 3);
        sheetChoose("Export Algebra");
        File roster = new File(Environment.getExternalStorageDirectory(), "IPS_SharedFolder/Rosters/Teacher_Aide-Algebra.txt");
        assertEquals("Class Roster\n1\n ,Ann,Lee,7,555,a@b.c, \n",
                new String(Files.readAllBytes(roster.toPath()), StandardCharsets.UTF_8));

        // A cloud download lands at TAPro3/CSVImport/MasterListImport.csv and is read from there.
        prefs.edit().remove("allStudentsList0").remove("year0AnnLee7").remove("year0BoPark").commit();
        list = openList();
        File importFile = new File(Environment.getExternalStorageDirectory(), "TAPro3/CSVImport/MasterListImport.csv");
        // The exported text is written at the import path, and the record comes back equal to the
        // file's second line.
        Files.write(importFile.toPath(), exported.getBytes(StandardCharsets.UTF_8));
        list.importMasterListCsv();
        assertEquals(" ,Ann,Lee,7,Bo,Park,, ", prefs.getString("allStudentsList0", ""));
        assertEquals(exported.split("\n")[1], prefs.getString("year0AnnLee7", ""));

        // A file without the title line is rejected with a message.
        Files.write(importFile.toPath(), "Some other file\n".getBytes(StandardCharsets.UTF_8));
        list.importMasterListCsv();
        assertEquals("Not a valid master list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exportAllClassesWritesEachVisibleClassesRoster() throws IOException {
        addStudents("Ann", "Lee", "7", "Bo", "Park", "3");
        // visibleClasses 2 limits the export to classes 0 and 1; Biology's roster counts the
        // inactive Ann too, and these roster lines have no padding.
        prefs.edit().putInt("visibleClasses", 2).putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("classStudentNames1", " ,Bo,Park,3,active,Ann,Lee,7,inactive, ").commit();
        ManageStudentList list = openList();
        popupChoose(headerMenu(list, "Algebra"), 3);
        sheetChoose("Export all classes");
        File rosters = new File(Environment.getExternalStorageDirectory(), "IPS_SharedFolder/Rosters");
        assertEquals("Class Roster\n1\nAnn,Lee,7,555,a@b.c,\n",
                new String(Files.readAllBytes(new File(rosters, "Teacher_Aide-Algebra.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("Class Roster\n2\nBo,Park,3,555,a@b.c,\nAnn,Lee,7,555,a@b.c,\n",
                new String(Files.readAllBytes(new File(rosters, "Teacher_Aide-Biology.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("Class roster saved message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void importsStudentsFromACsvFileIntoTheMasterListAndAClass() throws IOException {
        addStudents("Ann", "Lee", "7");
        // Class 1 has one date, so each student added there gets " ,E, ".
        prefs.edit().putString("date1", " ,1000, ").commit();
        File csv = new File(Environment.getExternalStorageDirectory(), "TAPro3/CSVImport/students.csv");
        csv.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(csv)) {
            // The file holds a header row, Ann (already in the list), Bo with a quoted first name,
            // and a row with only an id.
            writer.write("First,Last,ID,Gender,Phone,Email\n");
            writer.write("Ann,Lee,7,F,,\n");
            writer.write("\"Bo\",Park,,X,555,bo@x.org,,,Kim,1,2,kim@x.org\n");
            writer.write(",,8\n");
        }
        ManageStudentList list = openList();
        ((View) find(list.getWindow().getDecorView(), "Title import CSV").getParent()).performClick();
        Intent intent = next(list);
        assertEquals(ImportCSVView.class.getName(), intent.getComponent().getClassName());

        ImportCSVView importView = Robolectric.buildActivity(ImportCSVView.class, intent).setup().get();
        // Pressing Import before choosing a file and a class only shows a message.
        find(importView.getWindow().getDecorView(), "Import").performClick();
        assertEquals("Select a CSV file and a class first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        importView.fileView.performClick();
        clickItem("students.csv");
        importView.classView.performClick();
        // Class item 1 is Biology.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        find(importView.getWindow().getDecorView(), "Import").performClick();

        // The id-only row adds no one, and Ann keeps her record (still holding 555) while joining
        // the class.
        assertEquals(" ,Ann,Lee,7,Bo,Park,, ", prefs.getString("allStudentsList0", ""));
        assertEquals(" ,Ann,Lee,7,active,Bo,Park,,active, ", prefs.getString("classStudentNames1", ""));
        String[] bo = prefs.getString("year0BoPark", "").split(",");
        assertEquals(30, bo.length);
        // Gender X is stored empty, and CSV columns 8 and 11 become parent 1's name (field 15) and
        // email (field 18).
        assertEquals("", bo[6]);
        assertEquals("555", bo[7]);
        assertEquals("bo@x.org", bo[8]);
        assertEquals("Kim", bo[15]);
        assertEquals("kim@x.org", bo[18]);
        assertEquals(" ,E, ", prefs.getString("attendance1BoPark", ""));
        assertTrue(prefs.getString("year0AnnLee7", "").contains("555"));
    }

    @Test
    public void importsOneTermOfAVersion2BackupIntoTheChosenYearsFirstTerm() throws IOException {
        // currentYear 1 is passed on to the import screen, and year 0 must stay empty.
        prefs.edit().putInt("currentYear", 1).commit();
        // The Version 2 package is installed on the shadow package manager, and a backup is
        // written to the folder the import lists files from.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.apps.ips.TeacherAidePro2"));
        File folder = new File(Environment.getExternalStorageDirectory(), "TAPro2/UserBackup");
        folder.mkdirs();
        Files.write(new File(folder, "backup.csv").toPath(), version2Backup().getBytes(StandardCharsets.UTF_8));

        ManageStudentList list = openList();
        shadowOf(list).clickMenuItem(R.id.ImportV2);
        Intent intent = next(list);
        assertEquals(ImportFromVersion2.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("currentYear", -1));

        ImportFromVersion2 importView = Robolectric.buildActivity(ImportFromVersion2.class, intent).setup().get();
        // Term item 2 is chosen, and then backup.csv is picked from the file list.
        importView.termView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        find(importView.getWindow().getDecorView(), "Hints import v 2 text").performClick();
        clickItem("backup.csv");

        // The Math class lands in year 1's first term, under the class list key
        // classStudentNames10000 and the class names key cn100.
        assertEquals(" ,Ann,Lee,7, ", prefs.getString("allStudentsList1", ""));
        assertEquals(" ,Ann,Lee,7,active, ", prefs.getString("classStudentNames10000", ""));
        assertTrue(prefs.getString("cn100", "").startsWith(" ,Math,"));
        assertEquals("Ann", prefs.getString("year1AnnLee7", "").split(",")[1]);
        assertNull(prefs.getString("allStudentsList0", null));
    }

    /**
     * A bare PackageInfo with only the package name set, on the info and on its ApplicationInfo.
     */
    static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * A Version 16 file: 6 terms of 30 class blocks. Term 2, class 1 ("Math") holds one student;
     * every other block is an unnamed empty one of two rows.
     */
    static String version2Backup() {
        // Each of the 180 blocks starts with a header line whose third field is 1 for the Math
        // block and 0 for the rest. The Math block then has 6 "f,f" lines, one student line of 30
        // fields (4 values plus 26 ", " pieces) and 23 "false,false" lines, while every other
        // block has a single "f,f" line.
        StringBuilder file = new StringBuilder("Version 16\n");
        for (int term = 0; term < 6; term++) {
            for (int period = 0; period < 30; period++) {
                if (term == 1 && period == 0) {
                    file.append("h,h,1,h,h,Math\n");
                    for (int row = 0; row < 6; row++) {
                        file.append("f,f\n");
                    }
                    StringBuilder student = new StringBuilder("Ann,x,Lee,7");
                    for (int column = 4; column < 30; column++) {
                        student.append(", ");
                    }
                    file.append(student).append("\n");
                    for (int row = 0; row < 23; row++) {
                        file.append("false,false\n");
                    }
                } else {
                    file.append("h,h,0,h,h, \n");
                    file.append("f,f\n");
                }
            }
        }
        return file.toString();
    }

    @Test
    public void contactCardStartsDialSmsEmailMapAndShareIntents() {
        // Fields 7 and 8 are the student's phone and email; 15, 16 and 18 are parent 1's name,
        // phone and email, and 21, 23 and 24 are parent 2's; the address holds "!*" for its comma.
        prefs.edit().putString("year0AnnLee7", " ,Ann,Lee,7,,0,F,555-1,ann@x.org,1 Main St!* Town,,available,,,,Kim,555-2,,kim@x.org,0,Email,Lou,,555-3,lou@x.org,0,Email,,, ").commit();
        Intent cardIntent = new Intent(RuntimeEnvironment.getApplication(), ViewStudentTablet.class)
                .putExtra("i", 0).putExtra("scale", 1f).putExtra("deviceType", "phone").putExtra("currentYear", 0)
                .putExtra("studentString", "AnnLee7").putExtra("mode", "browse");
        ViewStudentTablet card = Robolectric.buildActivity(ViewStudentTablet.class, cardIntent).setup().get();

        card.callBox1.performClick();
        // Call buttons start ACTION_DIAL directly, while text and email go through a chooser whose
        // EXTRA_INTENT holds the real intent.
        Intent dial = next(card);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-1", dial.getDataString());
        card.smsBox1.performClick();
        Intent sms = next(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:555-1", sms.getDataString());
        card.emailBox1.performClick();
        Intent mail = next(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@x.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        card.mapBox.performClick();
        // The map query uses the address with its comma restored.
        assertEquals("geo:0,0?q=1 Main St, Town", next(card).getDataString());

        card.callBox2.performClick();
        assertEquals("tel:555-2", next(card).getDataString());
        card.smsBox2.performClick();
        assertEquals("smsto:555-2", ((Intent) next(card).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        card.emailBox2.performClick();
        assertEquals("kim@x.org", ((Intent) next(card).getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        card.callBox3.performClick();
        assertEquals("tel:555-3", next(card).getDataString());
        card.smsBox3.performClick();
        assertEquals("smsto:555-3", ((Intent) next(card).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        card.emailBox3.performClick();
        assertEquals("lou@x.org", ((Intent) next(card).getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Share puts the name first, then each parent's name, phone and email on separate lines.
        shadowOf(card).clickMenuItem(R.id.Share);
        Intent share = next(card).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Ann Lee\n"));
        assertTrue(text.contains("Kim\n555-2\nkim@x.org"));
        assertTrue(text.contains("Lou\n555-3\nlou@x.org"));
    }
}
