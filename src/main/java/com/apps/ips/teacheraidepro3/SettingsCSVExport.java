/*
 * Builds a screen where the user picks a term, a class and which data sections to include, then
 * assembles the selected sections into one comma-separated text, writes it to a file on external
 * storage and offers it through a send intent. onCreate reads the launch extras and stored
 * preferences, loads term and class names, and builds every view in code. The term and class
 * popups update currentTerm, currentClass and classKey, and exportCsv later reads those fields.
 * exportCsv reloads the student list for classKey first, because every per-student preference key
 * is built from those names. It then appends the sections in a fixed order: student info,
 * attendance summary, detailed attendance, assignments, notes, then the subscription assignment
 * table. The switches' change listeners keep the subscription section from being selected together
 * with the data switches that clear it.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity whose fields hold both the widgets and the working arrays for one export. currentTerm,
 * currentClass and classKey are changed by the popup menus and read when exporting, so an export
 * uses whatever term and class were selected last.
 */
public class SettingsCSVExport extends android.support.v7.app.AppCompatActivity {

    /**
     * Preference store opened in onCreate. Each list read from it is one comma-separated string
     * that is split, with data fields taken from index 1 up to length minus 2.
     */
    SharedPreferences prefs;
    /**
     * Kept as fields so the popup listeners in showTermList and showClassList can relabel these
     * buttons after a selection.
     */
    TextView classButton;
    TextView exportButton;
    TextView termButton;
    /**
     * Index into classNames that is also the last two digits of classKey. It starts at 0 and
     * changes only in showClassList, which cannot be opened without a subscription or bypass, so
     * non-subscribers export class 0 of the chosen term.
     */
    int currentClass;


    /**
     * Reads the launch extras and preferences, derives sizes from the display, loads term and
     * class names, then builds the toolbar, the term and class buttons, one toggle row per data
     * section, the subscription row and the export button inside a scroll view. loadTermNames and
     * loadClassNames must run before the buttons are labelled, because the labels index termNames
     * and classNames. The subscription flags are read before the views are built, since they
     * decide which controls are enabled and whether the notice box is added.
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // mode is 0, which is Context.MODE_PRIVATE, so the store is private to this app.
        prefs = getSharedPreferences("UserDB", mode);

        TypedValue typedValue = new TypedValue();
        // Resolved once so its resource id can give every clickable row and button the platform's
        // standard touch feedback background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);


        Bundle extras = getIntent().getExtras();
        // scale is treated as pixels per dp; every padding, width and spacing below is multiplied
        // by it. The extras must contain these keys because getExtras is dereferenced directly.
        scale = extras.getFloat("scale");

        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = 0;
        // Packs year, term and class into one integer used as the suffix of per-class preference
        // keys. For example, year 3, term 2 and class 5 give 30000 + 200 + 5 = 30205. Term and
        // class each take two decimal digits.
        classKey = 10000* currentYear + 100*currentTerm + currentClass;
        deviceType = extras.getString("deviceType");
        byPassSubscription = extras.getBoolean("byPassSubscription");
        // Either flag being true unlocks the class picker, the subscription section and the ID
        // column. Both false means the free configuration.
        isSubscriptionActive = extras.getBoolean("isSubscriptionActive");

        visibleClasses = prefs.getInt("visibleClasses", 10);
        // The term count is stored per year. The defaults are 10 classes and 6 terms, and these
        // counts bound how many entries the popup menus list.
        visibleTerms = prefs.getInt("visibleTerms" + currentYear, 6);



        // Any device type other than the two tablet values is locked to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Point size = new Point();
        // getSize reports pixels in the current orientation, so comparing width with height below
        // tells portrait from landscape.
        getWindowManager().getDefaultDisplay().getSize( size );
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: a 720 px wide screen at scale 2.0 gives screenWidthDp 360 and spacing 10 px.
        screenWidthDp = (int)(screenWidth/scale);
        spacing = (int)(5*scale);

        // Both loaders read currentYear and currentTerm, so they must follow the extras being
        // read.
        loadTermNames();
        loadClassNames();


        LinearLayout screen = new LinearLayout (this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);

        LinearLayout linearLayoutH;
        TextView title;


        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Phones and small tablets get a fixed 2*spacing side margin. Other tablets scale the
        // margin with the screen, for example 1200 px wide in landscape gives 300 px on each side,
        // and 800 px in portrait gives 80 px.
        if(deviceType.equals("phone") || deviceType.equals("stablet"))
            content.setPadding(2*spacing, 0, 2*spacing, 0);
        else{
            if(screenWidth<screenHeight)
                content.setPadding(screenWidth/10, 0, screenWidth/10, 0);
            else
                content.setPadding(screenWidth/4, spacing, screenWidth/4, spacing);
        }


        Toolbar toolbar = new Toolbar(this);
        // Installing the toolbar as the action bar routes the up arrow to onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);

        screen.addView(toolbar);

        title = new TextView(this);
        title.setText(getString(R.string.CSVExportMessage));
        title.setTextSize(16);
        title.setPadding(4*spacing, spacing, 4*spacing,spacing);
        title.setTextColor(Color.rgb(30,30,30));


        linearLayoutH = new LinearLayout(this);
        linearLayoutH.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH.setPadding(0, spacing,0, spacing);

        // The term and class buttons share a 150 dp width, for example 300 px at scale 2.0.
        int buttonWidth = (int)(150*scale);
        termButton = new TextView(this);
        // The term button starts on the term passed in the extras, while the class button always
        // starts on class 0 to match currentClass.
        termButton.setText(termNames[currentTerm]);
        termButton.setTextSize(20);
        termButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        termButton.setWidth(buttonWidth);
        termButton.setPadding(4*spacing,spacing,4*spacing, spacing);
        termButton.setClickable(true);
        termButton.setBackgroundResource(typedValue.resourceId);
        termButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the term popup anchored to this button. A choice there also reloads class
                // names for that term.
                showTermList(termButton);
            }
        });


        classButton = new TextView(this);
        classButton.setText(classNames[0]);
        classButton.setTextSize(20);
        classButton.setWidth(buttonWidth);
        classButton.setPadding(4*spacing,spacing,4*spacing, spacing);
        classButton.setClickable(true);
        classButton.setBackgroundResource(typedValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard repeated in the listener in addition to setClickable(false) below, so the
                // class popup cannot open for non-subscribers.
                if(!byPassSubscription && !isSubscriptionActive){
                    return;
                }
                showClassList(classButton);
            }
        });
        // Non-subscribers see the class button greyed out and cannot change the class.
        if(!byPassSubscription && !isSubscriptionActive){
            classButton.setTextColor(Color.rgb(180, 180, 180));
            classButton.setClickable(false);
        }else {
            classButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        linearLayoutH.addView(termButton);
        linearLayoutH.addView(classButton);

        TextView dataTitle = new TextView(this);
        dataTitle.setText(getString(R.string.SelectData));
        dataTitle.setTextSize(18);
        dataTitle.setPadding(4*spacing,spacing,4*spacing, spacing);
        dataTitle.setTextColor(Color.rgb(30,30,30));

        LinearLayout linearLayoutH0 = new LinearLayout(this);
        linearLayoutH0.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH0.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH0.setBackgroundResource(typedValue.resourceId);
        // Tapping anywhere on the row flips its switch. That fires the switch's change listener
        // exactly as a direct toggle would.
        linearLayoutH0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(studentInfoBox.isChecked())
                    studentInfoBox.setChecked(false);
                else
                    studentInfoBox.setChecked(true);
            }
        });


        int labelWidth;
        // Narrow screens under 360 dp get 220 dp labels, others 260 dp. For example, screenWidthDp
        // 359 gives 220*scale and 360 gives 260*scale.
        if(screenWidthDp<360)
            labelWidth = (int)(220*scale);
        else
            labelWidth = (int)(260*scale);

        TextView studentInformationLabel = new TextView(this);
        studentInformationLabel.setText(getString(R.string.StudentInformation));
        studentInformationLabel.setTextSize(16);
        studentInformationLabel.setTextColor(Color.rgb(30,30,30));
        studentInformationLabel.setWidth(labelWidth);
        studentInformationLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        studentInfoBox = new SwitchCompat(this);
        // Turning on any of the data switches clears subscriptionBox. Together with
        // subscriptionBox's own listener, this keeps the subscription table from being combined
        // with the sections that switch clears.
        studentInfoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    subscriptionBox.setChecked(false);
                }
            }
        });

        linearLayoutH0.addView(studentInformationLabel);
        linearLayoutH0.addView(studentInfoBox);


        LinearLayout linearLayoutH1 = new LinearLayout(this);
        linearLayoutH1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH1.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH1.setBackgroundResource(typedValue.resourceId);
        linearLayoutH1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pdfSummaryBox.isChecked())
                    pdfSummaryBox.setChecked(false);
                else
                    pdfSummaryBox.setChecked(true);
            }
        });


        TextView pdfSummaryLabel = new TextView(this);
        pdfSummaryLabel.setText(getString(R.string.PDFAttendanceSummary));
        pdfSummaryLabel.setTextSize(16);
        pdfSummaryLabel.setTextColor(Color.rgb(30,30,30));
        pdfSummaryLabel.setWidth(labelWidth);
        pdfSummaryLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        pdfSummaryBox = new SwitchCompat(this);
        pdfSummaryBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    subscriptionBox.setChecked(false);
                }
            }
        });

        linearLayoutH1.addView(pdfSummaryLabel);
        linearLayoutH1.addView(pdfSummaryBox);

        LinearLayout linearLayoutH2 = new LinearLayout(this);
        linearLayoutH2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH2.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH2.setBackgroundResource(typedValue.resourceId);
        linearLayoutH2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(detailedReportBox.isChecked())
                    detailedReportBox.setChecked(false);
                else
                    detailedReportBox.setChecked(true);
            }
        });

        TextView detailedReportLabel = new TextView(this);
        detailedReportLabel.setText(getString(R.string.AttendanceDetailedReportPDF));
        detailedReportLabel.setTextSize(16);
        detailedReportLabel.setTextColor(Color.rgb(30,30,30));
        detailedReportLabel.setWidth(labelWidth);
        detailedReportLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        detailedReportBox = new SwitchCompat(this);
        detailedReportBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    subscriptionBox.setChecked(false);
                }
            }
        });

        linearLayoutH2.addView(detailedReportLabel);
        linearLayoutH2.addView(detailedReportBox);

        LinearLayout linearLayoutH3 = new LinearLayout(this);
        linearLayoutH3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH3.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH3.setBackgroundResource(typedValue.resourceId);
        linearLayoutH3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(assignmentsBox.isChecked())
                    assignmentsBox.setChecked(false);
                else
                    assignmentsBox.setChecked(true);
            }
        });

        TextView assignmentsLabel = new TextView(this);
        assignmentsLabel.setText(getString(R.string.Assignments2));
        assignmentsLabel.setTextSize(16);
        assignmentsLabel.setTextColor(Color.rgb(30,30,30));
        assignmentsLabel.setWidth(labelWidth);
        assignmentsLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        assignmentsBox = new SwitchCompat(this);
        assignmentsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    subscriptionBox.setChecked(false);
                }
            }
        });

        linearLayoutH3.addView(assignmentsLabel);
        linearLayoutH3.addView(assignmentsBox);


        LinearLayout linearLayoutH4 = new LinearLayout(this);
        linearLayoutH4.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH4.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH4.setBackgroundResource(typedValue.resourceId);
        linearLayoutH4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(commentsBox.isChecked())
                    commentsBox.setChecked(false);
                else
                    commentsBox.setChecked(true);
            }
        });

        TextView commentsLabel = new TextView(this);
        commentsLabel.setText(getString(R.string.Comments));
        commentsLabel.setTextSize(16);
        commentsLabel.setTextColor(Color.rgb(30,30,30));
        commentsLabel.setWidth(labelWidth);
        commentsLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        commentsBox = new SwitchCompat(this);
        commentsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    subscriptionBox.setChecked(false);
                }
            }
        });

        linearLayoutH4.addView(commentsLabel);
        linearLayoutH4.addView(commentsBox);

        LinearLayout linearLayoutH5 = new LinearLayout(this);
        linearLayoutH5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH5.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH5.setBackgroundResource(typedValue.resourceId);
        linearLayoutH5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(notesBox.isChecked())
                    notesBox.setChecked(false);
                else
                    notesBox.setChecked(true);
            }
        });



        TextView notesLabel = new TextView(this);
        notesLabel.setText(getString(R.string.Notes));
        notesLabel.setTextSize(16);
        notesLabel.setTextColor(Color.rgb(30,30,30));
        notesLabel.setWidth(labelWidth);
        notesLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        notesBox = new SwitchCompat(this);
        notesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    subscriptionBox.setChecked(false);
                }
            }
        });

        linearLayoutH5.addView(notesLabel);
        linearLayoutH5.addView(notesBox);

        // Heading above the subscription-only row.
        TextView subscriptionTitle = new TextView(this);
        subscriptionTitle.setText(getString(R.string.AvailableWithSubscription));
        subscriptionTitle.setTextSize(18);
        subscriptionTitle.setPadding(4*spacing,4*spacing,4*spacing, spacing);
        subscriptionTitle.setTextColor(Color.rgb(30,30,30));

        LinearLayout linearLayoutH6 = new LinearLayout(this);
        linearLayoutH6.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutH6.setPadding(spacing,spacing, 0, spacing);
        linearLayoutH6.setBackgroundResource(typedValue.resourceId);
        // The row toggle is wired only for subscribers or bypass users; otherwise tapping the row
        // does nothing and the switch itself is disabled further down.
        if(byPassSubscription || isSubscriptionActive){
            linearLayoutH6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(subscriptionBox.isChecked())
                        subscriptionBox.setChecked(false);
                    else
                        subscriptionBox.setChecked(true);
                }
            });
        }


        TextView subscriptionLabel = new TextView(this);
        subscriptionLabel.setText(getString(R.string.AssignmentsForSchoolloop));
        subscriptionLabel.setTextSize(16);
        subscriptionLabel.setTextColor(Color.rgb(30,30,30));
        subscriptionLabel.setWidth(labelWidth);
        subscriptionLabel.setPadding(4*spacing,spacing,4*spacing, spacing);

        subscriptionBox = new SwitchCompat(this);
        // Turning this on clears the student info, detailed report, assignments, notes and
        // comments switches. Each of those clears this switch when turned on, so the two groups
        // toggle against each other.
        subscriptionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    studentInfoBox.setChecked(false);
                    detailedReportBox.setChecked(false);
                    assignmentsBox.setChecked(false);
                    notesBox.setChecked(false);
                    commentsBox.setChecked(false);
                }
            }
        });
        // Disabling the switch means it can never be checked without a subscription, so the
        // subscription block in exportCsv is unreachable for those users.
        if(!byPassSubscription && !isSubscriptionActive)
            subscriptionBox.setEnabled(false);

        linearLayoutH6.addView(subscriptionLabel);
        linearLayoutH6.addView(subscriptionBox);

        exportButton = new TextView(this);
        exportButton.setText(getString(R.string.ExportToEmail));
        exportButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        exportButton.setTextSize(20);
        exportButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        exportButton.setWidth(labelWidth);
        exportButton.setPadding(4*spacing,4*spacing,4*spacing, spacing);
        exportButton.setClickable(true);
        exportButton.setBackgroundResource(typedValue.resourceId);
        // All reading, formatting, file writing and sharing happens in exportCsv when this is
        // tapped.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportCsv();
            }
        });


        //summary box
        GradientDrawable gradientDrawable0 = new GradientDrawable();
        // Rounded grey background for the notice shown to users without a subscription.
        gradientDrawable0.setCornerRadius(20);
        gradientDrawable0.setColor(Color.rgb(120, 120, 120));

        TextView summaryView = new TextView(this);
        summaryView.setPadding(4*spacing,4*spacing,4*spacing,4*spacing);
        summaryView.setTextSize(16);
        summaryView.setBackground(gradientDrawable0);
        summaryView.setTextColor(Color.WHITE);
        // The notice names classNames[0] because, without a subscription, the class cannot be
        // changed from index 0.
        summaryView.setText(getString(R.string.CSVExportFor) + " "+classNames[0] +" "+ getString(R.string.ActivateSubscriptionForCSVExport));


        // Views are added top to bottom in display order: pickers, data heading, six data rows,
        // subscription heading and row, export button, then the optional notice.
        content.addView(linearLayoutH);
        content.addView(dataTitle);
        content.addView(linearLayoutH0);
        content.addView(linearLayoutH1);
        content.addView(linearLayoutH2);
        content.addView(linearLayoutH3);
        content.addView(linearLayoutH4);
        content.addView(linearLayoutH5);
        content.addView(subscriptionTitle);
        content.addView(linearLayoutH6);
        content.addView(exportButton);
        if(!byPassSubscription && !isSubscriptionActive)
            content.addView(summaryView);

        // Only the content scrolls; the toolbar was added to screen directly, so it stays fixed
        // above the scroll view.
        scroll.addView(content);


        screen.addView(scroll);
        setContentView(screen);
    }



    /**
     * Inflates menu_blank so the action bar has a menu; item handling is done in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen and returns to whichever activity started it, and the
        // item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pixel sizes and device type computed in onCreate and reused for layout decisions.
     */
    int spacing;
    int screenWidth, screenHeight, screenWidthDp;
    String deviceType;
    float scale;
    /**
     * Passed as the preference mode; 0 is private mode.
     */
    int mode = 0;

    /**
     * Capacities of the per-student, per-date and per-assignment arrays allocated in exportCsv,
     * and of classNames. loadClassNames fills exactly maxClasses names.
     */
    int maxStudents = 200;
    int maxDates = 200;
    int maxAssignments = 200;
    int maxClasses = 20;
    int currentYear = 0;
    int currentTerm = 0;
    /**
     * Recomputed whenever the term or class changes, so it always matches currentYear, currentTerm
     * and currentClass.
     */
    int classKey = 0;
    int visibleClasses, visibleTerms;


    /**
     * Set by loadStudents. It bounds every per-student loop in exportCsv.
     */
    int studentCount;


    /**
     * Fixed at six slots; loadTermNames fills indices 0 to 5.
     */
    String  termNames[] = new String[6];
    String  classNames[] = new String[maxClasses];

    /**
     * Filled by loadStudents and, when student info is exported, overwritten from each student's
     * info record. Concatenated first name, last name and ID form the per-student part of most
     * preference keys.
     */
    String studentFirstNames[] = new String[maxStudents];
    String studentLastNames[] = new String[maxStudents];
    String studentIds[] = new String[maxStudents];


    /**
     * Data switches; exportCsv reads their checked state to decide which sections to emit.
     * commentsBox also adds comment columns to the detailed and assignment tables.
     */
    SwitchCompat studentInfoBox, detailedReportBox, pdfSummaryBox, assignmentsBox, commentsBox, notesBox;
    SwitchCompat subscriptionBox;

    boolean byPassSubscription, isSubscriptionActive;


    /**
     * Reads the term name list stored for the current year and keeps the six fields at indices 1
     * to 6. An empty field becomes the localized word for term plus its number, for example index
     * 2 becomes that word followed by 3.
     */
    public void loadTermNames(){
        // The default has a leading and trailing padding field, so split keeps the six empty
        // fields between them: it yields 8 parts, and parts 1 to 6 are the empty names.
        String termList =  " ,,,,,,, ";
        termList = prefs.getString("termNames"+ currentYear, termList);
        String[] termArray = termList.split(",");
        for (int i=0 ; i<6; i++) {
            if (termArray[i+1].equals(""))
                termNames[i] = getString(R.string.Term)+" "+(i+1);
            else
                termNames[i] = termArray[i+1];
        }
    }

    /**
     * Reads class names for the current year and term into all maxClasses slots. A missing or
     * empty field becomes the localized word for period plus its number, and stored "*!" sequences
     * are turned back into commas.
     */
    public void loadClassNames(){
        String classList =  " ,,,,,,,,,,,,,,,,,,,,, ";
        // Example: year 3 and term 2 give 100*3 + 2 = 302, so the names are read from key "cn302".
        String nameKey = Integer.toString(100*currentYear+currentTerm);
        classList = prefs.getString("cn"+ nameKey, classList);
        String[] classArray = classList.split(",");
        for (int i=0 ; i<maxClasses; i++) {
            // The length check lets a stored list with fewer than 20 names still fill every slot,
            // because the missing tail gets default names instead of an index error.
            if(classArray.length>i+1) {
                if (classArray[i+1].equals(""))
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                else
                    classNames[i] = classArray[i + 1].replace("*!", ",");
            }else{
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

    /**
     * Reads the class's student list for classKey. Each student takes four fields after the
     * leading padding field; the first three become first name, last name and ID, and the fourth
     * is not read here.
     */
    public void loadStudents(){
        String rawStudentInfo = prefs.getString("classStudentNames" + classKey, " , ");
        String[] array = rawStudentInfo.split(",");
        // Two padding fields surround the data. For example, " , " splits into 2 parts giving
        // (2-2)/4 = 0 students, and a list with 2 students splits into 10 parts giving (10-2)/4 =
        // 2.
        studentCount = (array.length-2)/4;
        for (int i=0; i<studentCount; i++){
            studentFirstNames[i]=array[i*4+1];
            studentLastNames[i]=array[i*4+2];
            studentIds[i]=array[i*4+3];
        }
    }

    /**
     * Builds the whole CSV in memory from the checked sections, writes it to a file named after
     * the current class, and starts a send intent for it. The student list is reloaded first
     * because each section looks up per-student data by name and ID under the current classKey.
     * Sections are appended in fixed order, mostly separated by blank lines. If writing the file
     * fails, the user sees an alert and nothing is shared.
     */
    public void exportCsv(){
        GradeCalculator gradeCalculator = new GradeCalculator();
        // active ends up true if at least one switch is on. With none on, the user is told to
        // select data and no file is written.
        boolean active = studentInfoBox.isChecked();
        if(pdfSummaryBox.isChecked())
            active = true;
        if(detailedReportBox.isChecked())
            active = true;
        if(assignmentsBox.isChecked())
            active = true;
        if(commentsBox.isChecked())
            active = true;
        if(notesBox.isChecked())
            active = true;
        if(subscriptionBox.isChecked())
            active = true;

        if(!active){
            showAlert(getString(R.string.Alert), getString(R.string.CSVSelect1Data));
            return;
        }


        String csvString = "";



        //---load students
        loadStudents();
        String firstName, lastName, studentId;

        //If active, load additional student information
        if(studentInfoBox.isChecked()) {
            // Per-export arrays sized to maxStudents; only the first studentCount entries are
            // filled and read.
            String dob[] = new String[maxStudents];
            String gender[] = new String[maxStudents];
            String race[] = new String[maxStudents];
            String id[] = new String[maxStudents];
            String studentIDString[] = new String[maxStudents];
            String phone1[] = new String[maxStudents];
            String phone2[] = new String[maxStudents];
            String phone3[] = new String[maxStudents];
            String email1[] = new String[maxStudents];
            String email2[] = new String[maxStudents];
            String email3[] = new String[maxStudents];
            String studentInfoString;
            String studentInfoArray[];

            for (int sIndex = 0; sIndex < studentCount; sIndex++) {
                // The info record is keyed by year plus the concatenated name and ID. A student
                // with no record gets the default string, which yields empty names, ID and contact
                // fields.
                studentInfoString = studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                studentInfoString = prefs.getString("year" + currentYear + studentInfoString, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
                studentInfoArray = studentInfoString.split(",");
                firstName = studentInfoArray[1];
                lastName = studentInfoArray[2];
                studentId = studentInfoArray[3];
                // Names and ID are replaced with the values from the info record. Later sections
                // build their preference keys from these arrays, so they use the record's
                // spelling.
                studentFirstNames[sIndex] = firstName;
                studentLastNames[sIndex] = lastName;
                studentIds[sIndex] = studentId;
                // Fields used are 7 to 9, 15 to 18 and 21 to 24 of the record; the fields in
                // between are not exported.
                gender[sIndex] = studentInfoArray[7];
                id[sIndex] = studentInfoArray[8];
                dob[sIndex] = studentInfoArray[9];
                race[sIndex] = studentInfoArray[15];
                phone1[sIndex] = studentInfoArray[16];
                phone2[sIndex] = studentInfoArray[17];
                phone3[sIndex] = studentInfoArray[18];
                email1[sIndex] = studentInfoArray[21];
                email2[sIndex] = studentInfoArray[22];
                email3[sIndex] = studentInfoArray[23];
                studentIDString[sIndex] = studentInfoArray[24];
            }

            // The header row comes from a string resource, and each data row writes 14 values in
            // the same order as the assignments above.
            csvString = csvString + getString(R.string.CSVStudentInfoHeaders) + "\n";
            for (int row = 0; row < studentCount; row++) {
                csvString = csvString + studentFirstNames[row]+",";
                csvString = csvString + studentLastNames[row]+",";
                csvString = csvString + studentIds[row]+",";

                csvString = csvString + gender[row] +",";
                csvString = csvString + id[row] +",";
                // Date of birth is wrapped in double quotes so an embedded comma stays inside one
                // cell.
                csvString = csvString + "\""+ dob[row].replace("!*",",") +"\",";
                csvString = csvString + race[row] +",";
                csvString = csvString + phone1[row] +",";
                csvString = csvString + phone2[row] +",";
                csvString = csvString + phone3[row] +",";
                csvString = csvString + email1[row] +",";
                csvString = csvString + email2[row] +",";
                csvString = csvString + email3[row] +",";
                csvString = csvString + studentIDString[row] + "\n";
            }
        }

        //if active load and write attendance data into editable arrays
        if(pdfSummaryBox.isChecked()){
            //Attendance codes
            String[] symbolKeys = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
            String[] symbolsValues = new String[12];
            String rawSymbolString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
            String[] array = rawSymbolString.split(",");
            for ( int symbolIndex = 0; symbolIndex<12; symbolIndex++) {
                symbolsValues[symbolIndex] = array[symbolIndex+1];
            }

            //load attendance symbols from database
            String[][] attendance = new String[maxStudents][maxDates];
            String attendanceKey;


            //Get dates
            String dateEntry = prefs.getString("date"+ classKey, " , ");
            array = dateEntry.split(",");
            int dateCount = array.length - 2;

            //for each student load attendance data
            for(int sIndex = 0; sIndex<studentCount; sIndex++) {

                attendanceKey = studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                dateEntry = prefs.getString("attendance" + classKey + attendanceKey, " , ");
                array = dateEntry.split(",");
                for(int dateIndex = 0; dateIndex<dateCount; dateIndex++){
                    // Students whose attendance list is shorter than the date list get empty
                    // entries for the missing dates instead of an index error.
                    if(array.length>dateIndex+2){
                        attendance[sIndex][dateIndex] = array[dateIndex+1];
                    }else{
                        attendance[sIndex][dateIndex] = "";
                    }
                }

            }

            // One row of 12 counters per student, in symbolKeys order.
            int summary[][] = new int [maxStudents][12];

            //For each student, count each symbol type. Symbols = P, UA, TU, AE, TE, W, E, D, C1, C2, C3, C4
            for(int row = 0; row < studentCount; row++){
                for(int symbolIndex=0;symbolIndex<12; symbolIndex++){
                    summary[row][symbolIndex]=0;
                }
                for(int dateIndex=0; dateIndex<dateCount; dateIndex++){
                    for(int symbolIndex=0;symbolIndex<12; symbolIndex++){
                        // Counts exact matches only. Empty entries and codes outside the 12 keys
                        // add to no counter. For example, a student marked P, P, UA gets 2 under P
                        // and 1 under UA.
                        if(attendance[row][dateIndex].equals(symbolKeys[symbolIndex])){
                            summary[row][symbolIndex]=summary[row][symbolIndex]+1;
                        }
                    }
                }
            }

            //create csv string
            csvString = csvString + getString(R.string.PDFAttendanceSummary) + "\n";
            csvString = csvString + getString(R.string.FirstNameHeader) + ","+getString(R.string.LastNameHeader);
            // The ID column appears only for subscribers or bypass users. The same condition is
            // applied to every data row, so columns stay aligned.
            if(byPassSubscription || isSubscriptionActive)
                csvString = csvString + ","+getString(R.string.IDHeader);
            for(int symbolIndex=0;symbolIndex<12; symbolIndex++){
                // Symbols whose display label is empty are left out of the header. The row loop
                // skips the same indices, so each count sits under its own label.
                if(!symbolsValues[symbolIndex].equals(""))
                    csvString = csvString + "," + symbolsValues[symbolIndex];
            }
            csvString = csvString + "\n";

            for(int row = 0; row < studentCount; row++){
                csvString = csvString + studentFirstNames[row]+ ",";
                csvString = csvString + studentLastNames[row];
                if(byPassSubscription || isSubscriptionActive)
                    csvString = csvString + "," + studentIds[row];
                for(int symbolIndex=0;symbolIndex<12; symbolIndex++){
                    if(!symbolsValues[symbolIndex].equals(""))
                        csvString = csvString + "," + summary[row][symbolIndex];
                }
                csvString = csvString + "\n";
            }
            // A blank line separates this table from the next section.
            csvString = csvString + "\n";
        }

        if(detailedReportBox.isChecked()){
            //Attendance codes
            String[] symbolKeys = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
            String[] symbolsValues = new String[12];
            String rawSymbolString = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
            String[] array = rawSymbolString.split(",");
            for ( int symbolIndex = 0; symbolIndex<12; symbolIndex++) {
                symbolsValues[symbolIndex] = array[symbolIndex+1];
            }

            //load attendance symbols from database
            String[][] attendance = new String[maxStudents][maxDates];
            String[][] attendanceSymbol = new String[maxStudents][maxDates];

            long[] dateLong = new long[maxDates];
            String[] dateString = new String[maxDates];

            String[][] attendanceComment = new String[maxStudents][maxDates];


            String attendanceKey, commentsKey;

            //Get dates
            String dateEntry = prefs.getString("date"+ classKey, " , ");
            array = dateEntry.split(",");
            int dateCount = array.length - 2;

            // Single-digit day pattern in the device locale, for example 5-Mar-2021, used as the
            // date column headers.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy", Locale.getDefault());
            for(int dateIndex = 0; dateIndex<dateCount; dateIndex++){
                // A value with a decimal point is read as seconds and multiplied by 1000; any
                // other value is parsed as milliseconds. For example, "12.5" gives 12500 ms.
                if(array[dateIndex+1].contains(".")){
                    dateLong[dateIndex] = (long)(1000*Double.parseDouble(array[dateIndex+1]));
                }else{
                    dateLong[dateIndex] = Long.parseLong(array[dateIndex+1]);
                }
                dateString[dateIndex] = simpleDateFormat.format(new Date(dateLong[dateIndex]));
            }

            //for each student load attendance data and comments
            for(int sIndex = 0; sIndex<studentCount; sIndex++) {

                attendanceKey = studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];


                String attendanceEntry = prefs.getString("attendance" + classKey + attendanceKey, " , ");
                commentsKey = studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                // Per-date attendance comments are stored under their own key, with positions that
                // line up with the date list.
                String commentsEntry = prefs.getString("attendanceCom" + classKey + commentsKey , " , ");

                array = attendanceEntry.split(",");
                String commentArray[] = commentsEntry.split(",");

                for(int dateIndex = 0; dateIndex<dateCount; dateIndex++){
                    if(array.length>dateIndex+2){
                        attendance[sIndex][dateIndex] = array[dateIndex+1];
                    }else{
                        attendance[sIndex][dateIndex] = "";
                    }

                    if(commentArray.length>dateIndex+2){
                        // "*!" is the stored form of a comma inside a comment, restored here
                        // before export.
                        attendanceComment[sIndex][dateIndex] = commentArray[dateIndex+1].replace("*!",",");
                    }else{
                        attendanceComment[sIndex][dateIndex] = "";
                    }
                    // An empty code gives an empty cell. Otherwise the stored code is replaced by
                    // the display label at the matching symbolKeys index.
                    if(attendance[sIndex][dateIndex].equals("")){
                        attendanceSymbol[sIndex][dateIndex] = "";
                    }else {
                        for(int symbolIndex=0; symbolIndex<12; symbolIndex++){
                            if(attendance[sIndex][dateIndex].equals(symbolKeys[symbolIndex])){
                                attendanceSymbol[sIndex][dateIndex] = symbolsValues[symbolIndex];
                            }

                        }
                    }
                }
            }

            csvString = csvString +  "\n" + getString(R.string.FirstNameHeader) + ","+getString(R.string.LastNameHeader);
            if(byPassSubscription || isSubscriptionActive)
                csvString = csvString + ","+getString(R.string.IDHeader);

            // Each date gets a column, followed by a comments column when the comments switch is
            // on. The row loop below emits cells in the same pattern.
            for(int dateIndex=0;dateIndex<dateCount; dateIndex++){
                csvString = csvString + ","+dateString[dateIndex];
                if(commentsBox.isChecked()){
                    csvString = csvString + ","+getString(R.string.Comments);
                }
            }
            csvString = csvString + "\n";

            for(int row = 0; row < studentCount; row++){
                csvString = csvString + studentFirstNames[row]+",";
                csvString = csvString + studentLastNames[row];
                if(byPassSubscription || isSubscriptionActive)
                    csvString = csvString + "," + studentIds[row];
                for(int dateIndex=0;dateIndex<dateCount; dateIndex++){
                    csvString = csvString + ","+ attendanceSymbol[row][dateIndex];
                    if(commentsBox.isChecked()){
                        // Comments are always quoted in this table, so restored commas do not
                        // split the cell.
                        csvString = csvString + ",\""+ attendanceComment[row][dateIndex]+"\"";
                    }
                }

                csvString = csvString + "\n";
            }
            csvString = csvString + "\n";
        }

        // Exports each student's grade labels per assignment for the current class, with an
        // optional comment column after each assignment.
        if(assignmentsBox.isChecked()) {
            prefs.getBoolean("standardEnabled" + classKey, false);
            String standardLabelString = prefs.getString("standardValues", getString(R.string.StandardsString));
            String[] standardValueArray = standardLabelString.split(",");
            String[] standardDescriptionArray = new String[5];
            for (int i = 0; i < 5; i++) {
                // Standard descriptions sit at every third field starting at 1: indices 1, 4, 7,
                // 10 and 13 for standards 1 to 5.
                standardDescriptionArray[i] = standardValueArray[3 * i + 1];
            }

            String[] assignment = new String[maxAssignments];
            long[] date = new long[maxAssignments];
            String[] category = new String[maxAssignments];
            String[] dateEntry = new String[maxAssignments];
            double[] maxPoints = new double[maxAssignments];

            String[][] graded = new String[maxStudents][maxAssignments];
            String[][] gradedDisplay = new String[maxStudents][maxAssignments];
            String[][] comments = new String[maxStudents][maxAssignments];


            String assignmentString;
            String maxString;
            String categoryString;
            String dateString;

            String studentKey, commentString, commentsKey, studentDataString;
            String[] commentsArray;

            // Four parallel lists for the class: titles, maximum points, categories and dates, all
            // indexed by assignment position.
            assignmentString = prefs.getString("title" + classKey, "");
            maxString = prefs.getString("mxp" + classKey, "");
            categoryString = prefs.getString("Acat" + classKey, "");
            dateString = prefs.getString("Adate" + classKey, "");

            String[] array = assignmentString.split(",");
            String maxArray[] = maxString.split(",");
            String categoryArray[] = categoryString.split(",");
            String dateArray[] = dateString.split(",");
            // The assignment count comes from the title list alone. The other three lists are
            // indexed with the same positions, so they must have at least as many fields.
            int assignmentCount = array.length - 2;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

            for(int assignmentIndex = 0; assignmentIndex<assignmentCount; assignmentIndex++){
                assignment[assignmentIndex] = array[assignmentIndex+1];
                // Same timestamp rule as attendance dates: values containing a decimal point are
                // seconds and the rest are milliseconds.
                if(dateArray[assignmentIndex+1].contains(".")){
                    date[assignmentIndex] = (long)(1000*Double.parseDouble(dateArray[assignmentIndex+1]));
                }else {
                    date[assignmentIndex] = Long.parseLong(dateArray[assignmentIndex+1]);
                }
                // Trimmed before parsing so surrounding spaces in the stored value do not make
                // parseDouble fail.
                maxPoints[assignmentIndex] = Double.parseDouble(maxArray[assignmentIndex+1].trim());
                category[assignmentIndex] = categoryArray[assignmentIndex+1];
                dateEntry[assignmentIndex] = simpleDateFormat.format(new Date(date[assignmentIndex]));
            }

            for (int sIndex = 0; sIndex < studentCount; sIndex++) {
                // Per-student grades are stored under "as" plus classKey plus the concatenated
                // name and ID, in assignment order after the padding field.
                studentKey = "as" + classKey + studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                studentDataString = prefs.getString(studentKey, " , ");
                array = studentDataString.split(",");
                commentsKey = studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                commentString = prefs.getString("assignmentCom" + classKey + commentsKey , " , ");
                commentsArray = commentString.split(",");

                for (int assignmentIndex = 0; assignmentIndex < assignmentCount; assignmentIndex++) {
                    graded[sIndex][assignmentIndex] = array[assignmentIndex+1];
                    // GradeCalculator converts the raw stored grade into the text written to the
                    // CSV, using this activity and classKey.
                    gradedDisplay[sIndex][assignmentIndex] = gradeCalculator.getGradeLabel(this, graded[sIndex][assignmentIndex], classKey);
                    // Comments shorter than the assignment list leave the remaining comment cells
                    // empty.
                    if(commentsArray.length>assignmentIndex+2)
                        comments[sIndex][assignmentIndex] = commentsArray[assignmentIndex+1].replace("*!",",");
                    else
                        comments[sIndex][assignmentIndex] = "";

                }
            }

            csvString = csvString +  "\n" + getString(R.string.FirstNameHeader) + ","+getString(R.string.LastNameHeader);
            if(byPassSubscription || isSubscriptionActive)
                csvString = csvString + ","+getString(R.string.IDHeader);
            for(int assignmentIndex=0;assignmentIndex<assignmentCount; assignmentIndex++){
                // Titles containing the stored comma marker are restored and quoted; others are
                // written as is.
                if(assignment[assignmentIndex].contains("*!"))
                    csvString = csvString + ",\"" + assignment[assignmentIndex].replace("*!",",")+"\"";
                else
                    csvString = csvString + "," + assignment[assignmentIndex];

                if(commentsBox.isChecked()){
                    csvString = csvString + ","+getString(R.string.Comments);
                }
            }
            csvString = csvString + "\n";

            for(int row = 0; row < studentCount; row++){
                csvString = csvString + studentFirstNames[row]+",";
                csvString = csvString + studentLastNames[row];
                if(byPassSubscription || isSubscriptionActive)
                    csvString = csvString + "," + studentIds[row];
                for(int assignmentIndex=0;assignmentIndex<assignmentCount; assignmentIndex++){
                    csvString = csvString + ","+ gradedDisplay[row][assignmentIndex] ;
                    if(commentsBox.isChecked()){
                        // Comments are quoted only when they contain a comma, so plain comments
                        // appear without quotes in this table.
                        if(comments[row][assignmentIndex].contains(","))
                            csvString = csvString + ",\""+ comments[row][assignmentIndex]+"\"";
                        else
                            csvString = csvString + ","+ comments[row][assignmentIndex];
                    }
                }

                csvString = csvString + "\n";
            }



        }

        // Exports free-text notes per student: a name line, then one line per note with its date
        // and quoted text, then a blank line.
        if(notesBox.isChecked()){
            int noteCount[] = new int[maxStudents];
            String studentKey;
            // Each student's notes are held in 100 slots.
            long noteTimeLong[][] = new long[maxStudents][100];
            String noteDateString[][] = new String[maxStudents][100];
            String noteText[][] = new String[maxStudents][100];
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

            for(int sIndex = 0; sIndex<studentCount; sIndex++){
                studentKey = studentFirstNames[sIndex] +studentLastNames[sIndex] +studentIds[sIndex];
                String noteString = prefs.getString("sNotes"+classKey+studentKey, " , ");
                String[] noteArray = noteString.split(",");
                // Each note takes three fields after the padding field. For example, 2 notes split
                // into 8 parts give (8-2)/3 = 2.
                noteCount[sIndex] = (noteArray.length-2)/3;

                for(int noteIndex = 0; noteIndex<noteCount[sIndex]; noteIndex++){
                    try {
                        // Uses the same seconds-or-milliseconds rule as dates. A timestamp that
                        // fails to parse falls back to the current time instead of stopping the
                        // export.
                        if (noteArray[3 * noteIndex + 1].contains(".")) {
                            noteTimeLong[sIndex][noteIndex] = (long) (1000 * Double.parseDouble(noteArray[3 * noteIndex + 1]));
                        } else {
                            noteTimeLong[sIndex][noteIndex] = Long.parseLong(noteArray[3 * noteIndex + 1]);

                        }
                    }catch (NumberFormatException e){
                        noteTimeLong[sIndex][noteIndex] = System.currentTimeMillis();
                    }
                    Date date = new Date(noteTimeLong[sIndex][noteIndex]);
                    noteDateString[sIndex][noteIndex] =simpleDateFormat.format(date);
                    // The text is the second field of each note triple; the third field is not
                    // read.
                    noteText[sIndex][noteIndex] = noteArray[3*noteIndex+2];
                }
            }

            csvString = csvString +  "\n";
            for(int row = 0; row < studentCount; row++){
                csvString = csvString + studentFirstNames[row]+",";
                csvString = csvString + studentLastNames[row];
                if(byPassSubscription || isSubscriptionActive)
                    csvString = csvString + "," + studentIds[row];
                csvString = csvString + "\n";
                for(int noteIndex = 0; noteIndex<noteCount[row]; noteIndex++){
                    // The note text is restored and quoted: "*!" becomes a comma and "|" a line
                    // break, and the quotes keep both inside one cell.
                    csvString = csvString + noteDateString[row][noteIndex] + ",\"" + noteText[row][noteIndex].replace("*!",",").replace("|","\n")+"\"\n";
                }
                csvString = csvString + "\n";
            }

        }

        // Subscription-only assignment table with the same layout as the assignments section.
        // Grade labels are derived here without GradeCalculator, and a comment column follows
        // every assignment.
        if(subscriptionBox.isChecked()) {
            // Whether the class uses standards is stored per class key and decides how grades are
            // labelled below.
            boolean standardsEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
            String standardLabelString = prefs.getString("standardValues", getString(R.string.StandardsString));
            String[] standardValueArray = standardLabelString.split(",");
            String[] standardDescriptionArray = new String[5];
            for (int i = 0; i < 5; i++) {
                standardDescriptionArray[i] = standardValueArray[3 * i + 1];
            }

            String[] assignment = new String[maxAssignments];
            long[] date = new long[maxAssignments];
            String[] category = new String[maxAssignments];
            String[] dateEntry = new String[maxAssignments];
            double[] maxPoints = new double[maxAssignments];

            String[][] graded = new String[maxStudents][maxAssignments];
            String[][] gradedDisplay = new String[maxStudents][maxAssignments];
            String[][] comments = new String[maxStudents][maxAssignments];


            String assignmentString;
            String maxString;
            String categoryString;
            String dateString;

            String studentKey, commentString, commentsKey, studentDataString;
            String[] commentsArray;

            assignmentString = prefs.getString("title" + classKey, "");
            maxString = prefs.getString("mxp" + classKey, "");
            categoryString = prefs.getString("Acat" + classKey, "");
            dateString = prefs.getString("Adate" + classKey, "");

            String[] array = assignmentString.split(",");
            String maxArray[] = maxString.split(",");
            String categoryArray[] = categoryString.split(",");
            String dateArray[] = dateString.split(",");
            int assignmentCount = array.length - 2;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

            for(int assignmentIndex = 0; assignmentIndex<assignmentCount; assignmentIndex++){
                assignment[assignmentIndex] = array[assignmentIndex+1];
                if(dateArray[assignmentIndex+1].contains(".")){
                    date[assignmentIndex] = (long)(1000*Double.parseDouble(dateArray[assignmentIndex+1]));
                }else {
                    date[assignmentIndex] = Long.parseLong(dateArray[assignmentIndex+1]);
                }
                maxPoints[assignmentIndex] = Double.parseDouble(maxArray[assignmentIndex+1].trim());
                category[assignmentIndex] = categoryArray[assignmentIndex+1];
                dateEntry[assignmentIndex] = simpleDateFormat.format(new Date(date[assignmentIndex]));
            }

            for (int sIndex = 0; sIndex < studentCount; sIndex++) {
                studentKey = "as" + classKey + studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                studentDataString = prefs.getString(studentKey, " , ");
                array = studentDataString.split(",");
                commentsKey = studentFirstNames[sIndex] + studentLastNames[sIndex] + studentIds[sIndex];
                commentString = prefs.getString("assignmentCom" + classKey + commentsKey , " , ");
                commentsArray = commentString.split(",");

                for (int assignmentIndex = 0; assignmentIndex < assignmentCount; assignmentIndex++) {
                    graded[sIndex][assignmentIndex] = array[assignmentIndex+1];
                    if(commentsArray.length>assignmentIndex+2)
                        comments[sIndex][assignmentIndex] = commentsArray[assignmentIndex+1].replace("*!",",");
                    else
                        comments[sIndex][assignmentIndex] = "";

                    // MISSING and ABSENT are written as is, whether or not standards are enabled.
                    if ((graded[sIndex][assignmentIndex].equals("MISSING")) || (graded[sIndex][assignmentIndex].equals("ABSENT"))) {
                        gradedDisplay[sIndex][assignmentIndex] = graded[sIndex][assignmentIndex];
                    } else {
                        // With standards enabled, a grade of "S1" to "S5" becomes its description.
                        // For example, "S2" is replaced by standardDescriptionArray[1], which is
                        // field 4 of the standard list. Any other grade stays as stored.
                        if (standardsEnabled) {
                            gradedDisplay[sIndex][assignmentIndex] = graded[sIndex][assignmentIndex];
                            for (int standardIndex = 0; standardIndex < standardDescriptionArray.length; standardIndex++) {
                                if (graded[sIndex][assignmentIndex].equals("S" + (standardIndex + 1)))
                                    gradedDisplay[sIndex][assignmentIndex] = standardDescriptionArray[standardIndex];
                            }
                        }else{
                            gradedDisplay[sIndex][assignmentIndex] = graded[sIndex][assignmentIndex];
                        }
                    }

                }
            }

            csvString = csvString +  "\n" + getString(R.string.FirstNameHeader) + ","+getString(R.string.LastNameHeader);
            if(byPassSubscription || isSubscriptionActive)
                csvString = csvString + ","+getString(R.string.IDHeader);
            for(int assignmentIndex=0;assignmentIndex<assignmentCount; assignmentIndex++){
                if(assignment[assignmentIndex].contains("*!"))
                    csvString = csvString + ",\"" + assignment[assignmentIndex].replace("*!",",")+"\"";
                else
                    csvString = csvString + "," + assignment[assignmentIndex];
                // Unlike the plain assignments table, the comment column is added after every
                // assignment whether or not the comments switch is on.
                csvString = csvString + ","+getString(R.string.Comments);
            }
            csvString = csvString + "\n";

            for(int row = 0; row < studentCount; row++){
                csvString = csvString + studentFirstNames[row]+",";
                csvString = csvString + studentLastNames[row];
                if(byPassSubscription || isSubscriptionActive)
                    csvString = csvString + "," + studentIds[row];
                for(int assignmentIndex=0;assignmentIndex<assignmentCount; assignmentIndex++){
                    // Each grade is followed by its comment, always quoted.
                    csvString = csvString + ","+ gradedDisplay[row][assignmentIndex] +",\""+ comments[row][assignmentIndex]+"\"";
                }

                csvString = csvString + "\n";
            }
        }


        //create CSV file name
        String CSVName = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]"," ");
        File sdCard = Environment.getExternalStorageDirectory();
        // The file sits in a fixed folder on external storage and is named only after the class,
        // so exporting the same class again replaces the earlier file.
        File file = new File(sdCard + "/TAPro3/CSVExport/"+CSVName+"_CSVExport.csv");


        //create CSV file
        FileWriter fileWriter;
        BufferedWriter bufferedWriter;

        // Creates the folder chain if needed so the FileWriter below can create the file.
        file.getParentFile().mkdirs();
        try{
            // If writing fails, the user is alerted and the share intent below is not started.
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(csvString);
            bufferedWriter.flush();
            bufferedWriter.close();
        }catch (IOException e){
            e.printStackTrace();
            showAlert(getString(R.string.Alert), e.getMessage());
            return;
        }

        // Time stamp for the message body, using the 12-hour hh field without an AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));


        // FileProvider gives a content URI under the app's package name plus ".provider".
        // getUriForFile throws if no provider with that authority covers the file's location.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        Intent csvIntent = new Intent(Intent.ACTION_SEND);

        csvIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[currentClass] + " CSV file");
        csvIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereIsCSVFile)+ " " + classNames[currentClass] + "\n\n" + date);
        csvIntent.putExtra(Intent.EXTRA_STREAM, uri);
        csvIntent.setType("text/plain");
        // Grants read access to the URI so the receiving app can open the file without storage
        // permission.
        csvIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starts the send directly; the platform shows its app chooser when several apps can
        // handle it.
        startActivity(csvIntent);



    }


    /**
     * Lists the first visibleTerms term names, using each index as its menu item id so the
     * selection maps straight back to termNames and currentTerm.
     */
    public void showTermList (View view){
        PopupMenu popupMenu = new PopupMenu(this, view);
        for(int index=0; index<visibleTerms; index++) {
            popupMenu.getMenu().add(Menu.NONE, index, Menu.NONE,  termNames[index]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                termButton.setText(termNames[item.getItemId()]);
                // Changing the term recomputes classKey and reloads class names, because the name
                // list is stored per year and term. The class index is kept, so the class button
                // shows that index's name in the new term.
                currentTerm = item.getItemId();
                classKey = 10000* currentYear + 100*currentTerm + currentClass;
                loadClassNames();
                classButton.setText(classNames[currentClass]);

                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Lists the first visibleClasses class names for the current term, with each index as its menu
     * item id.
     */
    public void showClassList (View view){
        PopupMenu popupMenu = new PopupMenu(this, view);
        for(int index=0; index<visibleClasses; index++) {
            popupMenu.getMenu().add(Menu.NONE, index, Menu.NONE, classNames[index]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                classButton.setText(classNames[item.getItemId()]);
                currentClass = item.getItemId();
                // Only classKey changes here; the student list is read from it when the next
                // export runs.
                classKey = 10000* currentYear + 100*currentTerm + currentClass;

                return true;
            }
        });
        popupMenu.show();
    }



    /**
     * Shows a cancelable dialog with the given title and message. Its dismiss button has no action
     * beyond closing the dialog.
     */
    public void showAlert (String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();

        alert.show();
    }
}
