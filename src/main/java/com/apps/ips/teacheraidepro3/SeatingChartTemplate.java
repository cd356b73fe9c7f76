/*
 * Lets the user lay out seat boxes on a large square, scrollable area by dragging them, with two
 * templates per school year saved in SharedPreferences as comma-separated coordinate strings.
 * onCreate builds the toolbar, the scroll containers and the add button, creates a fixed pool of
 * seat views, and then loadCoordinates attaches the first seatCount of them at their stored
 * positions. The shared invariant is that the seats in use are always seatViews[0] to
 * seatViews[seatCount-1], attached in that order. Dragging, adding, removing, generating a grid
 * and switching templates all change that prefix. Positions are written back on template switch,
 * removal, grid creation, back or up navigation, and instance-state saves.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SeatingChartTemplate extends AppCompatActivity implements View.OnTouchListener {
    ScrollView scrollView;
    HorizontalScrollView horizontalScrollView;
    RelativeLayout seatingArea;
    LinearLayout contentLayout;
    LinearLayout buttonLayout;
    LinearLayout helpLayout;
    /**
     * Density factor passed in by the caller; every dp size in this class is multiplied by it to
     * get pixels, and divided by it when saving.
     */
    float scale;
    String deviceType;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int prefsMode = Context.MODE_PRIVATE;
    boolean largeIcons;
    int unitPadding;
    int screenWidth, screenHeight;
    int dpWidth, dpHeight;
    int seatCount;
    /**
     * Size of the seat-view pool and the hard cap on seats; addSeat stops here, and the seat-count
     * menu never offers more than this.
     */
    int maxSeats = 200;
    int seatWidth;
    int seatHeight;
    int seatGap;
    /**
     * Either 1 or 2, set from the template popup; it is part of the preferences key, so it picks
     * which saved layout is read or written.
     */
    int templateNumber = 1;
    boolean portrait;
    TextView templateButton;
    int seatsPerRow;
    int currentYear;
    int displayPixelWidth;
    /**
     * Pool of seat views created once in createSeats and reused; a seat's number is its index in
     * this array, not anything stored.
     */
    LinearLayout[] seatViews = new LinearLayout[maxSeats];
    TextView[] seatLabels = new TextView[maxSeats];
    /**
     * Distance from the finger to the seat's top-left margin at touch-down, so the seat keeps the
     * same grab point while moving.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Seat count chosen in the grid dialog; it is applied to seatCount only when Save is pressed.
     */
    int pendingSeatCount;
    float downX, downY;
    /**
     * Pixel positions of the seats from the last loadCoordinates; drags and addSeat do not update
     * it, and scrollToBottom reads it.
     */
    int[][] seatPositions = new int[maxSeats][2];
    boolean helpVisible = false;
    /**
     * True until the first onStart has scrolled to the lowest seat, so returning to the activity
     * later keeps the user's scroll position.
     */
    boolean helpInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        // Resolves the borderless ripple background that is later applied to the template button
        // so it shows touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        portrait = prefs.getBoolean("seatingPortrait", true);

        // Get setting for large/small icons. Default to small on phones, large elsewhere
        if (deviceType.equals("phone"))
            largeIcons = prefs.getBoolean("useLargeIcons", false);
        else
            largeIcons = prefs.getBoolean("useLargeIcons", true);

        // Base padding of 5 dp in pixels, reused by the toolbar, the floating button layout, the
        // dialog rows and the final scroll offset.
        unitPadding = (int) ((scale * 5));

        // Large sizes are exactly 1.5 times the small ones (75/50, 90/60, 15/10); saveCoordinates
        // and loadCoordinates rely on this ratio to share one stored layout between both icon
        // sizes.
        if (largeIcons) {
            seatWidth = (int) ((scale * 75));
            seatHeight = (int) ((scale * 90));
            seatGap = (int) ((scale * 15));
        }
        else {
            seatWidth = (int) ((scale * 50));
            seatHeight = (int) ((scale * 60));
            seatGap = (int) ((scale * 10));
        }

        // Get the screen parameters
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen size in dp; only dpWidth is used, to give the floating button extra padding when
        // the width is over 720 dp.
        dpWidth = (int) ((screenWidth / scale));
        dpHeight = (int) ((screenHeight / scale));

        // Get the device's full screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        displayPixelWidth = metrics.widthPixels;

        // Build basic layout
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(this);
        horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Set up navigation panel
        int navigationDrawerWidth;
        // The left panel takes a quarter of the width on phones and small tablets and a fifth on
        // other devices.
        if (deviceType.equals("phone") || deviceType.equals("stablet"))
            navigationDrawerWidth = screenWidth / 4;
        else
            navigationDrawerWidth = screenWidth / 5;
        LinearLayout navigationPanel = new LinearLayout(this);
        navigationPanel.setLayoutParams(new LayoutParams(navigationDrawerWidth, LayoutParams.MATCH_PARENT));
        navigationPanel.setOrientation(LinearLayout.VERTICAL);
        navigationPanel.setGravity(Gravity.CENTER_VERTICAL);
        navigationPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        // Add the views to the root layout
        rootView.addView(navigationPanel);

        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootView.addView(verticalLayout);

        // Build the toolbar
        Toolbar actionBar = new Toolbar(this);
        setSupportActionBar(actionBar);
        actionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable folderDrawable = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(folderDrawable);
        actionBar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.SeatingTemplates));
        actionBar.setElevation(10);

        // Set up toolbar button parameters
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.gravity = Gravity.CENTER;
        buttonParams.weight = 3;
        // Build toolbar layout. Set background to be the same color as toolbar
        LinearLayout toolbarLayout = new LinearLayout(this);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setGravity(Gravity.CENTER_VERTICAL);
        toolbarLayout.setPadding(unitPadding, unitPadding * 2, unitPadding, unitPadding);
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        templateButton = new TextView(this);
        templateButton.setText(getString(R.string.Template)+" "+String.valueOf(templateNumber));
        templateButton.setTextColor(Color.WHITE);
        templateButton.setTextSize(18);
        templateButton.setGravity(Gravity.CENTER_VERTICAL);
        templateButton.setBackgroundResource(outValue.resourceId);
        templateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplateMenu(templateButton);
            }
        });

        toolbarLayout.addView(templateButton);

        seatingArea = new RelativeLayout(this);

        // The seating area is a fixed square, larger when large icons are in use
        int seatingAreaWidth;
        int seatingAreaHeight;

        // 1366 dp is about 1.5 times 910 dp, so the area grows in the same ratio as the seats and
        // a saved layout fills it the same way at either icon size.
        if (largeIcons) {
            seatingAreaWidth = (int) (scale * 1366);
            seatingAreaHeight = (int) (scale * 1366);
        } else {
            seatingAreaWidth = (int) (scale * 910);
            seatingAreaHeight = (int) (scale * 910);
        }

        // If the seatingAreaWidth is less than the deviceWidth, adjust the margins to center the seating area
        if (screenWidth > seatingAreaWidth) {
            int padding = (screenWidth - seatingAreaWidth) / 2;
            scrollView.setPadding(padding,0,0,0);
        } else scrollView.setPadding(0,0,0,0);

        seatingArea.setLayoutParams(new LayoutParams(seatingAreaWidth, seatingAreaHeight));
        seatingArea.setBackgroundColor(Color.rgb(240,240,240));

        // Add all layouts
        contentLayout.addView(actionBar);
        contentLayout.addView(toolbarLayout);

        horizontalScrollView.addView(seatingArea);
        scrollView.addView(horizontalScrollView);
        contentLayout.addView(scrollView);

        toolbarLayout.setElevation(10);
        templateButton.setHeight((int) (50*scale));
        templateButton.setLayoutParams(buttonParams);

        // Build the layout that holds the floating buttons, with clipping turned off
        buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        buttonLayout.setClipChildren(false);
        buttonLayout.setClipToPadding(false);
        // Give extra right and bottom padding on larger screens
        if (dpWidth > 720) buttonLayout.setPadding(unitPadding,unitPadding, unitPadding*5, unitPadding*6);
        else buttonLayout.setPadding(unitPadding,unitPadding, unitPadding*3, unitPadding*3);

        // Build the button that adds a seat
        FloatingActionButton saveButton = new FloatingActionButton(this);
        saveButton.setImageDrawable(getDrawable(R.drawable.vector_add));
        saveButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabRed)));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSeat();
            }
        });
        buttonLayout.addView(saveButton);

        // createSeats must run before loadCoordinates, which attaches views from the pool it
        // fills.
        createSeats();
        loadCoordinates();

        // Create the screen and add all layouts
        FrameLayout topLayout = new FrameLayout(this);
        topLayout.addView(contentLayout);
        topLayout.addView(buttonLayout);
        setContentView(topLayout);
        // Added last so that the help overlay sits above the seating area and the floating button.
        createHelpOverlay();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Show help overlay the first time
        if (prefs.getBoolean("seatingTemplateHelp", true)) {
            helpVisible = true;
            helpLayout.setVisibility(View.VISIBLE);
            prefsEditor.putBoolean("seatingTemplateHelp", false);
            prefsEditor.commit();
        }
        // Scrolls to the lowest seat only on the first start, not each time the activity comes
        // back to the foreground.
        if (helpInit) {
            scrollToBottom();
            helpInit = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_seating_template, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.Help:
                // Show or hide touch overlay
                if (helpVisible) {
                    helpVisible = false;
                    helpLayout.setVisibility(View.GONE);
                }
                else {
                    helpVisible = true;
                    helpLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.Reset:
                showLayoutDialog();
                break;
            case android.R.id.home:
                saveCoordinates();
                finish();
                break;
        }
        // Every handled item still falls through to the superclass, which returns false for items
        // it does not know.
        return super.onOptionsItemSelected(item);
    }

    public void createSeats() {

        // Build a background drawable with rounded corners for all seats
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(Color.WHITE);

        // All 200 views are built up front so that adding a seat only attaches an existing view;
        // each label is index+1, so seats renumber when one is removed.
        for (int buttonIndex=0; buttonIndex < maxSeats; buttonIndex++){

            // Create a layout for the icon and text
            seatViews[buttonIndex] = new LinearLayout(this);
            // One drawable instance is shared by every seat as its rounded white background.
            seatViews[buttonIndex].setBackground(drawable);
            seatViews[buttonIndex].setGravity(Gravity.CENTER);
            seatViews[buttonIndex].setClipToOutline(true);
            seatViews[buttonIndex].setOnTouchListener(this);
            // The tag stores index+100; removeSeat subtracts 100 again to find which seat the
            // popup belongs to.
            seatViews[buttonIndex].setTag(buttonIndex+100);
            seatViews[buttonIndex].setElevation(10);

            final int finalButtonIndex = buttonIndex;
            // This click is triggered by performClick in onTouch when a touch barely moves, so a
            // tap opens the remove popup instead of starting a drag.
            seatViews[buttonIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveSeatPopup(seatViews[finalButtonIndex]);
                }
            });

            // Set up the text (seat number)
            seatLabels[buttonIndex] = new TextView(this);
            seatLabels[buttonIndex].setText(String.valueOf(buttonIndex+1));
            seatLabels[buttonIndex].setTextSize(16);

            seatViews[buttonIndex].addView(seatLabels[buttonIndex]);
        }
    }

    // Push all seats and coordinates to shared preferences
    public void saveCoordinates() {

        // The stored format is " ," followed by an "x,y," pair per seat and a closing " ", so
        // splitting on commas gives 2n+2 tokens for n seats.
        String temp = " ,";
        for (int i=0; i<seatCount; i++){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();

            // Margins are stored in large-icon dp; for small icons at scale 2, a 100 px margin is
            // saved as 100*1.5/2 = 75, which loads back as 150 px under large icons or 100 px
            // under small ones.
            if (largeIcons) {
                temp += layoutParams.leftMargin/scale + ",";
                temp += layoutParams.topMargin/scale + ",";
            }
            else {
                temp += (layoutParams.leftMargin*1.5)/scale + ",";
                temp += (layoutParams.topMargin*1.5)/scale + ",";
            }
        }
        temp += " ";
        // The key combines template number and year, so each year keeps its own pair of templates.
        prefsEditor.putString("templateCoordinates"+templateNumber+"-"+currentYear, temp);
        prefsEditor.commit();
    }

    // Load seats and coordinates from shared preferences
    public void loadCoordinates() {

        // Remove everything, just in case a new layout was just loaded
        seatingArea.removeAllViews();

        // The default " , " splits into two blank tokens, which gives zero seats.
        String coordinates = prefs.getString("templateCoordinates"+templateNumber+"-"+currentYear, " , ");
        String[] tokens = coordinates.split(",");

        // Use the number of tokens to determine how many seats to display
        seatCount = (tokens.length - 2) / 2;

        for (int i=0; i<seatCount; i++){

            // This is the inverse of the scaling in saveCoordinates, turning large-icon dp back
            // into pixels for the current icon size.
            if (largeIcons) {
                seatPositions[i][0] = (int) (Double.parseDouble(tokens[2*i+1])*scale);
                seatPositions[i][1] = (int) (Double.parseDouble(tokens[2*i+2])*scale);
            }
            else {
                seatPositions[i][0] =  (int) ((Double.parseDouble(tokens[2*i+1])*scale)/1.5);
                seatPositions[i][1] =  (int) ((Double.parseDouble(tokens[2*i+2])*scale)/1.5);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
            layoutParams.leftMargin = seatPositions[i][0];
            layoutParams.topMargin = seatPositions[i][1];

            // Seat i always uses pool view i, so its label shows i+1 whatever position it is
            // loaded at.
            seatingArea.addView(seatViews[i],layoutParams);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Uses the current rendered size of the area for the drag limits, and raw screen
        // coordinates so that scrolling of the containers does not shift the finger's position.
        final int seatingAreaWidth = seatingArea.getWidth();
        final int seatingAreaHeight = seatingArea.getHeight();

        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();

        // If the view is already being dragged beyond the boundaries of the seatingArea, "lock it"
        if (params.leftMargin < 0 || params.rightMargin > seatingAreaWidth || params.topMargin < 0 || params.bottomMargin >  seatingAreaHeight) return false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                final RelativeLayout.LayoutParams lParams =
                        (RelativeLayout.LayoutParams) view.getLayoutParams();
                // For example, a touch at raw x 500 on a seat with left margin 420 gives an offset
                // of 80, and during a move to x 560 the margin becomes 480.
                dragOffsetX = x - lParams.leftMargin;
                dragOffsetY = y - lParams.topMargin;
                // Raising the seat draws it above any seats it overlaps while it is being dragged.
                view.bringToFront();

                // Prevent a touch leaving the view from sending it back to the scroll view
                horizontalScrollView.requestDisallowInterceptTouchEvent(true);

                // Get the initial down location
                downX = event.getRawX();
                downY = event.getRawY();

                // Returning true claims the gesture, so this listener receives the later MOVE and
                // UP events.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // If the distance traveled is very small, perform a click
                if ((distance(downX, downY, event.getRawX(), event.getRawY()))/scale < 6)
                    view.performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                final RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) view.getLayoutParams();

                // Check the boundaries before allowing the move
                if (x-dragOffsetX > 0 && x-dragOffsetX < seatingAreaWidth-seatWidth) layoutParams.leftMargin = x - dragOffsetX;
                if (y-dragOffsetY > 0 && y-dragOffsetY < seatingAreaHeight-seatHeight) layoutParams.topMargin = y - dragOffsetY;

                view.setLayoutParams(layoutParams);
                break;
            // Other actions, such as a cancel, redraw the area and report the event as unhandled.
            default:
                seatingArea.invalidate();
                return false;
        }
        return true;
    }
    // Function that returns the distance between two given points. Used to determine if a "click" was a click or
    // if it was an attempt to drag
    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public void addSeat(){

        // Once all pool views are in use, further presses do nothing.
        if (seatCount >= maxSeats) return;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(seatWidth, seatHeight);

        // Place the new seat near the bottom right of the visible area
        layoutParams.leftMargin = Math.min(horizontalScrollView.getScrollX()+screenWidth, seatingArea.getWidth())-seatWidth-(int)(scale*20);
        layoutParams.topMargin = scrollView.getScrollY()+scrollView.getHeight()-seatHeight-(int)(scale*90);

        // Takes the next unused pool view; the new position is only written to preferences by a
        // later save.
        seatingArea.addView(seatViews[seatCount],layoutParams);

        seatCount++;
    }

    public void removeSeat(int seatNumber) {

        String temp = " ,";
        // Rebuilds the stored string with every seat except the removed one, so later seats move
        // down one index; removing index 2 of 5 gives the old seats 4 and 5 the labels 3 and 4.
        for (int i=0; i<seatCount; i++) {
            if (i!=seatNumber) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seatViews[i].getLayoutParams();

                if (largeIcons) {
                    temp += layoutParams.leftMargin / scale + ",";
                    temp += layoutParams.topMargin / scale + ",";
                } else {
                    temp += (layoutParams.leftMargin * 1.5) / scale + ",";
                    temp += (layoutParams.topMargin * 1.5) / scale + ",";
                }
            }
        }

        temp += " ";
        prefsEditor.putString("templateCoordinates" + templateNumber + "-" + currentYear, temp);
        prefsEditor.commit();

        // Reloading reattaches the shorter prefix and refreshes seatCount and seatPositions from
        // the string just written.
        loadCoordinates();
    }

    public void showRemoveSeatPopup(final View anchor) {

        PopupMenu popup = new PopupMenu(this, anchor);

        popup.getMenu().add(0,0,0,getString(R.string.Remove));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        // Recovers the pool index from the tag set in createSeats.
                        removeSeat((int) anchor.getTag()-100);
                    default:
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    public void createHelpOverlay() {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This local padding is 10 dp, double the field of the same name, and applies only to the
        // help text.
        int unitPadding = (int) (scale * 10);

        TextView tipText = new TextView(this);
        tipText.setText(getString(R.string.SeatingChartTemplateHelpText));
        tipText.setTextColor(Color.WHITE);
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            tipText.setTextSize(14);
            tipText.setPadding(unitPadding,unitPadding*6,unitPadding,unitPadding);
        }
        else {
            tipText.setTextSize(16);
            tipText.setPadding(unitPadding*4,unitPadding*6,unitPadding*4,unitPadding*4);
        }

        helpLayout = new LinearLayout(this);
        helpLayout.setOrientation(LinearLayout.VERTICAL);
        helpLayout.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        // Tapping anywhere on the overlay dismisses it and keeps helpVisible in step for the Help
        // menu toggle.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.GONE);
                helpVisible = false;
            }
        });

        helpLayout.addView(tipText);
        // The overlay starts hidden; onStart or the Help item makes it visible.
        helpLayout.setVisibility(View.GONE);
        addContentView(helpLayout,layoutParams);
    }

    public void showTemplateMenu(View anchor) {

        PopupMenu popup = new PopupMenu(this, anchor);

        // Item ids 0 and 1 map to template numbers 1 and 2 in the listener.
        popup.getMenu().add(0, 0, 0, getString(R.string.Template) + " 1");
        popup.getMenu().add(0, 1, 0, getString(R.string.Template) + " 2");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Save the current template, then switch to the selected one
                saveCoordinates();
                templateNumber = item.getItemId() + 1;
                templateButton.setText(getString(R.string.Template)+" "+String.valueOf(templateNumber));
                loadCoordinates();
                scrollToBottom();
                return true;
            }
        });

        popup.show();
    }

    // Function that generates a new layout for x number of seats.
    public void showLayoutDialog() {
        // Build dialog layout
        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        // Create total seats row
        LinearLayout totalSeatsRow = new LinearLayout(this);
        totalSeatsRow.setOrientation(LinearLayout.HORIZONTAL);
        totalSeatsRow.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
        // Row title
        TextView titleText = new TextView(this);
        titleText.setText(getString(R.string.TotalSeats));
        titleText.setTextSize(18);
        titleText.setTextColor(Color.rgb(30,30,30));
        titleText.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
        // The users selected option
        final TextView selectedOptionText = new TextView(this);
        selectedOptionText.setText(getString(R.string.Select));
        selectedOptionText.setTextSize(18);
        selectedOptionText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        selectedOptionText.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
        selectedOptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeatCountMenu(selectedOptionText,selectedOptionText);
            }
        });
        totalSeatsRow.addView(titleText);
        totalSeatsRow.addView(selectedOptionText);

        // Create seats per row row
        LinearLayout seatsPerRowRow = new LinearLayout(this);
        seatsPerRowRow.setOrientation(LinearLayout.HORIZONTAL);
        seatsPerRowRow.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
        // Row title
        TextView seatsPerRowText = new TextView(this);
        seatsPerRowText.setText(getString(R.string.SeatsPerRow)+":");
        seatsPerRowText.setTextSize(18);
        seatsPerRowText.setTextColor(Color.rgb(30,30,30));
        seatsPerRowText.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
        // The users selected option
        final TextView selectedSeatsPerRowOptionText = new TextView(this);
        selectedSeatsPerRowOptionText.setText(getString(R.string.Select));
        selectedSeatsPerRowOptionText.setTextSize(18);
        selectedSeatsPerRowOptionText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        selectedSeatsPerRowOptionText.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);
        selectedSeatsPerRowOptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSeatsPerRowMenu(selectedSeatsPerRowOptionText,selectedSeatsPerRowOptionText);
            }
        });
        seatsPerRowRow.addView(seatsPerRowText);
        seatsPerRowRow.addView(selectedSeatsPerRowOptionText);

        menuLayout.addView(seatsPerRowRow);
        menuLayout.addView(totalSeatsRow);

        // Both choices are reset each time the dialog opens, so Save does nothing unless the user
        // picks both values in this dialog.
        pendingSeatCount = 0;
        seatsPerRow = 0;

        // Build the alert dialog with the two sub-layouts in an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.NewSeatingLayout));
        builder.setView(menuLayout);
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (seatsPerRow > 0 && pendingSeatCount > 0) {

                    seatCount = pendingSeatCount;

                    int verticalAdjust = (int) (20*scale);
                    seatingArea.removeAllViews();

                    for (int i=0; i<seatCount; i++) {

                        // Seats fill rows from left to right; with 4 per row, seat index 9 is in
                        // row 2, column 1.
                        int row = i / seatsPerRow;
                        int col = i % seatsPerRow;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);
                        params.leftMargin = col*(seatWidth+seatGap)+seatGap;
                        // Row 0 is placed at the bottom of the area and later rows stack upward;
                        // with large icons at scale 2 (150x180 px seats, 30 px gap, 2732 px area),
                        // column 1 gives left 210, and row 2 gives top 2732-(420+180+40) = 2092.
                        params.topMargin = Math.max(0, seatingArea.getHeight()-(row*(seatHeight+seatGap)+seatHeight+verticalAdjust));

                        seatingArea.addView(seatViews[i], params);
                    }
                    selectedOptionText.setText(" "+seatCount);

                    // Going through the saved string puts the new grid into the stored format and
                    // refreshes seatPositions, which scrollToBottom then reads.
                    saveCoordinates();
                    loadCoordinates();
                    scrollToBottom();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // Create and show the alert dialog
        builder.show();
    }

    // Called when a user presses the "pick seats per row" button in the new layout dialog
    public void showSeatsPerRowMenu(View anchor, final TextView textView) {

        PopupMenu popup = new PopupMenu(this, anchor);

        // Offer 4 to 15 seats per row
        for (int i=4; i<16; i++) {
            popup.getMenu().add(0, i-4, 0, String.valueOf(i));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                seatsPerRow = item.getItemId()+4;
                textView.setText(" "+seatsPerRow);

                return true;
            }
        });

        popup.show();
    }

    // Called when a user presses the "pick number of seats" button in the new layout dialog
    public void showSeatCountMenu(View anchor, final TextView textView) {

        // The menu lists up to 180 counts and never more than the pool size; item id i means i+1
        // seats.
        int menuLength = 180;
        if (menuLength > maxSeats) menuLength = maxSeats;

        PopupMenu popup = new PopupMenu(this, anchor);

        for (int i=0; i<menuLength; i++) {
            popup.getMenu().add(0, i, 0, String.valueOf(i+1));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                pendingSeatCount = item.getItemId()+1;
                textView.setText(" "+pendingSeatCount);

                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onBackPressed() {
        // The layout is saved before the activity closes, the same as with the toolbar's up
        // button.
        saveCoordinates();
        finish();
    }
    // Whenever the instance state is saved, save the coordinates
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whenever the system records instance state, for example when the activity goes to
        // the background.
        saveCoordinates();
    }

    public void scrollToBottom() {

        final Handler handler2 = new Handler();
        // The scroll runs on the main thread after 250 ms, giving the views time to be laid out so
        // that the scroll view's height is not still zero.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Finds the largest top margin among the loaded seats, which is the seat lowest in
                // the area.
                int bestPositionY = 0;
                for (int i=0; i<seatCount; i++){
                    if (seatPositions[i][1] > bestPositionY)
                        bestPositionY = seatPositions[i][1];
                }

                final int scrollViewHeight = scrollView.getHeight();

                // Scrolls only when that seat would be below the visible area; with a 1000 px
                // view, 180 px seats, 10 px padding and a lowest top of 2092, it scrolls to
                // 2092-1000+180+10 = 1282.
                if (bestPositionY > scrollViewHeight-seatHeight)
                    scrollView.smoothScrollTo(0,bestPositionY-scrollViewHeight+seatHeight+unitPadding);
            }
        }, 250 );
    }
}
