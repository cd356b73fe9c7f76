package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Computes grades from lists stored as comma-joined strings in the "UserDB" preferences. Every
 * public entry point reloads its inputs into the shared fields below, so one instance holds only
 * the data of its latest call.
 */
public class GradeCalculator {

    //fields for reading and writing saved preferences
    SharedPreferences prefs;
    int mode = Context.MODE_PRIVATE;
    String prefsName = "UserDB";

    //class fields
    int classId;
    String studentKey;
    String decimalSeparator;
    boolean categoryEnabled, weightingEnabled, standardEnabled;
    int customGradeCount;
    /**
     * The assignment arrays have this fixed size, so a class with more than 200 stored assignments
     * would index past their end.
     */
    int maxAssignments = 200;
    /**
     * Fixed capacities: 30 custom grades, 10 categories and exactly 5 standards. Stored lists
     * longer than these overflow the arrays.
     */
    String[] customGradeNames = new String[30];
    int[] customGradeValues = new int[30];
    int categoryCount = 0;
    String[] categoryNames = new String[10];
    String[] categoryWeights = new String[10];
    String[] standardNames = new String[5];
    int[] standardValues = new int[5];
    String[] assignmentTitles = new String[maxAssignments];
    float[] maxPoints = new float[maxAssignments];
    String[] assignmentCategories = new String[maxAssignments];
    String[] scores = new String[maxAssignments];
    int assignmentCount;
    /**
     * Holds the grade of the latest calculation; -1 means the student had nothing gradable.
     */
    float result = 0;
    int gradedCount = 0;
    float[] categoryEarned = new float[10];
    float[] categoryPossible = new float[10];

    /**
     * Returns the student's grade as a percent from 0 to 100, or -1 when no score counts.
     * Settings, assignments and scores must load in this order, because each step reads counts set
     * by the one before.
     */
    public float getStudentGrade(Context context, String theStudentKey, int theClassId) {

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        studentKey = theStudentKey;
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        // load all assignment data into arrays
        loadAssignments();

        // load all student grades into array
        loadScores();

        //calculate student's numeric grade which is between 0 and 100
        if (standardEnabled) {
            // Standards grading replaces points grading entirely; categories and weights are
            // ignored in that mode.
            calculateStandardsGrade(context);
        } else {
            computeGrade(context);
        }

        return result;
    }

    /**
     * Returns raw earned and possible points for each category, without weighting. Unlike
     * computeGrade it does not exclude the default category.
     */
    public float[] getCategoryTotals(Context context, int theClassId, String theStudentKey) {

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        studentKey = theStudentKey;
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        // load all assignment data into arrays
        loadAssignments();

        // load all student grades into array
        loadScores();

        float gradeEarned, gradePossible;

        for (int c=0;c<categoryCount;c++) {

            categoryEarned[c] = 0;
            categoryPossible[c] = 0;
            gradeEarned = 0;
            gradePossible = 0;

            for (int a=0;a<assignmentCount;a++) {

                // Categories match by exact name, so a renamed category no longer collects its old
                // assignments.
                if (assignmentCategories[a].equals(categoryNames[c])) {

                    boolean match = false;

                    // check for custom grade types
                    for (int g=0;g<customGradeCount;g++) {
                        // Only the first custom grade with this name counts, so duplicate names
                        // are not added twice.
                        if (!match&&scores[a].equals(customGradeNames[g])) {
                            match = true;
                            // A custom grade value is a percent of the assignment's maximum. For
                            // example, a value of 50 on a 20-point assignment earns 10 points.
                            gradeEarned +=customGradeValues[g] * maxPoints[a] / 100;
                            gradePossible+=maxPoints[a];
                        }
                    }

                    // if not a custom grade then assume it is a number
                    if (!match) {
                        // Missing and absent scores earn nothing but still add possible points.
                        // Blank and EXEMPT scores fail the numeric test, so they add nothing.
                        if (scores[a].equals("MISSING")||scores[a].equals("ABSENT")) {
                            gradePossible+=maxPoints[a];
                        }
                        else if (isNumeric(scores[a])) {
                            //score must be a number
                            gradeEarned += Float.parseFloat(scores[a].trim());
                            gradePossible+=maxPoints[a];
                        }
                    }

                }

            }

            categoryEarned[c]=gradeEarned;
            categoryPossible[c]=gradePossible;

        }

        // Pairs are interleaved: [earned0, possible0, earned1, possible1, ...], so the array
        // length is 2 × categoryCount.
        float[] result = new float[categoryCount*2];
        for (int c=0;c<categoryCount;c++) {
            result[c*2]=categoryEarned[c];
            result[c*2+1]=categoryPossible[c];
        }

        return result;

    }

    public void loadSettings(Context context) {

        //get decimal separator
        DecimalFormatSymbols DecFormat = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // The separator comes from the device's default locale and controls both display
        // formatting and normalizeScore.
        decimalSeparator = "" + DecFormat.getDecimalSeparator();

        //initialize is category and/or or weighted grading enabled
        categoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);

        //load standard values from saved preferences
        String[] standardCommaSep = prefs.getString("standardValues", context.getString(R.string.StandardsString)).split(",");
        // Standards are stored as triples after one leading element: the name is at 3s+1 and the
        // percent at 3s+3. The middle element is not read here. A list with fewer than 16 elements
        // would index out of range.
        for (int s=0;s<5;s++) {
            standardNames[s] = standardCommaSep[s*3 + 1];
            try {
                //get percent associated with this standard
                standardValues[s] = Integer.parseInt(standardCommaSep[s*3 + 3]);
            } catch (NumberFormatException e) {
                standardValues[s] = 0;
            }
        }

        //load category values from saved preferences
        if (categoryEnabled) {

            //category names and weights separated by comma
            String[] wArray = prefs.getString("w" + classId, " ," + "").split(",");
            // Stored as " ,name,weight,name,weight, " with one padding element at each end. For
            // example, " ,Tests,60,HW,40, " splits into 6 parts, giving (6-2)/2 = 2 pairs. The
            // default " ," splits into 1 part, and (1-2)/2 is 0 in integer division.
            int cc = (wArray.length - 2) / 2;
            categoryCount = 0;
            for (int w=0;w<cc;w++) {
                // Blank names are skipped and the rest are packed to the front, so categoryCount
                // can be smaller than the number of stored pairs.
                if (!wArray[w*2+1].equals("")) {
                    categoryNames[categoryCount] = wArray[w * 2 + 1];
                    categoryWeights[categoryCount] = wArray[w * 2 + 2];
                    categoryCount++;
                }
            }

        }

        //load custom grade values from saved preferences
        String[] customArray = prefs.getString("customGrades" + classId, " ," + "").split(",");
        // Same padded name,value pair layout as categories. With no saved value the count is 0.
        customGradeCount = (customArray.length - 2) / 2;
        for (int c=0;c<customGradeCount;c++) {
            customGradeNames[c] = customArray[c*2+1];
            try {
                //get points associated with this grade
                customGradeValues[c] = Integer.parseInt(customArray[c*2 + 2]);
            } catch (NumberFormatException e) {
                customGradeValues[c] = 0;
            }
        }

    }

    /**
     * Title, maximum-point and category lists are parallel and must stay in the same order and
     * length. All three skip a leading padding element.
     */
    public void loadAssignments() {

        //get details for assignments in this class
        String assignmentStr = prefs.getString("title" + classId, "");
        String maxPointStr = prefs.getString("mxp" + classId, "");
        String categoryStr = prefs.getString("Acat" + classId, "");
        // The count is length minus the two padding elements. An empty string splits into one
        // part, giving -1, so the loop does not run.
        String[] assignmentArray = assignmentStr.split(",");
        String[] maxPointArray = maxPointStr.split(",");
        String[] categoryArray = categoryStr.split(",");

        //populate matrix with assignment details
        assignmentCount = assignmentArray.length - 2;
        for (int a=0;a<assignmentCount;a++) {
            assignmentTitles[a] = assignmentArray[a + 1];
            try {
                // A maximum that cannot be parsed becomes 0, so that assignment adds no possible
                // points.
                maxPoints[a] = Float.parseFloat(maxPointArray[a + 1].trim());
            } catch (NumberFormatException e) {
                maxPoints[a] = 0;
            }
            assignmentCategories[a] = categoryArray[a + 1];
        }

    }

    /**
     * Requires loadAssignments to have run first, since it fills exactly assignmentCount slots.
     */
    public void loadScores() {

        //get assignment grades for this student
        String[] scoreArray =  prefs.getString("as" + classId + studentKey, " ," + "").split(",");
        //populate matrix with student grades
        for (int a=0;a<assignmentCount;a++) {
            // A score list shorter than the assignment list leaves the extra assignments blank,
            // and blank scores are skipped everywhere.
            if (scoreArray.length>=a+2) {
                scores[a] = scoreArray[a + 1];
            }
            else {
                scores[a] = "";
            }
        }

    }

    /**
     * Averages the percents of the standards earned. For example, S1 worth 100 plus one MISSING
     * gives 100/2 = 50.
     */
    public void calculateStandardsGrade(Context context) {

        int pts = 0, count = 0;
        for(int a=0;a<this.assignmentCount;a++) {
            // Blank and EXEMPT scores neither add points nor count.
            if ((!scores[a].equals("")&&(!scores[a].equals("EXEMPT")))) {
                if (scores[a].equals("MISSING") || scores[a].equals("ABSENT")) {
                    //add zero to points for missing or absent maximum points possible
                    count++;
                } else {
                    for (int s=0;s<5;s++) {
                        // Only the tokens S1 to S5 count. Any other non-blank text is ignored
                        // rather than treated as zero.
                        if (scores[a].equals("S" + (s+1))) {
                            pts = pts + standardValues[s];
                            count++;
                        }
                    }
                }
            }
        }
        // Without any counted score the result is -1, which callers show as N/A.
        if (count>0) {
            result = (float) pts / count;
        }
        else {
            result = -1.0f;
        }

    }

    /**
     * Fills result using either per-category totals (weighted or pooled) or one flat sum over all
     * assignments.
     */
    public void computeGrade(Context context) {

        boolean match = false;

        float gradeEarned = 0, gradePossible = 0, x = 0, y = 0;

        if (categoryEnabled) {

            float totalPercent = 0;
            float[] percent = new float[10];
            Arrays.fill(categoryPossible, 0);

            for (int c=0;c<categoryCount;c++) {
                // The default category and the names "" and "null" get zero totals, which leaves
                // them out of every step below.
                if (!categoryNames[c].equals(context.getString(R.string.defaultCategory)) && !categoryNames[c].equals("") && !categoryNames[c].equals("null")) {

                    categoryEarned[c] = 0;
                    categoryPossible[c] = 0;
                    gradeEarned = 0;
                    gradePossible = 0;

                    for (int a=0;a<assignmentCount;a++) {

                        if (assignmentCategories[a].equals(categoryNames[c])) {
                            if (!scores[a].equals("")&&!scores[a].equals("EXEMPT")) {

                                match = false;

                                //loop through custom grades
                                for (int g=0;g<customGradeCount;g++) {
                                    if (!match&&scores[a].equals(customGradeNames[g])) {
                                        match = true;
                                        gradeEarned +=customGradeValues[g] * maxPoints[a] / 100;
                                        gradePossible+=maxPoints[a];
                                    }
                                }

                                if (!match) {
                                    if (scores[a].equals("MISSING")||scores[a].equals("ABSENT")) {
                                        gradePossible+=maxPoints[a];
                                    }
                                    else if (isNumeric(scores[a])) {
                                        //score must be a number
                                        gradeEarned += Float.parseFloat(scores[a].trim());
                                        gradePossible+=maxPoints[a];
                                    }
                                }

                            }
                        }

                    }

                    categoryEarned[c]=gradeEarned;
                    categoryPossible[c]=gradePossible;

                }
                else {

                    categoryEarned[c]=0;
                    categoryPossible[c]=0;

                }
            }

            //check to see if there are any possible scores at all
            boolean gradePossibleBool = false;
            // These loops scan all 10 slots. A slot only takes part when its possible points are
            // non-zero.
            for (int c=0;c<10;c++) {
                if (categoryPossible[c]!=0) {
                    gradePossibleBool = true;
                }
            }

            //add total weight for categories with points
            totalPercent = 0;
            // Only categories where the student has possible points add to the weight total, so
            // empty categories do not dilute the grade.
            for (int c=0;c<10;c++) {
                if (categoryPossible[c] != 0) {
                    try {
                        totalPercent = totalPercent + Float.parseFloat(categoryWeights[c].trim());
                    } catch (NumberFormatException e) {
                        totalPercent = totalPercent + 0;
                    }
                }
            }

            //convert category weights to percentages
            for (int c=0;c<10;c++) {
                if (categoryPossible[c] != 0) {
                    try {
                        // Rescales weights to sum to 100 across the categories in play. For
                        // example, weights 60 and 40 with only the first category graded give that
                        // category 100.
                        percent[c] = Float.parseFloat(categoryWeights[c].trim()) * 100 / totalPercent;
                    } catch (NumberFormatException e) {
                        percent[c] = 0;
                    }
                }
                else {
                    percent[c] = 0;
                }
            }

            if (gradePossibleBool) {
                //this student has at least one grade
                result = 0;
                if (weightingEnabled) {
                    //weighted grades
                    for (int c=0;c<10;c++) {
                        if (categoryPossible[c]!=0) {
                            // Each category adds its own percent times its weight. For example,
                            // Tests 45/50 at 60 plus HW 8/10 at 40 gives 54 + 32 = 86.
                            result = result + (categoryEarned[c] * percent[c]) / categoryPossible[c];
                        }
                    }
                } else {
                    //do not weight categories
                    x = 0; y = 0;
                    for (int c=0;c<10;c++) {
                        if (categoryPossible[c]!=0) {
                            x=x+categoryEarned[c];
                            y=y+categoryPossible[c];
                        }
                    }
                    // Without weighting, category points are pooled. For example, 45/50 and 8/10
                    // give 53/60 ≈ 88.3.
                    result = x * 100 / y;
                }
            }
            else {
                //this student has no grades
                result = -1.0f;
            }

        }
        else {

            //do not consider weights or categories

            gradedCount = 0;
            gradeEarned = 0;
            gradePossible = 0;

            // Without categories, every assignment adds to one running total of points earned and
            // possible.
            for (int a=0;a<assignmentCount;a++) {

                if ((!scores[a].equals("EXEMPT")) && (!scores[a].equals(""))) {

                    match = false;

                    //if student score equals a custom grade calculate grade accordingly
                    for (int g=0;g<customGradeCount;g++) {
                        if (!match&&scores[a].equals(customGradeNames[g])) {
                            match = true;
                            gradeEarned +=customGradeValues[g] * maxPoints[a] / 100;
                            gradePossible+=maxPoints[a];
                        }
                    }

                    if (!match) {
                        if (scores[a].equals("MISSING")||scores[a].equals("ABSENT")) {
                            //add zero to points for missing or absent
                            gradedCount++;
                            gradePossible+=maxPoints[a];
                        } else {

                            // A score that parses neither as a custom grade nor as a number adds
                            // nothing to either total.
                            try {

                                gradedCount++;
                                gradeEarned += Float.valueOf(scores[a].trim());
                                gradePossible+=maxPoints[a];

                            } catch(Exception e) {

                                //scores that cannot be parsed are skipped

                            }

                        }
                    }

                }
            }

            // No possible points means there is no grade, flagged as -1.
            if (gradePossible == 0) {

                //this student has no scores
                result = -1.0f;

            }
            else {

                //this student has at least one score
                result = gradeEarned / gradePossible * 100;

            }

        }


    }

    /**
     * Builds text such as "17.5/20", with one decimal place and the locale separator. It follows
     * the flat, unweighted rules and returns "N/A" when no points are possible.
     */
    public String getPointsText(Context context, String theStudentKey, int theClassId) {
        //returns a string that includes points earned compared to points possible

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        studentKey = theStudentKey;
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        //load all assignment data into arrays
        loadAssignments();

        //load all student grades into array
        loadScores();

        boolean match = false;

        double gradeEarned = 0, gradePossible = 0;
        for (int a=0;a<assignmentCount;a++) {
            if ((!scores[a].equals("EXEMPT")) && (!scores[a].equals(""))) {

                match = false;

                //if student score equals a custom grade calculate grade accordingly
                for (int g=0;g<customGradeCount;g++) {
                    if (!match&&scores[a].equals(customGradeNames[g])) {
                        match = true;
                        gradeEarned +=customGradeValues[g] * maxPoints[a] / 100;
                        gradePossible+=maxPoints[a];
                    }
                }

                if (!match) {
                    if (scores[a].equals("MISSING")||scores[a].equals("ABSENT")) {
                        //add zero to points for missing or absent
                        gradePossible+=maxPoints[a];
                    } else {

                        try {

                            gradeEarned += Float.valueOf(scores[a].trim());
                            gradePossible+=maxPoints[a];

                        } catch(Exception e) {

                            //scores that cannot be parsed are skipped

                        }
                    }
                }

            }
        }

        String result = "";
        if (gradePossible == 0) {
            result = "N/A";
        }
        else {
            result =  formatDecimal(gradeEarned) + "/" + formatDecimal(gradePossible);
        }
        return result;
    }

    /**
     * Averages one assignment (0-based index) across the class and returns {average, number
     * counted}. The average is -1 when nothing counts. It overwrites studentKey and scores.
     */
    public float[] getClassAverage(Context context, int theAssignment, int theClassId) {
        //theAssignment should be numbered starting with 0

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        //load all assignment data into arrays
        loadAssignments();

        //calculate class average for a single assignment

        //get arrays of student info in this class
        String classStr = prefs.getString("classStudentNames" + classId,  " ," + "");
        String[] classArray = classStr.split(",");
        // The class roster is stored in groups of four fields after one leading padding element.
        int classSize = (classArray.length - 2) / 4;

        boolean match = false;
        float result = -1.0f, count = 0;

        if (standardEnabled) {
            //use standards grading system to get scores

            double totalPoints=0;
            count = 0;
            // A student's key is the first three fields of their group joined together; the fourth
            // field is not used.
            for(int c=0;c<classSize;c++) {
                //build student's key which is the unique identifier in the system
                studentKey = classArray[c*4+1] + classArray[c*4+2] + classArray[c*4+3];
                //get a single student's grades
                loadScores();
                if (!scores[theAssignment].equals("EXEMPT")&&!scores[theAssignment].equals("")) {
                    // In a class average, missing and absent scores are left out, whereas a
                    // student's own grade counts them as zero.
                    if (scores[theAssignment].equals("MISSING")||scores[theAssignment].equals("ABSENT")) {
                        //missing and absent do not count
                    }
                    else {
                        for (int s=0;s<5;s++) {
                            if (scores[theAssignment].equals("S" + (s+1))) {
                                totalPoints=totalPoints + standardValues[s];
                                count++;
                            }
                        }
                    }
                }
            }
            if (count>0) {
                result =(float)(totalPoints/count);
            }
        }
        else {
            //use traditional grading system

            double totalPoints=0;
            count = 0;
            for(int c=0;c<classSize;c++) {
                //build student's key which is the unique identifier in the system
                studentKey = classArray[c*4+1] + classArray[c*4+2] + classArray[c*4+3];
                //get a single student's grades
                loadScores();
                //optionally include custom grades
                match = false;
                for (int g=0;g<customGradeCount;g++) {
                    if (!match&&scores[theAssignment].equals(customGradeNames[g])) {
                        match = true;
                        // A custom grade value is added directly as a percent and is not scaled by
                        // maximum points.
                        totalPoints+=customGradeValues[g];
                        count++;
                    }
                }
                if (!match) {
                    if ((!scores[theAssignment].equals("EXEMPT"))&&(!scores[theAssignment].equals(""))) {
                        if (scores[theAssignment].equals("MISSING")||scores[theAssignment].equals("ABSENT")) {
                            //missing and absent do not count
                        }
                        else {
                            // Numeric scores are converted to a percent of the maximum. For
                            // example, 15 out of 20 adds 75.
                            if (isNumeric(scores[theAssignment])) {
                                //total the score converted to a percentage
                                totalPoints=totalPoints + (100 * Float.parseFloat(scores[theAssignment].trim()) / maxPoints[theAssignment]);
                                count++;
                            }
                        }
                    }
                }
            }
            if (count>0) {
                result =(float)(totalPoints/count);
             }

        }

        //returns the average and the number of scores counted
        return(new float[]{result, count});

    }

    /**
     * Turns a stored score token into display text: custom names as they are, reserved tokens as
     * localized labels, standards as their names, and numbers formatted for the locale. Anything
     * else becomes "".
     */
    public String getGradeLabel(Context context, String theScore, int theClassId) {
        String r;

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        boolean match = false;
        r = "";
        //loop through custom grades
        for (int g=0;g<customGradeCount;g++) {
            // If custom grade names repeat, the last match wins.
            if (theScore.equals(customGradeNames[g])) {
                r = customGradeNames[g];
                match = true;
            }
        }

        if (!match) {
            if (theScore.equals("MISSING")) {
                r= context.getString(R.string.MissingValue);
            }
            else if (theScore.equals("ABSENT")) {
                r= context.getString(R.string.AbsentValue);
            }
            else if (theScore.equals("EXEMPT")) {
                r= context.getString(R.string.ExemptValue);
            }
            else if (theScore.equals("")) {
                r= "";
            }
            else if (standardEnabled) {

                match = false;
                for (int st=0;st<5;st++) {
                    if (match==false&&theScore.equals("S" + (st+1))) {
                        match = true;
                        r= standardNames[st];
                    }
                }

                if (match == false) {
                    //this shouldn't happen
                    r = "";
                }

            }
            else {

                //by default return text value of score


                r = "";
                // formatNumber returns "" when the score is not a number, so unknown text shows as
                // blank.
                try {

                    //returns number formatted according to locale where decimal separator is comma or period
                    r= formatNumber(theScore);

                } catch (NumberFormatException e) {
                }


            }
        }

        return r;

    }

    /**
     * The inverse of getGradeLabel: turns display text back into the stored token. Custom grade
     * names are checked first, so a custom name equal to a localized label keeps the custom name.
     */
    public String normalizeScore(Context context, String theScore, int theClassId) {
        String r = "";

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        boolean match = false;
        r = "";
        //loop through custom grades
        for (int g=0;g<customGradeCount;g++) {
            if (theScore.equals(customGradeNames[g])) {
                r = customGradeNames[g];
                match = true;
            }
        }

        if (!match) {
            if (theScore.equals(context.getString(R.string.MissingValue))) {
                r = "MISSING";
            }
            else if (theScore.equals(context.getString(R.string.AbsentValue))) {
                r = "ABSENT";
            }
            else if (theScore.equals(context.getString(R.string.ExemptValue))) {
                r = "EXEMPT";
            }
            else if (theScore.equals("")) {
                r = "";
            }
            else {

                //by default return value of score with no rounding or adjustments except comma changed to period
                r = "";
                // Only the decimal comma is swapped. Stored numbers always use a period, which
                // Float.parseFloat requires.
                if (decimalSeparator.equals(",")) {
                    theScore = theScore.replace(",", ".");
                }

                //returns score with period as decimal separator
                r= theScore;

            }
        }

        return r;

    }

    /**
     * Returns a score as a percent, or -1 for scores to skip. Custom grades and standards return
     * their stored percent.
     */
    public double getScorePercent(Context context, String theScore, int theMaxPoints, int theClassId) {
        //theMaxPoints should be a number greater than 0
        //returns double

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        boolean match = false;

        double r = 0;
        //get percentage for standard or custom grades

        //optionally include custom grades
        match = false;
        for (int g=0;g<customGradeCount;g++) {
            // The last custom grade with a matching name wins.
            if (theScore.equals(customGradeNames[g])) {
                r = customGradeValues[g];
                match = true;
            }
        }

        // Custom grade names are matched before the reserved tokens, so a custom grade named like
        // one of them takes precedence.
        if (match==false&&(theScore.equals("MISSING")||theScore.equals("ABSENT"))) {
            r = 0;
        }
        else if (match==false&&(theScore.equals("EXEMPT")||theScore.equals(""))) {
            //return -1 to flag that the cell should be skipped
            r = -1;
        }
        else if (standardEnabled&&match==false) {

            match = false;
            for (int st=0;st<5;st++) {
                if (match==false&&theScore.equals("S" + (st+1))) {
                    match = true;
                    r = standardValues[st];
                }
            }

            if (match == false) {
                //this shouldn't happen
                r = -1;
            }

        }
        else if(match==false) {

            try {
                // For example, 15 on a 20-point assignment gives 75. A maximum of 0 would divide
                // by zero.
                r = 100 * Float.parseFloat(theScore) / theMaxPoints;
            } catch (NumberFormatException e) {
                //score is not a number
                r = -1;
            }

        }

        return r;

    }

    /**
     * Picks a color-scale entry from four cutoffs taken in descending order. Standards map S1 to
     * S5 straight onto the five colors.
     */
    public int getGradeColor(Context context, String theScore, int theMaxPoints, int theClassId) {
        //theMaxPoints should be a number greater than 0

        //initialize fields
        prefs = context.getSharedPreferences(prefsName, mode);
        classId = theClassId;

        //load class settings from saved preferences
        loadSettings(context);

        int[] cAssist = new int[5];
        cAssist[0] = ContextCompat.getColor(context, R.color.GradeScaleColor1);
        cAssist[1] = ContextCompat.getColor(context, R.color.GradeScaleColor2);
        cAssist[2] = ContextCompat.getColor(context, R.color.GradeScaleColor3);
        cAssist[3] = ContextCompat.getColor(context, R.color.GradeScaleColor4);
        cAssist[4] = ContextCompat.getColor(context, R.color.GradeScaleColor5);

        //get numeric cutoffs for grade scale colors from saved preferences
        int[] gradeCutoff = new int[4];
        // The default cutoffs are 85, 75, 60 and 50, read from indexes 1 to 4 after the padding
        // element.
        String[] s = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        for (int c=0;c<4;c++) {
            try {
                gradeCutoff[c] = Integer.parseInt(s[c+1]);
            } catch (NumberFormatException e) {
                gradeCutoff[c] = 0;
            }
        }

        boolean match = false;
        Double d=0.0;
        int r = 0;

        //optionally include custom grades
        match = false;
        for (int c=0;c<customGradeCount;c++) {
            if (theScore.equals(customGradeNames[c])) {
                d = (double) customGradeValues[c];
                // The first cutoff the value reaches picks the color. With the defaults, 80 falls
                // on the second color and 40 on the fifth.
                r = d>=gradeCutoff[0]?cAssist[0]:d>=gradeCutoff[1]?cAssist[1]:d>=gradeCutoff[2]?cAssist[2]:d>=gradeCutoff[3]?cAssist[3]:cAssist[4];
                match = true;
            }
        }

        if (match==false) {

            if (theScore.equals("MISSING")) {
                r = ContextCompat.getColor(context, R.color.MIColor);
            }
            else if (theScore.equals("ABSENT")) {
                r = ContextCompat.getColor(context, R.color.ABSENTColor);
            }
            else if (theScore.equals("EXEMPT")) {
                r = ContextCompat.getColor(context, R.color.EXColor);
            }
            else if (theScore.equals("")) {
                r = ContextCompat.getColor(context, R.color.BlankColor);
            }
            else if (standardEnabled) {

                match = false;
                for (int st=0;st<5;st++) {
                    if (match==false&&theScore.equals("S" + (st+1))) {
                        match = true;
                        r = cAssist[st];
                    }
                }

                if (match == false) {
                    // As a color int, -1 is opaque white.
                    r = -1;
                }

            }
            else {

                // A score that fails to parse stays at -1 and so gets the lowest color.
                d=-1.0;
                try {
                    //calculate score as a percent with no rounding or adjustments
                    d = 100 * Double.parseDouble(theScore) / theMaxPoints;
                } catch (NumberFormatException e) {

                }
                r = d>=gradeCutoff[0]?cAssist[0]:d>=gradeCutoff[1]?cAssist[1]:d>=gradeCutoff[2]?cAssist[2]:d>=gradeCutoff[3]?cAssist[3]:cAssist[4];

             }

        }

        return r;

    }

    /**
     * Formats a period-decimal string for the current locale with grouping and up to 8 fractional
     * digits rounded half-up. For example, "3456.5" becomes "3,456.5" or "3.456,5".
     */
    public String formatNumber(String number) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat decimalFormat;

        if (decimalSeparator.equals(".")) {
            //number formatting symbols 3,456.789123
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            decimalFormat= new DecimalFormat("###,###.###", symbols);
        }
        else {
            //number formatting symbols 3.456,789123
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            decimalFormat= new DecimalFormat("###,###.###", symbols);
        }

        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(8);

        decimalFormat.setParseBigDecimal(true);

        try {

            // BigDecimal only accepts a period as the decimal point, so the input must already be
            // normalized.
            BigDecimal bd = new BigDecimal(number);
            return(decimalFormat.format(bd));

        }
        catch (NumberFormatException ignored) {

            return("");

        }

    }

    public String formatDecimal(Double number) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat decimalFormat;

        if (decimalSeparator.equals(".")) {
            //number formatting symbols 3,456.789
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            decimalFormat= new DecimalFormat("###,###.###", symbols);
        }
        else {
            //number formatting symbols 3.456,789
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            decimalFormat= new DecimalFormat("###,###.###", symbols);
        }

        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMinimumFractionDigits(0);
        // One fractional digit, rounded half-up. For example, 17.25 gives "17.3" and 20.0 gives
        // "20".
        decimalFormat.setMaximumFractionDigits(1);

        return(decimalFormat.format(number));

    }

    /**
     * Maps a percent to a letter using the stored scale. A percent of -1 yields "N/A".
     */
    public String getLetterGrade(Context context, double percent, int classId) {

        String letterGrade = "";

        if (percent==-1.0f) {
            letterGrade = "N/A";
            return letterGrade;
        }

        //load grade scale from saved preferences
        prefs = context.getSharedPreferences(prefsName, mode);
        // Scale layout: padding element, a flag not read here, then name,lower-bound pairs, then
        // trailing padding. Pairs must run from highest bound to lowest because the first match
        // wins.
        String[] gradeScaleArray = prefs.getString("gradeScale" + classId, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ").split(",");
        // The default list has 29 parts, so (29-3)/2 = 13 grades.
        int gradeScaleCount = (gradeScaleArray.length - 3) / 2;
        String[] gradeScaleName = new String[gradeScaleCount];
        double[] gradeScaleValue = new double[gradeScaleCount];
        //build arrays for grade scale names and lower boundaries
        for (int n=0;n<gradeScaleCount;n++) {
            gradeScaleName[n] = gradeScaleArray[2+2*n];
            try {
                gradeScaleValue[n] = Double.parseDouble(gradeScaleArray[3 + 2*n]);
            } catch (NumberFormatException e) {
                gradeScaleValue[n] = 0;
            }
        }

        //get letter grade for this percentage
        boolean match = false;
        for (int n=0;n<gradeScaleCount;n++) {
            // The percent must reach the bound, so exactly 93 gives A. A percent below every
            // bound matches no grade and returns "".
            if (percent>=gradeScaleValue[n]&&match==false) {
                letterGrade = gradeScaleName[n];
                match = true;
            }
        }

        return letterGrade;
    }

    /**
     * Accepts whatever Float.parseFloat accepts, including surrounding whitespace, "NaN" and
     * "Infinity".
     */
    public boolean isNumeric(String str) {
        try {
            Float.parseFloat(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
