/*
 * Builds, entirely in code, a screen for editing the grading categories and weights of one class
 * in a given year and marking period, keeping all state in the "UserDB" shared preferences under
 * keys that end in periodKey. onCreate builds the views once, including ten fixed category rows.
 * onStart, the class popup and restored state call loadCategories to read the switch states and
 * the comma-delimited category string into the arrays, then updateLayoutVisibility and
 * updateCategoryViews to show them. Edits go through showCategoryEditor, which writes back through
 * saveCategories or deleteCategory. When standards grading is on for the class, the category
 * controls are hidden and a link to the grade scale screen is shown instead.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CategoriesAndWeightingNew extends AppCompatActivity {

    /**
     * Screen width in density-independent pixels, compared with 450 and 720 to pick padding and
     * column sizes.
     */
    public int screenDp;
    public int screenHeight;
    public int screenWidth;
    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    int privateMode = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Set true when the help overlay is added and false when the overlay is tapped away.
     */
    boolean tipVisible;
    LinearLayout tipLayout;
    /**
     * Compared with "ltablet", "mtablet", "phone" and "stablet" to choose orientation and help
     * text sizing.
     */
    String deviceType;

    LinearLayout contentLayout;
    int unitPadding;//Used to set padding throughout the screen, to allow devices of different sizes to render the layout properly
    TextView classSelector;
    int currentYear;
    int currentMarkingPeriod;
    int visibleClasses;

    /**
     * Zero-based index of the class being edited, used both into classNames and as the last part
     * of periodKey.
     */
    int currentPeriod;
    /**
     * Suffix of every per-class preference key, built as year*10000 + marking period*100 + class
     * index, so it stays unique only while the period and class values are below 100.
     */
    int periodKey;

    /**
     * Display density factor from the intent extras; multiplying a dp value by it gives pixels.
     */
    float screenScale;
    int textSizeBase;

    LinearLayout standardsLayout;
    TextView standardsMessage;
    TextView gradeOptionsLink;

    //Checkbox switches to enable category and weighting options.
    SwitchCompat weightingCheckBox;
    SwitchCompat categoryCheckBox;
    /**
     * These three flags mirror the preference keys "weightingEnabled", "categoryEnabled" and
     * "standardEnabled" plus periodKey for the current class.
     */
    boolean weightingEnabled;
    boolean categoryEnabled;
    boolean standardEnabled;
    LinearLayout checkboxLayout;

    //Header layout with the title "category" and "weight"
    LinearLayout headerLayout;
    TextView categoryHeader;
    TextView weightingHeader;

    LinearLayout fabContainer;

    /**
     * Resolved once in onCreate; its resourceId gives the borderless ripple background used by the
     * class selector and each category cell.
     */
    TypedValue selectableBackground;

    //Array to hold views displaying category names and weights, one name and one weight per row.
    TextView[] categoryNameViews=new TextView[10];
    TextView[] weightViews=new TextView[10];

    //Array to hold the category names and weights themselves, which are loaded from the preferences
    int maxClasses=20;//Size of the class name array
    /**
     * Number of valid leading entries in categoryNames and categoryWeights; slots at or past this
     * index can hold stale values and are not shown or saved.
     */
    int categoryCount = 0;
    String[] categoryNames=new String[10];
    /**
     * Weights are kept as strings; a category added while weighting is off keeps an empty weight.
     */
    String[] categoryWeights=new String[10];
    /**
     * Only the first visibleClasses entries are filled in onCreate.
     */
    String[] classNames=new String[maxClasses];

    //Decimal separator used to display the catgory weight value.
    String decimalSeparator;
    /**
     * Read from preferences; not used by the code of this screen.
     */
    boolean vibrateOnTouch;

    LinearLayout categoryListLayout;
    /**
     * One bordered row per category slot; updateCategoryViews hides the rows at or past
     * categoryCount.
     */
    LinearLayout[] categoryRows=new LinearLayout[10];
    LinearLayout[] categoryCells=new LinearLayout[10];//Clickable cell holding the category name and weight views

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectableBackground = new TypedValue();
        // Passing true resolves theme references, so resourceId can be handed straight to
        // setBackgroundResource.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        prefs=this.getSharedPreferences("UserDB", privateMode);
        prefsEditor=prefs.edit();

        // The starting intent must carry these extras; getExtras() returns null when there are
        // none, and the next line would then throw.
        Bundle extras = getIntent().getExtras();

        currentYear=extras.getInt("currentYear");
        currentMarkingPeriod=extras.getInt("currentMP");
        currentPeriod=extras.getInt("currentPeriod");
        textSizeBase=14;
        screenScale=extras.getFloat("scale");
        deviceType=extras.getString("deviceType");
        // Number of classes offered in the class popup and the copy dialog, 10 if never stored.
        visibleClasses=prefs.getInt("visibleClasses",10);

        // Example: year 1, marking period 2 and class 3 give 10000 + 200 + 3 = 10203, so the
        // category string for that class is stored under "w10203".
        periodKey=(currentYear*10000)+(currentMarkingPeriod*100)+currentPeriod;

        //Get the decimal separator used to format numerical values
        DecimalFormatSymbols decimalSymbols=DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A separator stored in preferences overrides the one from the device locale.
        decimalSeparator=prefs.getString("dseparator",""+decimalSymbols.getDecimalSeparator());

        vibrateOnTouch=prefs.getBoolean("vibrateTouch",false);

        // 5 dp in pixels; with a scale of 3 this is 15 px, and most paddings below are multiples
        // of it.
        unitPadding=(int)(5*screenScale);

        //Make sure phones are portrait oriented
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Find screen dimensions
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: a 1080 px wide screen at scale 3 is 360 dp, which takes the smallest size
        // branch below.
        screenDp = (int) (screenWidth / screenScale);//Screen width in DP

        //Linear layout that holds the category rows, to be inserted into the scrollview
        categoryListLayout=new LinearLayout(this);
        categoryListLayout.setOrientation(LinearLayout.VERTICAL);
        categoryListLayout.setBackgroundColor(Color.WHITE);
        categoryListLayout.setGravity(Gravity.CENTER);
        // On screens wider than 720 dp, a fifth of the width is padded on each side, so the list
        // fills the middle three fifths.
        if (screenDp>720){categoryListLayout.setPadding(screenWidth/5,0,screenWidth/5,0);}

        ScrollView categoryScrollView=new ScrollView(this);
        categoryScrollView.setBackgroundColor(Color.WHITE);

        //Create main layout content, and add it to the activity
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setBackgroundColor(Color.rgb(245, 245, 245));

        //Toolbar that holds buttons
        Toolbar ab=new Toolbar(this);
        setSupportActionBar(ab);
        ab.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Draw the back button with a custom vector drawable
        Drawable indicator = this.getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(indicator);
        ab.setTitleTextColor(Color.WHITE);
        ab.setElevation(10f);
        //Add the menus to the vertical layout
        verticalLayout.addView(ab);verticalLayout.addView(mainLayout);

        //Create the main content layout and add it to the main layout
        contentLayout = new LinearLayout(this);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setElevation(8f);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(contentLayout);

        //Generate the period name array
        int classNameKey=(currentYear*100)+currentMarkingPeriod;
        String periodNames=prefs.getString("cn"+classNameKey," ,,,,,,,,,,,,,,,,,,,,, ");
        // The stored string begins with a blank entry, so class i is found at nameSplit[i+1].
        // Example: " ,Math,,Art" gives Math for class 0, the Period 2 label for the empty class 1,
        // Art for class 2, and the Period 4 label for class 3 because there is no entry past index
        // 3.
        String[] nameSplit= periodNames.split(",");
        for (int i=0;i<visibleClasses;i++){
            if (nameSplit.length>i+1){
                if (nameSplit[i+1].equals("")){classNames[i]=getString(R.string.Period)+" "+(i+1);}
                else{
                    //Replace all instances of *! with commas, to help avoid problems with comma delimination when storing names
                    classNames[i]=nameSplit[i+1].replace("*!",",");
                }
            }
            else{classNames[i]=getString(R.string.Period)+" "+(i+1);}
        }

        //Period selector row
        LinearLayout subHeaderRow=new LinearLayout(this);
        subHeaderRow.setOrientation(LinearLayout.HORIZONTAL);
        classSelector=new TextView(this);
        classSelector.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        classSelector.setTextSize(18);
        classSelector.setPadding(unitPadding*3,unitPadding*2,unitPadding,unitPadding*2);
        classSelector.setGravity(Gravity.CENTER_VERTICAL);
        classSelector.setWidth(screenWidth/2);
        // Requires currentPeriod to be below visibleClasses, because only those entries of
        // classNames are filled.
        classSelector.setText(classNames[currentPeriod]);
        classSelector.setClickable(true);
        classSelector.setBackgroundResource(selectableBackground.resourceId);
        classSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show the class selection popup menu
                showClassList(classSelector);
            }
        });
        subHeaderRow.addView(classSelector);
        contentLayout.addView(subHeaderRow);

        //Standards layout
        standardsLayout=new LinearLayout(this);
        standardsLayout.setOrientation(LinearLayout.VERTICAL);
        standardsMessage=new TextView(this);
        standardsMessage.setText(getString(R.string.StandardsEnabledMessage));
        standardsMessage.setTextColor(Color.rgb(30,30,30));
        standardsMessage.setPadding(unitPadding*3,unitPadding*4,unitPadding*3,unitPadding);
        standardsMessage.setGravity(Gravity.CENTER);
        standardsMessage.setTextSize(18);
        gradeOptionsLink=new TextView(this);
        gradeOptionsLink.setTextSize(20);
        gradeOptionsLink.setGravity(Gravity.CENTER);
        gradeOptionsLink.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        gradeOptionsLink.setText(getResources().getString(R.string.MenuGradeOptions));
        gradeOptionsLink.setPadding(0,unitPadding*3,0,unitPadding);
        gradeOptionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the grade scale screen for the same year, term and class, passed under the
                // extra names that screen reads.
                Intent i=new Intent(CategoriesAndWeightingNew.this,GradeScale.class);
                i.putExtra("scale",screenScale);
                i.putExtra("deviceType",deviceType);
                i.putExtra("currentYearInt",currentYear);
                i.putExtra("currentTermInt",currentMarkingPeriod);
                i.putExtra("currentClassInt",currentPeriod);
                startActivity(i);
            }
        });
        standardsLayout.addView(standardsMessage);
        standardsLayout.addView(gradeOptionsLink);
        contentLayout.addView(standardsLayout);

        //Weighting and category checkbox layout
        checkboxLayout=new LinearLayout(this);
        checkboxLayout.setOrientation(LinearLayout.VERTICAL);
        checkboxLayout.setGravity(Gravity.CENTER);
        // 120 dp in pixels.
        int layoutHeight=(int)(screenScale*120);//Fixed height so the layout does not vary with the categories present
        checkboxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, layoutHeight));

        //Header layout
        headerLayout=new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        // 35 dp rounded to the nearest pixel: at scale 3, 105.5 truncates to 105.
        int minCheckBoxHeight= (int) (35 * screenScale +0.5f);

        categoryCheckBox=new SwitchCompat(this);
        categoryCheckBox.setMinHeight(minCheckBoxHeight);
        // categoryEnabled still has its default false here; the stored state is applied later by
        // loadCategories.
        categoryCheckBox.setChecked(categoryEnabled);
        categoryCheckBox.setText(" "+getString(R.string.CategoriesLabel)+"   ");
        categoryCheckBox.setTextSize(textSizeBase+2);
        categoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //If categories are selected, simply enable them
                    categoryEnabled=true;
                }else {
                    //If turning off categories, also turn off weighting
                    weightingEnabled=false;
                    // When weighting was on, this setChecked fires the weighting listener while
                    // categoryEnabled is still true. That listener takes its else branch,
                    // refreshes the rows to hide weights and stores weighting as off.
                    // categoryEnabled is cleared only on the line after.
                    weightingCheckBox.setChecked(weightingEnabled);
                    categoryEnabled=false;
                }
                prefsEditor.putBoolean("categoryEnabled"+periodKey,categoryEnabled);
                // commit writes synchronously, so the stored value is current before any other
                // screen reads it.
                prefsEditor.commit();
            }
        });

        weightingCheckBox=new SwitchCompat(this);
        weightingCheckBox.setMinHeight(minCheckBoxHeight);
        weightingCheckBox.setChecked(weightingEnabled);
        weightingCheckBox.setText(" "+getString(R.string.Weighting)+"   ");
        weightingCheckBox.setTextSize(textSizeBase+2);
        weightingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //If categories are not enabled, do not enable weighting
                if(categoryEnabled==false){
                    // Bounces the switch back off when categories are disabled. If the switch had
                    // turned on, this call runs the listener again and stores false.
                    weightingCheckBox.setChecked(false);
                } else {
                    if(isChecked){
                        weightingEnabled=true;
                    }else {
                        weightingEnabled=false;
                    }

                    // Shows or hides the weight column and header to match the new state.
                    updateCategoryViews();
                }

                // Stored in both branches, so the saved value matches weightingEnabled after each
                // toggle.
                prefsEditor.putBoolean("weightingEnabled"+periodKey,weightingEnabled);
                prefsEditor.commit();
            }
        });
        checkboxLayout.addView(categoryCheckBox);
        checkboxLayout.addView(weightingCheckBox);

        //Calculate the category and weight view size based on the screen size
        int categorySize,weightSize;
        // Example: 1080 px wide at scale 3 is 360 dp, so the weight column is 150 px and the name
        // column is 1080*0.9 - 300 = 672 px.
        if (screenDp < 450) {
            weightSize = (int) (50 * screenScale);
            categorySize = (int) (screenWidth * 0.9 - (weightSize*2));
        } else if (screenDp < 720) {
            weightSize = (int) (70 * screenScale);
            // Between 450 and 720 dp, the name column takes 40% of the screen width, and a third
            // of 80% above that.
            categorySize = (int) ((screenWidth*0.8 / 2));
        } else {
            weightSize = (int) (100 * screenScale);
            categorySize = (int) ((screenWidth*0.8 / 3));
        }
        int smallPadding= (int) (4 * screenScale);

        categoryHeader=new TextView(this);
        categoryHeader.setText(getString(R.string.CategoryText));
        categoryHeader.setTextSize(textSizeBase+4);
        categoryHeader.setTextColor(Color.BLACK);
        categoryHeader.setWidth(categorySize);
        categoryHeader.setGravity(Gravity.CENTER);
        categoryHeader.setTypeface(null, Typeface.BOLD);

        weightingHeader=new TextView(this);
        weightingHeader.setText(getString(R.string.Weighting));
        weightingHeader.setTextSize(textSizeBase+4);
        weightingHeader.setTextColor(Color.BLACK);
        weightingHeader.setGravity(Gravity.CENTER);
        weightingHeader.setTypeface(null, Typeface.BOLD);

        headerLayout.setPadding(0,smallPadding*4,0,smallPadding);
        headerLayout.addView(categoryHeader);headerLayout.addView(weightingHeader);

        //Each category name and weight is placed in its own cell. The category row around it
        //forms the border for the cell.
        for (int i=0;i<10;i++) {
            //This categoryRow forms the border around the cell which contains the actual views
            categoryRows[i] = new LinearLayout(this);
            categoryRows[i].setGravity(Gravity.CENTER);
            categoryRows[i].setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
            //Each cell will be clickable, and display a dialog to allow a category name and weight to be edited.
            categoryCells[i] = new LinearLayout(this);
            categoryCells[i].setOrientation(LinearLayout.HORIZONTAL);
            categoryCells[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            categoryCells[i].setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
            categoryCells[i].setGravity(Gravity.CENTER);
            categoryCells[i].setClickable(true);
            categoryCells[i].setBackgroundResource(selectableBackground.resourceId);
            // A final copy of the loop index, so each cell's listener opens the editor for its own
            // slot.
            final int categoryIndex = i;
            categoryCells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Click event to trigger category edit dialog
                    showCategoryEditor(categoryIndex);
                }
            });

            categoryNameViews[i] = new TextView(this);
            categoryNameViews[i].setWidth(categorySize);
            categoryNameViews[i].setSingleLine(true);
            categoryNameViews[i].setTextSize(textSizeBase + 4);
            categoryNameViews[i].setPadding(unitPadding, unitPadding, unitPadding * 2, unitPadding);
            categoryNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            categoryNameViews[i].setGravity(Gravity.CENTER);

            weightViews[i] = new TextView(this);
            weightViews[i].setWidth(weightSize);
            weightViews[i].setSingleLine(true);
            weightViews[i].setGravity(Gravity.CENTER);
            weightViews[i].setPadding(unitPadding * 2, unitPadding, unitPadding, unitPadding);
            weightViews[i].setTextSize(textSizeBase + 4);
            weightViews[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

            categoryCells[i].addView(categoryNameViews[i]);
            categoryCells[i].addView(weightViews[i]);

            //Add the cell to the category row which forms the visual border for the activity
            categoryRows[i].addView(categoryCells[i]);
            categoryListLayout.addView(categoryRows[i]);
        }

        contentLayout.addView(checkboxLayout);
        contentLayout.addView(headerLayout);

        // Bottom-right container for the add button, laid over the content by the FrameLayout
        // below.
        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        fabContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        //Do not clip the children as the FAB button shadow will be clipped on some devices
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);
        if (screenDp>720) {
            fabContainer.setPadding(unitPadding, unitPadding, unitPadding * 5, unitPadding * 6);
        } else {
            fabContainer.setPadding(unitPadding, unitPadding, unitPadding * 3, unitPadding * 3);
        }

        //Floating Action Button used to add new categories
        FloatingActionButton fab = new FloatingActionButton(this);
        fab.setImageDrawable(this.getDrawable(R.drawable.vector_add));
        fab.setBackgroundTintList( ColorStateList.valueOf(ContextCompat.getColor(this,R.color.fabRed)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new slot is at index categoryCount and is cleared so the editor opens empty.
                // categoryCount grows only when the editor's Save is pressed, so Cancel leaves the
                // slot unused.
                if (categoryCount <= 8) {
                    categoryNames[categoryCount] = "";categoryWeights[categoryCount] = "";
                    final int categoryIndex = categoryCount;
                    showCategoryEditor(categoryIndex);
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.Max10Categories));
                }
            }
        });
        fabContainer.addView(fab);


        //Create the main content area and add it to the activity content view
        FrameLayout frameLayout=new FrameLayout(this);
        // Children of a FrameLayout are stacked in order, so fabContainer, added second, floats
        // above the scrolling content.
        frameLayout.addView(verticalLayout);
        frameLayout.addView(fabContainer);

        categoryScrollView.addView(categoryListLayout);
        contentLayout.addView(categoryScrollView);

        setContentView(frameLayout);
    }

    @Override
    protected void onStart(){
        // onStart runs after onCreate and each time the screen becomes visible again, so the
        // category data is re-read from preferences after returning from another screen such as
        // the grade scale.
        super.onStart();

        loadCategories();

        updateLayoutVisibility();
    }

    /**
     * Writes the first categoryCount pairs as one string. Example: Tests/50 and Homework/25 give "
     * ,Tests,50,Homework,25, ", whose leading blank entry and trailing " " are what loadCategories
     * expects.
     */
    public void saveCategories(){
        String categoryString=" ,";

        for (int i=0;i<categoryCount;i++) {
            categoryString=(categoryString+categoryNames[i]+","+categoryWeights[i]+",");
        }
        //Blank entry to mark the end of the string
        categoryString=(categoryString+" ");

        // Saved under "w" plus periodKey, the key read by loadCategories and copyCategories.
        prefsEditor.putString("w"+periodKey,categoryString);
        prefsEditor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_weighting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                // The toolbar back arrow closes this screen without any further save; edits were
                // already committed as they were made.
                finish();
                break;
            case R.id.Help:
                showHelp();
                break;
            case R.id.Copy:
                copyCategories();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void copyCategories(){
        // One slot less than visibleClasses because the current class is left out, which assumes
        // currentPeriod is one of the visible classes.
        final String[] classNamesSimplified=new String[visibleClasses-1];
        final int[] classIndexes=new int[visibleClasses-1];

        //Create list of other classes not including the current class
        int classCount=0;
        // Example: 4 visible classes with currentPeriod 1 give classIndexes {0, 2, 3}, so choosing
        // the second list item copies to class 2.
        for(int i=0;i<visibleClasses;i++){
            if(i!=currentPeriod){
                classIndexes[classCount]=i;
                if(!classNames[i].equals("")){
                    classNamesSimplified[classCount]=classNames[i];
                }
                else {
                    classNamesSimplified[classCount]=getString(R.string.Period)+" "+(i+1);
                }
                classCount++;
            }
        }

        //Create and show dialog for selecting the class to copy the categories to
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.CopyCategoriesMessage));
        alert.setItems(classNamesSimplified, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target key keeps the same year and term and uses the chosen class index.
                int copyClassKey=(currentYear*10000)+(currentMarkingPeriod*100)+classIndexes[which];
                // Values are read back from preferences, not from the arrays; every change on this
                // screen is committed at once, so both agree.
                boolean copyWeighting=prefs.getBoolean("weightingEnabled"+periodKey,false);
                //Save weighting status
                prefsEditor.putBoolean("weightingEnabled"+copyClassKey,copyWeighting);
                boolean copyCategory=prefs.getBoolean("categoryEnabled"+periodKey,false);
                //Save category status
                prefsEditor.putBoolean("categoryEnabled"+copyClassKey,copyCategory);
                //Save category data
                String copiedCategories=prefs.getString("w"+periodKey," ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ");
                // Replaces whatever categories the target class already had.
                prefsEditor.putString("w"+copyClassKey,copiedCategories);
                prefsEditor.commit();
            }
        });
        alert.create().show();
    }

    public void showHelp() {
        // Each call adds a new overlay through addContentView; tapping hides that overlay with
        // GONE but leaves it in the view tree.
        tipVisible=true;//Set the tip visibility tag
        LinearLayout.LayoutParams LLParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        tipLayout = new LinearLayout(this);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.TipScreenColor));
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                tipVisible=false;//Set the tip visiblity tag
            }
        });

        int smallPadding=(int)(10*screenScale);
        TextView helpText=new TextView(this);
        String displayText;
        displayText=getString(R.string.CategoriesHelpText);
        helpText.setText(displayText);
        helpText.setTextColor(Color.WHITE);

        //Set the text size and padding according to the orientation and device type
        if(screenWidth<screenHeight){
            if(deviceType.equals("phone") || deviceType.equals("stablet")) {
                helpText.setTextSize(15);
                helpText.setPadding(smallPadding*2, smallPadding * 10, smallPadding*2, smallPadding);
            }
            else{
                helpText.setTextSize(16);
                // On larger tablets in portrait, the text is indented by a fifth of the screen
                // width.
                helpText.setPadding((int) (screenWidth *0.2), smallPadding * 10, smallPadding, smallPadding);
            }
        }
        else{
            if(deviceType.equals("phone") || deviceType.equals("stablet")) {
                helpText.setTextSize(14);
                helpText.setPadding((int) (screenWidth *0.2)+smallPadding, smallPadding * 10, smallPadding, smallPadding);
            }
            else {
                helpText.setTextSize(16);
                helpText.setPadding((int) (screenWidth * 0.2)+smallPadding, smallPadding * 10, smallPadding, smallPadding);
            }
        }

        TextView youTubeTutorial=new TextView(this);
        youTubeTutorial.setText(getString(R.string.YouTubeTutorial));
        youTubeTutorial.setPadding(unitPadding*6,unitPadding*2,unitPadding*3,unitPadding*2);
        youTubeTutorial.setTextSize(22);
        youTubeTutorial.setTextColor(Color.WHITE);
        youTubeTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the video address to whichever installed app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v=_K1BCfBQZT4"));
                startActivity(intent);
            }
        });

        tipLayout.addView(helpText);
        tipLayout.addView(youTubeTutorial);

        // addContentView stacks the overlay above the existing content, covering the whole screen.
        addContentView(tipLayout,LLParams);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        // This runs after onStart, whose load used the class from the intent, so the saved class
        // is applied and its data is loaded again here.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            //Restore the last viewed class
            currentPeriod=savedInstanceState.getInt("currentPeriod");
            periodKey=(currentYear*10000)+(currentMarkingPeriod*100)+currentPeriod;
            classSelector.setText(classNames[currentPeriod]);
            //Load class name and category info
            loadCategories();
            updateLayoutVisibility();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Only the class index is saved; everything else is rebuilt from the intent and
        // preferences.
        savedInstanceState.putInt("currentPeriod", currentPeriod);
    }

    public void loadCategories(){
        // Read-only on this screen; the flag decides between category editing and the standards
        // message.
        standardEnabled=prefs.getBoolean("standardEnabled"+periodKey,false);

        if(standardEnabled==false) {
            fabContainer.setVisibility(View.VISIBLE);
        }
        else {
            fabContainer.setVisibility(View.GONE);
        }
        //Load checkbox status
        weightingEnabled=prefs.getBoolean("weightingEnabled"+periodKey,false);
        categoryEnabled=prefs.getBoolean("categoryEnabled"+periodKey,false);

        categoryCheckBox.setChecked(categoryEnabled);
        weightingCheckBox.setChecked(weightingEnabled);

        //Retrieve category and weight data
        String[] categoryWeightPairs;
        //Get saved category weights which include a delimiter between the category name and weight, and a blank entry to mark the end of the string
        categoryWeightPairs=prefs.getString("w"+periodKey," , ").split(",");
        //Number of name and weight pairs, leaving out the leading and trailing blank entries
        int listPairSize=(categoryWeightPairs.length-2)/2;
        //Reset the category count
        categoryCount=0;
        //Finally, add each category from the delimited string that is not empty to the category arrays
        for(int i=0;i<listPairSize;i++){
            //Only add categories into the category list if category names exist.
            if (!categoryWeightPairs[(i*2)+1].equals("")){
                categoryNames[categoryCount]=categoryWeightPairs[(i*2)+1];
                categoryWeights[categoryCount]=categoryWeightPairs[(i*2)+2];
                categoryCount++;
            }
        }
    }

    /**
     * Shows the first categoryCount rows, with weight text depending on weightingEnabled, and
     * hides the remaining rows.
     */
    public void updateCategoryViews(){
        //If weighting is enabled, set the weighting text view to visible; otherwisw, set it to invisible to keep the correct spacing alignment
        if (weightingEnabled){weightingHeader.setVisibility(View.VISIBLE);}
        else{weightingHeader.setVisibility(View.INVISIBLE);}

        for (int i=0;i<10;i++){
            if (i<categoryCount) {
                categoryNameViews[i].setText(categoryNames[i]);
                if (weightingEnabled) {
                    weightViews[i].setVisibility(View.VISIBLE);
                    // A blank weight shows as empty text instead of a number.
                    if (categoryWeights[i].trim().equals("")){weightViews[i].setText("");}
                    else if (decimalSeparator.equals(".")){weightViews[i].setText(categoryWeights[i]);}
                    else {
                        //Replace all decimal points with commas when the decimal separator is not a period.
                        weightViews[i].setText(categoryWeights[i].replace(".",","));
                    }
                } else {weightViews[i].setVisibility(View.INVISIBLE);}
                categoryRows[i].setVisibility(View.VISIBLE);
            } else {
                categoryRows[i].setVisibility(View.GONE);
            }
        }
    }

    public void updateLayoutVisibility() {
        // In standards mode, the switches, header and category list are hidden and only the
        // standards message and grade options link show.
        if (standardEnabled) {
            checkboxLayout.setVisibility(View.GONE);
            categoryRows[0].setVisibility(View.GONE);
            categoryListLayout.setVisibility(View.GONE);
            standardsLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        } else {
            checkboxLayout.setVisibility(View.VISIBLE);
            categoryRows[0].setVisibility(View.VISIBLE);
            categoryListLayout.setVisibility(View.VISIBLE);
            standardsLayout.setVisibility(View.GONE);
            // Row visibility is then set per category by updateCategoryViews.
            updateCategoryViews();
        }

    }

    /**
     * index is either an existing category (below categoryCount), opened from its cell, or
     * categoryCount itself for a new slot opened from the add button; the title and the Delete
     * button depend on which.
     */
    public void showCategoryEditor(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final int possibleInsertIndex=index;

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        dialogLayout.setPadding(unitPadding*3, unitPadding, unitPadding, unitPadding*3);
        int editWidth= (int) (230 * screenScale);
        final EditText categoryEditText=new EditText(this);
        categoryEditText.setHint(getString(R.string.CategoryName));
        categoryEditText.setSingleLine(true);
        categoryEditText.setWidth(editWidth);
        // Pre-fills from the arrays, which the add button cleared for a new slot.
        categoryEditText.setText(categoryNames[possibleInsertIndex]);
        categoryEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        dialogLayout.addView(categoryEditText);//Weight edit text only added if weightingEnabled
        final EditText weightingEditText=new EditText(this);
        weightingEditText.setHint(getString(R.string.Weighting));
        weightingEditText.setText(categoryWeights[possibleInsertIndex]);
        weightingEditText.setWidth(editWidth/2);
        // Number-only input keeps the keyboard to digits, but the text is still parsed and checked
        // on Save.
        weightingEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        weightingEditText.setSingleLine(true);
        // Without weighting, no weight field is shown and the stored weight for this slot is left
        // unchanged on Save.
        if (weightingEnabled) {dialogLayout.addView(weightingEditText);}
        if (possibleInsertIndex <categoryCount) {
            builder.setTitle(getString(R.string.EditCategory));
        } else {
            builder.setTitle(getString(R.string.NewCategory));
        }

        //Show the keyboard on dialog launch
        InputMethodManager manager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        // The keyboard is forced open here, so each of the three buttons hides it again.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);

        builder.setView(dialogLayout);
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Never allow delimiter in category name
                categoryNames[possibleInsertIndex]=categoryEditText.getText().toString().replace(",", " ");
                // A new slot is counted only on Save, which is why Cancel on a new category leaves
                // categoryCount unchanged.
                if (possibleInsertIndex ==categoryCount){
                    categoryCount++;
                }
                if(weightingEnabled) {
                    try {
                        // Integer.parseInt normalizes the text, for example "007" becomes "7".
                        // Empty text or a value past Integer.MAX_VALUE throws and is stored as
                        // "0".
                        categoryWeights[possibleInsertIndex] =(""+Integer.parseInt(weightingEditText.getText().toString()));
                    } catch (NumberFormatException nfe) {
                        categoryWeights[possibleInsertIndex]="0";//Invalid or empty weights are saved as 0
                    }
                }
                // The full string is rewritten before the rows are refreshed, so the preferences
                // match the arrays after each Save.
                saveCategories();
                updateCategoryViews();
                //Hide the keyboard
                InputMethodManager manager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(categoryEditText.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //Hide the keyboard
                InputMethodManager manager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(categoryEditText.getWindowToken(), 0);
            }
        });

        // Delete is offered only for existing categories, since a new slot has nothing stored yet.
        if(possibleInsertIndex<categoryCount) {
            builder.setNeutralButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteCategory(possibleInsertIndex);
                    updateLayoutVisibility();
                    updateCategoryViews();
                    //Hide the keyboard
                    InputMethodManager manager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(categoryEditText.getWindowToken(), 0);
                }
            });
        }
        builder.create().show();
    }

    public void deleteCategory(int index) {
        // Shifts every later entry down one place over the removed index, then rewrites the stored
        // string in the same format as saveCategories. Example: with 3 categories, deleting index
        // 0 moves entries 1 and 2 to 0 and 1 and sets categoryCount to 2. The old last slot keeps
        // its value but lies past the count.
        int i = index;
        String categoryString=" ,";
        categoryCount--;
        while (i < categoryCount) {
            categoryNames[i]=categoryNames[i+1];
            categoryWeights[i]=categoryWeights[i+1];
            i++;
        }
        for (i=0;i<categoryCount;i++){
            categoryString=(categoryString+categoryNames[i]+",");
            categoryString=(categoryString+categoryWeights[i]+",");
        }
        categoryString=(categoryString+" ");
        prefsEditor.putString("w"+periodKey,categoryString);
        prefsEditor.commit();
    }

    public void showAlert(String title, String message){
        //Error notification to the user
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    //Handle the click event for the menu button to select a class.
    public void showClassList(View v) {
        //Create the popup menu object and add the classes to it
        final PopupMenu classListMenu=new PopupMenu(this,v);
        // Each menu item's id is the class index, so the selected item maps straight to
        // currentPeriod.
        for (int i=0;i<visibleClasses;i++){
            classListMenu.getMenu().add(0,i,0,classNames[i]);
        }
        classListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentPeriod =item.getItemId();
                // Recomputed before loading, because loadCategories reads every key through
                // periodKey.
                periodKey=(currentYear*10000)+(currentMarkingPeriod*100)+currentPeriod;
                //Load class name and category info
                loadCategories();
                updateLayoutVisibility();
                // The selector label is updated after the new class's data is loaded and shown.
                classSelector.setText(classNames[currentPeriod]);
                return true;
            }
        });
        //Show class list
        classListMenu.show();
    }
}
