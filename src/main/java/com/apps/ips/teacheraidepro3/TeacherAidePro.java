/*
 * Builds the start screen in code: a toolbar, three pickers for year, term and class, and a
 * scrolling list of entries that each open another screen. The current choices live in the
 * "UserDB" preferences under currentYear, currentMP and currentPeriod. onResume reloads them,
 * clamps them to what is visible and refreshes the picker labels. Every entry builds its intent
 * through screenIntent from those fields at tap time, and per-class data is read under the key
 * from classKey. Stored comma-separated lists begin and end with a blank piece, which all the
 * counting here relies on; onCreate also makes the storage folders and, on a fresh start, launches
 * the fingerprint lock.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * The start: keeps the current year, term and class in "UserDB" and opens each top-level screen
 * with the extras it reads.
 */
public class TeacherAidePro extends AppCompatActivity {

    /**
     * Static, so a grant recorded once stays for the life of the process; onCreate ORs it with a
     * live permission check.
     */
    static boolean storagePermissionGranted;

    SharedPreferences prefs;
    float scale;
    String deviceType;
    /**
     * Sent as the market extra to the screens that read one.
     */
    String market = "Google";
    int currentYear, currentTerm, currentClass;
    /**
     * Recomputed in every onResume from the stored license-check day.
     */
    boolean isSubscriptionActive;
    TextView yearButton, termButton, classButton;
    LinearLayout entryLayout;

    /**
     * Records a grant for the next onCreate, which also checks the permission itself.
     */
    public void setStoragePermissionGranted(boolean granted) {
        storagePermissionGranted = granted;
    }

    /**
     * Records the grant and, only when it is true, creates every app folder under external
     * storage. mkdirs makes missing parents and leaves existing folders as they are; its result is
     * not checked.
     */
    public void createAppFolders(boolean granted) {
        storagePermissionGranted = granted;
        if (!granted) {
            return;
        }
        String root = Environment.getExternalStorageDirectory().toString();
        String[] folders = {"TAPro3/PDF/AtRisk", "TAPro3/PDF/ProgressReports", "TAPro3/CSVExport", "TAPro3/CSVImport",
                "TAPro3/Photos", "TAPro3/UserBackup", "TAPro3/AutoBackup", "TAPro3/SettingsBackup", "TAPro3/CloudBackup",
                "IPS_SharedFolder/Rosters", "IPS_SharedFolder/RubricScorerAssignments"};
        for (String folder : folders) {
            new File(root + "/" + folder).mkdirs();
        }
        // The photo folder keeps a ".nomedia" marker, which the folder counts and the photo sync leave out.
        try {
            new File(root + "/TAPro3/Photos/.nomedia").createNewFile();
        } catch (java.io.IOException e) {
            // A failed marker creation is only logged; the folders made above remain.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        scale = getResources().getDisplayMetrics().density;
        // Sorts the device by its smallest width in dp: under 600 is phone, 600 to 719 is stablet,
        // 720 to 799 is mtablet, and 800 or more is ltablet. Other screens receive this as the
        // deviceType extra.
        int smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth < 600) {
            deviceType = "phone";
        } else if (smallestWidth < 720) {
            deviceType = "stablet";
        } else if (smallestWidth < 800) {
            deviceType = "mtablet";
        } else {
            deviceType = "ltablet";
        }
        // Folders are made on every start once write permission is held, whether it was recorded
        // earlier or is checked now.
        createAppFolders(storagePermissionGranted || ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED);

        int unit = (int) (scale * 10);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.app_name));
        rootLayout.addView(toolbar);

        LinearLayout choiceLayout = new LinearLayout(this);
        choiceLayout.setPadding(unit, unit, unit, unit);
        // Weight 1 each gives the three pickers equal widths; their texts are set in onResume, not
        // here.
        yearButton = choiceButton(choiceLayout, 0);
        termButton = choiceButton(choiceLayout, 1);
        classButton = choiceButton(choiceLayout, 2);
        rootLayout.addView(choiceLayout);

        entryLayout = new LinearLayout(this);
        entryLayout.setOrientation(LinearLayout.VERTICAL);
        entryLayout.setPadding(unit, 0, unit, unit);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(entryLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);

        // Entries appear in the order added, and addEntry returns the row so an entry can replace
        // its default listener.
        addEntry(getString(R.string.ClassNamesEntry), SettingsClassNames.class);
        addEntry(getString(R.string.SeatingTemplates), SeatingChartTemplate.class);
        addEntry(getString(R.string.MenuNameQuiz), NameQuiz.class);
        addEntry(getString(R.string.ClassNotesEntry), ClassNotes.class);
        addEntry(getString(R.string.StudentsEntry), ManageStudentList.class);
        addEntry(getString(R.string.BrowseStudentsEntry), BrowseStudents.class);
        addEntry(getString(R.string.ProgressReportsEntry), ProgressReport.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class's reports open at its first student.
                String[] roster = prefs.getString("classStudentNames" + classKey(), " , ").split(",");
                // After the leading blank, roster entries come in fours, so one student gives 6
                // pieces: " ,Doe,Jane,A,active, " splits into a blank, Doe, Jane, A, active and a
                // blank. Fewer than 6 pieces means no student, and the default " , " gives 2.
                if (roster.length < 6) {
                    Toast.makeText(TeacherAidePro.this, getString(R.string.NoStudentsInThisClass), Toast.LENGTH_SHORT).show();
                } else {
                    // Joins the first student's three name fields, e.g. "DoeJaneA", the form used
                    // in per-student keys such as as10000DoeJaneA.
                    startActivity(screenIntent(ProgressReport.class).putExtra("studentString", roster[1] + roster[2] + roster[3]));
                }
            }
        });
        // Opens EditAssignment with the new-assignment defaults that screenIntent sets.
        addEntry(getString(R.string.NewAssignmentEntry), EditAssignment.class);
        // Same screen, but this listener first asks which stored assignment to edit.
        addEntry(getString(R.string.EditAssignment), EditAssignment.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignmentList();
            }
        });
        addEntry(getString(R.string.CategoriesEntry), CategoriesAndWeightingNew.class);
        addEntry(getString(R.string.MenuGradeOptions), GradeScale.class);
        addEntry(getString(R.string.CombineTermsEntry), CombineTermGrades.class);
        addEntry(getString(R.string.ChartsEntry), Charts.class);
        // Both at-risk entries open AtRiskStudents and differ only in the mode extra.
        addAtRiskEntry(getString(R.string.AtRiskAttendance), "Attendance");
        addAtRiskEntry(getString(R.string.AtRiskGrades), "Grades");
        addEntry(getString(R.string.ReportsEntry), PDFTextReports.class);
        addEntry(getString(R.string.MessagesEntry), BulkMessaging.class);
        addEntry(getString(R.string.SettingsEntry), Settings2.class);

        // The Sheets add-on (ImportStudentInfoAddOn) works only once the app has been opened.
        if (prefs.getInt("firstRunDialog", 0) == 0) {
            // Written with commit, so the flag is on disk before the screen continues.
            prefs.edit().putInt("firstRunDialog", 1).commit();
        }

        // A null saved state means a fresh start, so a rotation or recreation does not ask for the
        // fingerprint again.
        if (prefs.getBoolean("useFingerPrint", false) && savedInstanceState == null) {
            Intent lockIntent = new Intent(this, FingerprintActivity.class);
            lockIntent.putExtra("deviceType", deviceType);
            lockIntent.putExtra("scale", scale);
            startActivity(lockIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read fresh each time, so changes made by other screens show on return.
        currentYear = prefs.getInt("currentYear", 0);
        currentTerm = prefs.getInt("currentMP", 0);
        currentClass = prefs.getInt("currentPeriod", 0);
        // A term past the year's visible terms (default 6) resets both term and class to 0, e.g.
        // term 5 when only 4 terms are visible. The reset is saved so other screens read the same
        // values.
        if (currentTerm >= prefs.getInt("visibleTerms" + currentYear, 6)) {
            currentTerm = 0;
            currentClass = 0;
            prefs.edit().putInt("currentMP", 0).putInt("currentPeriod", 0).commit();
        }
        // A class past the visible ones (after fewer were made visible) goes back to the first,
        // as a year or term change does; the screens assume currentPeriod < visibleClasses.
        if (currentClass >= prefs.getInt("visibleClasses", 10)) {
            currentClass = 0;
            prefs.edit().putInt("currentPeriod", 0).commit();
        }
        // As BrowseStudents computes it: active while the stored check day is today or later.
        int nextLicenseCheckInDays = prefs.getInt("nextLicenseCheckInDays", -1000);
        // The stored value is a day count since the epoch, and today's count is the milliseconds
        // divided by 86400000. With 20000 stored and today at 19998 the difference is 2, so the
        // subscription is active; at 20001 the difference is -1 and it is not. The default of
        // -1000 means no check was stored, which is inactive.
        isSubscriptionActive = nextLicenseCheckInDays != -1000
                && nextLicenseCheckInDays - (int) (System.currentTimeMillis() / 86400000) >= 0;
        // Indexes the name lists directly, so currentYear must stay below 3, the fixed number of
        // year names.
        yearButton.setText(choiceNames(0)[currentYear]);
        termButton.setText(choiceNames(1)[currentTerm]);
        classButton.setText(choiceNames(2)[currentClass]);
    }

    /** The key of the current class: year, term and class packed as the screens pack them. */
    int classKey() {
        // Each part takes two decimal digits: year 1, term 0, class 2 gives 10002. Terms or
        // classes above 99 would run into the next field.
        return currentYear * 10000 + currentTerm * 100 + currentClass;
    }

    /** Names of the years (0), the year's terms (1) or the term's visible classes (2). */
    String[] choiceNames(int which) {
        String stored;
        int count;
        String label;
        if (which == 0) {
            stored = prefs.getString("yearNames", "");
            count = 3;
            label = getString(R.string.Year);
        } else if (which == 1) {
            stored = prefs.getString("termNames" + currentYear, "");
            count = prefs.getInt("visibleTerms" + currentYear, 6);
            label = getString(R.string.Term);
        } else {
            // Class names are keyed by year*100+term; year 1, term 0 reads "cn100".
            stored = prefs.getString("cn" + (currentYear * 100 + currentTerm), "");
            count = prefs.getInt("visibleClasses", 10);
            label = getString(R.string.Period);
        }
        // Stored lists begin with a blank entry, so entry i+1 names choice i.
        String[] storedNames = stored.split(",");
        // Example: " ,Algebra,,Chemistry, " with 3 visible classes gives Algebra, then the Period
        // label with 2 for the empty piece, then Chemistry.
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            if (storedNames.length > i + 1 && !storedNames[i + 1].trim().equals("")) {
                // Commas inside a stored name are kept as "*!" and restored here.
                names[i] = storedNames[i + 1].replace("*!", ",");
            } else {
                // Pieces that are missing from a short list, or are only whitespace, get a
                // numbered default, so the array always holds count names.
                names[i] = label + " " + (i + 1);
            }
        }
        return names;
    }

    /**
     * Makes one picker: 0 for year, 1 for term, 2 for class. The dialog calls choiceNames at tap
     * time, so it reflects the year and term current then.
     */
    TextView choiceButton(LinearLayout parent, final int which) {
        TextView button = new TextView(this);
        int unit = (int) (scale * 8);
        button.setPadding(unit, unit, unit, unit);
        button.setTextSize(16);
        button.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(TeacherAidePro.this)
                        .setItems(choiceNames(which), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int choice) {
                                SharedPreferences.Editor editor = prefs.edit();
                                // A new year resets term and class, and a new term resets the
                                // class, because a class index belongs to one term.
                                if (which == 0) {
                                    editor.putInt("currentYear", choice).putInt("currentMP", 0).putInt("currentPeriod", 0);
                                } else if (which == 1) {
                                    editor.putInt("currentMP", choice).putInt("currentPeriod", 0);
                                } else {
                                    editor.putInt("currentPeriod", choice);
                                }
                                editor.commit();
                                // Calling onResume directly reloads the fields and labels from
                                // what was just saved; the activity is not paused.
                                onResume();
                            }
                        }).show();
            }
        });
        parent.addView(button);
        return button;
    }

    /**
     * Adds a full-width row that opens screen with screenIntent's extras. The intent is built on
     * tap, so it uses the current choices.
     */
    TextView addEntry(String label, final Class<?> screen) {
        TextView entry = new TextView(this);
        int unit = (int) (scale * 12);
        entry.setPadding(unit, unit, unit, unit);
        entry.setTextSize(18);
        entry.setTextColor(Color.rgb(30, 30, 30));
        entry.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(screenIntent(screen));
            }
        });
        entryLayout.addView(entry);
        return entry;
    }

    void addAtRiskEntry(String label, final String mode) {
        addEntry(label, AtRiskStudents.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(screenIntent(AtRiskStudents.class).putExtra("mode", mode));
            }
        });
    }

    /** Lets the user pick one of the class's assignments, then opens it in EditAssignment. */
    void showAssignmentList() {
        // All four lists are read under the same class key and indexed alike: piece which+1
        // describes assignment which.
        int classKey = classKey();
        final String[] titles = prefs.getString("title" + classKey, " , ").split(",");
        final String[] categories = prefs.getString("Acat" + classKey, " , ").split(",");
        final String[] points = prefs.getString("mxp" + classKey, " , ").split(",");
        final String[] dates = prefs.getString("Adate" + classKey, " , ").split(",");
        // Drops the leading and trailing blanks: " ,Quiz,Test, " splits into 4 pieces and gives 2
        // names, while the default " , " gives none, so the dialog lists nothing.
        final String[] names = new String[titles.length - 2];
        for (int i = 0; i < names.length; i++) {
            names[i] = titles[i + 1].replace("*!", ",");
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.EditAssignment))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dates in decimal seconds are read as EditAssignment reads them.
                        String date = dates[which + 1];
                        Intent intent = screenIntent(EditAssignment.class);
                        intent.putExtra("assignmentFirst", false);
                        // Overrides screenIntent's new-assignment defaults: not first, and
                        // positioned at the picked index.
                        intent.putExtra("currentAssignment", which);
                        intent.putExtra("title", names[which]);
                        intent.putExtra("category", categories[which + 1]);
                        // Points may be stored with a fraction; "12.5" is passed as 12.
                        intent.putExtra("maxPoints", (int) Double.parseDouble(points[which + 1].trim()));
                        // For example, "12.5" becomes 12500 ms, while a piece without a point is
                        // taken as milliseconds unchanged.
                        intent.putExtra("date", date.contains(".") ? (long) (Double.parseDouble(date) * 1000) : Long.parseLong(date));
                        startActivity(intent);
                    }
                }).show();
    }

    /** The intent for a screen, with exactly the extras that screen reads. */
    Intent screenIntent(Class<?> screen) {
        // Every screen gets scale and deviceType. Each branch adds only what that screen reads,
        // under that screen's own key names, which differ (currentMP against currentTerm, names
        // with and without Int).
        Intent intent = new Intent(this, screen);
        intent.putExtra("scale", scale);
        intent.putExtra("deviceType", deviceType);
        if (screen == SettingsClassNames.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
        } else if (screen == SeatingChartTemplate.class) {
            intent.putExtra("currentYear", currentYear);
        } else if (screen == NameQuiz.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentMP", currentTerm);
            intent.putExtra("currentPeriod", currentClass);
        } else if (screen == ClassNotes.class) {
            intent.putExtra("market", market);
            intent.putExtra("byPassSubscription", false);
            intent.putExtra("isSubscriptionValid", isSubscriptionActive);
            intent.putExtra("currentYearInt", currentYear);
            intent.putExtra("currentTermInt", currentTerm);
            intent.putExtra("currentClassInt", currentClass);
        } else if (screen == ManageStudentList.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            // Names come from choiceNames, so a numbered default is sent when none is stored.
            intent.putExtra("className", choiceNames(2)[currentClass]);
            intent.putExtra("yearName", choiceNames(0)[currentYear]);
            intent.putExtra("market", market);
        } else if (screen == EditAssignment.class) {
            // A new assignment goes after the class's stored ones; the Edit entry overrides the
            // position and adds the assignment's fields.
            int classKey = classKey();
            // Counts the assignments as pieces minus the two blanks; " ,Quiz, " gives 1, so a new
            // assignment takes index 1.
            int assignmentCount = prefs.getString("title" + classKey, " , ").split(",").length - 2;
            intent.putExtra("assignmentFirst", true);
            intent.putExtra("totalAssignments", assignmentCount);
            intent.putExtra("currentAssignment", assignmentCount);
            // Four fields per student: 14 pieces for three students give (14-2)/4 = 3.
            intent.putExtra("studentNumber", (prefs.getString("classStudentNames" + classKey, " , ").split(",").length - 2) / 4);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentMP", currentTerm);
            intent.putExtra("currentPeriod", currentClass);
        } else if (screen == CategoriesAndWeightingNew.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentMP", currentTerm);
            intent.putExtra("currentPeriod", currentClass);
        } else if (screen == GradeScale.class) {
            // As the categories screen's "grade options" link sends them.
            intent.putExtra("currentYearInt", currentYear);
            intent.putExtra("currentTermInt", currentTerm);
            intent.putExtra("currentClassInt", currentClass);
        } else if (screen == CombineTermGrades.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentPeriod", currentClass);
            // Also sends the packed key, e.g. 10000 for year 1, term 0, class 0.
            intent.putExtra("classIdInt", classKey());
        } else if (screen == Charts.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            intent.putExtra("byPassSubscription", false);
            intent.putExtra("isSubscriptionActive", isSubscriptionActive);
        } else if (screen == AtRiskStudents.class) {
            // The entry adds "mode", Attendance or Grades.
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentMP", currentTerm);
            intent.putExtra("byPassSubscription", false);
            intent.putExtra("isSubscriptionActive", isSubscriptionActive);
        } else if (screen == ProgressReport.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            // Opens at student 0 in class view; the Progress Reports entry adds the first
            // student's string on top of these.
            intent.putExtra("currentStudent", 0);
            intent.putExtra("mode", "Attendance");
            intent.putExtra("market", market);
            intent.putExtra("byPassSubscription", false);
            intent.putExtra("isSubscriptionActive", isSubscriptionActive);
            intent.putExtra("isClassView", true);
        } else if (screen == Settings2.class) {
            intent.putExtra("market", market);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("byPassSubscription", false);
            intent.putExtra("isSubscriptionActive", isSubscriptionActive);
        } else if (screen == PDFTextReports.class) {
            intent.putExtra("byPassSubscription", false);
            intent.putExtra("isSubscriptionActive", isSubscriptionActive);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentMP", currentTerm);
            intent.putExtra("currentPeriod", currentClass);
        } else if (screen == BulkMessaging.class) {
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
        }
        return intent;
    }
}
