/*
 * Builds, in code, a form that edits one student record of the current year and writes it back to
 * the "UserDB" preferences. onCreate splits the stored record, or the blank template, into fields
 * and prefills text boxes from them. Gender, birth date and advisor are kept in fields that the
 * pickers change and showChoices displays. saveStudent rejects an empty or duplicate name, writes
 * the edited values into the array and rebuilds the string. It then updates the year's master
 * list, adding a new student to the current class or moving every per-class key when the name or
 * id changed, and returns the new key to the caller as "studentString".
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Adds a new student or edits one. The record is stored under "year" + year + first + last + id
 * as one comma-separated string of 30 fields: 1-3 first name, last name and id, 4 birth date in
 * milliseconds, 6 gender, 7 phone, 8 email, 9 address (commas as "!*"), 10 advisor, 15-18 parent
 * 1 name, phone, alternate phone and email, 21-24 the same for parent 2, 27 and 28 the two custom
 * fields. The other fields are kept as they are stored.
 */
public class EditStudent extends AppCompatActivity {

    /**
     * Callback the birth-date dialog uses to hand back the picked day; monthOfYear goes to
     * GregorianCalendar as is, so it is 0-based.
     */
    interface DateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Blank record with 30 fields: index 0 is a space, fields 5, 19 and 25 hold "0", 11 holds
     * "available", and 20 and 26 hold "Email". The trailing space keeps String.split from dropping
     * the empty fields before it, so fields[28] exists. Field 4 is empty, which onCreate turns
     * into a birth date of 0.
     */
    static final String newRecord = " ,,,,,0,,,,,,available,,,,,,,,0,Email,,,,,0,Email,,, ";

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    float scale;
    /**
     * loadNameString is the key suffix (first + last + id) of the student being edited; gender and
     * advisor hold the picked values until saving.
     */
    String deviceType, loadNameString, gender, advisor;
    /**
     * maxClasses bounds the period loop in renameInClasses.
     */
    int currentYear, currentTerm, currentClass, padding, maxClasses = 20;
    boolean newStudent;
    /**
     * The record split on commas. saveStudent writes the edited values back into this same array,
     * so fields 0, 5, 11-14, 19, 20, 25 and 26 keep their stored text.
     */
    String[] fields;
    /**
     * Birth date in milliseconds, with 0 meaning none: showChoices then shows "-" and saveStudent
     * stores an empty field.
     */
    long birthDate;
    EditText firstNameText, lastNameText, idText, phoneText, emailText, addressText, custom1Text, custom2Text,
            parent1NameText, parent1PhoneText, parent1AltPhoneText, parent1EmailText,
            parent2NameText, parent2PhoneText, parent2AltPhoneText, parent2EmailText;
    TextView genderView, birthDateView, advisorView;
    LinearLayout formLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        currentYear = bundle.getInt("currentYear");
        currentTerm = bundle.getInt("currentTerm");
        currentClass = bundle.getInt("currentClass");
        newStudent = bundle.getBoolean("newStudent");
        loadNameString = bundle.getString("loadNameString");
        // Only "ltablet" and "mtablet" may rotate; every other device type is held in portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Five density-scaled pixels; e.g. scale 2.0 gives 10, and the form's spacing uses
        // multiples of it.
        padding = (int) (5 * scale);

        if (newStudent) {
            fields = newRecord.split(",");
        } else {
            // An edited student whose key is missing falls back to the blank template.
            fields = prefs.getString("year" + currentYear + loadNameString, newRecord).split(",");
        }
        gender = fields[6];
        advisor = fields[10];
        // Empty or non-numeric text, as in a new record, becomes 0, meaning no birth date.
        try {
            birthDate = Long.parseLong(fields[4]);
        } catch (NumberFormatException e) {
            birthDate = 0;
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.rgb(250, 250, 250));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.vector_arrow_back));
        getSupportActionBar().setTitle(newStudent ? getString(R.string.NewStudent) : getString(R.string.EditStudentInfo));
        toolbar.setElevation(10);
        mainLayout.addView(toolbar);

        formLayout = new LinearLayout(this);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(padding * 4, padding * 2, padding * 4, padding * 4);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(formLayout);
        mainLayout.addView(scrollView);

        // Entries 1 and 2 of this list label the two custom fields.
        String[] customTitles = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent)).split(",");

        // Views are added to formLayout in call order, so the order of these calls is the order on
        // screen. All three choice views must exist before showChoices runs below.
        firstNameText = addField(getString(R.string.FirstNameHint), fields[1], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameText = addField(getString(R.string.LastNameHint), fields[2], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        idText = addField(getString(R.string.StudentID), fields[3], InputType.TYPE_CLASS_TEXT);
        genderView = addChoice(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderPicker();
            }
        });
        birthDateView = addChoice(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today when no birth date is set, otherwise on the stored
                // day.
                Calendar calendar = new GregorianCalendar();
                if (birthDate != 0) {
                    calendar.setTimeInMillis(birthDate);
                }
                BirthDateDialogFragment.newInstance(EditStudent.this, new DateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // Midnight local time of the picked day; e.g. year 2010, month 0, day 5
                        // gives 5 January 2010.
                        birthDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTimeInMillis();
                        showChoices();
                    }
                }, calendar).show(getFragmentManager(), BirthDateDialogFragment.fragmentTag);
            }
        });
        phoneText = addField(getString(R.string.PhoneHint), fields[7], InputType.TYPE_CLASS_PHONE);
        emailText = addField(getString(R.string.Email), fields[8], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Commas were stored as "!*" because a raw comma would split the field; they are shown as
        // commas here.
        addressText = addField(getString(R.string.Address), fields[9].replace("!*", ","), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        advisorView = addChoice(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvisorPicker();
            }
        });
        // A record shorter than 29 or 30 fields gets an empty box here, instead of an index past
        // the end of the array.
        custom1Text = addField(customTitles[1], fields.length > 28 ? fields[27] : "", InputType.TYPE_CLASS_TEXT);
        custom2Text = addField(customTitles[2], fields.length > 29 ? fields[28] : "", InputType.TYPE_CLASS_TEXT);
        addHeader(getString(R.string.Parent1Info));
        parent1NameText = addField(getString(R.string.Name), fields[15], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        parent1PhoneText = addField(getString(R.string.PhoneHint), fields[16], InputType.TYPE_CLASS_PHONE);
        parent1AltPhoneText = addField(getString(R.string.AlternatePhoneText), fields[17], InputType.TYPE_CLASS_PHONE);
        parent1EmailText = addField(getString(R.string.Email), fields[18], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addHeader(getString(R.string.Parent2Info));
        parent2NameText = addField(getString(R.string.Name), fields[21], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        parent2PhoneText = addField(getString(R.string.PhoneHint), fields[22], InputType.TYPE_CLASS_PHONE);
        parent2AltPhoneText = addField(getString(R.string.AlternatePhoneText), fields[23], InputType.TYPE_CLASS_PHONE);
        parent2EmailText = addField(getString(R.string.Email), fields[24], InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Fills the three choice rows from gender, birthDate and advisor.
        showChoices();

        setContentView(mainLayout);
    }

    /**
     * Appends a text box to formLayout, prefilled with value, and returns it so saveStudent can
     * read it back.
     */
    EditText addField(String hint, String value, int inputType) {
        EditText editText = new EditText(this);
        editText.setInputType(inputType);
        editText.setHint(hint);
        editText.setText(value);
        editText.setTextSize(17);
        formLayout.addView(editText);
        return editText;
    }

    /**
     * A clickable text row whose text is set only by showChoices.
     */
    TextView addChoice(View.OnClickListener listener) {
        TextView choice = new TextView(this);
        choice.setTextSize(17);
        choice.setPadding(padding, padding * 2, padding, padding * 2);
        choice.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        choice.setOnClickListener(listener);
        formLayout.addView(choice);
        return choice;
    }

    void addHeader(String title) {
        TextView header = new TextView(this);
        header.setTextSize(15);
        header.setPadding(0, padding * 4, 0, 0);
        header.setTextColor(Color.rgb(100, 100, 100));
        header.setText(title);
        formLayout.addView(header);
    }

    /**
     * Renders the current choices. It runs once at the end of onCreate and again after each picker
     * changes a value, so the rows never show stale data.
     */
    void showChoices() {
        // Any value other than "M" or "F", including empty, shows "-".
        if (gender.equals("M")) {
            genderView.setText(getString(R.string.GenderLabel) + ": " + getString(R.string.Male));
        } else if (gender.equals("F")) {
            genderView.setText(getString(R.string.GenderLabel) + ": " + getString(R.string.Female));
        } else {
            genderView.setText(getString(R.string.GenderLabel) + ": -");
        }
        if (birthDate != 0) {
            birthDateView.setText(getString(R.string.BirthDateLabel) + ": "
                    + DateFormat.getDateInstance(DateFormat.MEDIUM).format(birthDate));
        } else {
            birthDateView.setText(getString(R.string.BirthDateLabel) + ": -");
        }
        advisorView.setText(getString(R.string.Advisors) + ": "
                + (advisor.equals("") ? getString(R.string.NoAdvisor) : advisor));
    }

    void showGenderPicker() {
        // values runs parallel to names, so the tapped index picks the stored code; the third
        // choice stores an empty gender.
        final String[] values = new String[]{"M", "F", ""};
        String[] names = new String[]{getString(R.string.Male), getString(R.string.Female), "-"};
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gender = values[which];
                showChoices();
            }
        }).show();
    }

    /**
     * Advisors are stored as " ,name,phone,email,?, ... " under "advisors": four fields each.
     */
    void showAdvisorPicker() {
        // The default " , " splits into 2 entries, giving 0 advisors and only the no-advisor
        // choice. " ,A,p,e,x, " splits into 6 entries: (6 - 2) / 4 = 1 advisor, whose name is
        // entry 1.
        String[] advisorData = prefs.getString("advisors", " , ").split(",");
        int advisorCount = (advisorData.length - 2) / 4;
        final String[] names = new String[advisorCount + 1];
        names[0] = getString(R.string.NoAdvisor);
        for (int i = 0; i < advisorCount; i++) {
            names[i + 1] = advisorData[i * 4 + 1];
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 clears the advisor; other rows store the name itself, not an index.
                advisor = which == 0 ? "" : names[which];
                showChoices();
            }
        }).show();
    }

    /**
     * Commas are removed because one would shift every later field of the comma-joined record.
     * Line breaks and surrounding spaces are removed too.
     */
    static String clean(EditText editText) {
        return editText.getText().toString().replace(",", "").replace("\n", "").trim();
    }

    public void saveStudent() {
        String firstName = clean(firstNameText), lastName = clean(lastNameText), id = clean(idText);
        // A record needs at least one of the two names; an id alone is refused.
        if (firstName.equals("") && lastName.equals("")) {
            showAlert(getString(R.string.EnterStudentName));
            return;
        }
        // The key suffix and the "first,last,id," triple as stored in the master list; e.g. Ann,
        // Lee, 7 give "AnnLee7" and "Ann,Lee,7,".
        String newKey = firstName + lastName + id;
        String newEntry = firstName + "," + lastName + "," + id + ",";
        // For an edit this is the triple as it was loaded, so the check below skips the student's
        // own entry when names and id are unchanged. A new student gets an empty old entry, which
        // never equals a triple, so the check always runs.
        String oldEntry = newStudent ? "" : fields[1] + "," + fields[2] + "," + fields[3] + ",";
        String allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
        // The leading comma ties the match to the start of a triple in a list shaped like "
        // ,Ann,Lee,7,Bo,Ray,8, ".
        if (!newEntry.equals(oldEntry) && allStudentsList.contains("," + newEntry)) {
            showAlert(getString(R.string.StudentAlreadyExists));
            return;
        }

        fields[1] = firstName;
        fields[2] = lastName;
        fields[3] = id;
        // An unset date is written as an empty field, which onCreate later parses back to 0.
        fields[4] = birthDate == 0 ? "" : "" + birthDate;
        fields[6] = gender;
        fields[7] = clean(phoneText);
        fields[8] = clean(emailText);
        // The address keeps its commas by encoding them as "!*"; line breaks become spaces.
        fields[9] = addressText.getText().toString().replace(",", "!*").replace("\n", " ").trim();
        fields[10] = advisor;
        fields[15] = clean(parent1NameText);
        fields[16] = clean(parent1PhoneText);
        fields[17] = clean(parent1AltPhoneText);
        fields[18] = clean(parent1EmailText);
        fields[21] = clean(parent2NameText);
        fields[22] = clean(parent2PhoneText);
        fields[23] = clean(parent2AltPhoneText);
        fields[24] = clean(parent2EmailText);
        // Rebuilds the 30-field string: a space at index 0, fields 1-26 from the array, the custom
        // values at 27 and 28, and a trailing space at 29 so the next split keeps every field.
        String record = " ,";
        for (int i = 1; i < 27; i++) {
            record += fields[i] + ",";
        }
        record += clean(custom1Text) + "," + clean(custom2Text) + ", ";

        if (newStudent) {
            // Trimming first avoids a doubled space: the default " , " becomes ",", and with
            // "Ann,Lee,7," the list reads " ,Ann,Lee,7, ".
            prefsEditor.putString("allStudentsList" + currentYear, " " + allStudentsList.trim() + newEntry + " ");
            addToClass(newKey, newEntry);
        } else if (!newKey.equals(loadNameString)) {
            prefsEditor.remove("year" + currentYear + loadNameString);
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsList.replace("," + oldEntry, "," + newEntry));
            renameInClasses(loadNameString, newKey, oldEntry, newEntry);
        }
        // Written under the new key in every branch, then committed with the list and class
        // changes so all of them are saved together.
        prefsEditor.putString("year" + currentYear + newKey, record);
        prefsEditor.commit();

        Intent result = new Intent();
        result.putExtra("studentString", newKey);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Adds the new student to the current class, with rows as ManageStudentList.addStudentToClass
     * builds them: one "E" per attendance date and one "EXEMPT" per assignment title.
     */
    void addToClass(String key, String entry) {
        // Packs year, term and class into one number; e.g. year 3, term 1, class 4 gives 30104.
        int classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        String classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
        // The roster stores four fields per student: the triple plus "active".
        prefsEditor.putString("classStudentNames" + classKey, " " + classStudentList.trim() + entry + "active, ");

        // The stored lists start and end with a placeholder, so two is subtracted: " ,d1,d2, "
        // gives 4 - 2 = 2 days, and the default " , " gives 0.
        int numberOfDays = prefs.getString("date" + classKey, " , ").split(",").length - 2;
        int numberOfTitles = prefs.getString("title" + classKey, " , ").split(",").length - 2;
        String attendanceString = " ,", commentString = " ,", assignmentString = " ,", assignmentCommentString = " ,";
        // One entry per existing date and title, so the new rows line up with the class's columns.
        for (int x = 0; x < numberOfDays; x++) {
            attendanceString += "E,";
            commentString += ",";
        }
        for (int x = 0; x < numberOfTitles; x++) {
            assignmentString += "EXEMPT,";
            assignmentCommentString += ",";
        }
        prefsEditor.putString("attendance" + classKey + key, attendanceString + " ");
        prefsEditor.putString("as" + classKey + key, assignmentString + " ");
        prefsEditor.putString("attendanceCom" + classKey + key, commentString + " ");
        prefsEditor.putString("assignmentCom" + classKey + key, assignmentCommentString + " ");
    }

    /**
     * A changed name or id changes the key: every roster of the year that lists the student, and
     * the per-class keys under the old key, move to the new one.
     */
    void renameInClasses(String oldKey, String newKey, String oldEntry, String newEntry) {
        // "sNotes" is moved too, though addToClass never creates it; keys that are absent are
        // skipped below.
        String[] perStudentKeys = {"attendance", "attendanceCom", "as", "assignmentCom", "sNotes"};
        // Checks terms 0 to 5 and periods 0 to maxClasses - 1 of the current year, not only the
        // current class.
        for (int term = 0; term < 6; term++) {
            for (int period = 0; period < maxClasses; period++) {
                int classKey = currentYear * 10000 + term * 100 + period;
                String classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
                // Only classes whose roster lists the old triple have their keys renamed.
                if (classStudentList.contains("," + oldEntry)) {
                    prefsEditor.putString("classStudentNames" + classKey, classStudentList.replace("," + oldEntry, "," + newEntry));
                    for (String prefix : perStudentKeys) {
                        String value = prefs.getString(prefix + classKey + oldKey, null);
                        if (value != null) {
                            prefsEditor.remove(prefix + classKey + oldKey);
                            prefsEditor.putString(prefix + classKey + newKey, value);
                        }
                    }
                }
            }
        }
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.Alert)).setMessage(message)
                .setPositiveButton(getString(R.string.Dismiss), null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.SaveStudent, Menu.NONE, getString(R.string.Save))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When saveStudent shows an alert it returns before finish, so the form stays open for
        // correction.
        switch (item.getItemId()) {
            case R.id.SaveStudent:
                saveStudent();
                return true;
            // The up arrow leaves without saving, then falls through to the superclass call.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
