package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProgressReport extends AppCompatActivity {

    int termIndex;
    float density;
    int paddingUnit;
    boolean standardEnabled;
    boolean reportsLoaded;
    LinearLayout rootLayout;
    TextView countLabel;
    boolean useAdobeReader;
    boolean hasAttendance;
    String reportHtml;
    PdfDocument pdfDocument;
    int screenWidth;
    TypedValue selectableBackground;
    ReportData reportData;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int categoryCount;
    int studentIndex;
    int classId;
    int assignmentCount2;
    int studentCount;
    int colorRed = 200;
    int colorGreen = 200;
    int colorBlue = 200;
    boolean[] assignmentSelected;
    int[] assignmentCategories;
    String[] categoryNames;
    int standardCount;
    String[] firstNames;
    String[] lastNames;
    String[] studentEmails;
    String[] assignmentTitles;
    int[] maxPoints;
    String[] assignmentScores;
    String[] assignmentComments;
    TextView[] commentViews;
    String[] classNames;
    String studentKey;

    // listener to dictate header movement when scroll motion occurs
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener{

        /**
         * Computed when the listener is created, so density must already be set. At density 2 the
         * range is 300 px.
         */
        private int scrollRange = (int)(density * 150.0f);

        public ScrollParallaxListener() {}

        @Override
        public void onScrollChanged() {
            // find out how far the user has scrolled and guarantee it isn't out of bounds
            int scrollY = reportScroll.getScrollY();
            // Keeps the offset between 0 and scrollRange, so overscroll cannot push the header
            // past either end.
            int limitedScrollY = Math.min(Math.max(scrollY, 0), scrollRange);

            // change header translationY and alpha per distance scrolled
            headerLayout.setTranslationY(limitedScrollY / 2);
            float alphaScale = (float)limitedScrollY / scrollRange;
            headerLayout.setAlpha(1.0f - alphaScale);
        }
    }

    public static interface DateSetCallback{
        void onValues(int classId, int month, int year);
    }

    // displays score and comment dialog to user
    public void showScoreDialog(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through Save or Cancel. Both of these hide the
        // keyboard that was forced open.
        builder.setCancelable(false);

        // display the title of the selected assignment at the top of the dialog
        builder.setTitle(assignmentTitles[position].replace("*!", ","));

        // side padding of the score row, smaller on narrow screens
        int sidePadding;
        // Narrow screens get smaller side padding so the score box, points label and menu fit on
        // one row.
        if(screenWidth < 350){
            sidePadding = (int)(density * 20.0f);
        } else{
            sidePadding = (int)(density * 50.0f);
        }
        LinearLayout popupLayout = new LinearLayout(this);

        // enforce vertical orientation of linear layout
        popupLayout.setOrientation(LinearLayout.VERTICAL);

        // create linear layout for score display/entry
        LinearLayout scoreLayout = new LinearLayout(this);

        // enforce horizontal orientation and center gravity
        scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        scoreLayout.setGravity(Gravity.CENTER);

        // set padding of layout, sidePadding for left and right and paddingUnit * 2 bottom
        scoreLayout.setPadding(sidePadding,0,sidePadding, paddingUnit * 2);

        // create dialog input as text field
        final EditText scoreBox = new EditText(this);

        // hint for the score entry box
        scoreBox.setHint(getString(R.string.PointsSystem));

        // set fixed width of 140dp
        scoreBox.setWidth((int)(140.0f * density));

        // set input type as number decimal
        scoreBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // create text view for points based grading
        final TextView pointsAvailable = new TextView(this);

        // set padding of points available display
        pointsAvailable.setPadding(0,0,paddingUnit * 3,0);
        // Shows the maximum points next to the entry, for example " / 20".
        pointsAvailable.setText( " / " + String.valueOf(maxPoints[position]));

        // set text size of points available display
        pointsAvailable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // display the currently set score for the selected assignment in the score dialog
        final String initialScore = assignmentScores[position];
        GradeCalculator gc = new GradeCalculator();

        // Limits typing to digits, a minus sign and the decimal separator of the current locale.
        // For example, a comma is accepted in locales that use one.
        scoreBox.setKeyListener(DigitsKeyListener.getInstance("-0123456789" +
                                DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()));
        // The stored score is turned into its display label for editing. On Save, normalizeScore
        // turns the entry back into stored form.
        String assignScore = gc.getGradeLabel(this, initialScore, classId);
        scoreBox.setText(assignScore);

        // create custom grade button
        final ImageView dotMenuScore = new ImageView(this);
        dotMenuScore.setBackgroundResource(selectableBackground.resourceId);
        dotMenuScore.setImageResource(R.drawable.vector_more_dots_h);
        dotMenuScore.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        dotMenuScore.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        dotMenuScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomGradeMenu(dotMenuScore, scoreBox);
            }
        });

        // add scorebox, points available and custom grade views to the score layout
        scoreLayout.addView(scoreBox);
        scoreLayout.addView(pointsAvailable);
        scoreLayout.addView(dotMenuScore);

        // add score layout to dialog pop up layout
        popupLayout.addView(scoreLayout);

        // create comment linear layout view object
        LinearLayout commentLayout = new LinearLayout(this);

        // enforce vertical orientation of comment edittext layout
        commentLayout.setOrientation(LinearLayout.VERTICAL);

        // set layout padding to paddingUnit * 4 for left and right and paddingUnit for top and bottom
        commentLayout.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit);

        // set layout background to bottom border line drawable
        commentLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

        // create comment edittext
        final EditText comment = new EditText(this);

        // set comment edittext hint to comments
        comment.setHint(getString(R.string.Comments));

        // set comment edittext to allow single line only
        comment.setSingleLine(true);

        // text input with sentence capitalisation
        comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // stored commas are kept as *! so the comma delimited format stays intact
        comment.setText(assignmentComments[position].replace("*!", ","));

        // set comment field to listen for newline character ( /n ), if detected delete it
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String line = "\n";
                // Walks backwards so that deleting a newline never shifts characters that have not
                // been checked yet.
                for (int i = s.length(); i > 0; i--) {
                    if(s.subSequence(i - 1, i).toString().equals(line))
                        s.replace(i - 1, i, "");
                }
            }
        });

        // add the comment edittext to the pop up layout
        commentLayout.addView(comment);

        // add comment layout to dialog pop up layout
        popupLayout.addView(commentLayout);

        // select all text within the score text box when focused
        scoreBox.setSelectAllOnFocus(true);

        // automatically put focus on score edittext
        scoreBox.requestFocus();

        // show soft keyboard with edittext focused
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the focused score box. Each button handler hides it again.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // place pop up layout as the content view of the dialog box
        builder.setView(popupLayout);

        // create positive button for score entry and control logic when selected
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // read the entered score
                String data = scoreBox.getText().toString().trim();

                // normalize the grade for file storage
                GradeCalculator gc = new GradeCalculator();
                String normalizedGrade = gc.normalizeScore(ProgressReport.this, data, classId);

                // place normalized grade into variable for storage
                assignmentScores[position] = normalizedGrade;

                // map the comment to the assignment selected
                String commentData = comment.getText().toString();
                // commas are stored as *! so the comma delimited format stays intact
                assignmentComments[position] = commentData.replace(",", "*!").replace("\n", " ");

                // show the new comment in view
                commentViews[position].setText(commentData);

                // save comment and score and rebuild other performance data
                saveScoresAndComments();
                // Standards-based classes refresh score counts and the scale chart. Other classes
                // refresh the histogram, the grades and the assignment chart.
                if(standardEnabled){
                    computeScoreCounts();
                    buildGradeScaleChart();
                } else{
                    computeAssignmentHistogram();
                    refreshGrades();
                    buildAssignmentChart();
                }

                // display new running grade for student along with the new score and comment
                double newGrade = gc.getStudentGrade(ProgressReport.this, studentKey, classId);
                // A grade of -1 means no grade can be computed, so "not available" is shown
                // instead of a percentage.
                if(newGrade == -1){
                    countLabel.setText(getString(R.string.GradeNA));
                } else{
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(newGrade) + "%");
                }

                // hide soft keyboard along with edit text
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(scoreBox.getWindowToken(), 0);

            }
        });

        // create negative button for cancellation and control log when selected
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                // hide soft keyboard along with edit text
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(scoreBox.getWindowToken(), 0);
            }
        });

        // display generated alert dialog
        builder.show();

    }

    public void showCommentDialog(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // display the title of the selected assignment at the top of the dialog
        builder.setTitle(assignmentTitles[position].replace("*!", ",") + " " + getString(R.string.Comments));

        // create linear layout for dialog popup layout
        LinearLayout commemtLayout = new LinearLayout(this);

        // enforce vertical orientation
        commemtLayout.setOrientation(LinearLayout.VERTICAL);

        // set padding of layout
        commemtLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        // create comment edittext
        final EditText comment = new EditText(this);

        // set comment edittext to allow single line only
        comment.setSingleLine(true);

        // enforce maximum of 2 lines
        comment.setMaxLines(2);

        // set comment edittext hint to comments
        comment.setHint(getString(R.string.AddComments));

        // set comment edit text format
        comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // stored commas are kept as *! so the comma delimited format stays intact
        comment.setText(assignmentComments[position].toString().replace("*!", ","));

        // put cursor at end of current text
        comment.setSelection(comment.length(), comment.length());

        // add comment edittext to pop up layout
        commemtLayout.addView(comment);

        // show soft keyboard focused on comment entry field
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // set popup content view to pop up layout
        builder.setView(commemtLayout);

        // create positive button for entered comment
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String commentData = comment.getText().toString();

                // An empty comment shows the add-comments prompt in gray italics. Real text is
                // shown in normal dark gray.
                if(commentData.equals("")){
                    commentViews[position].setText(getString(R.string.AddComments));
                    commentViews[position].setTypeface(null, Typeface.ITALIC);
                    commentViews[position].setTextColor(Color.rgb(180,180,180));
                } else{
                    commentViews[position].setText(commentData);
                    commentViews[position].setTypeface(null, Typeface.NORMAL);
                    commentViews[position].setTextColor(Color.rgb(100,100,100));
                }

                // replace comma and newline characters with *! and spaces as to not disrupt the stored data
                assignmentComments[position] = comment.getText().toString().replace(",","*!").replace("\n"," ").replace("\r"," ");

                // hide the soft keyboard with edit text from view
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(comment.getWindowToken(), 0);

                // put entered comments to preferences for persistence
                saveComments();

            }
        });

        // create negative button for cancelled entry function and control behavior when pressed
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){

                // hide the soft keyboard with edit text from view
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(comment.getWindowToken(), 0);
            }
        });

        // show the popup dialog on screen
        builder.show();
    }

    // save score results for the student, keyed by class id and student key
    public void saveScores(){

        // Stored as comma-separated values between sentinel entries: a leading " ," and a trailing
        // " ". Scores "8" and "9" give " ,8,9, ", so assignment i sits at split index i + 1.
        String buildScoreResults = " ,"; // set first array value to blank space for opening delimiter
        // append each list item to a string for storage with comma delineations
        for (int i = 0; i < assignmentCount2; i++){
            buildScoreResults += (assignmentScores[i] + ",");
        }
        buildScoreResults += " ";

        // The key combines the prefix, class id and student key. Class 3 with key "k" gives
        // "as3k". commit writes synchronously before returning.
        prefsEditor.putString("as" + classId + studentKey, buildScoreResults); // add students score results to shared preferences file along with course preference
        prefsEditor.commit();

    }

    /**
     * Scores and comments go out in one commit and use the same sentinel layout as saveScores and
     * saveComments.
     */
    public void saveScoresAndComments(){

        String buildScoreResults = " ,"; // set first array value to blank space for opening delimiter
        String buildComments = " ,";
        // append each list item to a string for storage with comma delineations
        for (int i = 0; i < assignmentCount2; i++){
            buildScoreResults += (assignmentScores[i] + ",");
            buildComments += (assignmentComments[i] + ",");
        }
        buildScoreResults += " ";
        buildComments += " ";

        prefsEditor.putString("as" + classId + studentKey, buildScoreResults); // add students score results to shared preferences file along with course preference
        // Comments already hold *! in place of commas, which keeps the comma split aligned with
        // assignment indexes.
        prefsEditor.putString("assignmentCom" + classId + studentKey, buildComments); // add students comments to shared preferences file along with course preference
        prefsEditor.commit();
    }

    // save only the assignment comments
    public void saveComments(){
        String buildComments = " ,";
        // append each list item to a string for storage with comma delineations
        for (int i = 0; i < assignmentCount2; i++){
            buildComments += (assignmentComments[i] + ",");
        }
        buildComments += " ";
        prefsEditor.putString("assignmentCom" + classId + studentKey, buildComments); // add students comments to shared preferences file along with course preference
        prefsEditor.commit();
    }

    // let user start pdf creation and follow its progress
    public void showPdfDialog(){

        LinearLayout pdfLayout = new LinearLayout(ProgressReport.this);
        pdfLayout.setOrientation(LinearLayout.VERTICAL);
        pdfLayout.setGravity(Gravity.CENTER);

        // shows how many reports have been generated
        final TextView statuslbl = new TextView(this);
        statuslbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        statuslbl.setGravity(Gravity.CENTER);
        statuslbl.setTextColor(Color.rgb(60,60,60));
        statuslbl.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        // starts pdf generation, asking for storage permission when needed
        TextView grantPermission = new TextView(this);
        grantPermission.setText(getString(R.string.ViewPDF));
        grantPermission.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        grantPermission.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        grantPermission.setGravity(Gravity.CENTER);
        grantPermission.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit);
        grantPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 23 storage permission is granted at install time, so generation starts
                // at once.
                if(Build.VERSION.SDK_INT < 23){
                    // generate progress report below API 23 without a runtime permission check
                    generatePdf(statuslbl);

                } else{ // On API 23 and up check for storage permission approval before generating pdf
                    if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        // Generate progress report once permission to write to storage is granted
                        generatePdf(statuslbl);
                    } else {

                        // If a rationale should be shown, explain with a snackbar before requesting the permission
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(ProgressReport.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    12);
                        } else{
                            Snackbar.make(rootLayout,getString(R.string.ApprovePDFStorage),
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getString(R.string.Continue), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ActivityCompat.requestPermissions(ProgressReport.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    12);
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            }
        });

        pdfLayout.addView(grantPermission);
        pdfLayout.addView(statuslbl);

        AlertDialog.Builder warnUserAdobe = new AlertDialog.Builder(this);
        String androidWarning = getString(R.string.ViewAllProgressPDFAlertMessage);
        // Devices below API 23 get an extra PDF warning appended to the message.
        if(Build.VERSION.SDK_INT < 23){
            androidWarning = androidWarning + "\n" + getString(R.string.Android5PDFWarning);
        }

        // generate and show warning dialog to user
        warnUserAdobe.setTitle(getString(R.string.Alert))
                .setView(pdfLayout)
                .setMessage(androidWarning)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = warnUserAdobe.create();
        alertDialog.show();

    }

    // create pdf of all students' progress reports
    public void generatePdf(TextView statuslbl){

        // The class name has the characters \ / ? : " * > < | removed so it can be used as a file
        // name.
        File student = new File(Environment.getExternalStorageDirectory().toString()
                + "/TAPro3/PDF/ProgressReports/" +
                classNames[studentIndex].replaceAll("[\\\\/?:\"*><|]","") +
                "_All_Students_Progress_Reports.pdf");

        // remove an earlier pdf with the same name
        if(student.exists()) {
            // An earlier report with the same name is removed before generation starts.
            student.delete();
        }

        // create PDF document
        pdfDocument = new PdfDocument();

        // generate first page
        generatePdfPage(0, statuslbl);

    }

    /**
     * Builds the report for student i and draws it into pdfDocument. The last student, i ==
     * studentCount - 1, writes and opens the file instead of starting another page.
     */
    public void generatePdfPage(final int i, TextView statuslbl) {


        // let teacher know current progress of pdf reports generated
        statuslbl.setText((i + 1) + "/" + studentCount + " " +
                getString(R.string.ReportsGenerated));

        // build report html for the student
        buildReportHtml(firstNames[i], lastNames[i], studentEmails[i], studentIndex);

        int webViewHeight;
        int webViewWidth;

        // pages of 1000 x 1400 below API 23
            if (Build.VERSION.SDK_INT < 23) {
                webViewHeight = 1400;
                webViewWidth = 1000;
            }
            // pages of 2000 x 2800 on API 23 and up
            else {
                webViewHeight = 2800;
                webViewWidth = 2000;
            }

        // create webview for pdf content generation
        WebView reportView = new WebView(this);

        // The page starts zoomed out to the content width. Tall content may later switch these off
        // in favour of a fixed scale.
        reportView.getSettings().setLoadWithOverviewMode(true);
        reportView.getSettings().setUseWideViewPort(true);

        // Assigns html content to webview
        reportView.loadDataWithBaseURL(null, reportHtml, "text/html", "utf-8", null);
        // The view is never attached to the window, so it is laid out by hand to the page size
        // before anything can be drawn.
        reportView.layout(0, 0, webViewWidth, webViewHeight);

        final int pageHeight = webViewHeight;
        final int pageWidth = webViewWidth;
        reportView.setPictureListener(new WebView.PictureListener() {

            // Kept per WebView, so each student's page is rescaled at most once. Without it, the
            // rescaled picture would trigger another rescale and the page would never be drawn.
            boolean scaleOnce = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures arrive repeatedly while the page loads. Nothing happens until loading
                // reports 100 and a content height is known.
                if (view.getProgress() == 100) {
                    if ((view.getContentHeight()) > 0) {
                        int contentHeight = view.getContentHeight();
                        // scale tall content down once so it fits on the page
                        if(contentHeight > (1400) && !scaleOnce){
                            scaleOnce = true;
                            // The scale is a whole percent. Integer division runs first and one
                            // point is then taken off as a margin. For a 2800-high page and
                            // content 3500 high, 2800*100/3500 = 80, so the scale becomes 79.
                            double heightDouble = (double)(pageHeight*100/contentHeight)-1;
                            int scale = (int)heightDouble;
                            // Redrawing with the new initial scale produces a fresh picture, which
                            // brings this listener back through the drawing branch.
                            reportView.invalidate();

                            // The initial scale is given in percent. Overview mode and the wide
                            // viewport are switched off so this fixed scale is used instead of
                            // fitting the content to the width.
                            reportView.setInitialScale(scale);
                            reportView.getSettings().setLoadWithOverviewMode(false);
                            reportView.getSettings().setUseWideViewPort(false);

                        } else{


                    // must remove this listener to avoid being called repeatedly
                    view.setPictureListener(null);


                            // A missing viewer raises ActivityNotFoundException from startActivity
                            // below. It is caught here so the reader dialog is shown instead.
                            try {

                                // create page info, page layout, and content
                                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.
                                        Builder(pageWidth, pageHeight, 1).create();
                                // Every page is created with page number 1.
                                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                                reportView.draw(page.getCanvas());

                                pdfDocument.finishPage(page);

                                // generate the next page if more students remain
                                if(i < studentCount - 1){
                                    // The next student's page starts only from inside this
                                    // callback, after the current page is finished. Pages are
                                    // therefore added to the shared document strictly in student
                                    // order, one WebView at a time.
                                    generatePdfPage(i + 1, statuslbl);
                                } else{

                                    // path to pdf document to generate on device
                                    File pdf = new File(Environment.getExternalStorageDirectory().toString()
                                            + "/TAPro3/PDF/ProgressReports/" +
                                            classNames[studentIndex].replaceAll("[\\\\/?:\"*><|]","") +
                                            "_All_Students_Progress_Reports.pdf");

                                    // write the document content
                                    try
                                    {
                                        pdfDocument.writeTo(new FileOutputStream(pdf));

                                        // close the document
                                        pdfDocument.close();
                                    }
                                    catch (IOException ex)
                                    {
                                        showToast(ex.toString());
                                    }

                                    // display generated pdf
                                    Uri path = FileProvider.getUriForFile(ProgressReport.this,
                                            "com.apps.ips.teacheraidepro3.provider",
                                            pdf);
                                    // The viewer flags read below are checked only after this
                                    // call. With neither flag set, the intent carries no package
                                    // and any app handling application/pdf may open it.
                                    detectPdfViewers();
                                    Intent pdfReportIntent = new Intent(Intent.ACTION_VIEW);
                                    pdfReportIntent.setDataAndType(path, "application/pdf");
                                    if(useAdobeReader){
                                        pdfReportIntent.setPackage("com.adobe.reader");
                                    } else if(hasAttendance){
                                        pdfReportIntent.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                    // The content URI from FileProvider can only be read by the
                                    // viewer because of this grant.
                                    pdfReportIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(pdfReportIntent);
                                }
                            }catch (ActivityNotFoundException e){
                                // Reached when no app can take the intent, including when the
                                // pinned viewer package is not installed.
                                showPdfReaderDialog();
                            }
                        }
                    }
                }
            }

        });

    }
}
