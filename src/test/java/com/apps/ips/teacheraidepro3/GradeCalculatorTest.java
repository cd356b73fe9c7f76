/*
 * Checks GradeCalculator.getStudentGrade against one class whose title, mxp, Acat and w strings
 * are seeded in setUp. The class has a Tests item and two HW items with mxp 50, 10 and 10, and w
 * gives Tests 60 and HW 40. Each test sets flags such as categoryEnabled, weightingEnabled or
 * standardEnabled for the class. grade() then stores a score string for the student and computes a
 * fresh result.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeCalculatorTest {
    private static final int CLASS_ID = 10203;
    private static final int OTHER_CLASS_ID = 10204;
    private static final String STUDENT = "AnnaBell1";
    private Context context;
    private SharedPreferences.Editor editor;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        editor = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit();
        editor.putString("title" + CLASS_ID, " ,Test 1,Homework 1,Homework 2, ")
                .putString("mxp" + CLASS_ID, " ,50,10,10, ")
                .putString("Acat" + CLASS_ID, " ,Tests,HW,HW, ")
                .putString("w" + CLASS_ID, " ,Tests,60,HW,40, ")
                .commit();
    }

    /**
     * Overwrites the student's as string before every call, so each assert sees only the scores
     * passed in.
     */
    private float grade(String scores) {
        editor.putString("as" + CLASS_ID + STUDENT, scores).commit();
        return new GradeCalculator().getStudentGrade(context, STUDENT, CLASS_ID);
    }

    @Test
    public void pointsGradeSumsEarnedOverPossibleSkippingExemptAndBlank() {
        // 45 + 8 earned over 50 + 10 possible, with the EXEMPT item left out of both sums: 53 /
        // 60, about 88.3.
        assertEquals(53f * 100 / 60, grade(" ,45,8,EXEMPT, "), 0.01);
        // MISSING adds possible points but nothing earned.
        assertEquals(53f * 100 / 70, grade(" ,45,8,MISSING, "), 0.01);
        // With only blanks and EXEMPT nothing counts, and the result is -1.
        assertEquals(-1f, grade(" ,,EXEMPT,, "), 0.0);
    }

    @Test
    public void categoriesArePooledOrWeighted() {
        editor.putBoolean("categoryEnabled" + CLASS_ID, true).commit();
        // Categories without weighting still pool the points: the same 53 / 60.
        assertEquals(53f * 100 / 60, grade(" ,45,8,, "), 0.01);
        editor.putBoolean("weightingEnabled" + CLASS_ID, true).commit();
        // Tests 45/50 at 60 plus HW 8/10 at 40.
        assertEquals(86f, grade(" ,45,8,, "), 0.01);
        // An ungraded category gives its weight to the others.
        assertEquals(90f, grade(" ,45,,, "), 0.01);

        // One calculator, first for a class with a third category, then for this one.
        editor.putString("title" + OTHER_CLASS_ID, " ,Lab 1, ").putString("mxp" + OTHER_CLASS_ID, " ,10, ")
                .putString("Acat" + OTHER_CLASS_ID, " ,Labs, ").putString("w" + OTHER_CLASS_ID, " ,Tests,60,HW,20,Labs,20, ")
                .putBoolean("categoryEnabled" + OTHER_CLASS_ID, true).putBoolean("weightingEnabled" + OTHER_CLASS_ID, true)
                .putString("as" + OTHER_CLASS_ID + STUDENT, " ,5, ").commit();
        GradeCalculator calculator = new GradeCalculator();
        // Labs 5 of 10 is 50%, and the two ungraded categories give up their 80 of weight. The
        // following 90 for the first class shows that nothing of the third category carried over
        // in the reused calculator.
        assertEquals(50f, calculator.getStudentGrade(context, STUDENT, OTHER_CLASS_ID), 0.01);
        assertEquals(90f, calculator.getStudentGrade(context, STUDENT, CLASS_ID), 0.01);
    }

    @Test
    public void customGradesCountAsAPercentOfTheMaximum() {
        editor.putString("customGrades" + CLASS_ID, " ,HALF,50, ").commit();
        // HALF is 50 percent of the HW item's 10, so 5 points: 25 + 5 over 50 + 10.
        assertEquals(30f * 100 / 60, grade(" ,25,HALF,, "), 0.01);
    }

    @Test
    public void standardsAverageTheStandardPercents() {
        editor.putBoolean("standardEnabled" + CLASS_ID, true).commit();
        // S1 is worth 100 and S2 85 in the default standards; MISSING counts as 0.
        assertEquals(185f / 3, grade(" ,S1,S2,MISSING, "), 0.01);
        // A lone EXEMPT among blanks yields -1 here too.
        assertEquals(-1f, grade(" ,EXEMPT,,, "), 0.0);
    }
}
