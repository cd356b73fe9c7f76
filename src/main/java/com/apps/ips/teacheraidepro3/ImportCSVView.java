/*
 * Lets the user pick a CSV file and a target, then reads the file line by line into student
 * records in the "UserDB" preferences. onCreate loads the term's class names and builds three
 * tappable rows. The file and class choosers set selectedFile and selectedClass, and the import
 * row runs importStudents only once both are set. importStudents holds the master list and class
 * roster as strings and appends each new student to them, staging records and blank class rows in
 * prefsEditor. It writes the lists and commits once at the end, then shows an alert naming the
 * target.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Imports students from a CSV file in TAPro3/CSVImport into the master list and, unless "master
 * list only" is chosen, into a class of the current term. The first line holds the column titles;
 * each other line is one student with the columns first name, last name, ID, gender (M or F),
 * phone, email, address, advisor, parent 1 name, phone 1, phone 2, email, parent 2 name, phone 1,
 * phone 2, email, as ImportStudentInfoAddOn maps them. Missing columns stay empty.
 */
public class ImportCSVView extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    float scale;
    String deviceType, market;
    /**
     * maxMasterStudents and maxClassStudents cap how many students the master list and one class
     * may hold; rows past a cap are left out.
     */
    int currentYear, currentTerm, padding, visibleClasses, maxClasses = 20, maxMasterStudents = 2000, maxClassStudents = 200;
    /**
     * -1 until a class is chosen; maxClasses stands for "master list only".
     */
    int selectedClass = -1;
    File selectedFile;
    /**
     * Filled for all maxClasses slots, so the chooser and the closing message can index any class.
     */
    String[] classNames = new String[maxClasses];
    TextView fileView, classView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        market = bundle.getString("market");
        currentYear = bundle.getInt("currentYear");
        currentTerm = bundle.getInt("currentTerm");
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        padding = (int) (5 * scale);
        // Number of classes the chooser offers; 10 when unset.
        visibleClasses = prefs.getInt("visibleClasses", 10);

        // Class names as ManageStudentList reads them: entry x + 1 names class x.
        String[] classNameArray = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int x = 0; x < maxClasses; x++) {
            // An empty or missing name falls back to "Period" plus the 1-based number. Stored
            // commas are encoded as "*!" and restored here.
            if (classNameArray.length > x + 1 && !classNameArray[x + 1].equals("")) {
                classNames[x] = classNameArray[x + 1].replace("*!", ",");
            } else {
                classNames[x] = getString(R.string.Period) + " " + (x + 1);
            }
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.vector_arrow_back));
        getSupportActionBar().setTitle(getString(R.string.TitleImportCSV));
        toolbar.setElevation(10);
        mainLayout.addView(toolbar);

        TextView instructions = new TextView(this);
        instructions.setTextSize(17);
        instructions.setTextColor(Color.rgb(30, 30, 30));
        instructions.setPadding(padding * 4, padding * 4, padding * 4, padding * 4);
        instructions.setText(getString(R.string.CSVImportInstructions));

        fileView = makeButton(getString(R.string.SelectCSVFile), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        classView = makeButton(getString(R.string.SelectClass), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassChooser();
            }
        });
        TextView importView = makeButton(getString(R.string.Import), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices are needed; selectedClass stays -1 until the class chooser is used.
                if (selectedFile == null || selectedClass == -1) {
                    showAlert(getString(R.string.SelectCSVFileAndClass));
                } else {
                    importStudents();
                }
            }
        });

        mainLayout.addView(instructions);
        mainLayout.addView(fileView);
        mainLayout.addView(classView);
        mainLayout.addView(importView);
        setContentView(mainLayout);
    }

    TextView makeButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setPadding(padding, padding * 2, padding, padding * 2);
        button.setTextSize(19);
        button.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void showFileChooser() {
        // listFiles returns null when the folder is missing or unreadable, which is handled the
        // same as an empty folder.
        final File[] files = new File(Environment.getExternalStorageDirectory() + "/TAPro3/CSVImport").listFiles();
        if (files == null || files.length == 0) {
            showAlert(getString(R.string.NoFilesPresent));
            return;
        }
        String[] fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            fileNames[i] = files[i].getName();
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.SelectCSVFile)).setItems(fileNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedFile = files[which];
                fileView.setText(selectedFile.getName());
            }
        }).show();
    }

    public void showClassChooser() {
        // The visible classes come first and "master list only" is last, at index visibleClasses;
        // e.g. with 10 classes, item 10 sets selectedClass to 20.
        final String[] names = new String[visibleClasses + 1];
        for (int x = 0; x < visibleClasses; x++) {
            names[x] = classNames[x];
        }
        names[visibleClasses] = getString(R.string.MasterListOnly);
        new AlertDialog.Builder(this).setTitle(getString(R.string.SelectClass)).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedClass = which == visibleClasses ? maxClasses : which;
                classView.setText(names[which]);
            }
        }).show();
    }

    /**
     * Returns the cell without quotes and trimmed, or empty when the row is shorter, so short rows
     * just leave later columns blank.
     */
    static String cell(String[] cells, int index) {
        if (index >= cells.length) {
            return "";
        }
        return cells[index].replace("\"", "").trim();
    }

    public void importStudents() {
        // A leading space plus the trimmed list keeps the " ," start and drops the trailing space,
        // so entries can be appended; the space is put back when saving.
        String allStudentsList = " " + prefs.getString("allStudentsList" + currentYear, " , ").trim();
        // Three fields per student after the leading placeholder. " ,Ann,Lee,7," splits into 4
        // entries, since the trailing empty one is dropped, giving (4 - 1) / 3 = 1. The default
        // becomes " ," and gives 0.
        int masterCount = (allStudentsList.split(",").length - 1) / 3;
        // For "master list only" selectedClass is 20, which gives a key whose roster is read here
        // but never written.
        int classKey = currentYear * 10000 + currentTerm * 100 + selectedClass;
        String classStudentList = " " + prefs.getString("classStudentNames" + classKey, " , ").trim();
        // Roster entries have four fields, the triple and a status, so " ,Ann,Lee,7,active," gives
        // (5 - 1) / 4 = 1.
        int classCount = (classStudentList.split(",").length - 1) / 4;

        // Blank rows for a student added to the class, as ManageStudentList.addStudentToClass
        // builds them.
        int numberOfDays = prefs.getString("date" + classKey, " , ").split(",").length - 2;
        int numberOfTitles = prefs.getString("title" + classKey, " , ").split(",").length - 2;
        // Built once and reused for every student added, since all share the class's dates and
        // titles.
        String attendanceRow = " ,", commentRow = " ,", assignmentRow = " ,", assignmentCommentRow = " ,";
        for (int x = 0; x < numberOfDays; x++) {
            attendanceRow += "E,";
            commentRow += ",";
        }
        for (int x = 0; x < numberOfTitles; x++) {
            assignmentRow += "EXEMPT,";
            assignmentCommentRow += ",";
        }

        try {
            BufferedReader br = new BufferedReader(new FileReader(selectedFile));
            // The first line holds column titles and is read and discarded.
            String line = br.readLine();
            while ((line = br.readLine()) != null) {
                // The limit -1 keeps trailing empty cells, so a row ending in commas still lines
                // up with its columns.
                String[] cells = line.split(",", -1);
                String firstName = cell(cells, 0), lastName = cell(cells, 1), id = cell(cells, 2);
                // Rows with neither name, such as blank lines, are skipped.
                if (firstName.equals("") && lastName.equals("")) {
                    continue;
                }
                String entry = firstName + "," + lastName + "," + id + ",";
                String key = firstName + lastName + id;
                // A student already in the master list keeps the stored record; the leading comma
                // ties the match to the start of a triple.
                if (!allStudentsList.contains("," + entry) && masterCount < maxMasterStudents) {
                    String gender = cell(cells, 3);
                    // Anything but exactly "M" or "F" is stored as an empty gender.
                    if (!gender.equals("M") && !gender.equals("F")) {
                        gender = "";
                    }
                    // Builds the same 30-field layout that EditStudent writes: no birth date, "0"
                    // at 5, 19 and 25, "available" at 11, "Email" at 20 and 26, empty custom
                    // fields and a trailing space. Cells never hold commas, since the line was
                    // split on them.
                    String record = " ," + firstName + "," + lastName + "," + id + ",,0," + gender + ","
                            + cell(cells, 4) + "," + cell(cells, 5) + "," + cell(cells, 6) + "," + cell(cells, 7)
                            + ",available,,,," + cell(cells, 8) + "," + cell(cells, 9) + "," + cell(cells, 10) + ","
                            + cell(cells, 11) + ",0,Email," + cell(cells, 12) + "," + cell(cells, 13) + ","
                            + cell(cells, 14) + "," + cell(cells, 15) + ",0,Email,,, ";
                    prefsEditor.putString("year" + currentYear + key, record);
                    // Appending here makes a later duplicate row in the same file match and be
                    // skipped.
                    allStudentsList += entry;
                    masterCount++;
                }
                // Runs independently of the master-list step, so a student already in the master
                // list can still join the class.
                if (selectedClass != maxClasses && !classStudentList.contains("," + entry) && classCount < maxClassStudents) {
                    classStudentList += entry + "active,";
                    classCount++;
                    // The same per-class keys that EditStudent.addToClass writes for a new
                    // student.
                    prefsEditor.putString("attendance" + classKey + key, attendanceRow + " ");
                    prefsEditor.putString("as" + classKey + key, assignmentRow + " ");
                    prefsEditor.putString("attendanceCom" + classKey + key, commentRow + " ");
                    prefsEditor.putString("assignmentCom" + classKey + key, assignmentCommentRow + " ");
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            showAlert(getString(R.string.NotAValidCSVFile));
            return;
        }

        // Both lists are written once after the loop, with the trailing space restored.
        prefsEditor.putString("allStudentsList" + currentYear, allStudentsList + " ");
        if (selectedClass != maxClasses) {
            prefsEditor.putString("classStudentNames" + classKey, classStudentList + " ");
        }
        prefsEditor.commit();

        // classNames is indexed only for a real class, since 20 is past its end.
        String target = selectedClass == maxClasses ? getString(R.string.MasterListOnly) : classNames[selectedClass];
        showAlert(getString(R.string.StudentDataHasBeenImportedTo) + " " + target);
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.Alert)).setMessage(message)
                .setPositiveButton(getString(R.string.Dismiss), null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the superclass still gets the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
