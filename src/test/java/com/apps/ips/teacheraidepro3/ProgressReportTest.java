package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressReportTest {

    static final String KEY = "AnnLeeann@school.org";
    static final long DAY = 24 * 60 * 60 * 1000L;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /** Class 1 of year 1, term 1 (class id 10101) with two students; Ann has marks, scores and a note. */
    static void storeClass() {
        long now = System.currentTimeMillis();
        prefs().edit()
                .putString("cn101", " ,Algebra,Biology, ")
                .putString("classStudentNames10101", " ,Ann,Lee,ann@school.org,1,Bob,Ray,bob@school.org,2, ")
                .putString("year1" + KEY, " ,Ann,Lee,ann@school.org,,0,M,,ann.home@mail.org,,,,,,,Pat Lee,,,pat@mail.org,,Email,,,,,0,Email, ")
                .putString("date10101", " ," + (now - 2 * DAY) + "," + (now - DAY) + ", ")
                .putString("attendance10101" + KEY, " ,P,UA, ")
                .putString("attendanceCom10101" + KEY, " ,,late bus, ")
                .putString("title10101", " ,Quiz 1,Test 1, ")
                .putString("Adate10101", " ," + (now - 2 * DAY) + "," + (now - DAY) + ", ")
                .putString("mxp10101", " ,10,20, ")
                .putString("Acat10101", " ,0,0, ")
                .putString("as10101" + KEY, " ,8,15, ")
                .putString("sNotes10101" + KEY, " ," + (now - DAY) + ",Helped a friend,P, ")
                .commit();
    }

    /** The extras BrowseStudents puts on the report icon's intent. */
    static Intent reportIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressReport.class);
        intent.putExtra("currentStudent", 0);
        intent.putExtra("scale", 1.0f);
        intent.putExtra("deviceType", "phone");
        intent.putExtra("market", "Google");
        intent.putExtra("currentYear", 1);
        intent.putExtra("currentTerm", 1);
        intent.putExtra("currentClass", 1);
        intent.putExtra("isSubscriptionActive", false);
        intent.putExtra("byPassSubscription", false);
        intent.putExtra("mode", "Attendance");
        intent.putExtra("isClassView", false);
        intent.putExtra("studentString", KEY);
        return intent;
    }

    @Test
    public void showsTheStudentsReport() {
        storeClass();
        ProgressReport report = Robolectric.buildActivity(ProgressReport.class, reportIntent()).setup().get();
        View root = report.getWindow().getDecorView();
        assertEquals("Ann Lee", report.studentNameView.getText().toString());
        assertEquals("Biology", report.classNameView.getText().toString());
    }
}
