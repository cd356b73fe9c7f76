/*
 * Lets the user edit two lists of ten short quick-note phrases, positive and negative, kept as
 * comma-joined strings in the "UserDB" preferences. onCreate reads both stored strings through
 * loadNotes into positiveNotes and negativeNotes, builds ten EditText rows, and updateNoteFields
 * copies the list chosen by noteMode into them. Tapping a header tab first runs saveNotes, which
 * moves field text back into the current list and commits that list's string, then flips noteMode
 * and refills the fields. The same save runs on back, on the toolbar home button and in
 * onSaveInstanceState, so noteFields must already be built when any of these fire.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SettingsQuickNotes extends AppCompatActivity{

    /**
     * Density factor from the intent extras; pixel sizes here are multiples of it, e.g. scale 2.0
     * gives unitPadding = 10px.
     */
    float scale;

    LinearLayout rootLayout;

    /**
     * Zero is Context.MODE_PRIVATE, passed as the mode to getSharedPreferences.
     */
    int privateMode = 0;
    int screenWidth;
    int screenHeight;
    int noteTextSize;
    int unitPadding;



    /**
     * Holds "positive" or "negative"; it selects which array updateNoteFields shows and which
     * preference key saveNotes writes.
     */
    String noteMode;
    /**
     * Holds each note in stored form, with commas encoded as "*!" and line breaks flattened to
     * spaces; index i pairs with noteFields[i].
     */
    String[] positiveNotes = new String[10];
    String[] negativeNotes = new String[10];

    /**
     * Ten fields shared by both modes; their text is swapped on a mode change, so field x edits
     * note x of whichever list is active.
     */
    EditText[] noteFields = new EditText[10];

    TextView positiveHeader;
    TextView positiveIndicator;
    TextView negativeHeader;
    TextView negativeIndicator;
    String deviceType;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        // The launching intent must carry "scale" and "deviceType", because deviceType.equals is
        // called below without a null check.
        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");

        noteMode = "positive";

        Point screenSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        unitPadding = (int) (scale*5);

        //Setup Views

        //Set Note Textsize based on device
        if(deviceType.equals("phone") || deviceType.equals("stablet"))
            noteTextSize = 16;
        else
            noteTextSize = 18;

        // Field column width. Example with scale 2 (padding 10): portrait phone 1080 wide gives
        // 1080 - 20 = 1060; portrait tablet 1600 wide gives 1600*0.7 - 20 = 1100; landscape phone
        // 1920 wide gives 960 - 20 = 940.
        int padding = (int) (scale*5);
        int fieldWidth;
        if (screenWidth < screenHeight) {

            if (deviceType.equals("phone") || deviceType.equals("stablet"))
                fieldWidth = screenWidth - padding * 2;
            else
                fieldWidth = (int) (screenWidth * 0.7 - padding * 2);
        }
        else {
            if(deviceType.equals("phone") || deviceType.equals("stablet"))
                fieldWidth = screenWidth/2 - padding*2;
            else
                fieldWidth = (int) (screenWidth * 0.4 - padding * 2);
        }


        final ScrollView rowScroller = new ScrollView(this);
        rowScroller.setBackgroundColor(Color.WHITE);
        rowScroller.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rowScroller.setFillViewport(true);

        rootLayout = new LinearLayout(this);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
        rootLayout.setGravity(1);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        //Set Up Toolbar

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

            Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
            // Tinted white with SRC_ATOP so the arrow matches the white title on the toolbar
            // color.
            backArrow.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.QuickNotes));
        toolbar.setElevation(10f);
        rootLayout.addView(toolbar);

        //disable landscape orientation on phones and small tablets
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int indexButtonPadding = (int) (scale*5);
        int noteFieldLeftPadding = 0;

        //Create Layouts
        LinearLayout fieldLayout = new LinearLayout(this);
        fieldLayout.setOrientation(LinearLayout.VERTICAL);
        fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(fieldWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        fieldLayout.setPadding(noteFieldLeftPadding, indexButtonPadding*2, 0, indexButtonPadding*4);
        fieldLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        //Load notes
        loadNotes();

        //Create dynamic helper variables
        int dividerHeight = (int) (scale*4);

        //Positive Note button

        LinearLayout positiveNoteButtonLayout = new LinearLayout(this);
        positiveNoteButtonLayout.setOrientation(LinearLayout.VERTICAL);
        positiveNoteButtonLayout.setGravity(Gravity.CENTER);
        positiveNoteButtonLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Saving first writes the fields into the current mode's array and preferences;
                // without it, updateNoteFields would overwrite the unsaved edits with the other
                // list.
                saveNotes();

                //Toggle Headline Color
                positiveHeader.setTextColor(Color.rgb(10,80,138));
                positiveIndicator.setBackgroundColor(Color.rgb(10, 80, 138));

                negativeHeader.setTextColor(Color.rgb(180, 180, 180));
                negativeIndicator.setBackgroundColor(Color.TRANSPARENT);

                // Set only after saveNotes, because saveNotes reads noteMode to decide which array
                // and key receive the field text.
                noteMode = "positive";

                updateNoteFields();
            }
        });

        //initialize positive note views
        positiveHeader = new TextView(this);
        positiveHeader.setText(getString(R.string.PositiveNoteHeader));
        positiveHeader.setTextSize(20);
        positiveHeader.setPadding(unitPadding *3, unitPadding, unitPadding *3, 0);

        positiveIndicator = new TextView(this);
        positiveIndicator.setHeight(dividerHeight);

        positiveNoteButtonLayout.addView(positiveHeader);
        positiveNoteButtonLayout.addView(positiveIndicator);

        //Negative Note button
        LinearLayout negativeNoteButtonLayout = new LinearLayout(this);
        negativeNoteButtonLayout.setOrientation(LinearLayout.VERTICAL);
        negativeNoteButtonLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                saveNotes();

                negativeHeader.setTextColor(Color.rgb(10,80,138));
                negativeIndicator.setBackgroundColor(Color.rgb(10,80,138));

                positiveHeader.setTextColor(Color.rgb(180,180,180));
                positiveIndicator.setBackgroundColor(Color.TRANSPARENT);

                noteMode = "negative";
                updateNoteFields();
            }
        });

        //initialize negative note views
        negativeHeader = new TextView(this);
        negativeHeader.setText(getString(R.string.NegativeNoteHeader));
        negativeHeader.setTextSize(20);
        negativeHeader.setPadding(unitPadding*3, unitPadding, unitPadding *3, 0);

        negativeIndicator = new TextView(this);
        negativeIndicator.setHeight(dividerHeight);

        negativeNoteButtonLayout.addView(negativeHeader);
        negativeNoteButtonLayout.addView(negativeIndicator);

        //Add the buttons to the view
        LinearLayout noteTypeButtonLayout = new LinearLayout(this);
        noteTypeButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        noteTypeButtonLayout.setGravity(Gravity.CENTER);
        noteTypeButtonLayout.addView(positiveNoteButtonLayout);
        noteTypeButtonLayout.addView(negativeNoteButtonLayout);



        // Row of the two header tabs; each tab is a header TextView above a thin indicator bar
        // whose color marks the active mode.
        rootLayout.addView(noteTypeButtonLayout);

        //Toggle Text
        negativeHeader.setTextColor(Color.rgb(180, 180, 180));
        // Starting colors match noteMode, which onCreate sets to "positive";
        // onRestoreInstanceState may change the mode afterwards.
        negativeIndicator.setBackgroundColor(Color.TRANSPARENT);

        //highlight the first item
        positiveHeader.setTextColor(Color.rgb(10, 80, 138));
        positiveIndicator.setBackgroundColor(Color.rgb(10, 80, 138));


        //Generate the EditText fields for the notes
        for(int x = 0; x < 10; x++){//matches the note array position to the view index

            // Single-line fields, so "|" decoded to a line break by updateNoteFields is flattened
            // back to a space when saveNotes runs.
            noteFields[x] = new EditText(this);
            noteFields[x].setTextSize(noteTextSize);
            noteFields[x].setSingleLine(true);
            fieldLayout.addView(noteFields[x]);
        }

        //Set up main layout

        LinearLayout mainLayout = new LinearLayout(this);
        // By this point loadNotes has filled both arrays and all ten fields exist, which the
        // updateNoteFields call below depends on.
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Set Views based on previous selection
        updateNoteFields();

        //Add Layouts to main layout
        mainLayout.addView(fieldLayout);

        //Add main layout to the scroll view
        rowScroller.addView(mainLayout);
        rootLayout.addView(rowScroller);

        // The toolbar, tabs and scroller were added to rootLayout in order, so this is the full
        // screen.
        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_quicknotes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            // Home saves before finish so edits in the open mode reach preferences.
            case android.R.id.home:
                saveNotes();
                finish();
                break;
            // Reset is only confirmed through the dialog; nothing changes until its positive
            // button is pressed.
            case R.id.LoadDefaults:
                showResetDialog();
                break;
        }

        // super runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Reads both stored strings, falling back to resource defaults when a key is missing, and
     * splits them on commas. A stored string looks like " ,a,b,...,j, ", so piece 0 is the leading
     * " " and pieces 1..10 are the notes; e.g. " ,Hi*!Sam,b,c,d,e,f,g,h,i,j, " puts "Hi*!Sam" into
     * positiveNotes[0]. Fewer than 11 pieces throws ArrayIndexOutOfBoundsException.
     */
    public void loadNotes(){

        //get saved array based on ID
        String positives = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes));
        String negatives = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes));

        //break array into individual strings
        String[] tempPositives = positives.split(",");
        String[] tempNegatives = negatives.split(",");

        //load notes to arrays
        for(int i = 0; i < 10; i++)
        {
            positiveNotes[i] = tempPositives[i+1];//offset by 1 to account for extra space
            negativeNotes[i] = tempNegatives[i+1];
        }
    }

    /**
     * Same parsing as loadNotes but reading only the resource defaults; it replaces both arrays
     * and writes nothing to preferences.
     */
    public void loadDefaultNotes(){

        //get default notes
        String positives = getString(R.string.DefaultPositiveNotes);
        String negatives = getString(R.string.DefaultNegativeNotes);

        //break array into individual strings
        String[] tempPositives = positives.split(",");
        String[] tempNegatives = negatives.split(",");

        //load notes to arrays
        for(int i = 0; i < 10; i++)
        {
            positiveNotes[i] = tempPositives[i+1];//offset by 1 to account for extra space
            negativeNotes[i] = tempNegatives[i+1];
        }
    }

    /**
     * Decodes the stored form for display: "*!" becomes "," and "|" becomes a line break, so "Well
     * done*!Sam" shows as "Well done,Sam". Only the list named by noteMode is shown; any value
     * other than "positive" selects the negative list.
     */
    public void updateNoteFields(){

        //Load note fields based on mode

        if(noteMode.equals("positive")){

            //iterate through note EditTexts and load the notes of the current mode into them
            for(int x = 0; x < 10; x++)
            {
                //replace temporary sacrificial comma substitutor with commas
                noteFields[x].setText(positiveNotes[x].replace("*!",",").replace("|", "\n"));


            }
        }
        else
        {
            //iterate through note EditTexts and load the notes of the current mode into them
            for(int x = 0; x < 10; x++)
            {
                //replace temporary sacrificial comma substitutor with commas
                noteFields[x].setText(negativeNotes[x].replace("*!",",").replace("|", "\n"));

            }
        }
    }

    /**
     * Builds both comma-joined strings from the same ten fields, but only the one for the current
     * noteMode is stored, so the other key keeps its previous value. Each field's commas become
     * "*!" so they don't split into extra notes, and line breaks become spaces. The current mode's
     * array is updated too, so updateNoteFields can later show it without reloading.
     */
    public void saveNotes(){

        // The leading " ," supplies piece 0 that loadNotes skips with its i+1 offset.
        String positiveString = " ,";
        String negativeString = " ,";

        //Save notes to comma-separated-strings

        for(int x = 0; x < 10; x++)//use comma replacement to prevent comma save error
        {
            positiveString += noteFields[x].getText().toString().replace(",","*!").replace("\n", " ") + ",";
            negativeString += noteFields[x].getText().toString().replace(",","*!").replace("\n", " ") + ",";

            //get current mode
            if(noteMode.equals("positive"))
                positiveNotes[x] = noteFields[x].getText().toString().replace(",","*!").replace("\n", " ").replace("\r", " ");
            else
                negativeNotes[x] = noteFields[x].getText().toString().replace(",","*!").replace("\n", " ").replace("\r", " ");
        }

        // The trailing " " keeps empty notes: ten blank fields give " ,,,,,,,,,,, " which splits
        // into 12 pieces, whereas without it String.split drops trailing empty strings and leaves
        // just [" "], making loadNotes fail.
        positiveString += " ";
        negativeString += " ";

        //store the notes string of the current mode
        if(noteMode.equals("positive"))
            prefsEditor.putString("positiveNotes",positiveString);
        else
            prefsEditor.putString("negativeNotes", negativeString);

        // commit writes synchronously, so the data is stored before callers such as onBackPressed
        // call finish.
        prefsEditor.commit();
    }

    //Show a dialog box asking if the user wishes to proceed
    public void showResetDialog(){

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(getString(R.string.ResetCustomAttendanceTitle)).setCancelable(
                true).setPositiveButton(getString(R.string.ResetTitle), new DialogInterface.OnClickListener() {
            // Resets both arrays to the defaults and shows the current one; preferences change
            // only when saveNotes next runs, and then only for the mode active at that time.
            public void onClick(DialogInterface dialog, int id) {

                //DO Custom actions
                loadDefaultNotes();
                updateNoteFields();

            }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            // Cancel does nothing; the dialog closes on its own.
            public void onClick(DialogInterface dialog, int id) {
                //Cancel Reset
            }
        });
        // 3. Get the AlertDialog from create()
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mode is kept across recreation; the notes themselves go to preferences through
        // saveNotes, where the next onCreate's loadNotes finds them.
        outState.putString("mode", noteMode);

        saveNotes();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        if(savedInstanceState != null) {
            // Runs after onCreate, so the header views and fields already exist when the colors
            // and text are set here.
            noteMode = savedInstanceState.getString("mode");

            if(noteMode.equals("positive")) {

                //Toggle Headline Color
                positiveIndicator.setTextColor(Color.rgb(10, 80, 138));
                negativeIndicator.setBackgroundColor(Color.rgb(10, 80, 138));

                negativeHeader.setTextColor(Color.rgb(180, 180, 180));
                negativeIndicator.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                //Toggle Headline Color
                negativeHeader.setTextColor(Color.rgb(10, 80, 138));
                negativeIndicator.setBackgroundColor(Color.rgb(10, 80, 138));

                positiveHeader.setTextColor(Color.rgb(180, 180, 180));
                positiveIndicator.setBackgroundColor(Color.TRANSPARENT);
            }

            // Refills the fields from the array for the restored mode, which loadNotes filled in
            // onCreate.
            updateNoteFields();
        }
    }
    @Override
    public void onBackPressed(){
        // Save before finishing so back behaves like the toolbar home button.
        saveNotes();
        finish();

    }

}
