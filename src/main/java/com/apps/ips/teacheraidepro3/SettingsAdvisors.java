/*
 * Lets the user view, add, edit and delete up to 30 advisors, each stored as a name, phone, email
 * and extra field inside one comma-joined string under the "advisors" key of the "UserDB"
 * preferences. onCreate parses that string into four parallel arrays, builds a fixed pool of 30
 * hidden card rows plus a floating add button, and calls refreshList to show the first
 * advisorCount rows. Tapping a card or the add button opens showEditDialog, whose Save and Delete
 * buttons change the arrays, rewrite the whole preference string and call refreshList again. The
 * arrays, advisorCount and the row views are shared state, and every write keeps entries 0 to
 * advisorCount-1 packed with no gaps.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

public class SettingsAdvisors extends AppCompatActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * maxAdvisors must be declared before the arrays below because field initializers run in order
     * and every array takes its length from it.
     */
    int mode = MODE_PRIVATE, maxAdvisors = 30;
    /**
     * Number of filled leading slots in the parallel arrays; slots at or beyond it may hold stale
     * copies and are hidden by refreshList.
     */
    int advisorCount = 0;
    TextView[] numberViews = new TextView[maxAdvisors];
    LinearLayout[] itemViews = new LinearLayout[maxAdvisors];
    TextView[] nameViews = new TextView[maxAdvisors];
    TextView[] phoneViews = new TextView[maxAdvisors];
    TextView[] emailViews = new TextView[maxAdvisors];
    String[] names = new String[maxAdvisors];
    String[] phones = new String[maxAdvisors];
    String[] emails = new String[maxAdvisors];
    /**
     * Fourth stored field per advisor; nothing here displays or edits it, but it is written back
     * on every save so its value survives.
     */
    String[] extraFields = new String[maxAdvisors];
    /**
     * One row per possible advisor, created once in onCreate; refreshList only toggles visibility
     * and text, so no views are added or removed later.
     */
    LinearLayout[] rowLayouts = new LinearLayout[maxAdvisors];

    float scale;
    int textSize;
    String deviceType;
    int spacing;
    // Help screen
    LinearLayout helpLayout;
    /**
     * Set while the help overlay is showing and cleared when it is tapped away.
     */
    boolean helpVisible;
    /**
     * Screen width in dp, used to pick card widths and the add button padding.
     */
    int screenWidthDp;
    int screenWidth, screenHeight;
    LinearLayout fabContainer;

    /**
     * Loads the saved advisors into the arrays, then builds the toolbar, the scrolling list of 30
     * row slots and the add button, and finally fills the visible rows before showing the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the theme's borderless ripple so each card can use it as a touch-feedback
        // background.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // Grab the user preferences
        preferences = getSharedPreferences("UserDB", mode);
        preferencesEditor = preferences.edit();

        // Grab the passed bundle
        Bundle extras = getIntent().getExtras();
        textSize = 16;
        // The launching intent must carry scale and deviceType; if it carries no extras at all,
        // extras is null and these lines throw.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");  // Values are: phone, stablet, mtablet, ltablet

        // Converts 5 dp into pixels using the passed density scale; dialog and help padding are
        // multiples of it.
        spacing = (int)(5 * scale);

        // Medium and large tablets allow for landscape orientation
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            // Force portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Assemble and format the advisor strings
        String advisorList = preferences.getString("advisors", " , ");
        // The default " , " splits into two blank entries, giving zero advisors below.
        String[] advisors = advisorList.split(","); // Unpack string into separate strings
        // A saved list looks like " ,Smith,555,a@b,x, "; splitting gives a leading blank, four
        // fields per advisor and a trailing blank, so 6 entries give (6-2)/4 = 1 advisor. The
        // trailing space also stops split from dropping an empty last extra field.
        int numAdvisors = (advisors.length - 2) / 4; // Four fields per advisor
        advisorCount = 0;
        for (int i = 0; i < numAdvisors; i++) {
            // Entries with an empty name are skipped and the rest are packed down, so advisorCount
            // can be less than numAdvisors.
            if (!advisors[i * 4 + 1].equals("")) {
                names[advisorCount] = advisors[i * 4 + 1];  // [0] is blank
                phones[advisorCount] = advisors[i * 4 + 2];
                emails[advisorCount] = advisors[i * 4 + 3];
                extraFields[advisorCount] = advisors[i * 4 + 4];
                advisorCount++;
            }
        }
        //Construct the layouts
        //Create a ScrollView to display the advisors
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.rgb(240,240,240));
        // Create the main layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.rgb(240,240,240));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(params);
        // Create the main list layout
        int padding = (int)(5*scale);
        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        listLayout.setBackgroundColor(Color.rgb(240,240,240));
        listLayout.setPadding(padding,5*padding,padding,0);
        // Toolbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.Advisors));
        toolbar.setElevation(10);
        mainLayout.addView(toolbar);
        mainLayout.addView(scrollView);
        // Check screen width
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: 1080 px at scale 2 gives 540 dp, which falls in the middle band below.
        screenWidthDp = (int) (screenWidth / scale);
        // Set the widths of the item views = screen width - number views
        int widthNumberViews = (int)(30 * scale);
        int widthItemViews = 0;
        // Cards take half the screen on wide displays, 80 percent on medium ones and the full
        // width otherwise, each less 50 dp for the number column; for 1080 px at scale 2 the
        // middle band gives (int)(864 - 100 + 0.5) = 764 px.
        if (screenWidthDp > 750) widthItemViews = (int)(0.5*screenWidth - 50 * scale + 0.5);
        else if (screenWidthDp > 450) widthItemViews = (int)(0.8 * screenWidth - 50 * scale + 0.5);
        else widthItemViews = (int)(screenWidth - 50 * scale + 0.5f);

        // Set up the list view
        for (int i = 0; i < maxAdvisors; i++) {
            // Item row layout
            rowLayouts[i] = new LinearLayout(this);
            // Builds all 30 rows up front, each hidden, with a number label and a card holding
            // name, phone and email lines.
            rowLayouts[i].setPadding(padding,padding,padding,padding);
            rowLayouts[i].setGravity(Gravity.CENTER_HORIZONTAL);
            rowLayouts[i].setClipToPadding(false); // Lets the card shadow draw into the padding
            rowLayouts[i].setClickable(true);
            rowLayouts[i].setVisibility(View.GONE);
            numberViews[i] = new TextView(this);
            numberViews[i].setWidth(widthNumberViews);
            numberViews[i].setPadding(padding,0,0,0);
            numberViews[i].setTextColor(Color.BLACK);
            numberViews[i].setTextSize(textSize + 2);
            // Single-digit labels get two trailing spaces to take roughly the width of a two-digit
            // number.
            if (i < 9) numberViews[i].setText((i+1) + "  ");
            else numberViews[i].setText("" + (i+1));
            // Item view layout
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setElevation(4);
            itemLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(widthItemViews,ViewGroup.LayoutParams.WRAP_CONTENT));
            itemViews[i] = new LinearLayout(this);
            itemViews[i].setOrientation(LinearLayout.VERTICAL);
            // Every card shares one listener that reads its index back from the tag.
            itemViews[i].setOnClickListener(itemClickListener);
            itemViews[i].setTag(i+100); // Offset to avoid button id = view tag
            itemViews[i].setPadding(2*padding,2*padding,2*padding,2*padding);
            // Applies the ripple resolved at the start of onCreate.
            itemViews[i].setBackgroundResource(outValue.resourceId);
            nameViews[i] = new TextView(this);
            nameViews[i].setTextSize(textSize+2);
            nameViews[i].setGravity(Gravity.START);
            nameViews[i].setTextColor(Color.rgb(30,30,30));
            nameViews[i].setEllipsize(TextUtils.TruncateAt.END);
            phoneViews[i]= new TextView(this);
            phoneViews[i].setPadding(2*padding,0,0,0);
            phoneViews[i].setTextSize(textSize+2);
            phoneViews[i].setGravity(Gravity.START);
            phoneViews[i].setTextColor(Color.rgb(60,60,60));
            phoneViews[i].setEllipsize(TextUtils.TruncateAt.END);
            phoneViews[i].setSingleLine(true);
            emailViews[i] = new TextView(this);
            emailViews[i].setPadding(2*padding,0,0,0);
            emailViews[i].setTextSize(textSize+2);
            emailViews[i].setGravity(Gravity.START);
            emailViews[i].setTextColor(Color.rgb(60,60,60));
            emailViews[i].setEllipsize(TextUtils.TruncateAt.END);
            emailViews[i].setSingleLine(true);
            itemViews[i].addView(nameViews[i]);
            itemViews[i].addView(phoneViews[i]);
            itemViews[i].addView(emailViews[i]);
            itemLayout.addView(itemViews[i]);
            rowLayouts[i].addView(numberViews[i]);
            rowLayouts[i].addView(itemLayout);
            listLayout.addView(rowLayouts[i]);
        }
        scrollView.addView(listLayout); // Add list to scroll view
        // Create an add advisor FAB
        fabContainer = new LinearLayout(this);
        fabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Pins the add button to the bottom end corner of the full-screen container.
        fabContainer.setGravity(Gravity.END|Gravity.BOTTOM);
        fabContainer.setClipChildren(false);
        fabContainer.setClipToPadding(false);
        // Check screen width to determine where to put the FAB
        if (screenWidthDp > 720) fabContainer.setPadding(padding,padding,5*padding,6*padding);
        else fabContainer.setPadding(padding, padding, 3*padding, 3*padding);
        // Wider screens get extra right and bottom padding so the button sits further from the
        // corner.
        FloatingActionButton btnAddAdvisor = new FloatingActionButton(this);
        btnAddAdvisor.setImageDrawable(getDrawable(R.drawable.vector_add));
        btnAddAdvisor.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.fabRed)));
        btnAddAdvisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is maxAdvisors (30), the size of every array. Passing
                // advisorCount as the position signals to the edit dialog that this is an add, not
                // an edit.
                if (advisorCount < maxAdvisors) {
                    // Blanks the next free slot so the dialog opens with empty fields; extraFields
                    // is also set so a later save writes an empty fourth field rather than a stale
                    // value.
                    names[advisorCount] = "";
                    emails[advisorCount] = "";
                    phones[advisorCount] = "";
                    extraFields[advisorCount] = "";
                    showEditDialog(advisorCount);
                }
                else showAlert(getString(R.string.Alert),getString(R.string.Max30Advisors));
            }
        });
        fabContainer.addView(btnAddAdvisor);

        // The FrameLayout stacks the add button over the toolbar and list so it floats above the
        // scrolling content.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mainLayout);
        frameLayout.addView(fabContainer);
        // Shows only the first advisorCount rows; the rest stay hidden.
        refreshList(); // Fills list
        setContentView(frameLayout);
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag() - 100; // To avoid button id = view tag
            // A tag of 103 gives position 3, the fourth advisor.
            showEditDialog(position);
        }
    };

    /**
     * A position below advisorCount edits that advisor; a position equal to advisorCount adds a
     * new one at the end, which is the only case where Delete is hidden and Save increments the
     * count.
     */
    public void showEditDialog(int position) {
        // Used for both adding and editing advisors
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        LinearLayout textFieldsLayout = new LinearLayout(this);
        ScrollView scrollView = new ScrollView(this);
        textFieldsLayout.setOrientation(LinearLayout.VERTICAL);
        textFieldsLayout.setPadding(spacing*2,spacing,spacing*2,spacing);

        // Create three text fields for name, phone, and email entry
        TextInputLayout til = new TextInputLayout(this);
        til.setHint(getString(R.string.LastNameHeader));
        final TextInputEditText lastNameEditText = new TextInputEditText(this);
        lastNameEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        lastNameEditText.setTextSize(textSize + 2);
        // Prefills each field from the arrays, which for an add were just blanked by the add
        // button.
        lastNameEditText.setText(names[position]);
        til.addView(lastNameEditText);

        TextInputLayout til2 = new TextInputLayout(this);
        til2.setHint(getString(R.string.MobileNumber));
        final TextInputEditText mobileNumberEditText = new TextInputEditText(this);
        mobileNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mobileNumberEditText.setTextSize(textSize + 2);
        mobileNumberEditText.setText(phones[position]);
        til2.addView(mobileNumberEditText);

        TextInputLayout til3 = new TextInputLayout(this);
        til3.setHint(getString(R.string.Email));
        final TextInputEditText emailAddressEditText = new TextInputEditText(this);
        emailAddressEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailAddressEditText.setTextSize(textSize + 2);
        emailAddressEditText.setText(emails[position]);
        til3.addView(emailAddressEditText);
        // Turn off autofill
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lastNameEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            mobileNumberEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            emailAddressEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        textFieldsLayout.addView(til);
        textFieldsLayout.addView(til2);
        textFieldsLayout.addView(til3);
        scrollView.addView(textFieldsLayout);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the dialog; each dialog button hides it again through the
        // name field's window token.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Set up the dialog box
        alertDialog.setTitle(getString(R.string.AdvisorDetails));
        alertDialog.setView(scrollView);
        // Set up functionality of the EditText fields
        alertDialog.setPositiveButton(getString(R.string.Save),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Gather the text from each text field, prepare it for Preferences, set views to new text, and update list and string
                String name = lastNameEditText.getText().toString();
                name = name.replace(","," "); // Substitute spaces for commas
                names[position] = name;
                String phone = mobileNumberEditText.getText().toString();
                phone = phone.replace(","," "); // Substitute spaces for commas
                phones[position] = phone;
                String email = emailAddressEditText.getText().toString();
                email = email.replace(","," "); // Substitute spaces for commas
                emails[position] = email;
                // Update the single item view and the item advisor string
                nameViews[position].setText(names[position]);
                nameViews[position].setText(PhoneNumberUtils.formatNumber(phones[position], Locale.getDefault().getCountry()));
                nameViews[position].setText( emails[position]);
                // Only an add reaches position == advisorCount, so only an add grows the count,
                // before the list string is rebuilt.
                if (position == advisorCount) advisorCount++;
                // Rebuilds the whole list from the arrays in the same layout onCreate parses: a
                // leading blank, then name, phone, email and extra field per advisor, each
                // followed by a comma.
                String newAdvisorString = " ,"; // Include delimiter at beginning of list
                for (int index = 0; index < advisorCount; index++) {
                    newAdvisorString += names[index] + "," + phones[index] + ","
                            + emails[index] + "," + extraFields[index] + ",";
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(lastNameEditText.getWindowToken(), 0);
                // Write the advisor string to advisor preferences
                preferencesEditor.putString("advisors", newAdvisorString + " "); // Trailing space ends the list
                // commit writes synchronously, so the stored list matches the arrays before
                // refreshList redraws from them.
                preferencesEditor.commit();
                // Update the list
                refreshList();
            }
        });
        // Delete is offered only for an existing advisor, so deleteAdvisor always gets a position
        // below advisorCount.
        if (position != advisorCount) {
            alertDialog.setNeutralButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Rewrites the arrays and preferences first, then redraws so the removed row
                    // disappears and the later rows move up.
                    deleteAdvisor(position);
                    refreshList();
                    // Hide keyboard
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(lastNameEditText.getWindowToken(), 0);
                }
            });
        }
        alertDialog.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(lastNameEditText.getWindowToken(), 0);
            }
        });
        alertDialog.show();
        // Focus goes to the name field after the dialog is shown so typing starts there.
        lastNameEditText.requestFocus();
    }

    /**
     * Example: with 3 advisors, deleting position 0 lowers the count to 2 and copies slot 1 into 0
     * and slot 2 into 1; slot 2 keeps a stale copy, but refreshList hides it and the next add
     * overwrites it.
     */
    public void deleteAdvisor(int position) {
        advisorCount--;
        for (int i = position; i < advisorCount; i++) {
            names[i] = names[i + 1];
            phones[i] = phones[i + 1];
            emails[i] = emails[i + 1];
            extraFields[i] = extraFields[i + 1];
        }
        // Write the advisor string to preferences
        String newAdvisorString = " ,";
        // Writes the same format that onCreate parses and the Save button writes, so the three
        // stay interchangeable.
        for (int i = 0; i < advisorCount; i++) {
            newAdvisorString += names[i] + ",";
            newAdvisorString += phones[i] + ",";
            newAdvisorString += emails[i] + ",";
            newAdvisorString += extraFields[i] + ",";
        }
        newAdvisorString += " "; // Trailing space ends the list
        preferencesEditor.putString("advisors", newAdvisorString);
        preferencesEditor.commit();
    }

    /**
     * Inflates the toolbar menu, which supplies the Help item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_advisor_list, menu);
        return true;
    }


    /**
     * The toolbar back arrow closes this screen; Help shows the tip overlay.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.Help:
                showHelp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call adds a fresh full-screen overlay on top of the content with addContentView;
     * tapping it hides it rather than removing it.
     */
    public void showHelp() {
        helpVisible = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        helpLayout = new LinearLayout(this);
        helpLayout.setOrientation(LinearLayout.VERTICAL);
        helpLayout.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        helpLayout.setPadding(spacing,8*spacing,spacing,spacing);
        // Detect taps
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.GONE);
                helpVisible = false;
            }
        });
        int padding = (int)(10*scale);
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.AdvisorHelpText));
        textView.setTextColor(Color.WHITE);
        // Orientation is judged from the screen size captured in onCreate, so a rotation after
        // that is not reflected here.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                textView.setTextSize(14);
                textView.setPadding(padding,padding,padding,padding);
            }
            else { // for tablets
                textView.setTextSize(16);
                // The larger left padding on tablets moves the text in from the edge; at 1600 px
                // wide and scale 2, padding is 20, so the left padding is 320 + 80 = 400 px.
                textView.setPadding((int)(0.2*screenWidth)+4*padding,padding,padding,padding);

            }
        }
        else { // Landscape
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                textView.setTextSize(14);
                textView.setPadding((int)(0.2*screenWidth)+padding,2*padding,padding,padding);
            }
            else { // for tablets
                textView.setTextSize(16);
                textView.setPadding((int)(0.2*screenWidth)+padding,3*padding,padding,padding);
            }
        }
        helpLayout.addView(textView);
        addContentView(helpLayout, params);
    }

    /**
     * Shows and fills rows 0 to advisorCount-1 from the arrays and hides the rest; the phone
     * number is formatted for the user's country only on screen, while the stored string stays as
     * typed.
     */
    public void refreshList() {
        for (int i = 0; i < maxAdvisors; i++) {
            if (i < advisorCount) {
                rowLayouts[i].setVisibility(View.VISIBLE);
                nameViews[i].setText(names[i]);
                phoneViews[i].setText(PhoneNumberUtils.formatNumber(phones[i], Locale.getDefault().getCountry()));
                emailViews[i].setText(emails[i]);
            } else rowLayouts[i].setVisibility(View.GONE);
        }
    }

    /**
     * Shows a simple dismissible message, used when the 30-advisor limit is reached.
     */
    public void showAlert(String title, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // just dismisses alert
                    }
                });
        builder.create().show();
    }

}
