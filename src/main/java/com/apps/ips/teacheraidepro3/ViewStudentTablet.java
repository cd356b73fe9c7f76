/*
 * Shows one student's contact record as a screen of cards: student contact, custom details, and
 * two parents, plus a photo block, a toolbar and a floating edit button. Phone, email and address
 * values become dial, text, email, map and share intents. onCreate builds every view once.
 * loadStudent parses the stored comma-separated record into string fields and fills the views, and
 * rebuildLayout detaches and re-attaches only the rows whose fields are non-empty. That load,
 * rebuild and updateButtonStates sequence reruns in onResume, after an edit returns, after state
 * restore and when another student is picked, so the string fields are the shared state every
 * click handler reads at tap time.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * The layout is chosen by widthDp. Above 800 dp the photo block fills the left third beside a
 * scrolling card column. At 800 dp and below, the photo heads a single column that scrolls inside
 * smallScroll. Views are created once and kept in fields so they can be moved between containers
 * on each rebuild.
 */
public class ViewStudentTablet extends android.support.v7.app.AppCompatActivity
{

    // Intent request code's to "catch"
    private static final int EDIT_STUDENT_REQUEST = 1000;


    /**
     * Opened on the "UserDB" preferences file in onCreate. Record, roster and custom-title reads
     * all go through it, keyed by year plus a student label or class id.
     */
    SharedPreferences prefs = null;
    SharedPreferences.Editor prefsEditor = null;
    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Only the value "view" turns on the class-based behaviour: term, class and class-name extras,
     * the roster load, and the tappable name that switches students.
     */
    String deviceType, mode;
    /**
     * Per-student strings filled by loadStudent from one stored record. Click handlers read these
     * fields when tapped, so after a student switch the existing listeners act on the new values
     * without being rebuilt.
     */
    String yearRecord, studentId, studentString, firstName, lastName,
            primaryPhone, email, address, advisor,
            parent1Field, parent1Field2, parent1Field3, parent1Field4,
            parent1Name, parent1Phone, parent1AltPhone, parent1Email, parent1Note, parent1Note2,
            parent2Name, parent2Phone, parent2AltPhone, parent2Email,
            extraField25, extraField26, extraTitle1, extraTitle2, className;
    /**
     * Parallel arrays indexed by roster position 0 to classCount-1 and filled by loadClassList,
     * with room for 200 entries. fullLabels[i] is the key suffix that becomes studentString when
     * entry i is picked.
     */
    String[] fullLabels = new String[200];
    String[] classFirstNames = new String[200];
    String[] classLastNames = new String[200];
    String[] classIds = new String[200];
    String[] classGrades = new String[200];
    /**
     * Term and class come from the extras only in view mode and otherwise stay 0. Together with
     * currentYear they form the roster key in loadClassList and are passed on to the editor.
     */
    int currentTerm, currentYear, currentClass;
    /**
     * tipShown stops Help from adding a second overlay while one is visible. loadPhoto sets
     * photoExists when a photo file is found on storage.
     */
    boolean tipShown, photoExists;
    /**
     * widthDp is the screen width in dp and selects every layout branch. photoSize is the photo
     * edge in pixels, and photoSizeCopy is what the parallax listener reads as its scroll limit.
     */
    int selectedStudent, widthDp, screenWidth, screenHeight, classCount, photoSize, photoSizeCopy,
            paddingUnit, textSizeBase;
    final int requestCode = 34;
    /**
     * Pixels per dp, taken from the caller's "scale" extra rather than from the display. Every
     * dp-to-pixel conversion here multiplies by it.
     */
    float density;
    /**
     * The four white cards, emptied and refilled by each rebuildLayout so only cards with data
     * appear.
     */
    LinearLayout detailsCard, contactCard, parent1Card, parent2Card;
    /**
     * Labels for the two custom fields, read from entries 1 and 2 of the year's customTitles
     * preference in onStart.
     */
    String[] dialogTitles = new String[2];

    /**
     * smallScroll wraps the whole body at 800 dp and below. mainScroll wraps the card column on
     * wider screens and is the view the parallax listener watches.
     */
    ScrollView smallScroll, mainScroll;
    TextView phoneView, emailView, studentIdView, initialsView, advisorValueView, advisorLabelView,
            nameView, addressView, extraTitleView1, extraValueView1, extraTitleView2, extraValueView2,
            parent1HeaderView, parent1PhoneView, parent1AltPhoneView, parent1EmailView,
            parent2HeaderView, parent2PhoneView, parent2AltPhoneView, parent2EmailView,
            spacerLabel1, spacerLabel2, spacerLabel3, spacerLabel4, spacerLabel5;
    LinearLayout mainColumn, contentColumn, nameBox, rootColumn, phoneRow, emailRow, addressRow,
            parent1HeaderRow, parent1PhoneRow, parent1AltPhoneRow, parent1EmailRow,
            parent2HeaderRow, parent2PhoneRow, parent2AltPhoneRow, parent2EmailRow,
            bodyRow, photoBlock, tipOverlay;
    /**
     * Square frame holding the photo with the initials layered on top.
     */
    FrameLayout photoFrame;
    ImageView photoView;
    int grayColor = Color.rgb(120, 120, 120);

    /**
     * Action bar 1 serves the student with call, text, email and map. Bars 2 and 3 serve parent 1
     * and parent 2. buildContactButtons creates them once, rebuildLayout places them at the top of
     * their cards, and updateButtonStates enables or greys them.
     */
    LinearLayout actionBar1, callBox1, smsBox1, emailBox1, mapBox;
    ImageView callIcon1, smsIcon1, emailIcon1, mapIcon;
    TextView callLabel1, smsLabel1, emailLabel1, mapLabel;

    LinearLayout actionBar2, callBox2, smsBox2, emailBox2;
    ImageView callIcon2, smsIcon2, emailIcon2;
    TextView callLabel2, smsLabel2, emailLabel2;

    LinearLayout actionBar3, callBox3, smsBox3, emailBox3;
    ImageView callIcon3, smsIcon3, emailIcon3;
    TextView callLabel3, smsLabel3, emailLabel3;


    /**
     * Builds the entire view tree once, sized from the extras and the display, then fills it from
     * the stored record. The cards are only assembled later by rebuildLayout in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shared Preferences
        prefs = getSharedPreferences("UserDB", PRIVATE_MODE);
        prefsEditor = prefs.edit();
        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Resolves the theme's selectable-item background once. Its resource id is reused as the
        // touch-feedback background of the name box and of the clickable rows.
        TypedValue ripple = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);

        //load intent extras
        Bundle b = getIntent().getExtras();
        // The caller must supply "mode" and "deviceType", because equals is called on both values
        // right below.
        selectedStudent = b.getInt("i");
        density = b.getFloat("scale");
        textSizeBase = 13;
        deviceType = b.getString("deviceType");
        currentYear = b.getInt("currentYear");
        studentString = b.getString("studentString");
        mode = b.getString("mode");
        // Term, class and class name are read only for view mode. In other modes they keep their
        // defaults and the toolbar title is set from an unset className.
        if (mode.equals("view"))
        {
            currentTerm = b.getInt("currentTerm");
            currentClass = b.getInt("currentClass");
            className = b.getString("className");
        }

        // Any device type other than the two tablet values is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // paddingUnit is 5 dp in pixels, and most paddings below are multiples of it. widthDp
        // converts the pixel width back to dp: 1080 px at density 2.625 gives 411 dp.
        paddingUnit = (int) (5 * density);
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        widthDp = (int) (screenWidth / density);

        //build master layout stack
        smallScroll = new ScrollView(this);
        mainScroll = new ScrollView(this);

        mainScroll.setBackgroundColor(Color.rgb(250, 250, 250));
        mainScroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the scroll content to at least the viewport height so the page background
        // fills short records.
        mainScroll.setFillViewport(true);
        mainScroll.setScrollbarFadingEnabled(true);

        bodyRow = new LinearLayout(this);
        bodyRow.setBackgroundColor(Color.rgb(250, 250, 250));
        bodyRow.setOrientation(LinearLayout.HORIZONTAL);
        bodyRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootColumn = new LinearLayout(this);
        rootColumn.setOrientation(LinearLayout.VERTICAL);
        rootColumn.setBackgroundColor(Color.rgb(250, 250, 250));

        // Toolbar
        Toolbar toolbarView = new Toolbar(this);
        setSupportActionBar(toolbarView);
        toolbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable backIconWhite = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(backIconWhite);
        toolbarView.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(className);
        toolbarView.setElevation(10);
        rootColumn.addView(toolbarView);

        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentColumn.setBackgroundColor(Color.rgb(250, 250, 250));
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only on very wide screens, where the column sits beside the photo block, is the content
        // column raised with elevation.
        if (widthDp > 900)
        {
            contentColumn.setElevation(8);
        }

        // Card width and scroll wrapping follow the width. Above 800 dp cards are half the screen
        // and bodyRow goes straight into rootColumn, because mainScroll scrolls inside it later.
        // From 451 to 800 dp cards are 90% wide and from 450 dp down 95% wide, both inside
        // smallScroll. For example, 411 dp on a 1080 px screen gives 1026 px cards.
        int cardWidth;
        if (widthDp > 800)
        {
            cardWidth = (int) (screenWidth * .5);
            rootColumn.addView(bodyRow);
        }
        else if (widthDp > 450)
        {
            cardWidth = (int) (screenWidth * .90);
            smallScroll.addView(bodyRow);
            rootColumn.addView(smallScroll);
        }
        else
        {
            cardWidth = (int) (screenWidth * .95);
            smallScroll.addView(bodyRow);
            rootColumn.addView(smallScroll);
        }

        // All four cards share one look: a rounded white background, elevation 5 and 10 dp
        // padding. Turning clip-to-padding off lets children draw into that padding.
        detailsCard = new LinearLayout(this);
        detailsCard.setOrientation(LinearLayout.VERTICAL);
        detailsCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        detailsCard.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        detailsCard.setElevation(5);
        detailsCard.setClipToPadding(false);
        detailsCard.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        contactCard = new LinearLayout(this);
        contactCard.setOrientation(LinearLayout.VERTICAL);
        contactCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        contactCard.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        contactCard.setElevation(5);
        contactCard.setClipToPadding(false);
        contactCard.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        parent1Card = new LinearLayout(this);
        parent1Card.setOrientation(LinearLayout.VERTICAL);
        parent1Card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        parent1Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent1Card.setElevation(5);
        parent1Card.setClipToPadding(false);
        parent1Card.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        parent2Card = new LinearLayout(this);
        parent2Card.setOrientation(LinearLayout.VERTICAL);
        parent2Card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        parent2Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent2Card.setElevation(5);
        parent2Card.setClipToPadding(false);
        parent2Card.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

        // Above 600 dp the card paddings become 10 dp at the sides and 20 dp at the top and
        // bottom. At density 2 that is 20 px and 40 px.
        int padding = (int) (density * 10);
        if (widthDp > 600)
        {
            detailsCard.setPadding(padding, 2 * padding, padding, 2 * padding);
            contactCard.setPadding(padding, 2 * padding, padding, 2 * padding);
            parent1Card.setPadding(padding, 2 * padding, padding, 2 * padding);
            parent2Card.setPadding(padding, 2 * padding, padding, 2 * padding);
        }


        // Holds the spacers and cards in display order. rebuildLayout refills it each time and
        // resets its width per layout branch.
        mainColumn = new LinearLayout(this);
        mainColumn.setOrientation(LinearLayout.VERTICAL);
        mainColumn.setBackgroundColor(Color.rgb(250, 250, 250));
        mainColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        mainColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Below 900 dp all widths derive from 90% of the screen: labelWidth9 is all of it,
        // labelWidth3 half, labelWidth7 four ninths, labelWidth2 two ninths and valueWidth two
        // thirds. labelWidth and valueWidth3 shift by 50 dp. For 1080 px at density 2.625 this
        // gives 972, 486, 432, 216 and 648, labelWidth 841 and valueWidth3 779.
        int labelWidth, labelWidth3, labelWidth2, labelWidth7, labelWidth9, valueWidth, valueWidth3;
        if (widthDp < 900)
        {
            labelWidth = (int) (((screenWidth * .9) - (density * 50)) + .5);
            labelWidth9 = (int) (screenWidth * .9);
            labelWidth3 = (int) ((screenWidth * .9) / 2);
            labelWidth7 = (int) (((screenWidth * .9 * 4.0) / 9.0) + .5);
            labelWidth2 = (int) (((screenWidth * .9 * 2.0) / 9.0) + .5);
            valueWidth = (int) (((screenWidth * .9 * 2.0) / 3.0) + .5);
            valueWidth3 = (int) (((screenWidth * .9 * 2.0) / 3.0) + (density * 50) + .5);
        }
        else
        {
            // From 900 dp up the widths are fractions of the full screen. The divisions by 2, 3
            // and 6 are integer divisions, so the +0.5f only matters after truncation. For 2560 px
            // at density 2: labelWidth 1180, labelWidth9 1706, labelWidth3 853, labelWidth7 526,
            // labelWidth2 426.
            labelWidth = (int) (((screenWidth / 2) - (density * 50)) + .5f);
            labelWidth9 = screenWidth * 2 / 3;
            labelWidth3 = screenWidth / 3;
            labelWidth7 = (int) (((screenWidth / 6) + (density * 50)) + .5f);
            labelWidth2 = (int) ((screenWidth / 6) + .5f);
            valueWidth = (int) ((screenWidth / 3) + .5f);
            valueWidth3 = (int) ((screenWidth / 3) + (density * 50) + .5f);
        }

        //Contact Info Row Heights
        int rowHeight = (int) ((density * 30) + .5f);
        int headerHeight = (int) ((density * 40) + .5f);
        int iconMargin = (int) ((density * 2) + .5f);
        int photoInitialSize;

        // Narrow screens get a 120 dp photo with 40 dp initials, and wide screens a 150 dp photo
        // with 25 dp initials. At density 2.625 the narrow photo is 315 px.
        if (widthDp < 900)
        {
            photoSize = (int) (density * 120);
            photoInitialSize = 40;
        }
        else
        {
            photoSize = (int) (density * 150);
            photoInitialSize = 25;
        }
        // The copy fixes the parallax scroll limit at the photo size chosen here.
        photoSizeCopy = photoSize;

        photoFrame = new FrameLayout(this);
        photoFrame.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSizeCopy));

        // The block is twice the photo height so the name and ID fit under the photo. In the wide
        // layout rebuildLayout replaces these params with one third of the screen width at full
        // height.
        int photoContainerHeight = 2 * photoSize;
        photoBlock = new LinearLayout(this);
        photoBlock.setOrientation(LinearLayout.VERTICAL);
        photoBlock.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, photoContainerHeight));
        photoBlock.setGravity(Gravity.CENTER);
        photoBlock.setBackgroundColor(Color.rgb(242, 242, 242));

        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // White initials drawn over the gray circle. The view fills the frame, so centre gravity
        // centres the letters on the photo. loadPhoto empties this text when a real photo is
        // shown.
        initialsView = new TextView(this);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, photoInitialSize);
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // FrameLayout draws children in add order, so the initials, added second, sit above the
        // photo.
        photoFrame.addView(photoView);
        photoFrame.addView(initialsView);

        // Icons
        ImageView smsIcon = new ImageView(this);
        smsIcon.setImageResource(R.drawable.vector_sms);
        smsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        smsIcon.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
        smsIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.setData(Uri.parse("smsto:" + primaryPhone.replaceAll("[\\D]", "")));
                    startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + firstName + " " + lastName + " " + getString(R.string.WithText)));
                }
                catch (ActivityNotFoundException e)
                {
                    showAlert(getString(R.string.Alert), getString(R.string.NoSMSAppAvailable));
                }
            }
        });

        // Gray decorative row icons. The fourfold end padding separates each icon from its value
        // text.
        ImageView emailIcon = new ImageView(this);
        emailIcon.setImageResource(R.drawable.vector_email);
        emailIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        emailIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        ImageView phoneIcon = new ImageView(this);
        phoneIcon.setImageResource(R.drawable.vector_phone);
        phoneIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        phoneIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        //Row_Name
        int labelPadding = (int) (5 * density);
        int nameBoxWidth = (int) (280 * density);

        LinearLayout nameOuter = new LinearLayout(this);
        nameOuter.setOrientation(LinearLayout.VERTICAL);
        nameOuter.setGravity(Gravity.CENTER);
        nameOuter.setPadding(0, paddingUnit * 3, 0, 0);
        nameOuter.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        nameBox = new LinearLayout(this);
        nameBox.setOrientation(LinearLayout.VERTICAL);
        nameBox.setGravity(Gravity.CENTER);
        nameBox.setLayoutParams(new LinearLayout.LayoutParams(nameBoxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameBox.setBackgroundResource(ripple.resourceId);
        // Only in view mode is the name a control: a tap opens the roster popup anchored to
        // nameView. In other modes no roster is loaded and the box does nothing.
        if (mode.equals("view"))
        {
            nameBox.setClickable(true);
            nameBox.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectStudentPopup(nameView);
                }
            });
        }
        else
        {
            nameBox.setClickable(false);
        }
        nameOuter.addView(nameBox);

        // The name is shown 10 dp above the base text size. The toolbar colour in view mode marks
        // it as tappable, while dark gray marks plain text.
        nameView = new TextView(this);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 10);
        if (mode.equals("view"))
        {
            nameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        else
        {
            nameView.setTextColor(Color.rgb(30, 30, 30));
        }
        nameView.setPadding(labelPadding, 0, labelPadding, 0);
        nameView.setSingleLine(false);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);

        // The ID sits under the name with extra bottom padding that separates it from the cards
        // below.
        studentIdView = new TextView(this);
        studentIdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        studentIdView.setTextColor(Color.rgb(30, 30, 30));
        studentIdView.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
        studentIdView.setPadding(labelPadding, 0, labelPadding, labelPadding * 3);

        nameBox.addView(nameView);
        nameBox.addView(studentIdView);

        // Stacks the photo frame above the name box and centres both inside the photo block.
        LinearLayout photoVert = new LinearLayout(this);
        photoVert.setOrientation(LinearLayout.VERTICAL);
        photoVert.setGravity(Gravity.CENTER);
        photoVert.addView(photoFrame);
        photoVert.addView(nameOuter);
        photoBlock.addView(photoVert);

        //Row_Phone
        phoneRow = new LinearLayout(this);
        phoneRow.setOrientation(LinearLayout.HORIZONTAL);
        phoneRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        phoneRow.setPadding(0, paddingUnit, 0, paddingUnit);
        phoneRow.setGravity(Gravity.CENTER_VERTICAL);
        phoneView = new TextView(this);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        phoneView.setWidth(valueWidth);
        phoneView.setHeight(rowHeight);
        phoneView.setGravity(Gravity.CENTER_VERTICAL);
        phoneView.setTextColor(Color.rgb(30, 30, 30));
        phoneView.setPadding(labelPadding, 0, 0, 0);
        phoneView.setClickable(true);
        phoneView.setBackgroundResource(ripple.resourceId);
        // Confirms before dialling. The number passed on is reduced to digits, while the text
        // shown is the locale-formatted version set in loadStudent.
        phoneView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCallDialog(firstName + " " + lastName, primaryPhone.replaceAll("[\\D]", ""));
            }
        });
        phoneRow.addView(phoneIcon);
        phoneRow.addView(phoneView);
        phoneRow.addView(smsIcon);

        // Row_Email
        emailRow = new LinearLayout(this);
        emailRow.setOrientation(LinearLayout.HORIZONTAL);
        emailRow.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emailRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        emailRow.setBackgroundResource(ripple.resourceId);
        emailRow.setPadding(0, paddingUnit, 0, paddingUnit);
        emailRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(firstName + " " + lastName, email);
            }
        });

        emailView = new TextView(this);
        emailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        emailView.setHeight(rowHeight);
        emailView.setTextColor(Color.rgb(30, 30, 30));
        emailView.setSingleLine(true);
        emailView.setPadding(labelPadding, 0, 0, 0);
        emailView.setGravity(Gravity.START);
        emailView.setClickable(false);

        emailRow.addView(emailIcon);
        emailRow.addView(emailView);

        // Row_Address

        addressRow = new LinearLayout(this);
        addressRow.setOrientation(LinearLayout.HORIZONTAL);
        addressRow.setGravity(Gravity.CENTER_VERTICAL);
        addressRow.setClickable(true);
        addressRow.setBackgroundResource(ripple.resourceId);

        addressView = new TextView(this);
        addressView.setMaxLines(2);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        addressView.setTextColor(Color.rgb(30, 30, 30));
        addressView.setWidth(valueWidth);
        addressView.setHeight(rowHeight * 2);
        addressView.setGravity(Gravity.CENTER_VERTICAL);
        addressView.setPadding(labelPadding, 0, 0, 0);

        ImageView addressIcon = new ImageView(this);
        addressIcon.setImageResource(R.drawable.vector_gps_place);
        addressIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        addressIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        // A geo: URI with 0,0 coordinates and a q= query asks a maps app to search for the address
        // text. Any exception is caught and ignored, so a failed launch shows nothing.
        addressRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + address));
                    startActivity(mapIntent);
                }
                catch (Exception e)
                {

                }
            }
        });

        addressRow.addView(addressIcon);
        addressRow.addView(addressView);
        // Row_ExtraInfo1
        extraTitleView1 = new TextView(this);
        extraTitleView1.setWidth(labelWidth);
        extraTitleView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        extraTitleView1.setPadding(labelPadding, 0, 0, 0);
        extraTitleView1.setTextColor(Color.rgb(30, 30, 30));
        extraTitleView1.setGravity(Gravity.BOTTOM);

        extraValueView1 = new TextView(this);
        extraValueView1.setSingleLine(true);
        extraValueView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        extraValueView1.setTextColor(Color.rgb(100, 100, 100));
        extraValueView1.setWidth(valueWidth);
        extraValueView1.setGravity(Gravity.CENTER_VERTICAL);
        extraValueView1.setPadding(labelPadding + paddingUnit, 0, 0, paddingUnit * 2);

        // Row_ExtraInfo2
        extraTitleView2 = new TextView(this);
        extraTitleView2.setWidth(labelWidth);
        extraTitleView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        extraTitleView2.setPadding(labelPadding, 0, 0, 0);
        extraTitleView2.setTextColor(Color.rgb(30, 30, 30));
        extraTitleView2.setGravity(Gravity.BOTTOM);

        extraValueView2 = new TextView(this);
        extraValueView2.setSingleLine(true);
        extraValueView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        extraValueView2.setTextColor(Color.rgb(100, 100, 100));
        extraValueView2.setWidth(valueWidth);
        extraValueView2.setGravity(Gravity.CENTER_VERTICAL);
        extraValueView2.setPadding(labelPadding + paddingUnit, 0, 0, paddingUnit * 2);

        // Row_AdvisorInfo
        advisorLabelView = new TextView(this);
        advisorLabelView.setWidth(labelWidth);
        advisorLabelView.setText(getString(R.string.AdvisorHeader));
        advisorLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        advisorLabelView.setPadding(labelPadding, 0, 0, 0);
        advisorLabelView.setTextColor(Color.rgb(30, 30, 30));
        advisorLabelView.setGravity(Gravity.BOTTOM);

        advisorValueView = new TextView(this);
        advisorValueView.setTextColor(Color.rgb(100, 100, 100));
        advisorValueView.setWidth(labelWidth3);
        advisorValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        advisorValueView.setPadding(labelPadding + paddingUnit, 0, 0, 0);

        // Five one-space, 10 dp labels used as vertical gaps between cards. Each gap needs its own
        // view because a view can have only one parent.
        spacerLabel4 = new TextView(this);
        spacerLabel4.setText(" ");
        spacerLabel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerLabel4.setWidth(labelWidth);

        spacerLabel1 = new TextView(this);
        spacerLabel1.setText(" ");
        spacerLabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerLabel1.setWidth(labelWidth);

        spacerLabel2 = new TextView(this);
        spacerLabel2.setText(" ");
        spacerLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerLabel2.setWidth(labelWidth);

        spacerLabel3 = new TextView(this);
        spacerLabel3.setText(" ");
        spacerLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerLabel3.setWidth(labelWidth);

        spacerLabel5 = new TextView(this);
        spacerLabel5.setText(" ");
        spacerLabel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        spacerLabel5.setWidth(labelWidth);


        // Parent1Info

        ImageView parent1SmsIcon = new ImageView(this);
        parent1SmsIcon.setImageResource(R.drawable.vector_sms);
        parent1SmsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent1SmsIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent1SmsIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.putExtra("address", parent1Phone);
                    sms.setData(Uri.parse("smsto:" + parent1Phone));
                    startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent1Name + " " + getString(R.string.WithText)));
                }
                catch (ActivityNotFoundException e)
                {
                    showToast("No SMS app available on your device");
                }
            }
        });

        ImageView parent1PhoneIcon = new ImageView(this);
        parent1PhoneIcon.setImageResource(R.drawable.vector_phone);
        parent1PhoneIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        parent1PhoneIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        // A blank image in place of a phone icon keeps the alternate number aligned under the
        // primary one.
        ImageView parent1AltSpacerIcon = new ImageView(this);
        parent1AltSpacerIcon.setImageResource(R.drawable.blank_grey);
        parent1AltSpacerIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        ImageView parent1AltSmsIcon = new ImageView(this);
        parent1AltSmsIcon.setImageResource(R.drawable.vector_sms);
        parent1AltSmsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent1AltSmsIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent1AltSmsIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.putExtra("address", parent1AltPhone);
                    sms.setData(Uri.parse("smsto:" + parent1AltPhone));
                    startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent1Name + " " + getString(R.string.WithText)));
                }
                catch (ActivityNotFoundException e)
                {
                    showToast("No SMS app available on your device");
                }
            }
        });
        ImageView parent1EmailIcon = new ImageView(this);
        parent1EmailIcon.setImageResource(R.drawable.vector_email);
        parent1EmailIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        parent1EmailIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);


        // Row_Parent1Header
        parent1HeaderRow = new LinearLayout(this);
        parent1HeaderRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1HeaderRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight));

        parent1HeaderView = new TextView(this);
        parent1HeaderView.setWidth(valueWidth3);
        parent1HeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        parent1HeaderView.setTextColor(Color.rgb(60, 60, 60));
        parent1HeaderView.setTypeface(null, Typeface.BOLD);
        parent1HeaderView.setGravity(Gravity.CENTER);
        parent1HeaderView.setHeight(headerHeight * 2);
        parent1HeaderView.setGravity(Gravity.START);

        parent1HeaderRow.addView(parent1HeaderView);


        // Row_Parent1PhoneInfo
        parent1PhoneRow = new LinearLayout(this);
        parent1PhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1PhoneRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight));

        parent1PhoneView = new TextView(this);
        parent1PhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent1PhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent1PhoneView.setWidth(labelWidth7);
        parent1PhoneView.setHeight(rowHeight);
        parent1PhoneView.setPadding(labelPadding, 0, 0, 0);
        parent1PhoneView.setClickable(true);
        parent1PhoneView.setBackgroundResource(ripple.resourceId);
        // Tapping a parent number opens the confirm dialog and then dials its digits only.
        parent1PhoneView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCallDialog(parent1Name, parent1Phone.replaceAll("[\\D]", ""));
            }
        });

        TextView parent1PhoneLabel = new TextView(this);
        parent1PhoneLabel.setWidth(labelWidth2);
        parent1PhoneLabel.setText("  " + getString(R.string.PrimaryPhoneText));
        parent1PhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        parent1PhoneLabel.setTextColor(Color.rgb(100, 100, 100));

        parent1PhoneRow.addView(parent1PhoneIcon);
        parent1PhoneRow.addView(parent1PhoneView);
        parent1PhoneRow.addView(parent1PhoneLabel);
        parent1PhoneRow.addView(parent1SmsIcon);


        // Optional_Parent1_AltPhoneInfo
        parent1AltPhoneRow = new LinearLayout(this);
        parent1AltPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent1AltPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight));

        parent1AltPhoneView = new TextView(this);
        parent1AltPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent1AltPhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent1AltPhoneView.setWidth(labelWidth7);
        parent1AltPhoneView.setHeight(rowHeight);
        parent1AltPhoneView.setPadding(labelPadding, 0, 0, 0);
        parent1AltPhoneView.setClickable(true);
        parent1AltPhoneView.setBackgroundResource(ripple.resourceId);
        parent1AltPhoneView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCallDialog(parent1Name, parent1AltPhone.replaceAll("[\\D]", ""));
            }
        });

        TextView parent1AltPhoneLabel = new TextView(this);
        parent1AltPhoneLabel.setWidth(labelWidth2);
        parent1AltPhoneLabel.setText("  " + getString(R.string.AlternatePhoneText));
        parent1AltPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        parent1AltPhoneLabel.setTextColor(Color.rgb(100, 100, 100));


        parent1AltPhoneRow.addView(parent1AltSpacerIcon);
        parent1AltPhoneRow.addView(parent1AltPhoneView);
        parent1AltPhoneRow.addView(parent1AltPhoneLabel);
        parent1AltPhoneRow.addView(parent1AltSmsIcon);


        //  Optional_Parent1_EmailInfo
        parent1EmailRow = new LinearLayout(this);

        parent1EmailView = new TextView(this);
        parent1EmailView.setTextColor(Color.rgb(30, 30, 30));
        parent1EmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent1EmailView.setWidth(labelWidth9);
        parent1EmailView.setHeight(rowHeight);
        parent1EmailView.setPadding(labelPadding, 0, 0, 0);
        parent1EmailView.setGravity(Gravity.CENTER_VERTICAL);
        parent1EmailView.setClickable(false);
        parent1EmailView.setBackgroundResource(ripple.resourceId);
        parent1EmailRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(parent1Name, parent1Email);
            }
        });

        parent1EmailRow.addView(parent1EmailIcon);
        parent1EmailRow.addView(parent1EmailView);

        // Parent2Info

        // Row_Parent2 Header
        parent2HeaderRow = new LinearLayout(this);
        parent2HeaderRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2HeaderRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight));

        parent2HeaderView = new TextView(this);
        parent2HeaderView.setWidth(valueWidth3);
        parent2HeaderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 4);
        parent2HeaderView.setTextColor(Color.rgb(60, 60, 60));
        parent2HeaderView.setTypeface(null, Typeface.BOLD);
        parent2HeaderView.setHeight(headerHeight * 2);
        parent2HeaderView.setGravity(Gravity.START);

        parent2HeaderRow.addView(parent2HeaderView);

        ImageView parent2SmsIcon = new ImageView(this);
        parent2SmsIcon.setImageResource(R.drawable.vector_sms);
        parent2SmsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent2SmsIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent2SmsIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.putExtra("address", parent2Phone);
                    sms.setData(Uri.parse("smsto:" + parent2Phone));
                    startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent2Name + " " + getString(R.string.WithText)));
                }
                catch (ActivityNotFoundException e)
                {
                    showToast("No SMS app available on your device");
                }
            }
        });

        ImageView parent2AltSmsIcon = new ImageView(this);
        parent2AltSmsIcon.setImageResource(R.drawable.vector_sms);
        parent2AltSmsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        parent2AltSmsIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);
        parent2AltSmsIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.putExtra("address", parent2AltPhone);
                    sms.setData(Uri.parse("smsto:" + parent2AltPhone));
                    startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent2Name + " " + getString(R.string.WithText)));
                }
                catch (ActivityNotFoundException e)
                {
                    showToast("No SMS app available on your device");
                }
            }
        });


        ImageView parent2EmailIcon = new ImageView(this);
        parent2EmailIcon.setImageResource(R.drawable.vector_email);
        parent2EmailIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        parent2EmailIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);


        // Row_Parent2PhoneInfo
        parent2PhoneRow = new LinearLayout(this);
        parent2PhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2PhoneRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight));

        ImageView parent2PhoneIcon = new ImageView(this);
        parent2PhoneIcon.setImageResource(R.drawable.vector_phone);
        parent2PhoneIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
        parent2PhoneIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        parent2PhoneView = new TextView(this);
        parent2PhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent2PhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2PhoneView.setWidth(labelWidth7);
        parent2PhoneView.setHeight(rowHeight);
        parent2PhoneView.setPadding(labelPadding, 0, 0, 0);
        parent2PhoneView.setClickable(true);
        parent2PhoneView.setBackgroundResource(ripple.resourceId);
        parent2PhoneView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCallDialog(parent2Name, parent2Phone.replaceAll("[\\D]", ""));
            }
        });

        TextView parent2PhoneLabel = new TextView(this);
        parent2PhoneLabel.setWidth(labelWidth2);
        parent2PhoneLabel.setText("  " + getString(R.string.PrimaryPhoneText));
        parent2PhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        parent2PhoneLabel.setTextColor(Color.rgb(100, 100, 100));

        parent2PhoneRow.addView(parent2PhoneIcon);
        parent2PhoneRow.addView(parent2PhoneView);
        parent2PhoneRow.addView(parent2PhoneLabel);
        parent2PhoneRow.addView(parent2SmsIcon);


        // Row_Parent2AlternatePhoneInfo
        parent2AltPhoneRow = new LinearLayout(this);
        parent2AltPhoneRow.setOrientation(LinearLayout.HORIZONTAL);
        parent2AltPhoneRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight));

        ImageView parent2AltSpacerIcon = new ImageView(this);
        parent2AltSpacerIcon.setImageResource(R.drawable.blank_grey);
        parent2AltSpacerIcon.setPadding(paddingUnit, paddingUnit, paddingUnit * 4, paddingUnit);

        parent2AltPhoneView = new TextView(this);
        parent2AltPhoneView.setTextColor(Color.rgb(30, 30, 30));
        parent2AltPhoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2AltPhoneView.setWidth(labelWidth7);
        parent2AltPhoneView.setHeight(rowHeight);
        parent2AltPhoneView.setPadding(labelPadding, 0, 0, 0);
        parent2AltPhoneView.setClickable(true);
        parent2AltPhoneView.setBackgroundResource(ripple.resourceId);
        parent2AltPhoneView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCallDialog(parent2Name, parent2AltPhone.replaceAll("[\\D]", ""));
            }
        });

        TextView parent2AltPhoneLabel = new TextView(this);
        parent2AltPhoneLabel.setWidth(labelWidth2);
        parent2AltPhoneLabel.setText("  " + getString(R.string.AlternatePhoneText));
        parent2AltPhoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase);
        parent2AltPhoneLabel.setTextColor(Color.rgb(100, 100, 100));

        parent2AltPhoneRow.addView(parent2AltSpacerIcon);
        parent2AltPhoneRow.addView(parent2AltPhoneView);
        parent2AltPhoneRow.addView(parent2AltPhoneLabel);
        parent2AltPhoneRow.addView(parent2AltSmsIcon);


        // Optional_Parent2_EmailInfo
        parent2EmailRow = new LinearLayout(this);

        parent2EmailView = new TextView(this);
        parent2EmailView.setTextColor(Color.rgb(30, 30, 30));
        parent2EmailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBase + 2);
        parent2EmailView.setWidth(labelWidth9);
        parent2EmailView.setHeight(rowHeight);
        parent2EmailView.setPadding(labelPadding, 0, 0, 0);
        parent2EmailView.setGravity(Gravity.CENTER_VERTICAL);
        parent2EmailView.setClickable(false);
        parent2EmailView.setBackgroundResource(ripple.resourceId);
        parent2EmailRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(parent2Name, parent2Email);
            }
        });

        parent2EmailRow.addView(parent2EmailIcon);
        parent2EmailRow.addView(parent2EmailView);


        // Edit Button
        LinearLayout editHorizontal = new LinearLayout(this);
        editHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        editHorizontal.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (widthDp > 720)
        {
            editHorizontal.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit * 6);
        }
        else
        {
            editHorizontal.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }

        // Clipping is off on this row and on its column so the button can draw past their bounds
        // and padding.
        editHorizontal.setClipChildren(false);
        editHorizontal.setClipToPadding(false);

        FloatingActionButton edit = new FloatingActionButton(this);
        edit.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabRed)));
        edit.setImageDrawable(getDrawable(R.drawable.vector_edit));
        // Opens the editor on the current record, identified by studentString. Term and class are
        // 0 outside view mode. The editor's result comes back through onActivityResult under
        // EDIT_STUDENT_REQUEST.
        edit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ViewStudentTablet.this, EditStudent.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("currentYear", currentYear);
                intent.putExtra("currentTerm", currentTerm);
                intent.putExtra("currentClass", currentClass);
                intent.putExtra("newStudent", false);
                intent.putExtra("loadNameString", studentString);
                startActivityForResult(intent, EDIT_STUDENT_REQUEST);
            }
        });
        editHorizontal.addView(edit);

        LinearLayout editWrapper = new LinearLayout(this);
        editWrapper.setOrientation(LinearLayout.HORIZONTAL);
        editWrapper.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        editWrapper.addView(editHorizontal);

        LinearLayout editCanvas = new LinearLayout(this);
        editCanvas.setOrientation(LinearLayout.VERTICAL);
        editCanvas.setGravity(Gravity.BOTTOM | Gravity.END);

        editCanvas.setClipToPadding(false);
        editCanvas.setClipChildren(false);

        editCanvas.addView(editWrapper);

        // FrameLayout gives children without params a full-size default, so the edit layer covers
        // rootColumn exactly and its bottom-end gravity places the button.
        FrameLayout rootContainer = new FrameLayout(this);
        rootContainer.addView(rootColumn);
        rootContainer.addView(editCanvas);

        // Must run before the first rebuildLayout and updateButtonStates in onResume, which place
        // and recolour the action bars created here.
        buildContactButtons();

        setContentView(rootContainer);

        // Keeps the soft keyboard hidden when the screen opens, since this screen has no text
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Load student UI
        loadStudent();
        nameView.setText(firstName + " " + lastName);
        // The parallax listener is registered only below 900 dp, and it tracks mainScroll.
        if (widthDp < 900)
        {
            mainScroll.getViewTreeObserver().addOnScrollChangedListener(new ParallaxScrollListener());
        }
    }

    /**
     * Runs on every start, so titles edited elsewhere appear on return. The comma-separated list
     * defaults to a string resource. Entries 1 and 2 label the custom fields, so the list needs at
     * least three entries.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        String customTitlesString = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent));
        String[] customTitles = customTitlesString.split(",");
        dialogTitles[0] = customTitles[1];
        dialogTitles[1] = customTitles[2];

        extraTitleView1.setText(dialogTitles[0]);
        extraTitleView2.setText(dialogTitles[1]);
    }

    /**
     * Each return to the foreground rereads the roster and the record and rebuilds the cards, so
     * changes saved elsewhere appear. The order matters because rebuildLayout and
     * updateButtonStates read the fields that loadStudent sets.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadClassList();
        loadStudent();

        rebuildLayout();
        updateButtonStates();

        nameView.setText(firstName + " " + lastName);
        studentIdView.setText(studentId);
    }


    /**
     * Long toast used for the SMS-app-missing messages.
     */
    private void showToast(String myMessage)
    {
        Toast.makeText(this, myMessage,
                Toast.LENGTH_LONG).show();
    }


    // Part of toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu whose Help and Share ids are handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_view_student_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home closes the screen, Help adds the tip overlay only when none is showing, and Share
        // sends the contact text. Every item still falls through to the superclass call.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.Help:
                if (!tipShown)
                {
                    showTipOverlay();
                }
                break;
            case R.id.Share:
                shareContact();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail(String recipientName, String recipientEmail)
    {
        // ACTION_SEND with the address in EXTRA_EMAIL and an HTML type. The recipient name appears
        // only in the chooser title.
        Intent i = new Intent(Intent.ACTION_SEND);
        String[] recipients = new String[]{recipientEmail};
        i.putExtra(Intent.EXTRA_EMAIL, recipients);
        i.setType("text/html");
        startActivity(Intent.createChooser(i, getString(R.string.EmailHeader) + " " + recipientName + " "
                + getString(R.string.WithText)));

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. If no
     * dialer exists, a toast is shown and the error is logged.
     */
    private void dialPhone(String phoneNumber)
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(i);
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            Toast.makeText(this, getString(R.string.NoPhoneAvailable), Toast.LENGTH_LONG).show();
            Log.e("TeacherAidePro", "Call failed", ex);
        }
    }


    /* Loads the stored record of the current student and fills the views */
    public void loadStudent()
    {
        // The key is "year" + currentYear + studentString: year 5 and label "AB7" give "year5AB7".
        // A missing key falls back to a default record whose name and ID fields are empty.
        yearRecord = prefs.getString("year" + currentYear + studentString,
                " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
        // String.split drops trailing empty strings, so a record ending in blank fields yields a
        // shorter array. The default ends in a space, which keeps all its fields. Indices 1 to 26
        // are read without a length check.
        String[] fields = yearRecord.split(",");
        firstName = fields[1];
        lastName = fields[2];
        studentId = fields[3];
        primaryPhone = fields[7];
        email = fields[8];
        // Records are comma-separated, so commas inside the address are stored as "!*" and
        // restored here for display and map search.
        address = fields[9].replace("!*", ",");
        advisor = fields[10];
        parent1Field = fields[11];
        parent1Field2 = fields[12];
        parent1Field3 = fields[13];
        parent1Field4 = fields[14];
        parent1Name = fields[15];
        parent1Phone = fields[16];
        parent1AltPhone = fields[17];
        parent1Email = fields[18];
        parent1Note = fields[19];
        parent1Note2 = fields[20];
        parent2Name = fields[21];
        parent2Phone = fields[22];
        parent2AltPhone = fields[23];
        parent2Email = fields[24];
        extraField25 = fields[25];
        extraField26 = fields[26];
        // fields[27] is read only when there are more than 28 entries, and fields[28] only when
        // there are more than 29. With exactly 29 entries, extraTitle1 is set and extraTitle2 is
        // empty.
        if (fields.length > 28)
        {
            extraTitle1 = fields[27];
        }
        else
        {
            extraTitle1 = "";
        }
        if (fields.length > 29)
        {
            extraTitle2 = fields[28];
        }
        else
        {
            extraTitle2 = "";
        }

        // Numbers are displayed formatted for the default locale's country. Click handlers use the
        // raw stored strings instead.
        studentIdView.setText(studentId);
        phoneView.setText(PhoneNumberUtils.formatNumber(primaryPhone, Locale.getDefault().getCountry()));
        emailView.setText(email);
        advisorValueView.setText(advisor);
        addressView.setText(address);
        extraValueView1.setText(extraTitle1);
        extraValueView2.setText(extraTitle2);
        //parent name, phone, email
        parent1HeaderView.setText("  " + getString(R.string.Parent1Info) + " - " + parent1Name);
        parent1PhoneView.setText(PhoneNumberUtils.formatNumber(parent1Phone, Locale.getDefault().getCountry()));
        parent1AltPhoneView.setText(PhoneNumberUtils.formatNumber(parent1AltPhone, Locale.getDefault().getCountry()));
        parent1EmailView.setText(parent1Email);

        parent2HeaderView.setText("  " + getString(R.string.Parent2Info) + " - " + parent2Name);
        parent2PhoneView.setText(PhoneNumberUtils.formatNumber(parent2Phone, Locale.getDefault().getCountry()));
        parent2AltPhoneView.setText(PhoneNumberUtils.formatNumber(parent2AltPhone, Locale.getDefault().getCountry()));
        parent2EmailView.setText(parent2Email);
    }
    /* END loadStudent() method */


    public void rebuildLayout()
    {
        // loadPhoto runs first so the photo and initials match the fields just loaded. Every
        // container is emptied before views are re-added, because adding a view that still has a
        // parent makes Android throw IllegalStateException.
        loadPhoto();
        contentColumn.removeAllViews();
        detailsCard.removeAllViews();
        contactCard.removeAllViews();
        parent1Card.removeAllViews();
        parent2Card.removeAllViews();
        mainColumn.removeAllViews();
        mainScroll.removeAllViews();
        // Wide layout: photo block in a left third, and mainScroll holding the card column beside
        // it in bodyRow.
        if (widthDp > 800)
        {
            bodyRow.removeAllViews();
            smallScroll.removeAllViews();
            mainColumn.addView(spacerLabel4);
            photoBlock.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bodyRow.addView(photoBlock);
            mainScroll.addView(contentColumn);
            bodyRow.addView(mainScroll);
            // The action bar is always put in the contact card, but the card itself is attached
            // only when phone, email or address is present.
            contactCard.addView(actionBar1);
            if (!primaryPhone.equals(""))
            {
                contactCard.addView(phoneRow);
            }
            if (!email.equals(""))
            {
                contactCard.addView(emailRow);
            }
            if (!address.equals(""))
            {
                contactCard.addView(addressRow);
            }
            if (!primaryPhone.equals("") || !email.equals("") || !address.equals(""))
            {
                mainColumn.addView(contactCard);
            }
            // Custom fields and advisor go into the details card. The card and its spacer are
            // attached only if at least one of the three is non-empty.
            if (!extraTitle1.equals(""))
            {
                detailsCard.addView(extraTitleView1);
                detailsCard.addView(extraValueView1);
            }
            if (!extraTitle2.equals(""))
            {
                detailsCard.addView(extraTitleView2);
                detailsCard.addView(extraValueView2);
            }
            if (!advisor.equals(""))
            {
                detailsCard.addView(advisorLabelView);
                detailsCard.addView(advisorValueView);
            }
            if (!advisor.equals("") || !extraTitle1.equals("") || !extraTitle2.equals(""))
            {
                mainColumn.addView(spacerLabel1);
                mainColumn.addView(detailsCard);
            }

            // A parent card is attached when any of its four fields is set. Each row inside is
            // added only for its own non-empty field. Every row condition is part of the card
            // condition, so rows never land in an unattached card.
            if (!parent1Name.equals("") || !parent1Phone.equals("")
                    || !parent1AltPhone.equals("") || !parent1Email.equals(""))
            {
                mainColumn.addView(spacerLabel2);
                mainColumn.addView(parent1Card);
                parent1Card.addView(actionBar2);
                parent1Card.addView(parent1HeaderRow);
            }
            if (!parent1Phone.equals(""))
            {
                parent1Card.addView(parent1PhoneRow);
            }
            if (!parent1AltPhone.equals(""))
            {
                parent1Card.addView(parent1AltPhoneRow);
            }
            if (!parent1Email.equals(""))
            {
                parent1Card.addView(parent1EmailRow);
            }
            if (!parent2Name.equals("") || !parent2Phone.equals("")
                    || !parent2AltPhone.equals("") || !parent2Email.equals(""))
            {
                mainColumn.addView(spacerLabel3);
                mainColumn.addView(parent2Card);
                parent2Card.addView(actionBar3);
                parent2Card.addView(parent2HeaderRow);
            }
            if (!parent2Phone.equals(""))
            {
                parent2Card.addView(parent2PhoneRow);
            }
            if (!parent2AltPhone.equals(""))
            {
                parent2Card.addView(parent2AltPhoneRow);
            }
            if (!parent2Email.equals(""))
            {
                parent2Card.addView(parent2EmailRow);
            }
            // A final spacer ends the column. The column is then fixed at two thirds of the screen
            // width beside the photo third.
            mainColumn.addView(spacerLabel5);
            contentColumn.addView(mainColumn);
            mainColumn.setGravity(Gravity.CENTER_HORIZONTAL);
            contactCard.setGravity(Gravity.CENTER_HORIZONTAL);
            mainColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else
        {
            // At 800 dp and below, the photo block heads the single column and bodyRow holds only
            // contentColumn. bodyRow was placed in smallScroll in onCreate, so the whole page
            // scrolls as one.
            mainColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bodyRow.removeAllViews();
            bodyRow.addView(contentColumn);
            mainColumn.addView(photoBlock);
            mainColumn.addView(spacerLabel4);
            contactCard.addView(actionBar1);
            if (!primaryPhone.equals(""))
            {
                contactCard.addView(phoneRow);
            }
            if (!email.equals(""))
            {
                contactCard.addView(emailRow);
            }
            if (!address.equals(""))
            {
                contactCard.addView(addressRow);
            }
            if (!extraTitle1.equals(""))
            {
                detailsCard.addView(extraTitleView1);
                detailsCard.addView(extraValueView1);
            }
            if (!extraTitle2.equals(""))
            {
                detailsCard.addView(extraTitleView2);
                detailsCard.addView(extraValueView2);
            }
            if (!advisor.equals(""))
            {
                detailsCard.addView(advisorLabelView);
                detailsCard.addView(advisorValueView);
            }
            // Cards are attached in the same order and on the same conditions as in the wide
            // branch. Only the photo's position differs.
            if (!primaryPhone.equals("") || !email.equals("") || !address.equals(""))
            {
                mainColumn.addView(contactCard);
            }
            if (!advisor.equals("") || !extraTitle1.equals("") || !extraTitle2.equals(""))
            {
                mainColumn.addView(spacerLabel1);
                mainColumn.addView(detailsCard);
            }
            if (!parent1Name.equals("") || !parent1Phone.equals("")
                    || !parent1AltPhone.equals("") || !parent1Email.equals(""))
            {
                mainColumn.addView(spacerLabel2);
                mainColumn.addView(parent1Card);
                parent1Card.addView(actionBar2);
                parent1Card.addView(parent1HeaderRow);
            }
            if (!parent1Phone.equals(""))
            {
                parent1Card.addView(parent1PhoneRow);
            }
            if (!parent1AltPhone.equals(""))
            {
                parent1Card.addView(parent1AltPhoneRow);
            }
            if (!parent1Email.equals(""))
            {
                parent1Card.addView(parent1EmailRow);
            }

            // Parent 2 follows the same attach rules as parent 1.
            if (!parent2Name.equals("") || !parent2Phone.equals("")
                    || !parent2AltPhone.equals("") || !parent2Email.equals(""))
            {
                mainColumn.addView(spacerLabel3);
                mainColumn.addView(parent2Card);
                parent2Card.addView(actionBar3);
                parent2Card.addView(parent2HeaderRow);
            }
            if (!parent2Phone.equals(""))
            {
                parent2Card.addView(parent2PhoneRow);
            }
            if (!parent2AltPhone.equals(""))
            {
                parent2Card.addView(parent2AltPhoneRow);
            }
            if (!parent2Email.equals(""))
            {
                parent2Card.addView(parent2EmailRow);
            }
            mainColumn.addView(spacerLabel5);
            contentColumn.addView(mainColumn);
        }
    }


    public void showCallDialog(String recipient, final String phoneNumber)
    {
        // The dialog title is the call label plus the recipient's name. OK hands the number to
        // dialPhone and Cancel does nothing. The callers in this class strip the number to digits
        // first.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.Call) + " " + recipient).setCancelable(true)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialPhone(phoneNumber);
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // create dialog box
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    public void shareContact()
    {
        // Builds plain text: name, the ID line, the student phone and email, then each parent
        // block. A blank line follows each email. A student with ID 7 and phone 555 gives the
        // name, the ID header with ": 7", then 555. Each parent label is joined to the name with
        // no separator.
        String shareData = firstName + " " + lastName + "\n";
        if (!studentId.equals(""))
        {
            shareData += getString(R.string.IDHeader) + ": " + studentId + "\n";
        }
        if (!primaryPhone.equals(""))
        {
            shareData += primaryPhone + "\n";
        }
        if (!email.equals(""))
        {
            shareData += email + "\n\n";
        }
        if (!parent1Name.equals(""))
        {
           shareData += getString(R.string.Parent1Info);
            shareData += parent1Name + "\n";
        }
        if (!parent1Phone.equals(""))
        {
            shareData += parent1Phone + "\n";
        }
        if (!parent1AltPhone.equals(""))
        {
            shareData += parent1AltPhone + "\n";
        }
        if (!parent1Email.equals(""))
        {
            shareData += parent1Email + "\n\n";
        }

        if (!parent2Name.equals(""))
        {
            shareData += getString(R.string.Parent2Info);
            shareData += parent2Name + "\n";
        }
        if (!parent2Phone.equals(""))
        {
            shareData += parent2Phone + "\n";
        }
        if (!parent2AltPhone.equals(""))
        {
            shareData += parent2AltPhone + "\n";
        }
        if (!parent2Email.equals(""))
        {
            shareData += parent2Email + "\n\n";
        }
        // Plain-text share through a chooser, with a subject naming the student.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Contact Data for " + firstName + " " + lastName);
        share.putExtra(Intent.EXTRA_TEXT, shareData);
        startActivity(Intent.createChooser(share, getString(R.string.ShareContactData)));
    }

    public void loadPhoto()
    {
        // Characters not allowed in file names (backslash, slash, question mark, colon, quote,
        // asterisk, angle brackets, pipe) become hyphens in the names and ID, so they can form the
        // photo file name.
        photoExists = false;

        String firstName2 = firstName.replaceAll("[\\\\/?:\"*><|]", "-");
        String lastName2 = lastName.replaceAll("[\\\\/?:\"*><|]", "-");
        String id2 = studentId.replaceAll("[\\\\/?:\"*><|]", "-");
        ColorDrawable colorBackgroundCircle = new ColorDrawable(Color.TRANSPARENT);
        // A gray square which, made circular, is the backdrop for the initials whenever no photo
        // is shown.
        Bitmap bitmap = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(150, 150, 150));
        colorBackgroundCircle.setBounds(0, 0, photoSize, photoSize);
        colorBackgroundCircle.draw(canvas);
        // Initials are the first letter of each non-empty name: "Alex" with an empty last name
        // gives "A".
        String initials = "";
        if (firstName.length() > 0)
        {
            initials = firstName.substring(0, 1);
        }
        if (lastName.length() > 0)
        {
            initials += lastName.substring(0, 1);
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // On Android 6 and later without storage permission, the file is not looked at and the
        // initials fallback is drawn. Otherwise the photo is looked up by name under external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            //draw empty background to make initials visible
            android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(),
                    bitmap);
            drawable.setCircular(true);
            photoView.setImageDrawable(drawable);
            initialsView.setText(initials);
        }
        else
        {
            String path = Environment.getExternalStorageDirectory().toString();
            // The photo path is TAPro3/Photos/First_Last_Id.jpg under the external storage root,
            // using the cleaned names.
            String imageLocation = path + "/TAPro3/Photos/" + firstName2 + "_" + lastName2 + "_" + id2 + ".jpg";
            File imageFile = new File(imageLocation);
            if (imageFile.exists())
            {
                photoExists = true;

                try
                {
                    // ThumbnailUtils centre-crops and scales the image to a photoSize square,
                    // which is then clipped to a circle. Any exception during this falls back to
                    // the initials.
                    Bitmap originalImage = new BitmapDrawable(getResources(), imageLocation).getBitmap();
                    Bitmap thumbnailImage = ThumbnailUtils.extractThumbnail(originalImage,
                            photoSize, photoSize);
                    android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(),
                            thumbnailImage);
                    drawable.setCircular(true);
                    photoView.setImageDrawable(drawable);
                    initialsView.setText("");
                }
                catch (Exception e)
                {
                    //draw empty background to make initials visible
                    android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(),
                            bitmap);
                    drawable.setCircular(true);
                    photoView.setImageDrawable(drawable);
                    initialsView.setText(initials);
                }
            }
            else
            {
                //draw empty background to make initials visible
                android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(),
                        bitmap);
                drawable.setCircular(true);
                photoView.setImageDrawable(drawable);
                initialsView.setText(initials);
            }
        }
    }


    public void loadClassList()
    {
        // The roster key packs year, term and class into one number: year 5, term 2 and class 7
        // give 50207. Outside view mode nothing is loaded and classCount keeps its value.
        if (mode.equals("view"))
        {
            int currentClassId = currentYear * 10000 + currentTerm * 100 + currentClass;
            String tempStudentList = prefs.getString("classStudentNames" + currentClassId, " , ");
            String[] fields = tempStudentList.split(",");
            // The roster string is one leading entry followed by four entries per student (first,
            // last, id, grade). A list of 14 entries gives (14 - 2) / 4 = 3 students. The default
            // " , " gives 0.
            classCount = (fields.length - 2) / 4;
            for (int i = 0; i < classCount; i++)
            {
                classFirstNames[i] = fields[(4 * i + 1)];
                classLastNames[i] = fields[(4 * i + 2)];
                classIds[i] = fields[(4 * i + 3)];
                classGrades[i] = fields[(4 * i + 4)];
                // The label joins first name, last name and ID with no separator, such as "A" +
                // "B" + "7" = "AB7". It matches the suffix of the student's record key.
                fullLabels[i] = fields[(4 * i + 1)] + fields[(4 * i + 2)] + fields[(4 * i + 3)];
            }
        }
        // Makes the toolbar menu be rebuilt after the roster changes.
        invalidateOptionsMenu();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onStart and before onResume when state was saved. Restoring the label makes
        // the reload pick the student last shown instead of the one from the launching intent.
        // onResume then repeats the same reload.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restore value of members from saved state
            selectedStudent = savedInstanceState.getInt("selectedStudent");
            studentString = savedInstanceState.getString("selectedStudentString");

            loadClassList();
            loadStudent();
            rebuildLayout();
            updateButtonStates();
            invalidateOptionsMenu();

            nameView.setText(firstName + " " + lastName);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onRestoreInstanceState reads back.
        outState.putInt("selectedStudent", selectedStudent);
        outState.putString("selectedStudentString", studentString);
    }


    public void showTipOverlay()
    {
        // Adds a tinted, full-screen layer above the content via addContentView. A tap hides it
        // with GONE and clears tipShown. The hidden view stays attached, so each Help tap adds a
        // new layer.
        tipShown = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tipOverlay = new LinearLayout(this);
        tipOverlay.setOrientation(LinearLayout.VERTICAL);
        tipOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        tipOverlay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipOverlay.setVisibility(View.GONE);
                tipShown = false;
            }
        });

        int padding = (int) (10 * density);

        TextView tipText = new TextView(this);
        tipText.setText(getString(R.string.ViewStudentHints));
        tipText.setTextColor(Color.WHITE);
        // Narrow screens get small side padding. Wider screens inset the text by a fifth of the
        // screen width on each side.
        if (widthDp < 500)
        {
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tipText.setPadding(padding * 2, paddingUnit * 10, padding * 2, padding);
        }
        else
        {
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tipText.setPadding(screenWidth / 5, paddingUnit * 16, screenWidth / 5, padding);
        }

        tipOverlay.addView(tipText);
        addContentView(tipOverlay, params);
    }


    public void showAlert(String title, String message)
    {
        // Single-button information dialog, used when no SMS app can take the student text intent.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(title);
        alertbox.setMessage(message);
        alertbox.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //nothing
            }
        });
        alertbox.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit is handled. The editor returns the label in "studentString".
        // Because the label joins first name, last name and ID, editing any of them changes it,
        // and it becomes the new record key before the usual reload.
        if (requestCode == EDIT_STUDENT_REQUEST && resultCode == RESULT_OK)
        {
            studentString = data.getStringExtra("studentString");
            loadClassList();
            loadStudent();
            rebuildLayout();
            updateButtonStates();
            nameView.setText(firstName + " " + lastName);
            studentIdView.setText(studentId);
        }
    }


    public void selectStudentPopup(View v)
    {
        // Menu item ids are roster indices 0 to classCount-1, so the chosen id indexes fullLabels
        // directly. The popup is empty when classCount is 0.
        PopupMenu popup = new PopupMenu(this, v);
        for (int i = 0; i < classCount; i++)
        {
            popup.getMenu().add(0, i, 0, classFirstNames[i] + " " + classLastNames[i]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Choosing a student reruns the onResume steps except loadClassList, which is
                // unnecessary because the roster is unchanged.
                selectedStudent = item.getItemId();
                studentString = fullLabels[selectedStudent];
                loadStudent();
                rebuildLayout();
                updateButtonStates();
                invalidateOptionsMenu();

                nameView.setText(firstName + " " + lastName);
                studentIdView.setText(studentId);

                return true;
            }
        });
        popup.show();
    }

    public void buildContactButtons()
    {
        // Every action box is a fixed 80 by 40 dp cell holding an icon above a 12 dp label.
        int gridWidth = (int) (80 * density);
        int gridHeight = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        canvas.drawBitmap(bitmap, 0, 0, null);
        android.support.v4.graphics.drawable.RoundedBitmapDrawable drawable = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);

        //Action Bar 1 UI
        actionBar1 = new LinearLayout(this);
        actionBar1.setOrientation(LinearLayout.HORIZONTAL);
        actionBar1.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        actionBar1.setGravity(Gravity.CENTER);

        callBox1 = new LinearLayout(this);
        callBox1.setOrientation(LinearLayout.VERTICAL);
        callBox1.setGravity(Gravity.CENTER);
        callBox1.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        // The student call box dials the stored phone string directly, without the confirmation
        // dialog or digit stripping used by the phone row.
        callBox1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialPhone(primaryPhone);
            }
        });

        callIcon1 = new ImageView(this);
        callIcon1.setImageResource(R.drawable.vector_phone);
        callIcon1.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        callLabel1 = new TextView(this);
        callLabel1.setText(getString(R.string.Call));
        callLabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        callLabel1.setGravity(Gravity.CENTER);
        callLabel1.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        callBox1.addView(callIcon1);
        callBox1.addView(callLabel1);

        smsBox1 = new LinearLayout(this);
        smsBox1.setOrientation(LinearLayout.VERTICAL);
        smsBox1.setGravity(Gravity.CENTER);
        smsBox1.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        // The student text box uses the stored phone string as is and names only the first name in
        // the chooser title.
        smsBox1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent sms = new Intent(Intent.ACTION_SENDTO);
                    sms.putExtra("address", primaryPhone);
                    sms.setData(Uri.parse("smsto:" + primaryPhone));
                    startActivity(Intent.createChooser(sms, getString(R.string.TextHeader)
                            + firstName + " " + getString(R.string.WithText)));
                }
                catch (ActivityNotFoundException e)
                {
                    showToast("No SMS app available on your device");
                }
            }
        });

        smsIcon1 = new ImageView(this);
        smsIcon1.setImageResource(R.drawable.vector_messaging);
        smsIcon1.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        smsLabel1 = new TextView(this);
        smsLabel1.setText(getString(R.string.Text));
        smsLabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        smsLabel1.setGravity(Gravity.CENTER);
        smsLabel1.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        smsBox1.addView(smsIcon1);
        smsBox1.addView(smsLabel1);

        emailBox1 = new LinearLayout(this);
        emailBox1.setOrientation(LinearLayout.VERTICAL);
        emailBox1.setGravity(Gravity.CENTER);
        emailBox1.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        emailBox1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(firstName + " " + lastName, email);
            }
        });

        emailIcon1 = new ImageView(this);
        emailIcon1.setImageResource(R.drawable.vector_email);
        emailIcon1.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        emailLabel1 = new TextView(this);
        emailLabel1.setText(getString(R.string.Email));
        emailLabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        emailLabel1.setGravity(Gravity.CENTER);
        emailLabel1.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        emailBox1.addView(emailIcon1);
        emailBox1.addView(emailLabel1);

        mapBox = new LinearLayout(this);
        mapBox.setOrientation(LinearLayout.VERTICAL);
        mapBox.setGravity(Gravity.CENTER);
        mapBox.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        // Same map search as the address row. Failures are caught and ignored.
        mapBox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + address));
                    startActivity(mapIntent);
                }
                catch (Exception e)
                {

                }
            }
        });

        mapIcon = new ImageView(this);
        mapIcon.setImageResource(R.drawable.vector_email);
        mapIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        mapLabel = new TextView(this);
        mapLabel.setText(getString(R.string.Address));
        mapLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mapLabel.setGravity(Gravity.CENTER);
        mapLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        mapBox.addView(mapIcon);
        mapBox.addView(mapLabel);


        actionBar1.addView(callBox1);
        actionBar1.addView(smsBox1);
        actionBar1.addView(emailBox1);
        actionBar1.addView(mapBox);


        //Action Bar 2 UI
        actionBar2 = new LinearLayout(this);
        actionBar2.setOrientation(LinearLayout.HORIZONTAL);
        actionBar2.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        actionBar2.setGravity(Gravity.CENTER);

        callBox2 = new LinearLayout(this);
        callBox2.setOrientation(LinearLayout.VERTICAL);
        callBox2.setGravity(Gravity.CENTER);
        callBox2.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        // When both parent 1 numbers are set, a chooser dialog picks one. Otherwise the one
        // present is dialled. updateButtonStates disables this box when both are empty, so the
        // last branch is reached with the alternate number.
        callBox2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!parent1Phone.equals("") && !parent1AltPhone.equals(""))
                {
                    showPhoneChooser(0);
                }
                else if (!parent1Phone.equals(""))
                {
                    dialPhone(parent1Phone);
                }
                else
                {
                    dialPhone(parent1AltPhone);
                }
            }
        });

        callIcon2 = new ImageView(this);
        callIcon2.setImageResource(R.drawable.vector_phone);
        callIcon2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        callLabel2 = new TextView(this);
        callLabel2.setText(getString(R.string.Call));
        callLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        callLabel2.setGravity(Gravity.CENTER);
        callLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        callBox2.addView(callIcon2);
        callBox2.addView(callLabel2);

        smsBox2 = new LinearLayout(this);
        smsBox2.setOrientation(LinearLayout.VERTICAL);
        smsBox2.setGravity(Gravity.CENTER);
        smsBox2.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        // Same choice logic as the call box, but it opens a text intent instead of the dialer.
        smsBox2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!parent1Phone.equals("") && !parent1AltPhone.equals("") )
                {
                    showSmsChooser(0);
                }
                else if (!parent1Phone.equals(""))
                {
                    try
                    {
                        Intent sms = new Intent(Intent.ACTION_SENDTO);
                        sms.putExtra("address", parent1Phone);
                        sms.setData(Uri.parse("smsto:" + parent1Phone));
                        startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent1Name + " " + getString(R.string.WithText)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        showToast("No SMS app available on your device");
                    }
                }
                else
                {
                    try
                    {
                        Intent sms = new Intent(Intent.ACTION_SENDTO);
                        sms.putExtra("address", parent1AltPhone);
                        sms.setData(Uri.parse("smsto:" + parent1AltPhone));
                        startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent1Name + " " + getString(R.string.WithText)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        showToast("No SMS app available on your device");
                    }
                }
            }
        });

        smsIcon2 = new ImageView(this);
        smsIcon2.setImageResource(R.drawable.vector_messaging);
        smsIcon2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        smsLabel2 = new TextView(this);
        smsLabel2.setText(getString(R.string.Text));
        smsLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        smsLabel2.setGravity(Gravity.CENTER);
        smsLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        smsBox2.addView(smsIcon2);
        smsBox2.addView(smsLabel2);

        emailBox2 = new LinearLayout(this);
        emailBox2.setOrientation(LinearLayout.VERTICAL);
        emailBox2.setGravity(Gravity.CENTER);
        emailBox2.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        // Opens a mail chooser for parent 1's address. updateButtonStates disables this box when
        // that address is empty.
        emailBox2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(parent1Name, parent1Email);
            }
        });

        emailIcon2 = new ImageView(this);
        emailIcon2.setImageResource(R.drawable.vector_email);
        emailIcon2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        emailLabel2 = new TextView(this);
        emailLabel2.setText(getString(R.string.Email));
        emailLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        emailLabel2.setGravity(Gravity.CENTER);
        emailLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        emailBox2.addView(emailIcon2);
        emailBox2.addView(emailLabel2);

        actionBar2.addView(callBox2);
        actionBar2.addView(smsBox2);
        actionBar2.addView(emailBox2);


        //Action Bar 3 UI

        actionBar3 = new LinearLayout(this);
        actionBar3.setOrientation(LinearLayout.HORIZONTAL);
        actionBar3.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        actionBar3.setGravity(Gravity.CENTER);

        callBox3 = new LinearLayout(this);
        callBox3.setOrientation(LinearLayout.VERTICAL);
        callBox3.setGravity(Gravity.CENTER);
        callBox3.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        callBox3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!parent2Phone.equals("") && !parent2AltPhone.equals(""))
                {
                    showPhoneChooser(1);
                }
                else if (!parent2Phone.equals(""))
                {
                    dialPhone(parent2Phone);
                }
                else
                {
                    dialPhone(parent2AltPhone);
                }
            }
        });

        callIcon3 = new ImageView(this);
        callIcon3.setImageResource(R.drawable.vector_phone);
        callIcon3.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        callLabel3 = new TextView(this);
        callLabel3.setText(getString(R.string.Call));
        callLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        callLabel3.setGravity(Gravity.CENTER);
        callLabel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        callBox3.addView(callIcon3);
        callBox3.addView(callLabel3);

        smsBox3 = new LinearLayout(this);
        smsBox3.setOrientation(LinearLayout.VERTICAL);
        smsBox3.setGravity(Gravity.CENTER);
        smsBox3.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        smsBox3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!parent2Phone.equals("") && !parent2AltPhone.equals(""))
                {
                    showSmsChooser(1);
                }
                else if (!parent2Phone.equals(""))
                {
                    try
                    {
                        Intent sms = new Intent(Intent.ACTION_SENDTO);
                        sms.putExtra("address", parent2Phone);
                        sms.setData(Uri.parse("smsto:" + parent2Phone));
                        startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent2Name + " " + getString(R.string.WithText)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        showToast("No SMS app available on your device");
                    }

                }
                else
                {
                    try
                    {
                        Intent sms = new Intent(Intent.ACTION_SENDTO);
                        sms.putExtra("address", parent2AltPhone);
                        sms.setData(Uri.parse("smsto:" + parent2AltPhone));
                        startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent2Name + " " + getString(R.string.WithText)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        showToast("No SMS app available on your device");
                    }
                }
            }
        });

        smsIcon3 = new ImageView(this);
        smsIcon3.setImageResource(R.drawable.vector_messaging);
        smsIcon3.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        smsLabel3 = new TextView(this);
        smsLabel3.setText(getString(R.string.Text));
        smsLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        smsLabel3.setGravity(Gravity.CENTER);
        smsLabel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        smsBox3.addView(smsIcon3);
        smsBox3.addView(smsLabel3);

        emailBox3 = new LinearLayout(this);
        emailBox3.setOrientation(LinearLayout.VERTICAL);
        emailBox3.setGravity(Gravity.CENTER);
        emailBox3.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));
        emailBox3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(parent2Name, parent2Email);
            }
        });

        emailIcon3 = new ImageView(this);
        emailIcon3.setImageResource(R.drawable.vector_email);
        emailIcon3.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        emailLabel3 = new TextView(this);
        emailLabel3.setText(getString(R.string.Email));
        emailLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        emailLabel3.setGravity(Gravity.CENTER);
        emailLabel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        emailBox3.addView(emailIcon3);
        emailBox3.addView(emailLabel3);

        actionBar3.addView(callBox3);
        actionBar3.addView(smsBox3);
        actionBar3.addView(emailBox3);
    }


    public void updateButtonStates()
    {
        //Student Call,Text,Email
        if (primaryPhone.equals(""))
        {
            callBox1.setEnabled(false);
            callIcon1.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            callLabel1.setTextColor(Color.rgb(160, 160, 160));
            smsBox1.setEnabled(false);
            smsIcon1.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            smsLabel1.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            callBox1.setEnabled(true);
            callIcon1.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            callLabel1.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            smsBox1.setEnabled(true);
            smsIcon1.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            smsLabel1.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        if (email.equals(""))
        {
            emailBox1.setEnabled(false);
            emailIcon1.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            emailLabel1.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            emailBox1.setEnabled(true);
            emailIcon1.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            emailLabel1.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        // The map box depends only on the address text.
        if (address.equals(""))
        {
            mapBox.setEnabled(false);
            mapIcon.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            mapLabel.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            mapBox.setEnabled(true);
            mapIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            mapLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        //Parent1 Call,Text,Email
        if (parent1Phone.equals("") && parent1AltPhone.equals(""))
        {
            callBox2.setEnabled(false);
            callIcon2.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            callLabel2.setTextColor(Color.rgb(160, 160, 160));
            smsBox2.setEnabled(false);
            smsIcon2.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            smsLabel2.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            callBox2.setEnabled(true);
            callIcon2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            callLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            smsBox2.setEnabled(true);
            smsIcon2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            smsLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        if (parent1Email.equals(""))
        {
            emailBox2.setEnabled(false);
            emailIcon2.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            emailLabel2.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            emailBox2.setEnabled(true);
            emailIcon2.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            emailLabel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        //Parent2 Call,Text,Email
        if (parent2Phone.equals("") && parent2AltPhone.equals(""))
        {
            callBox3.setEnabled(false);
            callIcon3.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            callLabel3.setTextColor(Color.rgb(160, 160, 160));
            smsBox3.setEnabled(false);
            smsIcon3.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            smsLabel3.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            callBox3.setEnabled(true);
            callIcon3.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            callLabel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            smsBox3.setEnabled(true);
            smsIcon3.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            smsLabel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        if (parent2Email.equals(""))
        {
            emailBox3.setEnabled(false);
            emailIcon3.setColorFilter(Color.rgb(160, 160, 160), PorterDuff.Mode.MULTIPLY);
            emailLabel3.setTextColor(Color.rgb(160, 160, 160));
        }
        else
        {
            emailBox3.setEnabled(true);
            emailIcon3.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            emailLabel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
    }


    public void showPhoneChooser(final int parentIndex)
    {
        // parentIndex 0 means parent 1 and any other value means parent 2. The list shows the two
        // raw numbers. Position 0 dials the primary number and position 1 the alternate, read
        // again from the fields at tap time.
        final String[] items = new String[2];
        if (parentIndex == 0)
        {
            items[0] = parent1Phone;
            items[1] = parent1AltPhone;
        }
        else
        {
            items[0] = parent2Phone;
            items[1] = parent2AltPhone;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ChoosePhoneNumber));
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if (item == 0)
                {
                    if (parentIndex == 0)
                    {
                        dialPhone(parent1Phone);
                    }
                    else
                    {
                        dialPhone(parent2Phone);
                    }
                }
                if (item == 1)
                {
                    if (parentIndex == 0)
                    {
                        dialPhone(parent1AltPhone);
                    }
                    else
                    {
                        dialPhone(parent2AltPhone);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showSmsChooser(final int parentIndex)
    {
        // Same two-number list as showPhoneChooser, but the choice opens a text chooser for that
        // number, with a toast if no SMS app exists.
        final String[] items = new String[2];
        if (parentIndex == 0)
        {
            items[0] = parent1Phone;
            items[1] = parent1AltPhone;
        }
        else
        {
            items[0] = parent2Phone;
            items[1] = parent2AltPhone;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ChoosePhoneNumber));
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if (item == 0)
                {
                    if (parentIndex == 0)
                    {
                        try
                        {
                            Intent sms = new Intent(Intent.ACTION_SENDTO);
                            sms.putExtra("address", parent1Phone);
                            sms.setData(Uri.parse("smsto:" + parent1Phone));
                            startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent1Name + " " + getString(R.string.WithText)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            showToast("No SMS app available on your device");
                        }

                    }
                    else
                    {
                        try
                        {
                            Intent sms = new Intent(Intent.ACTION_SENDTO);
                            sms.putExtra("address", parent2Phone);
                            sms.setData(Uri.parse("smsto:" + parent2Phone));
                            startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent2Name + " " + getString(R.string.WithText)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            showToast("No SMS app available on your device");
                        }
                    }
                }
                if (item == 1)
                {
                    if (parentIndex == 0)
                    {
                        try
                        {
                            Intent sms = new Intent(Intent.ACTION_SENDTO);
                            sms.putExtra("address", parent1AltPhone);
                            sms.setData(Uri.parse("smsto:" + parent1AltPhone));
                            startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent1Name + " " + getString(R.string.WithText)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            showToast("No SMS app available on your device");
                        }
                    }
                    else
                    {
                        try
                        {
                            Intent sms = new Intent(Intent.ACTION_SENDTO);
                            sms.putExtra("address", parent2AltPhone);
                            sms.setData(Uri.parse("smsto:" + parent2AltPhone));
                            startActivity(Intent.createChooser(sms, getString(R.string.TextHeader) + parent2Name + " " + getString(R.string.WithText)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            showToast("No SMS app available on your device");
                        }
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Moves the photo down at half the scroll speed and fades it as mainScroll scrolls. maxScroll
     * is captured from photoSizeCopy when the listener is created in onCreate.
     */
    private class ParallaxScrollListener implements ViewTreeObserver.OnScrollChangedListener
    {
        private int maxScroll = photoSizeCopy;

        public ParallaxScrollListener()
        {
        }

        @Override
        public void onScrollChanged()
        {
            // The scroll offset is clamped to 0 through maxScroll. With maxScroll 315 and a scroll
            // of 100, the photo moves down 50 px (integer division) and its alpha becomes 1 -
            // 100/315, about 0.68. Beyond 315 it stays fully transparent.
            int scrollY = Math.min(Math.max(mainScroll.getScrollY(), 0), maxScroll);
            photoView.setTranslationY(scrollY / 2);
            float scrollRatio = ((float) scrollY / (float) maxScroll);
            photoView.setAlpha(1 - scrollRatio);
        }
    }
}
