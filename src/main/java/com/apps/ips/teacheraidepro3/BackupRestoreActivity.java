/*
 * Moves one school year of a teacher's data between the SharedPreferences file "UserDB" and text
 * backup files. exportBackup writes the year as line-based text. restoreBackup reads such text
 * back, choosing a layout from the marker on its second line, and restoreBackupFile imports a
 * comma-separated spreadsheet for one term or for all six. Every restore first calls
 * clearYearData, which runs clearPeriodData over each term and period, so keys the file leaves out
 * end up absent instead of stale. All methods share one lazily opened prefs and editor, and
 * per-class keys end in the index year * 10000 + term * 100 + period.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * None of the shown methods uses activity lifecycle state: each takes the Context it needs and
 * opens prefs from it on first use.
 */
public class BackupRestoreActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Opened by whichever method runs first and then reused. The restore branches also read back
     * through it after a commit, to rewrite seat coordinates that were just stored.
     */
    SharedPreferences prefs;
    /**
     * One editor is kept and shared by every method. Its puts and removes stay pending, and are
     * not seen by prefs reads, until some commit() runs. That is why clear steps can queue many
     * removals and still read the old rosters, and why the restore branches commit before scaling
     * coordinates.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Set by both restore methods from their argument and by exportBackup from the stored
     * "currentYear". It is used as yearNames[currentYear + 1], so with the three-name default list
     * only years 0 to 2 have a slot.
     */
    int currentYear;
    int mode = Context.MODE_PRIVATE;
    /**
     * Period slots per term. The bound is used by restores of Version 12 to 16 files, by the
     * spreadsheet import, by clearing and by export. Version 6 to 11 layouts loop over 10 periods
     * instead.
     */
    int periodCount = 20;

    /**
     * Restores one year from a comma-separated spreadsheet export whose first cell reads "Version
     * 16". A selectedTerm of 0 to 5 picks one term, and 10 picks all six. A missing file does
     * nothing, and any other first cell shows a toast. The whole target year is cleared before
     * parsing, even when only one term is selected.
     */
    public void restoreBackupFile(Context context, String path, int selectedYear, int selectedTerm) {

        // Every key written below is built from this shared field, so it must be set before any
        // key is formed.
        currentYear = selectedYear;

        // Initialize prefs
        if (prefs == null)
            prefs = context.getSharedPreferences(
                    "UserDB", mode);

        // Initialize editor
        if (prefsEditor == null)
            prefsEditor = prefs.edit();

        // Only exists() decides whether anything happens. Unlike restoreBackup, this method shows
        // no toast for a missing path.
        File myFile = new File (path);

        // if file exists
        if (myFile.exists()) {

            // counting size of file
            int totalLines = 0;
            // Holds the widest row seen, so a single rectangular array can hold every row.
            int columns = 0;
            // This first pass only sizes the array. The second pass reopens the file and reads it
            // again from the start.
            try {
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                while ((str = in.readLine()) != null) {
                    // Every comma separates two cells, so a blank cell still takes its own column
                    // and later cells of that row keep their positions.
                    int tokenCount = str.split(",", -1).length;
                    if (columns < tokenCount)
                        columns = tokenCount;
                    totalLines++;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                // On a read error the count falls back to zero rows, so only the two padding rows
                // are allocated.
                totalLines = 0;
            }

            // two extra rows and columns as padding
            String[][] contentsArray = new String[totalLines + 2][columns + 2];

            // fill contentsArray with file contents
            try {
                // The second pass copies each row's cells in file order. Cells a shorter row
                // lacks, and all padding cells, stay null.
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                int line = 0;
                while ((str = in.readLine()) != null) {
                    String[] tokens = str.split(",", -1);
                    for (int counter = 0; counter < tokens.length; counter++) {
                        // Cell n of a row lands in column n, blank cells included.
                        contentsArray[line][counter] = tokens[counter];
                    }
                    // The row index matches the file's line order, so row 0 is the first line of
                    // the sheet.
                    line++;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // determine versionCode of backup
            if (contentsArray[0][0].equals("Version 16")) {

                // clearYearData commits its removals before any put below. The puts of this import
                // are therefore the only pending changes when the final commit runs.
                clearYearData(context, currentYear, "Version 16");

                // initialize
                int line = 1;

                // extract all students from all terms into allStudentsList
                String allStudentsList = " ,";
                String classStudents;
                // First holds the roster size read for a block. At the end of the iteration it
                // holds the number of rows to skip to the next block. It starts at 0, so the first
                // block is read at row 1, just under the version cell.
                int totalStudents = 0;
                String className;
                // All six terms are walked even when only one is selected, because each block's
                // row depends on the sizes of all earlier blocks.
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    // Thirty blocks per term are stepped through so the row position moves past
                    // each of them. Only the first periodCount (20) blocks give names, students or
                    // settings.
                    for (int period = 0; period < 30; period++) {
                        // Moves to this block's first row, using the skip set at the end of the
                        // previous iteration. On the first pass it adds 0.
                        line += totalStudents;

                        // Column 5 of the block's first row is the class name. It is collected for
                        // every term, selected or not, but cn is stored only for selected terms.
                        if (period < periodCount)
                            className += contentsArray[line][5].trim() + ",";

                        Log.e("TAPRO", "s" + term + " p" + period);
                        // For example, year 1, term 2, period 3 gives 10000 + 200 + 3 = 10203. The
                        // single-term case below overrides this value.
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        // Column 2 of the block's first row is the student count. It is parsed for
                        // every block, since the row skip needs it, so a non-numeric cell there
                        // throws NumberFormatException and ends the import before the commit.
                        totalStudents = Integer.parseInt(contentsArray[line][2].trim());
                        // The roster starts with " ," like every stored list. clearPeriodData and
                        // exportBackup skip that first token.
                        classStudents = " ,";
                        if (selectedTerm == term || selectedTerm == 10) {
                            for (int student = 0; student < totalStudents; student++) {
                                // Students past the 200th are not stored, and neither are students
                                // of blocks at or past periodCount. The count still drives the row
                                // skip below.
                                if (student < 200 && period < periodCount) {
                                    // add student names to studentList
                                    String studentEntry = contentsArray[line + student + 7][0].trim() + "," +
                                            contentsArray[line + student + 7][2].trim() + "," +
                                            contentsArray[line + student + 7][3].trim();
                                    // The same three cells, joined with no separator, form the
                                    // key. For year 1, cells "Lee", "17" and "F" give the key
                                    // "Lee17F" and the prefs key "year1Lee17F".
                                    String studentKey = contentsArray[line + student + 7][0].trim() +
                                            contentsArray[line + student + 7][2].trim() +
                                            contentsArray[line + student + 7][3].trim();
                                    // contains is a substring test on the comma-joined list. A
                                    // student already met in an earlier class or term keeps the
                                    // record written first, though it is still added to this
                                    // class's roster below.
                                    if (!allStudentsList.contains(studentEntry)) {
                                        // add student name, id, and sex to allStudentsList
                                        allStudentsList += studentEntry + ",";
                                        // add student to prefs
                                        String value = " ,";
                                        // The record begins " ," and then puts the key cells 0, 2
                                        // and 3 first, so clearYearData and exportBackup find them
                                        // as tokens 1 to 3. Column 1, a literal 0, and columns 7,
                                        // 5 and 6 follow.
                                        value += contentsArray[line + student + 7][0].trim() + ",";
                                        value += contentsArray[line + student + 7][2].trim() + ",";
                                        value += contentsArray[line + student + 7][3].trim() + ",";
                                        value += contentsArray[line + student + 7][1].trim() + ",";
                                        value += "0,";
                                        value += contentsArray[line + student + 7][7].trim() + ",";
                                        value += contentsArray[line + student + 7][5].trim() + ",";
                                        value += contentsArray[line + student + 7][6].trim() + ",";
                                        // Up to four address cells, columns 9 to 12, are joined,
                                        // skipping blanks. Each of the first three adds "!*" after
                                        // itself, so filled cells 9 and 11 give "A!*B!*", and only
                                        // column 12 adds no separator.
                                        String address = "";
                                        if (!contentsArray[line + student + 7][9].trim().equals("")) {
                                            address = address +
                                                    contentsArray[line + student + 7][9].trim() + "!*";
                                        }
                                        if (!contentsArray[line + student + 7][10].trim().equals("")) {
                                            address = address +
                                                    contentsArray[line + student + 7][10].trim() + "!*";
                                        }
                                        if (!contentsArray[line + student + 7][11].trim().equals("")) {
                                            address = address +
                                                    contentsArray[line + student + 7][11].trim() + "!*";
                                        }
                                        if (!contentsArray[line + student + 7][12].trim().equals("")) {
                                            address = address +
                                                    contentsArray[line + student + 7][12].trim();
                                        }
                                        // The joined address fills one comma field. Column 4 comes
                                        // next, then the fixed text "available" and three empty
                                        // fields.
                                        value += address + ",";
                                        value += contentsArray[line + student + 7][4].trim() + ",";
                                        value += "available,,,,";
                                        // Columns 19 to 29, except 24, fill the rest, with literal
                                        // 0 fields after 22 and after 28. The record ends ", ", so
                                        // a split on commas keeps its last field.
                                        value += contentsArray[line + student + 7][19].trim() + ",";
                                        value += contentsArray[line + student + 7][20].trim() + ",";
                                        value += contentsArray[line + student + 7][21].trim() + ",";
                                        value += contentsArray[line + student + 7][22].trim() + ",";
                                        value += "0,";
                                        value += contentsArray[line + student + 7][23].trim() + ",";
                                        value += contentsArray[line + student + 7][25].trim() + ",";
                                        value += contentsArray[line + student + 7][26].trim() + ",";
                                        value += contentsArray[line + student + 7][27].trim() + ",";
                                        value += contentsArray[line + student + 7][28].trim() + ",";
                                        value += "0,";
                                        value += contentsArray[line + student + 7][29].trim() + ", ";
                                        // clearYearData finds this key again through
                                        // allStudentsList, whose triples hold the same three
                                        // cells.
                                        prefsEditor.putString("year" + currentYear + studentKey, value);
                                    }
                                    // Duplicates within one class are skipped. Each entry gets the
                                    // status "active", which makes the four-field groups that
                                    // clearPeriodData and exportBackup count by dividing by 4.
                                    if (!classStudents.contains(studentEntry)) {
                                        // add student name, id, and sex to classStudents
                                        classStudents += studentEntry + ",active,";
                                    }
                                }
                            }
                        }
                        // Settings are written only for stored periods of selected terms. For the
                        // other terms the blocks are parsed only for their row counts.
                        if (period < periodCount && (selectedTerm == term || selectedTerm == 10)) {
                            // When one term is restored, its class keys go to the term-0 slots of
                            // the year, at index year * 10000 + period. Term 3, period 4 of year 1
                            // lands at 10004, and the "cn" list below goes to term 0 as well.
                            if (selectedTerm == term)
                                classIndex = (currentYear * 10000) + (period * 1);
                            // Written even for an empty class, giving " , " plus a trailing space.
                            prefsEditor.putString("classStudentNames" + classIndex,
                                    classStudents + " ");
                            // An empty class has no weighting rows to read, so no category or
                            // weighting key is written for it.
                            if (totalStudents > 0) {
                                // The weighting rows sit after the student rows. For a block at
                                // row 1 with 25 students, weightLine is 26, the flags are on row
                                // 44, and the ten weight pairs are on rows 45 to 54.
                                int weightLine = line + totalStudents;
                                // Only the exact text "true" counts. Column 1 of the flag row
                                // enables categories and column 0 enables weighting.
                                if (contentsArray[weightLine + 18][1].equals("true")) {
                                    // set category enabled to true
                                    prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                                    // set weight enabled to boolean value from spreadsheet
                                    if (contentsArray[weightLine + 18][0].equals("true"))
                                        prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                                    else
                                        prefsEditor.putBoolean("weightingEnabled" + classIndex, false);
                                    // save weights to prefs
                                    String value = " ,";
                                    // Ten rows of two cells each, columns 0 and 1, give twenty
                                    // comma fields after " ,", closed by " ".
                                    for (int i = 0; i < 10; i++) {
                                        value += contentsArray[weightLine + 19 + i][0].trim() + ",";
                                        value +=contentsArray[weightLine + 19 + i][1].trim() + ",";
                                    }
                                    value += " ";
                                    prefsEditor.putString("w" + classIndex, value);
                                }
                                else {
                                    // The false values are written outright here, unlike the
                                    // Version 6 to 16 restores, which write only true flags.
                                    prefsEditor.putBoolean("categoryEnabled" + classIndex, false);
                                    prefsEditor.putBoolean("weightingEnabled" + classIndex, false);
                                }
                            }
                        }
                        // Sets the skip to the next block. A block with a count of 0 or less and
                        // no name takes 2 rows, and any other block takes count + 30. From row 1
                        // with 25 students the next block is at row 56, and an empty block at row
                        // 56 leads to row 58.
                        if (totalStudents <= 0 && contentsArray[line][5].trim().equals(""))
                            totalStudents = 2;
                        else
                            totalStudents += 30;
                    }
                    // Class names are stored once per term, after all thirty blocks. Nothing is
                    // stored for unselected terms.
                    if (selectedTerm == term || selectedTerm == 10) {
                        // Term code is year * 100 + term, so year 1, term 2 gives 102 (term 0 when
                        // one term is restored). This is the same "cn" code clearYearData removes
                        // and exportBackup reads.
                        int termCode = (currentYear * 100) + (selectedTerm == term ? 0 : term);
                        prefsEditor.putString("cn" + termCode, className + " ");
                    }
                }
                // save allStudentsList to prefs
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList + " ");

                // A single commit stores every put of the import. Until it runs, nothing written
                // here can be read through prefs.
                prefsEditor.commit();
            }
            else {
                showToast(context, "This backup file is not supported.");
            }
        }
    }

    /**
     * Restores one year from a text backup written by exportBackup or by an older layout. The
     * first comma field of the second line picks the layout, from Version 6 to 16. Each branch
     * clears the year, writes the students, then six terms of period blocks, and commits. For
     * Versions 6 to 12, backupOriginDevice and the second field of that line choose a scale factor
     * for seat coordinates; Version 13 scales from that field alone, and Versions 14 to 16 store
     * coordinates as read. A missing file or an unknown marker shows a toast.
     */
    public void restoreBackup(Context context, String path, int selectedYear,
                              String backupOriginDevice) {

        // Every key written below uses this year, whatever the backup file was exported from.
        currentYear = selectedYear;

        // Initialize prefs
        if(prefs==null) prefs = context.getSharedPreferences(
                "UserDB", mode);

        // Initialize editor
        if(prefsEditor==null) prefsEditor = prefs.edit();

        // Only exists() decides between restoring and the "File does not exist." toast.
        File myFile = new File (path);

        // if file exists
        if (myFile.exists()) {

            // Open and read file - step 1
            String[] myDataArray = null;
            // The lines are counted first so the array can be allocated at its full size.
            int lines = 0;
            try {
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                String str;
                while ((str = in.readLine()) != null) {
                    lines++;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error the count falls back to 0. The array then holds only its two
                // padding slots, both null.
                lines = 0;
            }

            myDataArray = new String[lines + 2]; // two extra lines of padding

            // Open and read file - step 2
            try {
                // Entry n of myDataArray is line n of the file. Slots past the last line stay
                // null.
                BufferedReader in = new BufferedReader(new FileReader(myFile));
                int count = 0;
                String str;
                while ((str = in.readLine()) != null) {
                    myDataArray[count] = str;
                    count++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // determine versionCode of backup
            String[] tokensLine2 = (myDataArray[1] == null ? "" : myDataArray[1]).split(",");
            if (tokensLine2[0].equals("TAP Backup Version 16")) {

                // Clearing first matters. Below, an empty line writes nothing, so the cleared key
                // stays absent instead of keeping its old value.
                clearYearData(context, currentYear, "TAP Backup Version 16");

                // save templates to prefs
                if (!myDataArray[3].equals(""))
                    prefsEditor.putString("templateCoordinates1-" + currentYear, myDataArray[3]);
                // Entries 3 to 5 hold the two template strings and the custom titles. Entry 2 is
                // the blank line exportBackup writes after the version line.
                if (!myDataArray[4].equals(""))
                    prefsEditor.putString("templateCoordinates2-" + currentYear, myDataArray[4]);
                if (!myDataArray[5].equals(""))
                    prefsEditor.putString("customTitles" + currentYear, myDataArray[5]);
                // save year names to prefs
                String[] yearNames = prefs.getString("yearNames",
                        " ," + context.getString(R.string.Year) + " 1," +
                                context.getString(R.string.Year) + " 2," +
                                context.getString(R.string.Year) + " 3, ").split(",");
                // Only this year's name is replaced, by entry 6. yearNames[0] is the leading " "
                // field, so year 0 lands at index 1.
                yearNames[currentYear + 1] = myDataArray[6];
                String yearNamesList = " ,";
                // The list is rebuilt from names 1 to 3 only. A stored list with more names loses
                // the ones after the third.
                for (int i = 0; i < 3; i++) {
                    yearNamesList += yearNames[i + 1] + ",";
                }
                yearNamesList += " ";
                prefsEditor.putString("yearNames", yearNamesList);

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[8]);
                // Entry 8 is the year's student count, and entries 9 onward hold one record each.
                // Tokens 1 to 3 of a record form its key: " ,Lee,17,F,..." gives "Lee17F".
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i + 9].split(",");
                    String studentKey = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year" + currentYear + studentKey, myDataArray[i + 9]);
                    // allStudentsList gets the same triples in file order. clearYearData later
                    // reads it back in groups of three.
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);

                // The records end at entry 8 + totalStudents and one blank line follows, so the
                // first period block starts at totalStudents + 10. With 3 students that is entry
                // 13.
                int index = totalStudents + 10;
                String className;
                // One term name is added per term, from that term's first period header. It is
                // closed with " " after the six terms.
                String termNames = " ,"; // initially empty
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    // index is never reset, so each block is found only by adding up the exact
                    // sizes of every earlier block.
                    for (int period = 0; period < periodCount; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        // Block header: term name, class name, three flags, then two template
                        // numbers.
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        // Only the first period's header supplies the term name. exportBackup
                        // writes the same term name into every header of that term.
                        if (period == 0) {
                            termNames += tokens[0] + ",";
                        }
                        className += tokens[1] + ",";
                        // Flags are put only when the text is "true". clearYearData removed them
                        // beforehand, so a false flag stays absent.
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        // A template of "0" is skipped, and a non-numeric one is dropped by the
                        // empty catch. Either way the key stays absent, and exportBackup writes an
                        // absent key back as 0.
                        if (!tokens[5].equals("0")) {
                            try {
                                int seatingChartTemplate = Integer.parseInt(tokens[5]);
                                prefsEditor.putInt("seatingChartTemplateInt" + classIndex,
                                        seatingChartTemplate);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (!tokens[6].equals("0")) {
                            try {
                                int seatingChartTemplateTwo = Integer.parseInt(tokens[6]);
                                prefsEditor.putInt("seatingChartTemplateIntTwo" + classIndex,
                                        seatingChartTemplateTwo);
                            } catch (NumberFormatException e) {
                            }
                        }
                        // Entries index+1 to index+9 each hold one class string, in exportBackup's
                        // order: w, customGrades, gradeScale, date, classNotes, title, Adate, mxp,
                        // Acat.
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("classNotes" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 8]);
                        if (!myDataArray[index + 9].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 9]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 10]);
                        // Entry index+10 is the class roster size, and each student then takes six
                        // entries starting at index+11.
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            // The six entries are the identity line, attendance, attendanceCom,
                            // as, assignmentCom and sNotes. Student 2 (counting from 0) starts at
                            // index + 11 + 12.
                            int lineOffset = student * 6;
                            // The identity line is appended as it is. exportBackup ends each of
                            // its four fields with a comma, so the roster keeps its four-field
                            // groups.
                            classStudentNames += myDataArray[index + 11 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 11 + lineOffset].split(",");
                            // Identity lines have no leading " ,", so the key is fields 0 to 2,
                            // the same key clearPeriodData and exportBackup rebuild from roster
                            // tokens 1 to 3.
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 15 + lineOffset]);
                            if (!myDataArray[index + 16 + lineOffset].equals(""))
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        myDataArray[index + 16 + lineOffset]);
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        // Four lines follow the students: seat coordinates, a second set of
                        // coordinates, group students and group numbers, at index + 11 + 6n
                        // through index + 14 + 6n, where n is the roster size.
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinatesTwo" + classIndex,
                                    myDataArray[index + 12 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 13 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 13 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 14 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupNumbers" + classIndex,
                                    myDataArray[index + 14 + (totalClassStudents * 6)]);
                        // Two blank lines follow, so the next block starts 17 + 6n entries on. A
                        // block at 13 with 2 students covers entries 13 to 41, and the next one
                        // starts at 42.
                        index += totalClassStudents * 6;
                        index += 17;
                    }
                    // save class names to prefs
                    className += " ";
                    // For example, year 2, term 5 gives cn code 205. clearYearData removes codes
                    // 200 to 205 for that year.
                    int termCode = (currentYear * 100) + term;
                    prefsEditor.putString("cn" + termCode, className);
                }
                termNames += " ";
                // Written only by the branches that read term names, which are Versions 10 to 16.
                prefsEditor.putString("termNames" + currentYear, termNames);

                // Versions 14 to 16 store seat coordinates unscaled, so this one commit finishes
                // the restore.
                prefsEditor.commit();

            }
            else if (tokensLine2[0].equals("TAP Backup Version 15")) {

                // Version 15 uses Version 16's period blocks with a shorter header: entries 3 and
                // 4 are templates, with no titles or year name, so the student count is entry 6.
                clearYearData(context, currentYear, "TAP Backup Version 15");

                // save templates to prefs
                if (!myDataArray[3].equals(""))
                    prefsEditor.putString("templateCoordinates1-" + currentYear, myDataArray[3]);
                if (!myDataArray[4].equals(""))
                    prefsEditor.putString("templateCoordinates2-" + currentYear, myDataArray[4]);

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[6]);
                String[] studentParts;
                String allStudentsList = " ,";
                // Records start at entry 7. One blank line follows, so the first block starts at
                // totalStudents + 8, which is entry 11 for 3 students.
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i + 7].split(",");
                    String studentKey = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year" + currentYear + studentKey, myDataArray[i + 7]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);

                int index = totalStudents + 8;
                String className;
                String termNames = " ,"; // initially empty
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    // From here the block layout, the field order, the 17 + 6n stride and the
                    // term-name handling match Version 16.
                    for (int period = 0; period < periodCount; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        if (period == 0) {
                            termNames += tokens[0] + ",";
                        }
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!tokens[5].equals("0")) {
                            try {
                                int seatingChartTemplate = Integer.parseInt(tokens[5]);
                                prefsEditor.putInt("seatingChartTemplateInt" + classIndex,
                                        seatingChartTemplate);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (!tokens[6].equals("0")) {
                            try {
                                int seatingChartTemplateTwo = Integer.parseInt(tokens[6]);
                                prefsEditor.putInt("seatingChartTemplateIntTwo" + classIndex,
                                        seatingChartTemplateTwo);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        // classNotes at index+5 is what separates this layout from Version 14.
                        // Every later offset is one larger than there.
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("classNotes" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 8]);
                        if (!myDataArray[index + 9].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 9]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 10]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 11 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 11 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 15 + lineOffset]);
                            if (!myDataArray[index + 16 + lineOffset].equals(""))
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        myDataArray[index + 16 + lineOffset]);
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinatesTwo" + classIndex,
                                    myDataArray[index + 12 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 13 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 13 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 14 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupNumbers" + classIndex,
                                    myDataArray[index + 14 + (totalClassStudents * 6)]);
                        // Same stride as Version 16: eleven header, string and count lines, 6n
                        // student lines, four trailing lines and two blank lines.
                        index += totalClassStudents * 6;
                        index += 17;
                    }
                    // save class names to prefs
                    className += " ";
                    int termCode = (currentYear * 100) + term;
                    prefsEditor.putString("cn" + termCode, className);
                }
                termNames += " ";
                prefsEditor.putString("termNames" + currentYear, termNames);

                prefsEditor.commit();

            }
            else if (tokensLine2[0].equals("TAP Backup Version 14")) {

                // Version 14 has Version 15's header, but its blocks lack the class notes line, so
                // every offset after gradeScale's is one smaller.
                clearYearData(context, currentYear, "TAP Backup Version 14");

                // save templates to prefs
                if (!myDataArray[3].equals(""))
                    prefsEditor.putString("templateCoordinates1-" + currentYear, myDataArray[3]);
                if (!myDataArray[4].equals(""))
                    prefsEditor.putString("templateCoordinates2-" + currentYear, myDataArray[4]);

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[6]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i + 7].split(",");
                    String studentKey = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year" + currentYear + studentKey, myDataArray[i + 7]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);

                int index = totalStudents + 8;
                String className;
                String termNames = " ,"; // initially empty
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    for (int period = 0; period < periodCount; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        if (period == 0) {
                            termNames += tokens[0] + ",";
                        }
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!tokens[5].equals("0")) {
                            try {
                                int seatingChartTemplate = Integer.parseInt(tokens[5]);
                                prefsEditor.putInt("seatingChartTemplateInt" + classIndex,
                                        seatingChartTemplate);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (!tokens[6].equals("0")) {
                            try {
                                int seatingChartTemplateTwo = Integer.parseInt(tokens[6]);
                                prefsEditor.putInt("seatingChartTemplateIntTwo" + classIndex,
                                        seatingChartTemplateTwo);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        // Entry index+5 is the title here, where Versions 15 and 16 put class
                        // notes. customGrades and gradeScale stay at +2 and +3.
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 8]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 9]);
                        // The roster size is entry index+9, and the students start at index+10,
                        // six entries each.
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 10 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 10 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        myDataArray[index + 15 + lineOffset]);
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 10 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 10 + (totalClassStudents * 6)]);
                        // The four trailing lines sit at index + 10 + 6n through index + 13 + 6n.
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinatesTwo" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 12 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 13 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupNumbers" + classIndex,
                                    myDataArray[index + 13 + (totalClassStudents * 6)]);
                        index += totalClassStudents * 6;
                        // The stride is 16 + 6n, one less than Version 15's because the notes line
                        // is missing.
                        index += 16;
                    }
                    // save class names to prefs
                    className += " ";
                    int termCode = (currentYear * 100) + term;
                    prefsEditor.putString("cn" + termCode, className);
                }
                termNames += " ";
                prefsEditor.putString("termNames" + currentYear, termNames);

                prefsEditor.commit();

            }
            else if (tokensLine2[0].equals("TAP Backup Version 13")) {
                // Version 13 has no template lines. The student count is entry 3 and the records
                // start at entry 4.
                clearYearData(context, currentYear, "TAP Backup Version 13");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i + 4].split(",");
                    String studentKey = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year" + currentYear + studentKey, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);

                // One blank line follows the records, so the first block is at totalStudents + 5,
                // which is entry 8 for 3 students.
                int index = totalStudents + 5;
                String className;
                String termNames = " ,"; // initially empty
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    for (int period = 0; period < periodCount; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        if (period == 0) {
                            termNames += tokens[0] + ",";
                        }
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        // The header has no seating template fields. Tokens 5 and 6 are not read
                        // and those keys stay absent.
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 8]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 9]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 10 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 10 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        myDataArray[index + 15 + lineOffset]);
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 10 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 10 + (totalClassStudents * 6)]);
                        // There is only one seat line, followed by group students and group
                        // numbers. seatCoordinatesTwo is never written by this branch.
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupNumbers" + classIndex,
                                    myDataArray[index + 12 + (totalClassStudents * 6)]);

                        index += totalClassStudents * 6;
                        // Stride 15 + 6n: the header, eight strings, the count, the students,
                        // three trailing lines and two blank lines.
                        index += 15;
                    }
                    // save class names to prefs
                    className += " ";
                    int termCode = (currentYear * 100) + term;
                    prefsEditor.putString("cn" + termCode, className);
                }
                // save termNames to prefs
                termNames += " ";
                prefsEditor.putString("termNames" + currentYear, termNames);

                // This commit comes before scaling because the loop below reads seat coordinates
                // through prefs, which sees only committed values. Without it every read would
                // return the " , " default and nothing would be scaled.
                prefsEditor.commit();

                // Coordinates are scaled unless the file's device token is "ltablet": by 1.2 for
                // "mtablet" and by 1.5 for any other token. backupOriginDevice plays no part in
                // this branch.
                if (!tokensLine2[1].equals("ltablet")) {
                    // convert seat coordinates
                    double convertSize = 1.5;
                    if (tokensLine2[1].equals("mtablet"))
                        convertSize = 1.2;

                    for (int term = 0; term < 6; term++) {
                        for (int period = 0; period < periodCount; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            // The default " , " marks a class with no stored coordinates, and such
                            // a class is skipped.
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                // Each seat takes five fields after the leading " ". For example,
                                // " ,a,b,c,10,20, " splits into 7 tokens, which gives (7 - 2) / 5
                                // = 1 seat. The final " " token keeps split from dropping the last
                                // field.
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    // Fields 4 and 5 of each seat group are scaled. A value with a
                                    // dot is parsed as a double and any other as an int; the
                                    // product is then truncated to an int. With 1.5, "20" becomes
                                    // 30 and "33.7" becomes 50.
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int)(Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int)(Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int)(Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                    else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int)(Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                // The list is rebuilt with the same " ," and " " ends. Tokens past
                                // the last full group of five are not carried over.
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    // A second commit stores the scaled coordinates over the ones committed above.
                    prefsEditor.commit();
                }
            }
            else if (tokensLine2[0].equals("TAP Backup Version 12")) {
                // Version 12 uses Version 13's layout, except that student notes pass through
                // encodeNotes and the scale factor depends on the origin device too.
                clearYearData(context, currentYear, "TAP Backup Version 12");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i + 4].split(",");
                    String studentKey = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year" + currentYear + studentKey, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);

                int index = totalStudents + 5;
                String className;
                String termNames = " ,"; // initially empty
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    for (int period = 0; period < periodCount; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        if (period == 0) {
                            termNames += tokens[0] + ",";
                        }
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 8]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 9]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 10 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 10 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            // encodeNotes reads the note label lists through prefs, which this
                            // method opened at its start.
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                // tag each note as positive or negative
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        encodeNotes(context, myDataArray[index + 15 + lineOffset]));
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames"+classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 10 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 10 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupNumbers" + classIndex,
                                    myDataArray[index + 12 + (totalClassStudents * 6)]);

                        index += totalClassStudents * 6;
                        index += 15;
                    }
                    // save class names to prefs
                    className += " ";
                    int termCode = (currentYear * 100) + term;
                    prefsEditor.putString("cn" + termCode, className);
                }
                // save termNames to prefs
                termNames += " ";
                prefsEditor.putString("termNames" + currentYear, termNames);

                // This commit must come before the scaling loop, which reads seat coordinates back
                // through prefs.
                prefsEditor.commit();

                // convert seat coordinates
                double convertSize = 1;
                // The factor depends on backupOriginDevice and on the file's device token. An
                // origin of "phone" gives 0.8333333333333334 whatever the token, and each listed
                // origin and token pair has its own value. Any other pair keeps 1 and skips the
                // rewrite. Origin "mtablet" with token "phone" turns 100 into 120.
                if (backupOriginDevice.equals("phone") ||
                        (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("mtablet")))
                    convertSize = 0.8333333333333334;
                else if (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.6666666666666666;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.2;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.7999999999999999;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.5;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("mtablet"))
                    convertSize = 1.25;
                // Only a factor other than 1 triggers the rewrite and its second commit.
                if (convertSize != 1.0) {
                    for (int term = 0; term < 6; term++) {
                        for (int period = 0; period < periodCount; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                // The cast truncates toward zero. With 0.8333333333333334, 101
                                // becomes 84 and 7 becomes 5.
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    prefsEditor.commit();
                }
            }
            else if (tokensLine2[0].equals("TAP Backup Version 10") ||
                    tokensLine2[0].equals("TAP Backup Version 11")) {

                // Versions 10 and 11 share this branch and its clear call. Their layout is Version
                // 12's, but each term has only 10 period blocks.
                clearYearData(context, currentYear, "TAP Backup Version 10");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i + 4].split(",");
                    String studentKey = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year" + currentYear + studentKey, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList"+currentYear, allStudentsList);

                int index = totalStudents + 5;
                String className;
                String termNames = " ,"; // initially empty
                for (int term = 0; term < 6; term++) {
                    className = " ,";
                    // The files hold ten blocks per term, so periods 10 to 19 keep nothing after
                    // the clear.
                    for (int period = 0; period < 10; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        if (period == 0) {
                            termNames += tokens[0] + ",";
                        }
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 8]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 9]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 10 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 10 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            // As in Version 12, the notes line is the sixth entry of each student,
                            // and its pairs get a positive, negative or empty tag.
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                // tag each note as positive or negative
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        encodeNotes(context, myDataArray[index + 15 + lineOffset]));
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 10 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 10 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupNumbers" + classIndex,
                                    myDataArray[index + 12 + (totalClassStudents * 6)]);

                        index += totalClassStudents * 6;
                        index += 15;
                    }
                    // save class names to prefs
                    className += " ";
                    int termCode = (currentYear * 100) + term;
                    prefsEditor.putString("cn" + termCode, className);
                }
                // save termNames to prefs
                termNames += " ";
                prefsEditor.putString("termNames" + currentYear, termNames);

                prefsEditor.commit();

                // convert seat coordinates
                double convertSize = 1;
                if (backupOriginDevice.equals("phone") ||
                        (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("mtablet")))
                    convertSize = 0.8333333333333334;
                else if (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.6666666666666666;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.2;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.7999999999999999;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.5;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("mtablet"))
                    convertSize = 1.25;
                if (convertSize != 1.0) {
                    for (int term = 0; term < 6; term++) {
                        // The scaling loop covers the same ten periods that were restored.
                        for (int period = 0; period < 10; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    prefsEditor.commit();
                }
            }
            else if (tokensLine2[0].equals("TAP Backup Version 9")) {

                // Version 9 uses the Version 10 block layout, but header token 0 is not read and
                // termNames is not written. Its group numbers have four fields per group and are
                // widened below.
                clearYearData(context, currentYear, "TAP Backup Version 9");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i+4].split(",");
                    String studentInfo = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year"+currentYear + studentInfo, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList"+currentYear, allStudentsList);

                int index = totalStudents + 5;
                for (int term = 0; term < 6; term++) {
                    String className = " ,";
                    for (int period = 0; period < 10; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 8]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 9]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 10 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 10 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                // tag each note as positive or negative
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        encodeNotes(context, myDataArray[index + 15 + lineOffset]));
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames"+classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 10 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 10 + (totalClassStudents * 6)]);
                        if (!myDataArray[index + 11 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("groupStudents" + classIndex,
                                    myDataArray[index + 11 + (totalClassStudents * 6)]);
                        // Group numbers are widened from four fields per group to five by adding
                        // an empty fifth field. For example, " ,1,2,3,4, " splits into 6 tokens,
                        // which gives (6 - 2) / 4 = 1 group, and becomes " ,1,2,3,4,, ".
                        if (!myDataArray[index + 12 + (totalClassStudents * 6)].equals("")) {
                            // convert group numbers, adding an empty field to each group
                            String[] tokensGroups = myDataArray[index + 12 +
                                    (totalClassStudents * 6)].split(",");
                            int numbOfGroups = (tokensGroups.length - 2) / 4; // two extra tokens for first and last spot
                            String groupNumbers = " ,";
                            for (int i = 0; i < numbOfGroups; i++) {
                                groupNumbers += tokensGroups[(i * 4) + 1] + ",";
                                groupNumbers += tokensGroups[(i * 4) + 2] + ",";
                                groupNumbers += tokensGroups[(i * 4) + 3] + ",";
                                groupNumbers += tokensGroups[(i * 4) + 4] + ",,";
                            }
                            groupNumbers += " ";
                            prefsEditor.putString("groupNumbers" + classIndex, groupNumbers);
                        }

                        index += totalClassStudents * 6;
                        index += 15;
                    }
                    // save class names to prefs
                    className += " ";
                    // This uses the same cn code as the later branches: year * 100 + term.
                    prefsEditor.putString("cn" + (currentYear * 100 + term), className);
                }
                // The commit comes before the scaling loop below, which reads through prefs.
                prefsEditor.commit();

                // convert seat coordinates
                double convertSize = 1;
                if (backupOriginDevice.equals("phone") ||
                        (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("mtablet")))
                    convertSize = 0.8333333333333334;
                else if (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.6666666666666666;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.2;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.7999999999999999;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.5;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("mtablet"))
                    convertSize = 1.25;
                if (convertSize != 1.0) {
                    for (int term = 0; term < 6; term++) {
                        for (int period = 0; period < 10; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    prefsEditor.commit();
                }

            }
            else if (tokensLine2[0].equals("TAP Backup Version 8")) {

                // Version 8 blocks end with the seat line only. There are no group lines, so
                // neither group key is written.
                clearYearData(context, currentYear, "TAP Backup Version 8");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i+4].split(",");
                    String studentInfo = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year"+currentYear + studentInfo, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList"+currentYear, allStudentsList);

                int index = totalStudents + 5;
                for (int term = 0; term < 6; term++) {
                    String className = " ,";
                    for (int period = 0; period < 10; period++) {
                        // save period settings
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!myDataArray[index + 1].equals(""))
                            prefsEditor.putString("w" + classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("customGrades" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("gradeScale" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 6]);
                        if (!myDataArray[index + 7].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 7]);
                        if (!myDataArray[index + 8].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 8]);

                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 9]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 10 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 10 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("attendance" + classIndex + studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom" + classIndex + studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                prefsEditor.putString("as" + classIndex + studentName,
                                        myDataArray[index + 13 + lineOffset]);
                            if (!myDataArray[index + 14 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom" + classIndex + studentName,
                                        myDataArray[index + 14 + lineOffset]);
                            if (!myDataArray[index + 15 + lineOffset].equals(""))
                                // tag each note as positive or negative
                                prefsEditor.putString("sNotes" + classIndex + studentName,
                                        encodeNotes(context, myDataArray[index + 15 + lineOffset]));
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 10 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 10 + (totalClassStudents * 6)]);
                        index += totalClassStudents * 6;
                        // Stride 13 + 6n: the seat line at index + 10 + 6n, then two blank lines.
                        index += 13;
                    }
                    // save class names to prefs
                    className += " ";
                    prefsEditor.putString("cn" + (currentYear * 100 + term), className);
                }
                // The commit comes before the scaling loop, as in the newer branches.
                prefsEditor.commit();

                // convert seat coordinates
                double convertSize = 1;
                if (backupOriginDevice.equals("phone") ||
                        (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("mtablet")))
                    convertSize = 0.8333333333333334;
                else if (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.6666666666666666;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.2;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.7999999999999999;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.5;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("mtablet"))
                    convertSize = 1.25;
                if (convertSize != 1.0) {
                    for (int term = 0; term < 6; term++) {
                        for (int period = 0; period < 10; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    prefsEditor.commit();
                }
            }
            else if (tokensLine2[0].equals("TAP Backup Version 7")) {
                // Version 7 blocks carry six strings after the header: w, date, title, Adate, mxp
                // and Acat. There is no customGrades or gradeScale line.
                clearYearData(context, currentYear, "TAP Backup Version 7");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i+4].split(",");
                    String studentInfo = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year"+currentYear + studentInfo, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList"+currentYear, allStudentsList);

                int index = totalStudents + 5;
                for (int term = 0; term < 6; term++) {
                    String className = " ,";
                    for (int period = 0; period < 10; period++) {
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!myDataArray[index+1].equals(""))
                            prefsEditor.putString("w"+classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 6]);
                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 7]);
                        // The roster size is entry index+7, and the students start at index+8, six
                        // entries each, with sNotes sixth.
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            int lineOffset = student * 6;
                            classStudentNames += myDataArray[index + 8 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 8 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index+9+lineOffset].equals(""))
                                prefsEditor.putString("attendance"+classIndex+studentName,
                                        myDataArray[index + 9 + lineOffset]);
                            if (!myDataArray[index + 10 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom"+classIndex+studentName,
                                        myDataArray[index + 10 + lineOffset]);
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("as"+classIndex+studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom"+classIndex+studentName,
                                        myDataArray[index + 12 + lineOffset]);
                            if (!myDataArray[index + 13 + lineOffset].equals(""))
                                // tag each note as positive or negative
                                prefsEditor.putString("sNotes"+classIndex+studentName,
                                        encodeNotes(context, myDataArray[index + 13 + lineOffset]));
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames" + classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 8 + (totalClassStudents * 6)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 8 + (totalClassStudents * 6)]);
                        index += totalClassStudents * 6;
                        // Stride 11 + 6n: the header, six strings, the count, the students, one
                        // seat line and two blank lines.
                        index += 11;
                    }
                    // save class names to prefs
                    className += " ";
                    prefsEditor.putString("cn" + (currentYear * 100 + term), className);
                }
                prefsEditor.commit();

                // convert seat coordinates
                double convertSize = 1;
                if (backupOriginDevice.equals("phone") ||
                        (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("mtablet")))
                    convertSize = 0.8333333333333334;
                else if (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.6666666666666666;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.2;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.7999999999999999;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.5;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("mtablet"))
                    convertSize = 1.25;
                if (convertSize != 1.0) {
                    for (int term = 0; term < 6; term++) {
                        for (int period = 0; period < 10; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    prefsEditor.commit();
                }
            }
            else if (tokensLine2[0].equals("TAP Backup Version 6")) {
                // Version 6 has Version 7's block shape, but each student has only five entries,
                // with no notes line.
                clearYearData(context, currentYear, "TAP Backup Version 6");

                // save students and allStudentsList to prefs
                int totalStudents = Integer.parseInt(myDataArray[3]);
                String[] studentParts;
                String allStudentsList = " ,";
                for (int i = 0; i < totalStudents; i++) {
                    studentParts = myDataArray[i+4].split(",");
                    String studentInfo = studentParts[1] + studentParts[2] + studentParts[3];
                    prefsEditor.putString("year"+currentYear + studentInfo, myDataArray[i + 4]);
                    allStudentsList += studentParts[1] + ",";
                    allStudentsList += studentParts[2] + ",";
                    allStudentsList += studentParts[3] + ",";
                }
                allStudentsList += " ";
                prefsEditor.putString("allStudentsList"+currentYear, allStudentsList);

                int index = totalStudents + 5;
                for (int term = 0; term < 6; term++) {
                    String className = " ,";
                    for (int period = 0; period < 10; period++) {
                        int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                        String periodLine = myDataArray[index];
                        String[] tokens = periodLine.split(",");
                        className += tokens[1] + ",";
                        if (tokens[2].equals("true"))
                            prefsEditor.putBoolean("categoryEnabled" + classIndex, true);
                        if (tokens[3].equals("true"))
                            prefsEditor.putBoolean("weightingEnabled" + classIndex, true);
                        if (tokens[4].equals("true"))
                            prefsEditor.putBoolean("standardEnabled" + classIndex, true);
                        if (!myDataArray[index+1].equals(""))
                            prefsEditor.putString("w"+classIndex, myDataArray[index + 1]);
                        if (!myDataArray[index + 2].equals(""))
                            prefsEditor.putString("date" + classIndex, myDataArray[index + 2]);
                        if (!myDataArray[index + 3].equals(""))
                            prefsEditor.putString("title" + classIndex, myDataArray[index + 3]);
                        if (!myDataArray[index + 4].equals(""))
                            prefsEditor.putString("Adate" + classIndex, myDataArray[index + 4]);
                        if (!myDataArray[index + 5].equals(""))
                            prefsEditor.putString("mxp" + classIndex, myDataArray[index + 5]);
                        if (!myDataArray[index + 6].equals(""))
                            prefsEditor.putString("Acat" + classIndex, myDataArray[index + 6]);
                        // save individual students
                        int totalClassStudents = Integer.parseInt(myDataArray[index + 7]);
                        String classStudentNames = " ,";
                        for (int student = 0; student < totalClassStudents; student++) {
                            // Student s starts at entry index + 8 + 5s. sNotes is never written
                            // for this layout.
                            int lineOffset = student * 5;
                            classStudentNames += myDataArray[index + 8 + lineOffset];
                            String[] classStudentParts = myDataArray[index + 8 + lineOffset].split(",");
                            String studentName = classStudentParts[0] + classStudentParts[1] + classStudentParts[2];
                            if (!myDataArray[index+9+lineOffset].equals(""))
                                prefsEditor.putString("attendance"+classIndex+studentName,
                                        myDataArray[index + 9 + lineOffset]);
                            if (!myDataArray[index + 10 + lineOffset].equals(""))
                                prefsEditor.putString("attendanceCom"+classIndex+studentName,
                                        myDataArray[index + 10 + lineOffset]);
                            if (!myDataArray[index + 11 + lineOffset].equals(""))
                                prefsEditor.putString("as"+classIndex+studentName,
                                        myDataArray[index + 11 + lineOffset]);
                            if (!myDataArray[index + 12 + lineOffset].equals(""))
                                prefsEditor.putString("assignmentCom"+classIndex+studentName,
                                        myDataArray[index + 12 + lineOffset]);
                        }
                        classStudentNames += " ";
                        // save classStudentNames to prefs
                        if (totalClassStudents > 0)
                            prefsEditor.putString("classStudentNames"+classIndex, classStudentNames);
                        // save seatingchart coordinates
                        if (!myDataArray[index + 8 + (totalClassStudents * 5)].equals(""))
                            prefsEditor.putString("seatCoordinates" + classIndex,
                                    myDataArray[index + 8 + (totalClassStudents * 5)]);
                        index += totalClassStudents * 5;
                        // Stride 11 + 5n, since each student takes five entries instead of six.
                        index += 11;
                    }
                    // save class names to prefs
                    className += " ";
                    prefsEditor.putString("cn" + (currentYear * 100 + term), className);
                }
                prefsEditor.commit();

                // convert seat coordinates
                double convertSize = 1;
                if (backupOriginDevice.equals("phone") ||
                        (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("mtablet")))
                    convertSize = 0.8333333333333334;
                else if (backupOriginDevice.equals("stablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.6666666666666666;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.2;
                else if (backupOriginDevice.equals("mtablet") && tokensLine2[1].equals("tablet"))
                    convertSize = 0.7999999999999999;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("phone"))
                    convertSize = 1.5;
                else if (backupOriginDevice.equals("ltablet") && tokensLine2[1].equals("mtablet"))
                    convertSize = 1.25;
                if (convertSize != 1.0) {
                    for (int term = 0; term < 6; term++) {
                        for (int period = 0; period < 10; period++) {
                            int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                            String seatCoordinates = prefs.getString("seatCoordinates" + classIndex,
                                    " , ");
                            if (!seatCoordinates.equals(" , ")) {
                                String[] seatCoordinateTokens = seatCoordinates.split(",");
                                int numbOfStudents = (seatCoordinateTokens.length - 2) / 5; // extra spot for first and last
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    if (seatCoordinateTokens[(pos * 5) + 4].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 4] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 4]) * convertSize);
                                    }
                                    if (seatCoordinateTokens[(pos * 5) + 5].contains(".")) {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Double.parseDouble(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    } else {
                                        seatCoordinateTokens[(pos * 5) + 5] = "" +
                                                (int) (Integer.parseInt(
                                                        seatCoordinateTokens[(pos * 5) + 5]) * convertSize);
                                    }
                                }
                                seatCoordinates = " ,";
                                for (int pos = 0; pos < numbOfStudents; pos++) {
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 1] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 2] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 3] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 4] + ",";
                                    seatCoordinates += seatCoordinateTokens[(pos * 5) + 5] + ",";
                                }
                                seatCoordinates += " ";
                                prefsEditor.putString("seatCoordinates" + classIndex, seatCoordinates);
                            }
                        }
                    }
                    prefsEditor.commit();
                }
            }
            else
                showToast(context, "Not a valid backup file.");

        }
        else {
            // Reached only when the path does not exist. An unreadable but existing file goes
            // through the version check instead.
            showToast(context, "File does not exist.");
        }
    }

    /**
     * Removes the stored data of one year and commits once: templates and titles, each student
     * record named in allStudentsList, the six cn name lists, every period's keys through
     * clearPeriodData, and finally the list itself. Every restore calls it before writing, so keys
     * that a backup leaves empty stay absent.
     */
    public void clearYearData(Context context, int yearToClear, String versionCode) {
        // initialize
        if (prefs == null)
            prefs = context.getSharedPreferences("UserDB", mode);

        // initialize editor
        if (prefsEditor == null)
            prefsEditor = prefs.edit();

        // remove templates from prefs
        prefsEditor.remove("templateCoordinates1-"+yearToClear);
        prefsEditor.remove("templateCoordinates2-"+yearToClear);
        prefsEditor.remove("customTitles"+yearToClear);

        // remove students and allStudentsList from prefs
        String allStudentsList = prefs.getString("allStudentsList"+yearToClear, " , ");
        // The default " , " splits into two tokens, giving (2 - 2) / 3 = 0 students, so a year
        // with no stored list removes no records here.
        String[] totalStudentParts = allStudentsList.split(",");
        // Each student takes three tokens after the leading " ". For example, " ,Lee,17,F, " has 5
        // tokens, which gives one student with key "Lee17F".
        int totalStudents = (totalStudentParts.length - 2) / 3;
        String studentKey;
        for (int i = 0; i < totalStudents; i++) {
            studentKey = totalStudentParts[(i * 3) + 1] + totalStudentParts[(i * 3) + 2] +
                    totalStudentParts[(i * 3) + 3];
            prefsEditor.remove("year" + yearToClear + studentKey);
        }

        // remove periods from prefs
        for (int term = 0; term < 6; term++) {
            // cn codes are year * 100 + term, for example 200 to 205 for year 2, the same codes
            // the restores write.
            prefsEditor.remove("cn" + (term + (yearToClear * 100)));
            for (int period = 0; period < periodCount; period++) {
                // commit is false so every removal stays pending for the single commit below.
                // Pending removals are not seen by reads, so each clearPeriodData call still finds
                // its committed roster.
                clearPeriodData(context, yearToClear, term, period, false);
            }
        }

        // Removed only after the loop above has used the stored list to find each student key.
        prefsEditor.remove("allStudentsList"+yearToClear);

        // One commit applies all of this year's removals together.
        prefsEditor.commit();
    }

    /**
     * Removes every period of one term of a year through clearPeriodData, committing only when
     * asked. The term's cn name list and the year's student records are left in place.
     */
    public void clearClassData(Context context, int yearToClear, int termToClear, boolean commit) {
        // initialize
        if (prefs == null)
            prefs = context.getSharedPreferences("UserDB", mode);

        // initialize editor
        if (prefsEditor == null)
            prefsEditor = prefs.edit();

        for (int i = 0; i < periodCount; i++) {
            clearPeriodData(context, yearToClear, termToClear, i, false);
        }

        if (commit)
            prefsEditor.commit();
    }

    /**
     * Removes every key stored for one class, including the per-student keys found through its
     * roster. Passing commit as false lets callers such as clearYearData batch many classes into
     * one commit.
     */
    public void clearPeriodData(Context context, int yearToClear, int termToClear, int periodToClear,
                                boolean commit) {
        // initialize
        if (prefs == null)
            prefs = context.getSharedPreferences("UserDB", mode);

        // initialize editor
        if (prefsEditor == null)
            prefsEditor = prefs.edit();

        // Uses the same formula as the restores. For example, year 1, term 2, period 3 gives
        // 10203.
        int classIndex = (termToClear * 100) + (yearToClear * 10000) + periodToClear;

        prefsEditor.remove("categoryEnabled" + classIndex);
        prefsEditor.remove("weightingEnabled" + classIndex);
        prefsEditor.remove("standardEnabled" + classIndex);
        prefsEditor.remove("seatingChartTemplateInt" + classIndex);
        prefsEditor.remove("seatingChartTemplateIntTwo" + classIndex);
        prefsEditor.remove("w" + classIndex);
        prefsEditor.remove("customGrades" + classIndex);
        prefsEditor.remove("gradeScale" + classIndex);
        prefsEditor.remove("date" + classIndex);
        prefsEditor.remove("classNotes" + classIndex);
        prefsEditor.remove("title" + classIndex);
        prefsEditor.remove("Adate" + classIndex);
        prefsEditor.remove("mxp" + classIndex);
        prefsEditor.remove("Acat" + classIndex);
        prefsEditor.remove("gradeScale" + classIndex);
        prefsEditor.remove("customGrades" + classIndex);

        // Reads the committed roster in groups of four fields: three key fields plus a status. For
        // example, " ,Lee,17,F,active, " has 6 tokens, which gives (6 - 2) / 4 = 1 student with
        // key "Lee17F".
        String classStudentNames = prefs.getString("classStudentNames" + classIndex, " , ");
        String[] studentNameParts = classStudentNames.split(",");
        int totalStudents = (studentNameParts.length - 2) / 4;
        String studentKey;
        for (int i = 0; i < totalStudents; i++) {
            studentKey = studentNameParts[(i * 4) + 1] + studentNameParts[(i * 4) + 2] +
                    studentNameParts[(i * 4) + 3];
            prefsEditor.remove("attendance" + classIndex + studentKey);
            prefsEditor.remove("attendanceCom" + classIndex + studentKey);
            prefsEditor.remove("as" + classIndex + studentKey);
            prefsEditor.remove("assignmentCom" + classIndex + studentKey);
            prefsEditor.remove("sNotes" + classIndex + studentKey);
        }
        // The roster is removed only after its per-student keys have been queued for removal.
        prefsEditor.remove("classStudentNames" + classIndex);
        prefsEditor.remove("seatCoordinates" + classIndex);
        prefsEditor.remove("seatCoordinatesTwo" + classIndex);
        prefsEditor.remove("groupStudents" + classIndex);
        prefsEditor.remove("groupNumbers" + classIndex);

        if (commit)
            prefsEditor.commit();

    }

    /**
     * Writes the year stored under "currentYear" to path in the Version 16 layout read by
     * restoreBackup. The file holds an identifying line, a version and device line, a blank line,
     * templates, titles and the year name, a blank line, the student count and records, a blank
     * line, then 6 terms times periodCount class blocks. An IOException is printed and ends the
     * write.
     */
    public void exportBackup(Context context, String path, String backupDevice) {
        // Initialize prefs
        if (prefs == null)
            prefs = context.getSharedPreferences("UserDB", mode);

        // The shared field now holds the stored year, so the export always covers the year that is
        // current, not one passed in.
        currentYear = prefs.getInt("currentYear", 0);

        File file = null;
        BufferedWriter bw = null;

        try {

            file = new File(path);

            // FileWriter without append replaces any file already at the path.
            bw = new BufferedWriter(new FileWriter(file));

            // TAP Identifying line
            bw.write("Teacher Aide Pro");
            bw.newLine();

            // Backup file version number
            bw.write("TAP Backup Version 16,");
            // "phone" and "stablet" are both written as "phone", "mtablet" as itself, and any
            // other value as "tablet". The restores compare this token when choosing a scale
            // factor.
            if (backupDevice.equals("phone") || backupDevice.equals("stablet"))
                bw.write("phone");
            else if (backupDevice.equals("mtablet"))
                bw.write("mtablet");
            else
                bw.write("tablet");
            bw.newLine();

            // templates
            bw.newLine();
            // A missing key is written as an empty line. The restore skips empty lines, so every
            // later line keeps a fixed position.
            String templateCoord1 = prefs.getString("templateCoordinates1-" + currentYear, "");
            String templateCoord2 = prefs.getString("templateCoordinates2-" + currentYear, "");
            String templateTitles = prefs.getString("customTitles" + currentYear, "");
            String[] yearNames = prefs.getString("yearNames",
                    " ," + context.getString(R.string.Year) + " 1," +
                            context.getString(R.string.Year) + " 2," +
                            context.getString(R.string.Year) + " 3, ").split(",");
            bw.write(templateCoord1);
            bw.newLine();
            bw.write(templateCoord2);
            bw.newLine();
            bw.write(templateTitles);
            bw.newLine();
            // Index currentYear + 1 skips the leading " " field of the names list, matching the
            // restore's replacement of this same slot.
            bw.write(yearNames[currentYear + 1]);
            bw.newLine();

            // save students
            bw.newLine();
            String studentsList = prefs.getString("allStudentsList"+currentYear, " , ");
            String[] studentParts = studentsList.split(",");
            // The default " , " gives (2 - 2) / 3 = 0, so a year with no students writes the count
            // "0" and no records.
            int totalStudents = (studentParts.length - 2) / 3;
            String studentKey;
            bw.write(""+totalStudents);
            bw.newLine();
            for (int i = 0; i < totalStudents; i++) {
                studentKey = studentParts[(i * 3) + 1] + studentParts[(i * 3) + 2] +
                        studentParts[(i * 3) + 3];
                // A missing record is written as " , ", so the count line still matches the number
                // of lines that follow.
                String student = prefs.getString("year"+currentYear+studentKey, " , ");
                bw.write(student);
                bw.newLine();
            }

            // class settings
            bw.newLine();
            // The default splits into eight tokens with slots 1 to 6 empty, so every term gets the
            // localized "Term n" label below.
            String termNames = prefs.getString("termNames"+currentYear,
                    " ,,,,,,, ");
            String[] termNamesStrings = termNames.split(",");
            for (int term = 0; term < 6; term++) {
                int termCode = term + (currentYear*100);
                String allPeriodNamesString = prefs.getString("cn"+termCode,
                        " ,,,,,,,,,,,,,,,,,,,,, ");
                String[] allPeriodNamesStringArray = allPeriodNamesString.split(",");
                // Sized by periodCount, the bound of the loops below.
                String[] periodNamesStringArray = new String[periodCount];
                for (int i = 0; i < periodCount; i++) {
                    // A slot past the end of the stored list, or an empty slot, gets the localized
                    // "Period" label with a 1-based number. For example, an empty fifth slot is
                    // written as that label followed by " 5".
                    if (allPeriodNamesStringArray.length > i + 1) {
                        if (!allPeriodNamesStringArray[i + 1].equals(""))
                            periodNamesStringArray[i] = allPeriodNamesStringArray[i + 1];
                        else {
                            periodNamesStringArray[i] = context.getString(R.string.Period) +
                                    " " + (i + 1);
                        }
                    }
                    else {
                        periodNamesStringArray[i] = context.getString(R.string.Period) +
                                " " + (i + 1);
                    }
                }
                for (int period = 0; period < periodCount; period++) {

                    // Uses the same class index formula as the restores and clearPeriodData.
                    int classIndex = (period * 1) + (term * 100) + (currentYear * 10000);
                    boolean categoryEnabled = prefs.getBoolean("categoryEnabled" + classIndex,
                            false);
                    boolean weightingEnabled = prefs.getBoolean("weightingEnabled" + classIndex,
                            false);
                    boolean standardEnabled = prefs.getBoolean("standardEnabled" + classIndex,
                            false);
                    int seatingChartTemplate = prefs.getInt("seatingChartTemplateInt" + classIndex,
                            0);
                    int seatingChartTemplateTwo = prefs.getInt("seatingChartTemplateIntTwo" +
                            classIndex, 0);
                    String attributeWeights = prefs.getString("w" + classIndex, "");
                    String customGrades = prefs.getString("customGrades" + classIndex, "");
                    String gradeScale = prefs.getString("gradeScale" + classIndex, "");
                    String date = prefs.getString("date" + classIndex, "");
                    String classNotes = prefs.getString("classNotes" + classIndex, "");
                    String title = prefs.getString("title" + classIndex, "");
                    String Adate = prefs.getString("Adate" + classIndex, "");
                    String mxp = prefs.getString("mxp" + classIndex, "");
                    String Acat = prefs.getString("Acat" + classIndex, "");
                    String[] classStudentNames = prefs.getString("classStudentNames" +
                            classIndex, "").split(",");
                    // An absent roster gives "", a single token, and (1 - 2) / 4 is 0 in Java's
                    // integer division, so the block is written with a count of 0.
                    int totalClassStudents = (classStudentNames.length - 2) / 4;
                    String seatingChartCoordinates = prefs.getString("seatCoordinates" +
                            classIndex, "");
                    String seatingChartCoordinatesTwo = prefs.getString("seatCoordinatesTwo" +
                            classIndex, "");
                    String groupStudents = prefs.getString("groupStudents" + classIndex, "");
                    String groupNumbers = prefs.getString("groupNumbers" + classIndex, "");


                    // save period settings
                    int classCode = term + 1;
                    // classCode skips the leading " " token of the term-name list. An empty name
                    // becomes the localized "Term" label with its 1-based number.
                    if (termNamesStrings[classCode].equals(""))
                        bw.write(context.getString(R.string.Term) + " " + classCode + ",");
                    else
                        bw.write(termNamesStrings[classCode] + ",");
                    bw.write(periodNamesStringArray[period] + ",");
                    bw.write(categoryEnabled + ",");
                    bw.write(weightingEnabled + ",");
                    bw.write(standardEnabled + ",");
                    bw.write(seatingChartTemplate + ",");
                    // The last header field has no trailing comma, so the restore's split gives
                    // exactly seven tokens, with the second template at token 6.
                    bw.write(seatingChartTemplateTwo + "");
                    bw.newLine();
                    bw.write(attributeWeights);
                    bw.newLine();
                    bw.write(customGrades);
                    bw.newLine();
                    bw.write(gradeScale);
                    bw.newLine();
                    bw.write(date);
                    bw.newLine();
                    bw.write(classNotes);
                    bw.newLine();
                    bw.write(title);
                    bw.newLine();
                    bw.write(Adate);
                    bw.newLine();
                    bw.write(mxp);
                    bw.newLine();
                    bw.write(Acat);
                    bw.newLine();
                    // The restore reads this count to find each student's six lines and the
                    // trailing lines after them.
                    bw.write(totalClassStudents + "");
                    bw.newLine();

                    // save student settings
                    for (int studentNumb = 0; studentNumb < totalClassStudents; studentNumb++) {
                        // The key is roster tokens 1 to 3 joined, the same key the restores build
                        // from fields 0 to 2 of the identity line.
                        String studentName = classStudentNames[(studentNumb * 4) + 1] +
                                classStudentNames[(studentNumb * 4) + 2] +
                                classStudentNames[(studentNumb * 4) + 3];
                        String attendanceValues = prefs.getString("attendance" +
                                classIndex + studentName, "");
                        String attendanceComValues = prefs.getString("attendanceCom" +
                                classIndex + studentName, "");
                        String participationStick = prefs.getString("as" +
                                classIndex + studentName, "");
                        String assignmentCompleted = prefs.getString("assignmentCom" +
                                classIndex + studentName, "");
                        String notes = prefs.getString("sNotes" +
                                classIndex + studentName, "");
                        // Each of the four fields ends with a comma, so the restore can append
                        // these lines directly to rebuild a roster of four-field groups.
                        bw.write(classStudentNames[(studentNumb * 4) + 1] + ",");
                        bw.write(classStudentNames[(studentNumb * 4) + 2] + ",");
                        bw.write(classStudentNames[(studentNumb * 4) + 3] + ",");
                        bw.write(classStudentNames[(studentNumb * 4) + 4] + ",");
                        bw.newLine();
                        bw.write(attendanceValues);
                        bw.newLine();
                        bw.write(attendanceComValues);
                        bw.newLine();
                        bw.write(participationStick);
                        bw.newLine();
                        bw.write(assignmentCompleted);
                        bw.newLine();
                        bw.write(notes);
                        bw.newLine();
                    }

                    // Four trailing lines in the order the Version 16 restore reads them: seat
                    // coordinates, the second set, group students and group numbers.
                    bw.write(seatingChartCoordinates);
                    bw.newLine();
                    bw.write(seatingChartCoordinatesTwo);
                    bw.newLine();
                    bw.write(groupStudents);
                    bw.newLine();
                    bw.write(groupNumbers);
                    bw.newLine();

                    // Two blank lines end each block. Together with 11 header, string and count
                    // lines, 6n student lines and 4 trailing lines, they give the 17 + 6n stride
                    // the restore steps by.
                    bw.newLine();
                    bw.newLine();
                }
            }

            // flush and close run only when every write succeeded. An IOException skips straight
            // to the catch.
            bw.flush();
            bw.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Tags each note in a stored note list as positive, negative or neither by matching its text
     * against the user's ten positive and ten negative labels. It reads prefs without opening it,
     * so prefs must already be set; restoreBackup sets it before any call. For example, "
     * ,a,Helpful, " with "Helpful" among the positive labels returns " ,a,Helpful,P, ".
     */
    public String encodeNotes(Context context, String rawNotes) {

        String[] positiveNotesDefault = new String[10];
        String[] negativeNotesDefault = new String[10];

        String positiveNotes = prefs.getString("positiveNotes", context.getString(
                R.string.DefaultPositiveNotes));
        String negativeNotes = prefs.getString("negativeNotes", context.getString(
                R.string.DefaultNegativeNotes));
        String[] positiveSplitStrings = positiveNotes.split(",");
        String[] negativeSplitStrings = negativeNotes.split(",");
        // Only tokens 1 to 10 of each label list are used, skipping the leading field of the
        // stored list.
        for (int i = 0; i < 10; i++) {
            positiveNotesDefault[i] = positiveSplitStrings[i + 1];
            negativeNotesDefault[i] = negativeSplitStrings[i + 1];
        }

        String[] notesTokens = rawNotes.split(",");
        // Notes come in pairs after the leading field, and the second field of each pair is the
        // text that is matched. " ,a,Helpful, " has 4 tokens, which gives (4 - 2) / 2 = 1 note.
        int totalNotes = (notesTokens.length - 2) / 2;
        String encodedNotes = " ,";
        for (int i = 0; i < totalNotes; i++) {
            boolean found = false;
            for (int q = 0; q < 10; q++) {
                // Positive labels are checked first, so text found in both lists gets P. Empty
                // labels never match.
                if (found == false) {
                    if (!positiveNotesDefault[q].equals("")) {
                        if (notesTokens[(i * 2) + 2].equals(positiveNotesDefault[q])) {
                            encodedNotes += notesTokens[(i * 2) + 1] + ",";
                            encodedNotes += notesTokens[(i * 2) + 2] + ",P,";
                            found = true;
                        }
                    }
                }
            }
            for (int q = 0; q < 10; q++) {
                if (found == false) {
                    if (!negativeNotesDefault[q].equals("")) {
                        if (notesTokens[(i * 2) + 2].equals(negativeNotesDefault[q])) {
                            encodedNotes += notesTokens[(i * 2) + 1] + ",";
                            encodedNotes += notesTokens[(i * 2) + 2] + ",N,";
                            found = true;
                        }
                    }
                }
            }
            // Unmatched text gets an empty third field, so every note keeps three fields.
            if (found == false) {
                encodedNotes += notesTokens[(i * 2) + 1] + ",";
                encodedNotes += notesTokens[(i * 2) + 2] + ",,";
            }
        }
        // The trailing " " closes the list like the other stored lists, so a split keeps its last
        // field.
        encodedNotes += " ";
        return encodedNotes;
    }

    public void showToast(Context context, String toast) {
        // Uses the application context and the long duration.
        final Toast toast2 = Toast.makeText(context.getApplicationContext(), toast, Toast.LENGTH_LONG);
        toast2.show();
    }

}
