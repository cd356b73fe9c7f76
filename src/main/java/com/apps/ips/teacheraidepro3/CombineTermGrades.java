package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Combines the grades of one class across the six terms of the current year into a weighted final
 * grade, and exports the result as a PDF or a CSV file. The rows are the active students of the
 * selected class.
 */
public class CombineTermGrades extends android.support.v7.app.AppCompatActivity {
    // required classes
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    // required variables
    int currentYear;
    int currentTerm;
    int currentPeriod;
    int classId;
    float scale;
    String deviceType;
    String decimalSeparator;
    int padding;
    int visibleClasses;
    boolean firstNameFirst;
    int screenWidth;
    int screenHeight;
    int screenWidthDp;
    int studentCount;
    /**
     * All student arrays have this fixed size.
     */
    int maxStudents = 200;
    int privateMode = 0;
    int maxPeriods = 20;
    boolean useLetterGrades;

    int checkedTermCount;
    int visibleTermCount;

    final int maxItems = 10;
    /**
     * Percent weight per term, -1 when unused. Only checked terms carry a weight.
     */
    int[] termWeights = new int[6];

    String[] studentFirstNames = new String[maxStudents];
    String[] studentLastNames = new String[maxStudents];
    String[] studentIds = new String[maxStudents];
    String[] studentStatuses = new String[maxStudents];
    /**
     * Columns 0 to 5 hold each term's grade and column 6 the weighted total. -1 means no grade.
     */
    double[][] grades = new double[maxStudents][6 + 1];
    String[] periodNames = new String[maxPeriods];
    String[] termNames = new String[6];

    // required views
    LinearLayout rootLayout;
    TextView classSelector;
    TextView[] weightFields = new TextView[6];
    TextView[] termLabels = new TextView[6];
    SwitchCompat[] termCheckBoxes = new SwitchCompat[6];
    LinearLayout[] termRows = new LinearLayout[6];
    TextView needTwoTermsLabel;
    TextView viewPdfButton;
    TextView exportCsvButton;

    // PDF variables
    boolean hasAdobeReader = false;
    boolean hasGooglePdfViewer = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // resolve the borderless selectable background
        TypedValue outValue = new TypedValue();
        // Resolved once and reused as the touch feedback background for every clickable text view
        // below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // set up the preferences files
        preferences = getSharedPreferences("UserDB", privateMode);
        preferencesEditor = preferences.edit();

        // get globals passed with the intent
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentPeriod = extras.getInt("currentPeriod");
        classId = extras.getInt("classIdInt");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        // get the decimal separator symbol
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A stored separator preference wins; otherwise the default locale's decimal separator is
        // used. formatNumber only tests whether it is ".".
        decimalSeparator = preferences.getString("dseparator", "" + symbols.getDecimalSeparator());

        // set the padding value
        padding = (int)(scale * 5);

        // get globals from preferences
        visibleClasses = preferences.getInt("visibleClasses", 10);
        firstNameFirst = preferences.getBoolean("firstNameFirst", true);

        // different code depending upon device type
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet"))
        {
            // for tablets, allow landscape mode
        }
        else
        {
            // for non-tablet devices, force portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // get device screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        screenWidthDp = (int)((float)screenWidth / scale);

        // create view elements

        // toolbarLayout for toolbar and activity contents
        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setOrientation(LinearLayout.VERTICAL);

        // layout for absolutely everything on the activity
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        // toolbar
        android.support.v7.widget.Toolbar toolbar = new android.support.v7.widget.Toolbar(this);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_arrow_back);
        upArrow.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        // final elements
        ScrollView scrollView;

        // add toolbar
        rootLayout.addView(toolbar);

        LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollLayout.setPadding(padding * 3, padding, padding * 3, padding);

        //define button widths for tablets
        int buttonWidth = (screenWidth / 2);

        //if the device is a tablet, specify custom button widths and the content width
        if(screenWidthDp > 700)
        {
            // Screens wider than 700 dp are treated as tablets: the class button takes a quarter
            // of the width and the content column is fixed at 600 dp.
            buttonWidth = (screenWidth / 4);
            scrollLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (600 * scale), LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // create and add the class selection row
        LinearLayout classRow = new LinearLayout(this);
        classRow.setOrientation(LinearLayout.HORIZONTAL);

        classSelector = new TextView(this);

        classSelector.setTextSize(19);
        classSelector.setWidth(buttonWidth);
        classSelector.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        classSelector.setPadding(padding * 2, padding * 2, padding, padding);
        classSelector.setClickable(true);
        classSelector.setBackgroundResource(outValue.resourceId);

        classSelector.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showClassList(classSelector);
            }
        });

        classRow.addView(classSelector);

        // define the label
        TextView tlabel = new TextView(this);
        tlabel.setText(getString(R.string.Weighting));
        tlabel.setTextSize(18);
        tlabel.setTextColor(Color.rgb(30, 30, 30));
        tlabel.setGravity(Gravity.END);

        // create layout for complete box
        LinearLayout textBoxBasket = new LinearLayout(this);
        textBoxBasket.setOrientation(LinearLayout.VERTICAL);
        textBoxBasket.setPadding(padding * 2, padding, padding * 2, padding);
        textBoxBasket.setGravity(Gravity.CENTER_HORIZONTAL);

        // create layout for label
        LinearLayout labelLayout = new LinearLayout(this);

        // create layout width for label
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams((int)(250 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
        labelLayout.setLayoutParams(labelLayoutParams);
        labelLayout.setGravity(Gravity.END);
        labelLayout.addView(tlabel);
        textBoxBasket.addView(labelLayout);

        // define the weight input width
        int weightInputWidth = (int)(50 * scale);

        // define the term name width
        int termNameWidth = (int)(160 * scale);

        // load term names
        loadTermNames();

        // term checkboxes
        for(int i = 0; i < 6; i++)
        {
            // term row layout
            termRows[i] = new LinearLayout(this);
            termRows[i].setOrientation(LinearLayout.HORIZONTAL);
            termRows[i].setPadding(padding * 2, 0, padding * 2, padding);
            termRows[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // add the term label
            termLabels[i] = new TextView(this);
            // termNames must be filled before this loop; loadTermNames runs just above for that
            // reason.
            termLabels[i].setText(termNames[i]);
            termLabels[i].setTextSize(18);
            termLabels[i].setPadding(padding * 2, padding, padding * 2, 0);
            termLabels[i].setWidth(termNameWidth);
            termLabels[i].setTextColor(Color.rgb(30, 30, 30));

            // add the weight entry field
            weightFields[i] = new TextView(this);
            weightFields[i].setWidth(weightInputWidth);
            weightFields[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            weightFields[i].setText("");
            weightFields[i].setTextSize(18);
            weightFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            weightFields[i].setClickable(true);
            weightFields[i].setBackgroundResource(outValue.resourceId);

            final int index = i;

            weightFields[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Weights can only be edited on checked terms. A weight on an unchecked term
                    // would be reset by the next updateWeights anyway.
                    if(termCheckBoxes[index].isChecked())
                    {
                        editWeight(index);
                    }
                }
            });

            //add the checkbox
            termCheckBoxes[i] = new SwitchCompat(this);
            termCheckBoxes[i].setPadding(padding * 6, padding, padding * 2, padding);
            termCheckBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Checking or unchecking any term recomputes all default weights.
                    updateWeights();
                }
            });

            termRows[i].addView(termLabels[i]);
            termRows[i].addView(weightFields[i]);
            termRows[i].addView(termCheckBoxes[i]);
            textBoxBasket.addView(termRows[i]);
        }

        // filters main scrollView
        scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(false);

        // the filters
        LinearLayout filtersLayout = new LinearLayout(this);
        filtersLayout.setOrientation(LinearLayout.VERTICAL);

        // view pdf button
        viewPdfButton = new TextView(this);
        viewPdfButton.setText(getString(R.string.ViewPDF));
        viewPdfButton.setTextSize(22);
        viewPdfButton.setGravity(Gravity.CENTER);
        viewPdfButton.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        viewPdfButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        viewPdfButton.setClickable(true);
        viewPdfButton.setBackgroundResource(outValue.resourceId);

        viewPdfButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // check storage permissions
                if (Build.VERSION.SDK_INT < 23)
                {
                    // do pdf operation if permission not needed or already granted
                    countCheckedTerms();

                    // show alert if we have less than two terms selected, or just do the pdf operation
                    if(checkedTermCount >= 2)
                    {
                        // Below API 23, storage permission is granted at install, so no runtime
                        // check is made.
                        exportPdf();
                    }
                    else
                    {
                        showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                    }
                }
                else if (ContextCompat.checkSelfPermission(CombineTermGrades.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // show explanation if device permission state is PERMISSION_DENIED
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CombineTermGrades.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        // Shown when the user has already denied the permission once. The request
                        // is only made after the user taps the action.
                        Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.Continue), new View.OnClickListener() {
                                    // Request code 10 is what onRequestPermissionsResult matches
                                    // to resume the PDF export.
                                    @Override
                                    public void onClick(View view) {
                                        // request permission
                                        ActivityCompat.requestPermissions(CombineTermGrades.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        // request permission without an explanation
                        ActivityCompat.requestPermissions(CombineTermGrades.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    }
                }
                else
                {
                    // do pdf operation if permission not needed or already granted
                    countCheckedTerms();

                    // show alert if we have less than two terms selected, or just do the pdf operation
                    if(checkedTermCount >= 2)
                    {
                        exportPdf();
                    }
                    else
                    {
                        showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                    }
                }
            }
        });

        // export to CSV button
        exportCsvButton = new TextView(this);
        exportCsvButton.setText(getString(R.string.ExportCSV));
        exportCsvButton.setTextSize(22);
        exportCsvButton.setGravity(Gravity.CENTER);
        exportCsvButton.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        exportCsvButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        exportCsvButton.setClickable(true);
        exportCsvButton.setBackgroundResource(outValue.resourceId);

        exportCsvButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // do csv operation without a permission check
                countCheckedTerms();

                // show alert if we have less than two terms selected, or just do the csv operation
                if(checkedTermCount >= 2)
                {
                    // The CSV path writes to external storage without the runtime permission check
                    // the PDF button makes.
                    exportCsv();
                }
                else
                {
                    showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                }
            }
        });

        // define the grey alert for less than two terms in class
        GradientDrawable greyDrawable = new GradientDrawable();
        greyDrawable.setCornerRadius(20);
        greyDrawable.setColor(Color.rgb(120, 120, 120));

        needTwoTermsLabel = new TextView(this);
        needTwoTermsLabel.setText(getString(R.string.CombineGradesNeed2Terms));
        needTwoTermsLabel.setTextColor(Color.WHITE);
        needTwoTermsLabel.setBackground(greyDrawable);
        needTwoTermsLabel.setPadding(padding * 3, padding * 2, padding * 3, padding * 2);
        needTwoTermsLabel.setTextSize(18);
        needTwoTermsLabel.setVisibility(View.GONE);

        // add views to screen
        scrollLayout.addView(classRow);
        scrollLayout.addView(textBoxBasket);
        scrollLayout.addView(viewPdfButton);
        scrollLayout.addView(exportCsvButton);
        scrollLayout.addView(needTwoTermsLabel);

        // The order here matters. Period names must load before the selector text is set, and
        // updateTermVisibility needs the buttons and label created above.
        rootLayout.addView(scrollLayout);

        // load period names
        loadPeriodNames();

        // set visibility of terms
        updateTermVisibility();

        // instantiate selected class name in button
        classSelector.setText(periodNames[currentPeriod]);

        // set the content view
        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate the options menu
        getMenuInflater().inflate(R.menu.menu_combine_terms, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        //hide the help button
        menu.findItem(R.id.Help).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // action bar & menu clicks handled here
        switch(item.getItemId())
        {
            // The up arrow in the toolbar closes this screen.
            case android.R.id.home:
                // close the activity
                finish();
                break;

            case R.id.HelpVideo:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=3-wJ5koBnrQ")));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog for a hand-entered weight. On save, the value replaces the default for this term
     * only.
     */
    public void editWeight(int index)
    {
        // instantiate the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(termNames[index] + " " + getString(R.string.Weighting));

        // linearlayout to hold the views
        LinearLayout buildColumnLayout = new LinearLayout(this);
        buildColumnLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buildLayout = new LinearLayout(this);
        buildLayout.setOrientation(LinearLayout.HORIZONTAL);
        buildLayout.setGravity(Gravity.CENTER);

        // build the edit text
        final EditText weightInput = new EditText(this);
        weightInput.setWidth((int)(80 * scale));
        weightInput.setHint("%");
        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        buildLayout.addView(weightInput);

        buildColumnLayout.addView(buildLayout);

        // add the views to the dialog
        builder.setView(buildColumnLayout);

        // action buttons
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // get weight value
                try
                {
                    // A typed weight is not compared against the others, so the checked weights
                    // need not add up to 100.
                    termWeights[index] = Integer.parseInt(weightInput.getText().toString());
                }
                catch(NumberFormatException nfe)
                {
                    // Empty or non-numeric input is stored as a weight of 0.
                    termWeights[index] = 0;
                }

                weightFields[index].setText(termWeights[index] + " %");
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                return;
            }
        });

        // show the dialog
        builder.show();
    }

    /**
     * Runs when the class changes. Every weight goes back to -1 and every box is unchecked.
     */
    public void resetWeights()
    {
        // called for class changed
        for(int i = 0; i < 6; i++)
        {
            // set weight to default value of -1
            termWeights[i] = -1;

            // reset the weight fields and checkboxes
            weightFields[i].setText("");
            // setChecked fires the change listener for each box whose state changes, so
            // updateWeights also runs from here.
            termCheckBoxes[i].setChecked(false);
        }
    }

    /**
     * Assigns default weights that add up to 100 for two to six checked terms.
     */
    public void updateWeights()
    {
        // set all weights to -1, to indicate not in use.
        // re-sets all text fields to blank unless at least 2 are checked
        int checkedBoxCount = 0;

        for(int i = 0; i < 6; i++)
        {
            // Any checkbox change discards every weight, including ones typed through editWeight,
            // and reassigns the defaults below. -1 marks a term as unused.
            termWeights[i] = -1;

            if(termCheckBoxes[i].isChecked())
            {
                checkedBoxCount++;
            }
        }

        // With fewer than two checked terms no weights are set. Exports are refused in that state
        // by the checked-term count.
        if(checkedBoxCount == 0 || checkedBoxCount == 1)
        {
            // loop through all weight fields and clear them
            for(int i = 0; i < 6; i++)
            {
                weightFields[i].setText("");
            }
        }

        if(checkedBoxCount == 2)
        {
            // set all checked to 50%
            for(int i = 0; i < 6; i++)
            {
                if(termCheckBoxes[i].isChecked())
                {
                    termWeights[i] = 50;
                    weightFields[i].setText(termWeights[i] + " %");
                }
                else
                {
                    weightFields[i].setText("");
                }
            }
        }
        else if(checkedBoxCount == 3)
        {
            // set all checked to respective number, 33%, 33%, and 34%
            int[] threeWeights = {33, 33, 34};
            // 33 + 33 + 34 = 100. The larger share goes to the last checked term in row order.
            int count = 0;

            for(int i = 0; i < 6; i++)
            {
                if(termCheckBoxes[i].isChecked())
                {
                    termWeights[i] = threeWeights[count];
                    weightFields[i].setText(termWeights[i] + " %");
                    count++;
                }
                else
                {
                    weightFields[i].setText("");
                }
            }
        }
        else if(checkedBoxCount == 4)
        {
            // set all checked to 25%
            for(int i = 0; i < 6; i++)
            {
                if(termCheckBoxes[i].isChecked())
                {
                    termWeights[i] = 25;
                    weightFields[i].setText(termWeights[i] + " %");
                }
                else
                {
                    weightFields[i].setText("");
                }
            }
        }
        else if(checkedBoxCount == 5)
        {
            // set all checked to 20%
            for(int i = 0; i < 6; i++)
            {
                if(termCheckBoxes[i].isChecked())
                {
                    termWeights[i] = 20;
                    weightFields[i].setText(termWeights[i] + " %");
                }
                else
                {
                    weightFields[i].setText("");
                }
            }
        }
        else if(checkedBoxCount == 6)
        {
            // set all checked to respective number, 16%, 16%, 17%, 17%, 17%, and 17%
            int[] sixWeights = {16, 16, 17, 17, 17, 17};
            // 16 + 16 + 17 + 17 + 17 + 17 = 100. The two smaller shares go to the first two
            // checked terms in row order.
            int count = 0;

            for(int i = 0; i < 6; i++)
            {
                if(termCheckBoxes[i].isChecked())
                {
                    termWeights[i] = sixWeights[count];
                    weightFields[i].setText(termWeights[i] + " %");
                    count++;
                }
                else
                {
                    weightFields[i].setText("");
                }
            }
        }
    }

    /**
     * A term row is visible only when the same period in that term has at least one student.
     */
    public void updateTermVisibility()
    {
        // updates which terms will be available and which aren't
        visibleTermCount = 0;

        for(int i = 0; i < 6; i++)
        {
            // class id built from year, term, and period
            int year = (currentYear * 10000);
            // Term class ids are year * 10000 + term * 100 + period. For example, year 5, term
            // index 3 and period 4 give 50000 + 300 + 4 = 50304. Periods stay below 100, so the
            // parts do not overlap.
            int term = (i * 100);
            int termClassId = year + term + currentPeriod;

            // load the students
            String studentNames = preferences.getString("classStudentNames" + termClassId, " , ");

            // we have the student data set in memory, now parse it
            String[] splitStudentNames = studentNames.split(",");

            // check for at least one student, then the term will be visible
            if((splitStudentNames.length - 2) / 4 > 0)
            {
                // The roster is stored as a leading placeholder, four fields per student, and a
                // trailing placeholder. The default " , " splits into 2 entries, giving (2 - 2) /
                // 4 = 0 students. One student splits into 6 entries, giving 1. Hiding a row does
                // not uncheck its box.
                termRows[i].setVisibility(View.VISIBLE);
                visibleTermCount++;
            }
            else
            {
                // hide the child views
                termRows[i].setVisibility(View.GONE);
            }
        }

        // if we have two or more visible terms, show the pdf and csv button, otherwise hide them and show a label
        if(visibleTermCount >= 2)
        {
            // Both export buttons need at least two terms that have students. Otherwise only the
            // explanatory label shows.
            viewPdfButton.setVisibility(View.VISIBLE);
            exportCsvButton.setVisibility(View.VISIBLE);
            needTwoTermsLabel.setVisibility(View.GONE);
        }
        else
        {
            viewPdfButton.setVisibility(View.GONE);
            exportCsvButton.setVisibility(View.GONE);
            needTwoTermsLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the student arrays from the roster of classId.
     */
    public void loadStudents()
    {
        // load the students
        String studentNames = preferences.getString("classStudentNames" + classId, " , ");

        // we have the student data set in memory, now parse it
        String[] splitStudentNames = studentNames.split(",");

        // set the student count
        studentCount = (splitStudentNames.length - 2) / 4;

        // Only students whose status field is "active" are kept. They are packed from index 0, so
        // studentCount ends as the active count and row i of every array refers to the same
        // student.
        int activeCount = 0;

        // get all the active student info
        for(int i = 0; i < studentCount; i++)
        {
            int index = i * 4;

            // Fields for student i sit at i * 4 + 1 to i * 4 + 4: first name, last name, id and
            // status. Index 0 is the leading placeholder.
            if(splitStudentNames[index + 4].equals("active"))
            {
                studentFirstNames[activeCount] = splitStudentNames[index + 1];
                studentLastNames[activeCount] = splitStudentNames[index + 2];
                studentIds[activeCount] = splitStudentNames[index + 3];
                studentStatuses[activeCount] = splitStudentNames[index + 4];

                activeCount++;
            }
        }

        // set new student count
        studentCount = activeCount;
    }

    /**
     * Fills grades for each term, then the weighted total in column 6, for the studentCount loaded
     * students.
     */
    public void calculateGrades()
    {
        // can this be measured in letter grades?
        String[] splitGradeScale = preferences.getString("gradeScale" + classId, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ").split(",");

        // this class' measurement can be settled with letter grades, so let's calculate them
        if(splitGradeScale[1].equals("true"))
        {
            // The second entry of the grade scale is the letter-grade flag. The default scale has
            // it set to "false".
            useLetterGrades = true;
        }
        else
        {
            useLetterGrades = false;
        }

        // Grade Calculator
        GradeCalculator gradeCalculator = new GradeCalculator();

        // loop through the terms, calculating grades
        for(int i = 0; i < 6; i++)
        {
            // is this term enabled
            if(termCheckBoxes[i].isEnabled())
            {
                // Grades are computed for every term whose checkbox is enabled, checked or not.
                // Only checked terms feed the total and the exports.
                int year = (currentYear * 10000);
                int term = (i * 100);
                int termClassId = year + term + currentPeriod;

                // load the student names
                String studentNames = preferences.getString("classStudentNames" + termClassId, " , ");

                // now lets calculate the grades
                for(int j = 0; j < studentCount; j++)
                {
                    // final variables for array
                    final String keyA = studentFirstNames[j] + "," + studentLastNames[j] + "," + studentIds[j];
                    // Enrolment is found by searching the term's roster text for the comma-joined
                    // name and id. The calculator is keyed by the same three values joined without
                    // separators.
                    final String keyB = studentFirstNames[j] + studentLastNames[j] + studentIds[j];

                    // does this student take this class?
                    if(studentNames.contains(keyA))
                    {
                        // student is enrolled in the class, calculate the grade
                        grades[j][i] = gradeCalculator.getStudentGrade(this, keyB, termClassId);
                    }
                    else
                    {
                        // student is not enrolled in this class.  Set value to -1 in order to disable it.
                        grades[j][i] = -1;
                    }
                }
            }
        }

        // calculate each student's weighted total, -1 if there is no grade
        for(int i = 0; i < studentCount; i++)
        {
            // Each checked term adds grade * weight / 100. For example, 80 and 90 at 50 % each
            // give 40 + 45 = 85. A missing term adds nothing and the other weights are not
            // rescaled, so 80 in only one of two 50 % terms gives 40. A student with no grade in
            // any checked term gets -1.
            double totalPercent = 0;
            boolean gradeExists = false;

            for(int j = 0; j < 6; j++)
            {
                // is this term checked, and does it have a grade?
                if(termCheckBoxes[j].isChecked() && grades[i][j] != -1)
                {
                    // add to student's total
                    totalPercent = totalPercent + ( (grades[i][j] * termWeights[j]) / 100 );
                    gradeExists = true;
                }
            }

            // does this student have a grade?
            if(gradeExists)
            {
                // set to students total
                grades[i][6] = totalPercent;
            }
            else
            {
                // set to no grade
                grades[i][6] = -1;
            }
        }
    }

    /**
     * Builds an HTML table, renders it in an off-screen web view and writes the picture to a
     * one-page PDF, which is then opened in a viewer.
     */
    public void exportPdf()
    {
        // grade calculator
        GradeCalculator calculator = new GradeCalculator();

        // load students & calculate grades
        loadStudents();
        // loadStudents must run first: calculateGrades reads the student arrays and studentCount
        // that it fills.
        calculateGrades();

        // string builder for webview
        StringBuilder contentBuilder = new StringBuilder();

        // add text to PDF content
        String textContent = "<body style='margin:30;'>" + periodNames[currentPeriod] + " " + getString(R.string.FinalGrades) + " <BR><BR>";

        // append header content
        contentBuilder.append(textContent + "<TABLE BORDER=\"1\" style=\"border-collapse:collapse;\">");

        // table headings
        contentBuilder.append("<TR>");
        contentBuilder.append("<TD>&nbsp</TD>");

        contentBuilder.append("<TD><B><FONT SIZE=3>" + getString(R.string.FinalGrade) + "</B></TD>");

        // add terms as headers for each column
        for(int i = 0; i < 6; i++)
        {
            if(termCheckBoxes[i].isChecked())
            {
                contentBuilder.append("<TD><B><FONT SIZE=3>&nbsp" + termNames[i] + "&nbsp(" + termWeights[i] + "%)&nbsp</B></TD>");
            }
        }

        // end heading row
        contentBuilder.append("</TR>");

        // content, loop through all student rows
        for(int i = 0; i < studentCount; i++)
        {
            // begin row
            contentBuilder.append("<TR>");
            if(firstNameFirst)
            {
                contentBuilder.append("<TD><B><FONT SIZE=3>" + studentFirstNames[i] + "&nbsp" + studentLastNames[i] + "</B></TD>");
            }
            else
            {
                contentBuilder.append("<TD><B><FONT SIZE=3>" + studentLastNames[i] + ",&nbsp" + studentFirstNames[i] + "</B></TD>");
            }

            // final total
            if(grades[i][6] == -1)
            {
                contentBuilder.append("<TD><FONT SIZE=3>&nbsp&nbsp" + getString(R.string.NoGradeText) + "&nbsp&nbsp</TD>");

            }
            else
            {
                if(useLetterGrades)
                {
                    contentBuilder.append("<TD><FONT SIZE=3>&nbsp&nbsp" + calculator.getLetterGrade(this, grades[i][6], classId) + "  (" + formatNumber(grades[i][6]) + "%)&nbsp&nbsp</TD>");
                }
                else
                {
                    contentBuilder.append("<TD><FONT SIZE=3>&nbsp&nbsp" + formatNumber(grades[i][6]) + "%&nbsp&nbsp</TD>");
                }
            }

            for(int j = 0; j < 6; j++)
            {
                if(termCheckBoxes[j].isChecked())
                {
                    // does this student have a grade for this term?
                    if(grades[i][j] == -1)
                    {
                        contentBuilder.append("<TD><FONT SIZE=3>&nbsp&nbsp" + getString(R.string.NoGradeText) + "&nbsp&nbsp</TD>");

                    }
                    else
                    {
                        if(useLetterGrades)
                        {
                            contentBuilder.append("<TD><FONT SIZE=3>&nbsp&nbsp" + calculator.getLetterGrade(this, grades[i][j], classId) + "  (" + formatNumber(grades[i][j]) + "%)&nbsp&nbsp</TD>");
                        }
                        else
                        {
                            contentBuilder.append("<TD><FONT SIZE=3>&nbsp&nbsp" + formatNumber(grades[i][j]) + "%&nbsp&nbsp</TD>");
                        }
                    }
                }
            }

            // end row
            contentBuilder.append("</TR>");
        }

        // end table
        contentBuilder.append("</TABLE>");

        // filepath for PDF
        File filePath = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" + periodNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + "Final_Combined_Grades.pdf");

        // width and height of webview
        final int webWidth = 1000;
        // The web view is never attached to a window, so it is laid out by hand at this size. The
        // same size is used for the single PDF page.
        final int webHeight = 1400;

        // instantiate webview
        final WebView webView = new WebView(this);

        // layout webview with given height and width above
        webView.layout(0, 0, webWidth, webHeight);

        // load the HTML string directly into the webview, no file reference used
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, contentBuilder.toString(), "text/html", "utf-8", null);

        // webview picture listener
        webView.setPictureListener(new WebView.PictureListener()
        {
            // Scaling is applied at most once. After it is set, the next complete picture always
            // goes to PDF output, even if the scaled content is still taller than the page.
            boolean scaleApplied = false;

            // This callback runs several times while the page loads and lays out. Only a picture
            // with full progress and a non-zero content height is used. The listener is removed
            // before drawing so later callbacks cannot write the file again or reopen the viewer.
            @Override
            public void onNewPicture(WebView webView, Picture picture)
            {
                // picture render is complete if the view's content height is above zero
                if(webView.getProgress() == 100 && webView.getContentHeight() > 0)
                {
                    // content height is larger than target height and we haven't scaled it down yet
                    if(webView.getContentHeight() > webHeight && !scaleApplied)
                    {
                        // calculate a new integer scale factor
                        int val = (100 * webHeight);
                        // Integer division runs before the subtraction, so a content height of
                        // 2000 gives 140000 / 2000 - 1 = 69, an initial scale of 69 percent. The
                        // minus one keeps the scaled height just under the 1400 page height rather
                        // than exactly on it.
                        final double result = ((val / webView.getContentHeight()) - 1);
                        int newScale = (int)result;

                        // set the new scale factor and re-load the web view
                        webView.setInitialScale(newScale);
                        webView.getSettings().setLoadWithOverviewMode(false);
                        webView.getSettings().setUseWideViewPort(false);
                        // The redraw produces a new picture, which calls this listener again and
                        // now takes the output branch.
                        webView.invalidate();

                        // scale factor has been applied
                        scaleApplied = true;
                    }
                    else
                    {
                        // stop listening, the PDF is generated now
                        webView.setPictureListener(null);

                        // The PDF is one fixed page the size of the web view. Content below 1400
                        // pixels, even after scaling, is not drawn onto it.

                        try
                        {
                            // instantiate a PdfDocument object
                            final PdfDocument pdf = new PdfDocument();

                            // create the page info
                            PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(webWidth, webHeight, 1).create();

                            // start the page for drawing
                            PdfDocument.Page page = pdf.startPage(info);

                            // draw the view on the page
                            webView.draw(page.getCanvas());

                            // finish the page
                            pdf.finishPage(page);

                            // write the pdf to the file
                            try
                            {
                                // In the file name, the characters \ / ? : " * > < | in the period
                                // name were replaced with '-'. For example, "Math 1/2" becomes
                                // "Math 1-2_Final_Combined_Grades.pdf".
                                pdf.writeTo(new FileOutputStream(filePath));
                                pdf.close();
                            }
                            catch(IOException e)
                            {
                                showToast(e.toString());
                            }

                            // content Uri for PDF
                            Uri contentUri = FileProvider.getUriForFile(CombineTermGrades.this, "com.apps.ips.teacheraidepro3.provider", filePath);

                            //check for installed PDF reader apps
                            checkPdfReaders();

                            // show PDF with intent
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The content URI comes from the FileProvider authority declared for
                            // this package. exportCsv builds the same authority from the package
                            // name, so both must stay in step with the manifest.
                            intent.setDataAndType(contentUri, "application/pdf");

                            // The first of two known reader packages that is installed is
                            // preferred. If neither is installed, the intent stays open to any
                            // handler of PDF content.
                            if(hasAdobeReader)
                            {
                                // adobe reader is installed, set that package
                                intent.setPackage("com.adobe.reader");
                            }
                            else if(hasGooglePdfViewer)
                            {
                                // no adobe reader, but google pdf viewer is installed
                                intent.setPackage("com.google.android.apps.pdfviewer");
                            }

                            // The viewer gets temporary read access to the content URI, so it
                            // needs no storage permission of its own.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // If no app can open PDF content, startActivity throws and the catch
                            // below shows a toast. The file has already been written by then.
                            startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // managed to export pdf but no pdf reader installed on device
                            showToast("No PDF reader available.");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the CSV text in memory, writes it to external storage and offers it through a send
     * intent.
     */
    public void exportCsv()
    {
        // grade calculator
        GradeCalculator calculator = new GradeCalculator();

        // load students & calculate grades
        loadStudents();
        // Same order as in exportPdf: students are loaded before grades are calculated.
        calculateGrades();

        // cvs content
        String csvContent = periodNames[currentPeriod] + " Final Grades" + "\n";

        // add name headers
        csvContent += getString(R.string.importStudentLastName) + "," + getString(R.string.importStudentFirstName) + ",";

        // add letter grade header if necessary
        if(useLetterGrades)
        {
            csvContent += getString(R.string.Percent) + "," + getString(R.string.FinalGrade);
        }
        else
        {
            csvContent += getString(R.string.Percent);
        }

        // loop through 6 terms, add headers
        for(int i = 0; i < 6; i++)
        {
            if(termCheckBoxes[i].isChecked())
            {
                // The CSV header uses the term number, not the custom term name the PDF header
                // shows.
                csvContent += "," + getString(R.string.Term) + " " + (i + 1);
                if(useLetterGrades)
                {
                    // When letter grades are on, each checked term takes two columns, percent and
                    // letter. The header adds an empty cell so the data columns stay aligned under
                    // it.
                    csvContent += ", ";
                }
            }
        }

        // end header row
        csvContent += "\n";

        // loop through the students
        for(int i = 0; i < studentCount; i++)
        {
            // add student name
            csvContent += studentLastNames[i] + "," + studentFirstNames[i];

            // CSV rows always start with last name, then first name, whatever firstNameFirst says.
            // The final total follows, then one or two cells per checked term in row order.
            if(grades[i][6] == -1)
            {
                csvContent += "," +  getString(R.string.NoGradeText );

                // add blank letter grade column if necessary
                if(useLetterGrades)
                {
                    // The blank cell stands in for the letter-grade column so later columns keep
                    // their position.
                    csvContent += ", ";
                }
            }
            else
            {
                // this student has a grade, let's put in a grade here
                if(useLetterGrades)
                {
                    String letterGrade = calculator.getLetterGrade(this, grades[i][6], classId);
                    // Percentages are quoted because the formatted value can contain a comma, as a
                    // decimal or grouping separator, which would otherwise split the cell.
                    csvContent += ",\"" + formatNumber(grades[i][6]) + "%\"," + letterGrade;
                }
                else
                {
                    csvContent += ",\"" + formatNumber(grades[i][6]) + "%" + "\"";
                }
            }

            // build grade cell values for each term youve selected
            for(int j = 0; j < 6; j++)
            {
                if(termCheckBoxes[j].isChecked())
                {
                    // does this student have a grade for this term?
                    if(grades[i][j] == -1)
                    {
                        csvContent += "," +  getString(R.string.NoGradeText );

                        // add blank letter grade column if necessary
                        if(useLetterGrades)
                        {
                            // Same placeholder as for the total, keeping this term's two columns
                            // aligned.
                            csvContent += ", ";
                        }
                    }
                    else
                    {
                        // this student has a grade, let's put in a grade here
                        if(useLetterGrades)
                        {
                            String letterGrade = calculator.getLetterGrade(this, grades[i][j], classId);
                            csvContent += ",\"" + formatNumber(grades[i][j]) + "%\"," + letterGrade;
                        }
                        else
                        {
                            csvContent += ",\"" + formatNumber(grades[i][j]) + "%" + "\"";
                        }
                    }
                }
            }

            // end student row
            csvContent += "\n";
        }

        // filename
        String csvFilename = periodNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]", "-") + "_FinalGrades" + ".csv";

        // export file location
        String baseDir = Environment.getExternalStorageDirectory().toString();
        // This is a fixed folder under external storage. A file with the same period name is
        // overwritten on each export.
        String fileLocation = baseDir + "/TAPro3/CSVExport/" + csvFilename;

        //export CSV file
        File csvFile = new File(fileLocation);
        BufferedWriter bufferedWriter;

        try
        {
            // save CSV text to bufferedWriter and export
            bufferedWriter = new BufferedWriter(new FileWriter(csvFile));
            bufferedWriter.write(csvContent);
            bufferedWriter.flush();
            bufferedWriter.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // prepare the CSV to send
        Uri csvUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", csvFile);
        Intent csvIntent = new Intent(Intent.ACTION_SEND);

        // build the intent
        csvIntent.putExtra(Intent.EXTRA_SUBJECT, periodNames[currentPeriod] + " " + getString(R.string.FinalGradesCSVFile));
        csvIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.HereAreFinalGradesCSV) + " " + periodNames[currentPeriod]);
        csvIntent.putExtra(Intent.EXTRA_STREAM, csvUri);
        csvIntent.setType("text/plain");
        // Gives the receiving app read access to the content URI of the exported file.
        csvIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // start intent
        startActivity(csvIntent);
    }

    public String formatNumber(Double d)
    {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // format the double
        if(decimalSeparator.equals("."))
        {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }
        else
        {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        // At most one decimal place, rounded half up, with the separators swapped for any setting
        // other than ".". For example, 85.25 gives "85.3", 85.0 gives "85", and 1234.5 gives
        // "1,234.5" or "1.234,5".
        DecimalFormat df = new DecimalFormat("###,###.###", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);

        // don't show decimal point if all decimal places are zero
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);

        return df.format(d);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch(requestCode)
        {
            // An empty result array means the request was cancelled and falls to the denied
            // branch.
            case 10:

                // If the request was cancelled, the grantResults array will be empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    TeacherAidePro app = new TeacherAidePro();
                    app.setStoragePermissionGranted(true);

                    // do pdf operation since permission was granted
                    countCheckedTerms();

                    // show alert if we have less than two terms selected, or just do the pdf operation
                    if(checkedTermCount >= 2)
                    {
                        exportPdf();
                    }
                    else
                    {
                        showAlert(getString(R.string.Alert), getString(R.string.AtLeast2TermsSelected));
                    }
                }
                else
                {
                    // After a denial, no rationale means the user chose not to be asked again, so
                    // the only route left is the app settings screen.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        // show a dialog that says to open the app settings
                        showPermissionDeniedDialog("pdf");
                    }
                }
                break;
        }
    }

    /**
     * Explains the denied storage permission and offers a shortcut to the app settings.
     */
    public void showPermissionDeniedDialog(String permissionType)
    {
        // the string we'll show in the dialog
        String message;

        // export pdf
        if(permissionType.equals("pdf"))
        {
            message = getString(R.string.ApprovePDFStorageDenied) + getString(R.string.SelectAppSettings);
        }
        else
        {
            message = getString(R.string.ApprovePDFStorageDenied) + getString(R.string.SelectAppSettings);
        }

        // alert the user of the missing permission
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Opens this app's details page in system settings, where the permission
                        // can be granted by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        //notify user
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Period names are stored per year and term under "cn" + year * 100 + term. The first entry is
     * skipped. "*!" in a stored name stands for a comma. An empty or absent entry becomes "Period
     * n", counting from 1.
     */
    public void loadPeriodNames()
    {
        // key for loading periods and saving grades
        int classIdShortened = (currentYear * 100) + currentTerm;

        // load class names (periods)
        String classNamesString = preferences.getString("cn" + classIdShortened, " ,,,,,,,,,,, ");

        // split the period names
        String[] splitClassNames = classNamesString.split(",");

        // load the periods
        for(int i = 0; i < maxPeriods; i++)
        {
            // first entry is not a class name so skip it
            if(splitClassNames.length > i + 1)
            {
                // does this period have a custom name
                if(splitClassNames[i + 1].equals(""))
                {
                    // no custom name, but let's not call it Period 0, call it Period 1
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                }
                else
                {
                    // period has custom name
                    periodNames[i] = splitClassNames[i + 1].replace("*!", ",");
                }
            }
            else
            {
                // no stored name
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

    /**
     * The stored value must split into at least seven entries: a placeholder, then six term names.
     * An empty name becomes "Term n", counting from 1.
     */
    public void loadTermNames()
    {
        // load the term names
        String termNamesString = preferences.getString("termNames" + currentYear, " ,,,,,,, ");
        String[] splitTermNames = termNamesString.split(",");

        // load the terms
        for(int i = 0; i < 6; i++)
        {
            if(splitTermNames[i + 1].equals(""))
            {
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            }
            else
            {
                termNames[i] = splitTermNames[i + 1];
            }
        }
    }

    // menu stuff
    public void showClassList(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);

        // add the classes to the popup menu
        for(int i = 0; i < visibleClasses; i++)
        {
            // visibleClasses must not exceed maxPeriods, since periodNames has only 20 entries.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            // The menu item id is the period index. classId is rebuilt with the current year and
            // term. Term visibility is refreshed before weights and checkboxes are cleared.
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // change text of button
                classSelector.setText(periodNames[item.getItemId()]);

                // change period id
                currentPeriod = item.getItemId();

                // class indentifier in form of year, term, and period number.
                classId = (currentYear * 10000) + (currentTerm * 100) + currentPeriod;

                // update term visibility
                updateTermVisibility();

                // reset weights
                resetWeights();

                return true;
            }
        });

        popup.show();
    }

    /**
     * Each flag is cleared first and set only if the package lookup succeeds. A
     * NameNotFoundException means the package is not installed.
     */
    public void checkPdfReaders()
    {
        // defaults
        hasAdobeReader = false;
        hasGooglePdfViewer = false;

        // check for adobe reader
        try
        {
            ApplicationInfo packageInfo = getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            hasAdobeReader = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        // check for google pdf viewer
        try
        {
            ApplicationInfo packageInfo = getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            hasGooglePdfViewer = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
    }

    /**
     * Counts checked boxes regardless of row visibility. All three export paths use the count to
     * require at least two terms.
     */
    public void countCheckedTerms()
    {
        checkedTermCount = 0;

        for(int i = 0; i < 6; i++)
        {
            if(termCheckBoxes[i].isChecked())
            {
                checkedTermCount++;
            }
        }
    }

    // show an alert dialog
    public void showAlert(String alertTitle, String alertMessage)
    {
        // display a message box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(alertTitle).setMessage(alertMessage).setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
