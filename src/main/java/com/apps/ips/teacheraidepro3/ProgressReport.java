package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;
import java.util.Calendar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import com.google.api.client.util.ExponentialBackOff;
import java.util.Arrays;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;
import android.text.TextUtils;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.webkit.WebView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import com.google.api.client.util.Base64;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.app.FragmentTransaction;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Activity that lays out one student's progress report from parallel arrays, with PDF output and
 * Gmail sending.
 */
public class ProgressReport extends AppCompatActivity {


    /**
     * Shifts and fades the header while the report scrolls.
     */
    private class ScrollParallaxListener implements
            ViewTreeObserver.OnScrollChangedListener {

        /**
         * Read once when the listener is constructed, so density must already be set by then. With
         * density 2.0 the header fades over 300 px of scroll.
         */
        private int scrollRange = (int) (density * 150.0F);

        @Override
        public void onScrollChanged() {
            // Clamped to [0, scrollRange] so that overscroll (negative or past the range) cannot
            // push the alpha below 0 or above 1. For example, scrollY 450 with a range of 300
            // becomes 300.
            int scrollY = Math.min(Math.max(reportScroll.getScrollY(), 0), scrollRange);
            // Moving the header by half the scroll distance gives the parallax lag. This is
            // integer division, so 75 becomes 37.
            headerLayout.setTranslationY(scrollY / 2);
            // The float cast comes first so the division is not done on ints, which would give 0
            // for every scrollY below the range. For example, 150 / 300 gives 0.5.
            float alpha = (float) scrollY / scrollRange;
            headerLayout.setAlpha(1.0F - alpha);
        }
    }

    /**
     * The only OAuth scope listed. It allows composing and sending mail, not reading the mailbox.
     */
    private static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.compose"};

    int screenWidth;
    int screenHeight;
    float density;
    String deviceType;
    String marketName;
    int classIndex;
    boolean percentEnabled;
    boolean weightingEnabled;
    String studentName;
    String reportDate;
    LinearLayout reportLayout;
    TextView classNameView;
    TextView studentNameView;
    ImageView attendanceIcon;
    ImageView assignmentIcon;
    ImageView notesIcon;
    TextView gradeView;
    TextView percentView;
    TextView letterGradeView;
    TextView titleView;
    LinearLayout headerLayout;
    LinearLayout attendanceLayout;
    LinearLayout assignmentsLayout;
    int assignmentCount;
    int categoryCount;
    int selectedCategory;
    String accountName;
    boolean emailPending;
    Gmail gmailService;
    GoogleAccountCredential credential;
    LinearLayout notesLayout;
    TextView notesTitleView;
    TextView notesEmptyView;
    boolean includeAttendance;
    boolean includeAssignments;
    String decimalSeparator;
    boolean includeNotes;
    boolean includeCharts;
    boolean includeComments;
    boolean showAssignmentDates;
    boolean showCategoryGrades;
    boolean showPoints;
    boolean showPercentages;
    boolean showLetterGrades;
    LinearLayout attendanceSummaryLayout;
    LinearLayout categorySummaryLayout;
    LinearLayout chartLayout;
    LinearLayout commentsLayout;
    LinearLayout footerLayout;
    FloatingActionButton fabMenu;
    ScrollView reportScroll;
    long startDate;
    long endDate;
    TextView dateRangeView;
    String pdfFileName;
    boolean firstNameFirst;
    private FloatingActionButton fabEmail;
    private FloatingActionButton fabPrint;
    boolean loadedCategoryEnabled;
    boolean loadedWeightingEnabled;
    boolean loadedGradeScaleEnabled;
    int pageWidth;
    int pageHeight;
    int pageMargin;
    PdfDocument pdfDocument;
    PdfDocument pdfCopy;
    int studentEmailCount;
    int parentEmailCount;
    boolean isClassView;
    LinearLayout chartCard;
    TypedValue selectableBackground;
    TextView attendanceLabel;
    TextView assignmentsLabel;
    TextView gradeLabel;
    TextView countLabel;
    LinearLayout attendanceRowsLayout;
    LinearLayout assignmentRowsLayout;
    LinearLayout notesRowsLayout;
    private FloatingActionButton fabShare;
    private Animation fabOpen;
    private Animation fabClose;
    private Animation rotateForward;
    private Animation rotateBackward;
    private Animation fadeIn;
    private Animation fadeOut;
    Calendar calendar;
    ProgressDateDialogFragment datePickerFragment;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean isTablet;
    boolean isLandscape;
    int textColor;
    int backgroundColor;
    int headerColor;
    int paddingUnit;
    int textSizeSmall;
    int textSizeMedium;
    int textSizeLarge;
    int rowHeight;
    int columnWidth;
    int dateColumnWidth;
    /**
     * These caps size the arrays in the constructor. Field initializers run before the constructor
     * body, so the caps are set before they are used. Changing them later does not resize
     * anything, and entries past the cap would throw ArrayIndexOutOfBoundsException.
     */
    int maxStudents = 200;
    int maxAttendance = 200;
    int maxAssignments = 200;
    int maxNotes = 200;
    int maxClasses = 20;
    int selectedStudent = 0;
    final int idGrade;
    final int idAttendance;
    final int idComment;
    final int idNote;
    final String[] attendanceCodes;
    String[] attendanceNames;
    String[] attendanceAbbreviations;
    boolean[] attendanceEnabled;
    int[] attendanceCounts;
    int[] attendanceColors;
    String[] gradeScaleLetters;
    String[] gradeScaleValues;
    int[] gradeScaleMin;
    int[] gradeScaleMax;
    int[] chartValues;
    int chartCount;
    int[] classIds;
    String[] firstNames;
    String[] lastNames;
    String[] studentIds;
    String[] parentNames;
    String[] parentEmails;
    String[] parent2Names;
    String[] parent2Emails;
    String[] studentEmails;
    String[] phoneNumbers;
    String[] addresses;
    String[] birthDates;
    String[] genders;
    String[] studentNotes;
    String[] categoryNames;
    String[] categoryWeights;
    boolean[] categoryEnabled;
    String[] parent2ContactMethods;
    String[] attendanceRecordCodes;
    String[] attendanceComments;
    TextView[] assignmentNames;
    String[] attendanceMarkComments;
    String[] attendanceMarks;
    String[] assignmentScores;
    int[] assignmentMaxPoints;
    String[] assignmentComments;
    int[] categoryIndexes;
    TextView[] assignmentNameViews;
    TextView[] assignmentScoreViews;
    String[] classNames;
    TextView[] attendanceDateViews;
    TextView[] attendanceCodeViews;
    LinearLayout[] attendanceRows;
    RelativeLayout[] chartBars;
    LinearLayout[] assignmentRows;
    LinearLayout[] assignmentDetailRows;
    LinearLayout[] assignmentCommentRows;
    TextView[] assignmentDateViews;
    TextView[] assignmentCategoryViews;
    TextView[] assignmentCommentViews;
    LinearLayout[] noteRows;
    TextView[] noteDateViews;
    TextView[] noteTextViews;
    LinearLayout[] noteHeaderRows;
    LinearLayout[] noteBodyRows;
    ImageView[] noteIcons;
    int noteCount;
    long[] noteDates;
    String[] noteTexts;
    String[] noteTypes;
    String[] standardNames;
    String[] standardScores;
    int standardCount;
    String[] termNames;
    String[] termDates;
    int[] termIds;
    int[] summaryCounts;
    int filteredAttendanceCount;
    Long[] filteredAttendanceDates;
    String[] filteredAttendanceCodes;
    String[] filteredAttendanceComments;
    int filteredAssignmentCount;
    String[] filteredAssignmentNames;
    Long[] filteredAssignmentDates;
    int[] filteredAssignmentCategories;
    String[] filteredAssignmentScores;
    String[] filteredAssignmentMaxPoints;
    String[] filteredAssignmentComments;
    int filteredNoteCount;
    long[] filteredNoteDates;
    String[] filteredNoteTexts;
    String[] filteredNoteTypes;
    final HttpTransport httpTransport;
    final JsonFactory jsonFactory;
    PdfDocument[] pdfPages;
    boolean pdfCreated;
    String tempDir;
    String[] pdfFileNames;
    int[] attendanceTotals;
    boolean fabMenuOpen;
    int[] attendanceColorPalette;
    int colorIndex;
    String[] recipientNames;
    String[] recipientEmails;
    String[] recipientTypes;
    String[] messageSubjects;
    String[] messageBodies;
    View.OnClickListener attendanceClickListener;
    View.OnClickListener assignmentClickListener;
    View.OnClickListener noteClickListener;

    public ProgressReport() {
        idGrade = 10;
        idAttendance = 11;
        idComment = 12;
        idNote = 13;
        // The 12 codes set the length of every attendance array that is indexed by code: names,
        // abbreviations, enabled flags, counts, colours and totals. Adding a code means growing
        // all of them together.
        attendanceCodes = new String[]{"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
        attendanceNames = new String[12];
        attendanceAbbreviations = new String[12];
        attendanceEnabled = new boolean[12];
        attendanceCounts = new int[12];
        // These are hex colour strings for the report HTML, one per attendance code, in the same
        // order as attendanceCodes. The int colours are filled from the palette in onCreate.
        attendanceColors = new int[12];
        attendanceColors2 = new String[]{"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
                "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
        // The grade scale uses five parallel slots: letter, value, minimum and maximum.
        gradeScaleLetters = new String[5];
        gradeScaleValues = new String[5];
        gradeScaleMin = new int[5];
        gradeScaleMax = new int[5];
        chartValues = new int[4];
        chartCount = 0;
        classIds = new int[maxClasses];
        firstNames = new String[maxStudents];
        lastNames = new String[maxStudents];
        studentIds = new String[maxStudents];
        parentNames = new String[maxStudents];
        parentEmails = new String[maxStudents];
        parent2Names = new String[maxStudents];
        parent2Emails = new String[maxStudents];
        studentEmails = new String[maxStudents];
        phoneNumbers = new String[maxStudents];
        addresses = new String[maxStudents];
        birthDates = new String[maxStudents];
        genders = new String[maxStudents];
        studentNotes = new String[maxStudents];
        // Category data holds up to 30 entries. categoryIndexes, further down, holds only 10.
        categoryNames = new String[30];
        categoryWeights = new String[30];
        categoryEnabled = new boolean[30];
        entryDates = new Long[maxAttendance];
        attendanceRecordCodes = new String[maxAttendance];
        attendanceComments = new String[maxAttendance];
        assignmentTitles = new String[maxAssignments];
        assignmentDates2 = new Long[maxAssignments];
        assignmentCategories2 = new String[maxAssignments];
        assignmentScores = new String[maxAssignments];
        maxPoints = new int[maxAssignments];
        assignmentComments = new String[maxAssignments];
        categoryIndexes = new int[10];
        assignmentNameViews = new TextView[maxAssignments];
        assignmentScoreViews = new TextView[maxAssignments];
        classNames = new String[maxClasses];
        attendanceDateViews = new TextView[maxAttendance];
        attendanceCodeViews = new TextView[maxAttendance];
        attendanceRows = new LinearLayout[maxAttendance];
        chartBars = new RelativeLayout[100];
        assignmentRows = new LinearLayout[maxAssignments];
        assignmentDetailRows = new LinearLayout[maxAssignments];
        assignmentCommentRows = new LinearLayout[maxAssignments];
        assignmentDateViews = new TextView[maxAssignments];
        assignmentCategoryViews = new TextView[maxAssignments];
        assignmentCommentViews = new TextView[maxAssignments];
        noteRows = new LinearLayout[maxNotes];
        noteDateViews = new TextView[maxNotes];
        noteTextViews = new TextView[maxNotes];
        noteHeaderRows = new LinearLayout[maxNotes];
        noteBodyRows = new LinearLayout[maxNotes];
        noteIcons = new ImageView[maxNotes];
        noteCount = 0;
        noteDates = new long[maxNotes];
        noteTexts = new String[maxNotes];
        noteTypes = new String[maxNotes];
        standardNames = new String[10];
        standardScores = new String[10];
        standardCount = 0;
        termNames = new String[10];
        termDates = new String[10];
        termIds = new int[10];
        summaryCounts = new int[6];
        filteredAttendanceCount = 0;
        // Filtered copies get the same capacity as their source arrays, because filtering only
        // keeps a subset.
        filteredAttendanceDates = new Long[maxAttendance];
        filteredAttendanceCodes = new String[maxAttendance];
        filteredAttendanceComments = new String[maxAttendance];
        filteredAssignmentCount = 0;
        filteredAssignmentNames = new String[maxAssignments];
        filteredAssignmentDates = new Long[maxAssignments];
        filteredAssignmentCategories = new int[maxAssignments];
        filteredAssignmentScores = new String[maxAssignments];
        filteredAssignmentMaxPoints = new String[maxAssignments];
        filteredAssignmentComments = new String[maxAssignments];
        filteredNoteCount = 0;
        filteredNoteDates = new long[maxNotes];
        filteredNoteTexts = new String[maxNotes];
        filteredNoteTypes = new String[maxNotes];
        // One transport and one JSON factory are created per activity instance and held in final
        // fields for reuse.
        httpTransport = AndroidHttp.newCompatibleTransport();
        jsonFactory = JacksonFactory.getDefaultInstance();
        // PDF documents and their file names are parallel arrays of 30 slots each.
        pdfPages = new PdfDocument[30];
        pdfCreated = false;
        tempDir = "";
        pdfFileNames = new String[30];
        attendanceTotals = new int[12];
        fabMenuOpen = false;
        attendanceColorPalette = new int[]{
                Color.rgb(177, 65, 67),
                Color.rgb(255, 122, 122),
                Color.rgb(233, 30, 99),
                Color.rgb(255, 87, 34),
                Color.rgb(255, 152, 0),
                Color.rgb(255, 193, 7),
                Color.rgb(205, 220, 57),
                Color.rgb(139, 195, 74),
                Color.rgb(61, 142, 37),
                Color.rgb(0, 150, 136),
                Color.rgb(0, 188, 212),
                Color.rgb(0, 169, 244),
                Color.rgb(33, 150, 243),
                Color.rgb(58, 79, 146),
                Color.rgb(156, 39, 176),
                Color.rgb(103, 58, 183),
                Color.rgb(140, 140, 140),
                Color.rgb(80, 80, 80)
        };
        colorIndex = 0;
        // Recipient and message arrays are parallel and capped at 10 entries.
        recipientNames = new String[10];
        recipientEmails = new String[10];
        recipientTypes = new String[10];
        messageSubjects = new String[10];
        messageBodies = new String[10];
        // The arrays the report's loaders and views fill. Attendance marks and comments of the
        // loaded class go in attendanceMarks and attendanceMarkComments, one per date.
        attendanceLabels = new String[12];
        attendanceText = new String[12];
        categoryCounts = new int[12];
        attendanceMarks = new String[maxAttendance];
        attendanceMarkComments = new String[maxAttendance];
        attendanceDates2 = new Long[maxAttendance];
        attendanceStatuses = new String[maxAttendance];
        assignmentTitles2 = new String[maxAssignments];
        assignmentDates3 = new Long[maxAssignments];
        assignmentMaxPoints = new int[maxAssignments];
        assignmentCategories3 = new String[maxAssignments];
        reportScores = new String[maxAssignments];
        assignmentComments2 = new String[maxAssignments];
        dateMillis = new long[maxNotes];
        noteKinds = new String[maxNotes];
        loadedNoteTimes = new long[maxNotes];
        loadedNoteTexts = new String[maxNotes];
        loadedNoteTypes = new String[maxNotes];
        positiveKeywords = new String[10];
        negativeKeywords = new String[10];
        categoryHeaders = new String[30];
        categoryGrades = new String[30];
        numeratorTexts = new String[30];
        denominatorTexts = new String[30];
        categoryWeightTexts = new String[30];
        barLabels = new String[5];
        attendanceKeys = new String[5];
        ids = new int[5];
        barColors = new int[5];
        gradeRangeValues = new int[4];
        barValues = new int[6];
        chartGradeCounts = new int[10];
        assignmentHistogram = new int[10];
        classIndexes = new int[maxClasses];
        customGrades = new String[maxAssignments];
        studentEmails2 = new String[maxStudents];
        parent1Names = new String[maxStudents];
        parent1Emails = new String[maxStudents];
        advisorNames = new String[maxStudents];
        advisorEmails = new String[maxStudents];
        parent1ContactMethods = new String[maxStudents];
        parent2ContactMethods = new String[maxStudents];
        advisorKeys = new String[maxStudents];
        advisorEmailList = new String[maxStudents];
        fileSelected = new boolean[maxStudents];
        cellContainers = new RelativeLayout[100];
        entryRows = new LinearLayout[200];
        cellLabels = new TextView[200];
        categoryViews = new TextView[200];
        cardLayouts = new LinearLayout[200];
        dayRows = new LinearLayout[200];
        cardTitles = new TextView[200];
        assignmentNames = new TextView[200];
        gradeCells = new TextView[200];
        gradeCategoryViews = new TextView[200];
        commentViews = new TextView[200];
        entryRows2 = new LinearLayout[200];
        entryCards = new LinearLayout[200];
        dateLabels = new TextView[200];
        entryTextViews = new TextView[200];
        menuButtons = new LinearLayout[200];
        menuIcons = new ImageView[200];
        // View tags carry the row index offset by 200, 400 or 600 depending on the list.
        attendanceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be an Integer. A missing tag fails on unboxing, and any other type
                // throws ClassCastException. Attendance tags span 200 to 399, so tag 205 maps to
                // row 5. Because maxAttendance is 200, the range ends just before the assignment
                // range starts. Raising the cap above 200 would make the ranges overlap.
                int index = ((Integer) view.getTag()).intValue() - 200;
                ProgressReport.this.showCategoryMenu(ProgressReport.this.categoryViews[index], index);
            }
        };
        assignmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assignment tags span 400 to 599, so tag 412 maps to row 12. A standards class
                // picks from the grade menu; otherwise the score dialog opens.
                int index = ((Integer) view.getTag()).intValue() - 400;
                if (ProgressReport.this.standardEnabled) {
                    ProgressReport.this.showGradeMenu(ProgressReport.this.gradeCells[index], index);
                } else {
                    ProgressReport.this.showScoreDialog(index);
                }
            }
        };
        noteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Note tags start at 600, so tag 600 is note 0. With maxNotes at 200, the highest
                // tag is 799.
                int index = ((Integer) view.getTag()).intValue() - 600;
                ProgressReport.this.showCommentDialog(index);
            }
        };
    }
    int year, month, currentClassIndex, defaultClassIndex, availableWidth, gridSize;
    int currentStudentIndex, classId, barHeightLimit = 200, barWidthLimit = 200;
    String mode, market, studentKey, dateRange;
    boolean autoSave, statusFlag, includeStudentNotes;
    boolean menuOpen;
    int classIndexes[];
    LinearLayout rootLayout, dismissButtonLayout;
    String[] parent1ContactMethods, attendanceLabels, attendanceText, parent1Names;
    private FloatingActionButton customNoteFab, positiveFab, improvementFab;
    FloatingActionButton actionFab;
    private Animation hidePanelOneAnim, fadeOutAnim, fadeInAnim, bounceAnim, hidePanelThreeAnim, miniFab1OpenAnimation;
    TextView improvementNoteLabel, positiveNoteLabel;
    TextView customNoteLabel, addLabel;
    LinearLayout gradeRow, positiveNoteRow, improvementNoteRow, customNoteContainer;
    LinearLayout customRow, commentSection, addPanel, chartContainer, chartSpacer;
    long rangeStart, rangeEnd;
    int capacity = 20;
    boolean byPassSubscription;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        selectableBackground = new TypedValue();
        // resolveRefs is true, so resourceId is a drawable that setBackgroundResource can use for
        // the ripple backgrounds below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
        miniFab1OpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        hidePanelOneAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);
        bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_open);
        hidePanelThreeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_close);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // getExtras returns null when the intent carries no extras, so the launching intent must
        // supply every key read below.
        Bundle extras = getIntent().getExtras();
        density = extras.getFloat("scale");
        year = extras.getInt("currentYear");
        month = extras.getInt("currentTerm");
        // The class index ("currentClass") indexes classNames and the student index
        // ("currentStudent") indexes the name arrays below.
        currentClassIndex = extras.getInt("currentClass");
        defaultClassIndex = currentClassIndex;
        mode = extras.getString("mode");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        currentStudentIndex = extras.getInt("currentStudent");
        byPassSubscription = extras.getBoolean("byPassSubscription");
        autoSave = extras.getBoolean("isSubscriptionActive");
        isClassView = extras.getBoolean("isClassView");
        studentKey = extras.getString("studentString");
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);

        dateRange = prefs.getString("dateRangeString", "All");
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        // This packs year, term and class into one key suffix. Example: year 3, term 2, class 5
        // gives 30205. Values stay distinct only while term and class are each below 100.
        classId = (year * 10000) + (month * 100) + currentClassIndex;
        // Tablets keep free rotation. Every other device type is locked to portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
        calendar = Calendar.getInstance();
        // This is 5dp in pixels, truncated. Most paddings below are multiples of it.
        paddingUnit = (int) (density * 5);
        DecimalFormatSymbols otherSymbols;
        otherSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A separator saved in preferences overrides the one from the device locale.
        decimalSeparator = prefs.getString("dseparator", "" + otherSymbols.getDecimalSeparator());

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        availableWidth = point.x;
        // gridSize holds the display height in pixels.
        gridSize = point.y;
        // This is the width in dp. Example: 1080px / 3.0 = 360dp, which takes the narrow layout
        // and the full-width header.
        screenWidth = (int) (availableWidth / density);
        String[] symbolsList = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] writeInText = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        String[] countMissedList = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] attendanceColorCodeArray = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        // The stored lists start with a placeholder entry, except for the color codes
        for (int i = 0; i < 12; i++) {
            attendanceLabels[i] = symbolsList[i + 1];
            attendanceText[i] = writeInText[i + 1];
            // Each color code is an index into attendanceColorPalette. A non-numeric code throws
            // NumberFormatException, and an index past the palette's end throws
            // ArrayIndexOutOfBoundsException.
            attendanceColors[i] = attendanceColorPalette[Integer.parseInt(attendanceColorCodeArray[i])];
            // Only the exact text "true" sets the flag. Anything else, including " ", gives false.
            if (countMissedList[i + 1].equals("true")) {
                categoryEnabled[i] = true;
            } else {
                categoryEnabled[i] = false;
            }

        }
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        rootLayout.setClipToPadding(false);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);

        studentNameView = new TextView(this);
        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        studentNameView.setWidth(availableWidth/2);
        studentNameView.setMaxLines(2);
        studentNameView.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit, paddingUnit);
        studentNameView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        studentNameView.setBackgroundResource(selectableBackground.resourceId);
        if (isClassView) {
            studentNameView.setClickable(true);
            studentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentList(studentNameView);
                }
            });
        }
        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        classNameView.setWidth(availableWidth/2);
        classNameView.setMaxLines(2);
        classNameView.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit, paddingUnit);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(selectableBackground.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classNameView);
            }
        });

        // This is 6dp in pixels. It is used as the height of the small label under each tab icon.
        int fontSize = (int)(1 * 6 * density);
        LinearLayout tabHolder = new LinearLayout(this);
        tabHolder.setOrientation(LinearLayout.HORIZONTAL);
        tabHolder.setGravity(Gravity.CENTER);
        tabHolder.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        tabHolder.setPadding(0,0,0, paddingUnit);
        tabHolder.setElevation(10);

        LinearLayout attendanceTab = new LinearLayout(this);
        attendanceTab.setBackgroundResource(selectableBackground.resourceId);
        attendanceTab.setOrientation(LinearLayout.VERTICAL);
        attendanceTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only the Notes tab shows the add button row. The Attendance and Assignments tabs
                // hide it.
                gradeRow.setVisibility(View.GONE);
                mode = "Attendance";
                updateTabs();
                updateGradeLabel();
            }
        });
        attendanceIcon = new ImageView(this);
        attendanceIcon.setPadding(paddingUnit*6, 0, paddingUnit*6, 0);
        attendanceIcon.setImageDrawable(getDrawable(R.drawable.vector_check));
        attendanceLabel = new TextView(this);
        attendanceLabel.setHeight(fontSize);
        attendanceTab.addView(attendanceIcon);
        attendanceTab.addView(attendanceLabel);

        LinearLayout assignTab = new LinearLayout(this);
        assignTab.setOrientation(LinearLayout.VERTICAL);
        assignTab.setBackgroundResource(selectableBackground.resourceId);
        assignTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gradeRow.setVisibility(View.GONE);
                mode = "Assignments";
                updateTabs();
                updateGradeLabel();
            }
        });
        assignmentIcon = new ImageView(this);
        assignmentIcon.setPadding(paddingUnit*6, 0, paddingUnit*6, 0);
        assignmentIcon.setImageDrawable(getDrawable(R.drawable.vector_assignment));
        assignmentsLabel = new TextView(this);
        assignmentsLabel.setHeight(fontSize);
        assignTab.addView(assignmentIcon);
        assignTab.addView(assignmentsLabel);

        LinearLayout gradeTabLayout = new LinearLayout(this);
        gradeTabLayout.setBackgroundResource(selectableBackground.resourceId);
        gradeTabLayout.setOrientation(LinearLayout.VERTICAL);
        gradeTabLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gradeRow.setVisibility(View.VISIBLE);
                mode = "Notes";
                updateTabs();
                updateGradeLabel();
            }
        });
        notesIcon = new ImageView(this);
        notesIcon.setPadding(paddingUnit*6, 0, paddingUnit*6, 0);
        notesIcon.setImageDrawable(getDrawable(R.drawable.vector_report));
        gradeLabel = new TextView(this);
        gradeLabel.setHeight(fontSize);

        gradeTabLayout.addView(notesIcon);
        gradeTabLayout.addView(gradeLabel);
        tabHolder.addView(attendanceTab);
        tabHolder.addView(assignTab);
        tabHolder.addView(gradeTabLayout);

        LinearLayout titleLayout4 = new LinearLayout(this);
        titleLayout4.setOrientation(LinearLayout.HORIZONTAL);

        countLabel = new TextView(this);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        countLabel.setWidth(availableWidth/2);
        countLabel.setTextColor(Color.rgb(60,60,60));
        countLabel.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
        titleLayout4.addView(countLabel);

        LinearLayout datePanel = new LinearLayout(this);
        datePanel.setGravity(Gravity.CENTER);
        datePanel.setBackgroundColor(Color.WHITE);
        datePanel.setOrientation(LinearLayout.HORIZONTAL);
        datePanel.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit*2);

        TextView dateLabel = new TextView(this);
        dateLabel.setText(getString(R.string.Dates) + ":");
        dateLabel.setTextColor(Color.rgb(60, 60, 60));
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int panelWidth = (int) (density * 160);
        dateRangeView = new TextView(this);
        dateRangeView.setText(getString(R.string.All));
        dateRangeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dateRangeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeView.setWidth(panelWidth);
        dateRangeView.setBackgroundResource(selectableBackground.resourceId);
        dateRangeView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateRangeView);
            }
        });
        datePanel.addView(dateLabel);
        datePanel.addView(dateRangeView);
        if (dateRange.equals("Today")) {
            dateRangeView.setText(getString(R.string.Today));
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Only hours and minutes are subtracted, so the start keeps the current seconds. For
            // example, at 14:35:20 the start is 00:00:20 today and the end is 24 hours after that.
            rangeStart = System.currentTimeMillis() - hour * 60 * 60 * 1000L - minute * 60 * 1000L;
            rangeEnd = rangeStart + 24 * 60 * 60 * 1000L;
        } else if (dateRange.equals("Week")) {
            dateRangeView.setText(getString(R.string.ThisWeek));
            Calendar c = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Wednesday (4) this steps back
            // 4 days to the previous Saturday at the current time of day, and the range then spans
            // 7 days from there.
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK));
            rangeStart = c.getTimeInMillis();
            rangeEnd = rangeStart + (7 * 24 * 60 * 60 * 1000L);
        } else if (dateRange.equals("Month")) {
            dateRangeView.setText(getString(R.string.ThisMonth));
            Calendar c = Calendar.getInstance();
            // Stepping back DAY_OF_MONTH days lands on the last day of the previous month, at the
            // current time of day. For example, on the 10th it goes back 10 days. The range is a
            // fixed 30 days, whatever the month's length.
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_MONTH));
            rangeStart = c.getTimeInMillis();
            // The L suffix keeps this arithmetic in long. Thirty days is 2,592,000,000 ms, which
            // is beyond the int maximum of 2,147,483,647.
            rangeEnd = rangeStart + (30 * 24 * 60 * 60 * 1000L);
        } else {
            dateRangeView.setText(getString(R.string.All));
            rangeStart = 1451635200000L;
            rangeEnd = System.currentTimeMillis() + 100 * 24 * 60 * 60 * 1000L;
        }

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*2);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        headerLayout.setElevation(5);

        chartSpacer = new LinearLayout(this);
        chartSpacer.setOrientation(LinearLayout.HORIZONTAL);
        chartSpacer.setGravity(Gravity.CENTER);
        chartSpacer.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit*2);

        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        chartContainer.setClipToPadding(false);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chartContainer.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);
        chartContainer.setClipToPadding(false);

        chartCard = new LinearLayout(this);
        chartCard.setOrientation(LinearLayout.VERTICAL);
        chartCard.setGravity(Gravity.CENTER_HORIZONTAL);
        chartCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        chartCard.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit*3);
        chartCard.setElevation(5);

        reportScroll = new ScrollView(this);
        reportScroll.setBackgroundColor(Color.rgb(250, 250, 250));
        reportScroll.setClipToPadding(false);
        LinearLayout reportContentLayout = new LinearLayout(this);
        reportContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        reportContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        reportContentLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        reportContentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout leftLayout = new LinearLayout(this);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setGravity(Gravity.CENTER);
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(availableWidth/2, ViewGroup.LayoutParams.MATCH_PARENT));
        leftLayout.setPadding(availableWidth/20, 0, availableWidth/20,0);
        leftLayout.setClipToPadding(false);

        LinearLayout rightLayout = new LinearLayout(this);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(availableWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        rightLayout.setClipToPadding(false);
        reportContentLayout.addView(leftLayout);
        reportContentLayout.addView(rightLayout);

        rootLayout.addView(tabHolder);
        // Below 900dp the header card, a spacer and the charts stack in one scroll column. At
        // 900dp and above the screen splits into halves, with the header on the left and the
        // scrolling charts on the right.
        if (screenWidth < 900) {
            nameLayout.addView(studentNameView);
            nameLayout.addView(classNameView);
            titleLayout4.addView(datePanel);
            LinearLayout titleColumnHolder;
            titleColumnHolder = new LinearLayout(this);
            titleColumnHolder.setOrientation(LinearLayout.VERTICAL);
            titleColumnHolder.setGravity(Gravity.CENTER_HORIZONTAL);
            titleColumnHolder.setBackgroundColor(Color.WHITE);
            titleColumnHolder.setElevation(10);
            titleColumnHolder.addView(nameLayout);
            titleColumnHolder.addView(titleLayout4);
            rootLayout.addView(titleColumnHolder);

            LinearLayout bodyLayout = new LinearLayout(this);
            bodyLayout.setPadding(paddingUnit*2, paddingUnit*4, paddingUnit*2, paddingUnit*2);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setBackgroundColor(Color.rgb(250, 250, 250));
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setClipToPadding(false);
            bodyLayout.addView(headerLayout);
            // On screens narrower than 450dp the header card stretches to full width instead of
            // wrapping its content.
            if (screenWidth < 450) {
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView spacer = new TextView(this);
            spacer.setHeight((int)(density * 30));
            bodyLayout.addView(spacer);
            bodyLayout.addView(chartContainer);

            reportScroll.addView(bodyLayout);
            rootLayout.addView(reportScroll);
            // Only the narrow layout gets the parallax listener, because only there does
            // headerLayout sit inside reportScroll.
            reportScroll.getViewTreeObserver().addOnScrollChangedListener(new ScrollParallaxListener());
        } else {
            // Each name gets a quarter of the width so the date panel fits on the same row.
            classNameView.setWidth(availableWidth/4);
            studentNameView.setWidth(availableWidth/4);
            nameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            nameLayout.addView(studentNameView);
            nameLayout.addView(classNameView);
            nameLayout.addView(datePanel);
            LinearLayout studentHeaderLayout = new LinearLayout(this);
            studentHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            studentHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            studentHeaderLayout.setBackgroundColor(Color.WHITE);
            studentHeaderLayout.setElevation(10);
            studentHeaderLayout.addView(nameLayout);
            rootLayout.addView(studentHeaderLayout);

            leftLayout.addView(titleLayout4);
            leftLayout.addView(headerLayout);

            LinearLayout bodyLayout = new LinearLayout(this);
            bodyLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
            bodyLayout.setBackgroundColor(Color.rgb(250, 250, 250));
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setClipToPadding(false);

            // The charts take 40% of the screen width inside the right half, which is 50% wide.
            LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(availableWidth * 4/10, ViewGroup.LayoutParams.WRAP_CONTENT);
            chartContainer.setLayoutParams(params8);

            bodyLayout.addView(chartContainer);
            reportScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            reportScroll.addView(bodyLayout);
            TextView leftSpacer = new TextView(this);
            leftSpacer.setText(" ");
            leftSpacer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            leftSpacer.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
            bodyLayout.addView(leftSpacer);

            TextView rightSpacer = new TextView(this);
            rightSpacer.setText(" ");
            rightSpacer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rightSpacer.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
            rightLayout.addView(rightSpacer);
            rightLayout.addView(reportScroll);

            rootLayout.addView(reportContentLayout);
        }

        gradeRow = new LinearLayout(this);
        gradeRow.setOrientation(LinearLayout.HORIZONTAL);
        gradeRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        gradeRow.setClipChildren(false);
        gradeRow.setClipToPadding(false);
        // Wider screens get more right and bottom padding, so the button rows clear the screen
        // edge.
        if (screenWidth > 720) {
            gradeRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit*6);
        } else {
            gradeRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }
        actionFab = new FloatingActionButton(this);
        actionFab.setImageDrawable(getDrawable(R.drawable.vector_add));
        actionFab.setBackgroundTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(this, R.color.fabRed)));

        // First tap: open the menu, make the overlay catch taps, and tint it. A tap while the menu
        // is open closes it and opens the quick note settings screen.
        actionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuOpen) {
                    menuOpen = true;
                    dismissButtonLayout.setClickable(true);
                    dismissButtonLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(ProgressReport.this, R.color.FloatingScreenColor));
                    expandMenuPanels();
                } else {
                    cancelEditMode();
                    Intent intent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }
            }
        });

        addLabel = new TextView(this);
        addLabel.setText(getString(R.string.QuickNoteSettings));
        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addLabel.setTextColor(Color.rgb(100, 100, 100));
        addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        addLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        addLabel.setElevation(3);
        // A tap anywhere in the row, not just on the button, opens the quick note settings.
        gradeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                Intent intent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });
        // The pressed look is mirrored onto addLabel only while it is clickable. Returning false
        // lets the click still reach the row's click listener.
        gradeRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addLabel.isClickable()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                        }
                        default: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        }
                    }
                }
                return false;
            }
        });
        TextView addSpacer = new TextView(this);
        addSpacer.setText("");
        addSpacer.setPadding(0, 0, paddingUnit * 5, 0);
        gradeRow.addView(addLabel);
        gradeRow.addView(addSpacer);
        gradeRow.addView(actionFab);

        LinearLayout addLayoutHolder = new LinearLayout(this);
        addLayoutHolder.setOrientation(LinearLayout.HORIZONTAL);
        addLayoutHolder.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addLayoutHolder.addView(gradeRow);

        positiveNoteRow = new LinearLayout(this);
        positiveNoteRow.setOrientation(LinearLayout.HORIZONTAL);
        positiveNoteRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            positiveNoteRow.setPadding(paddingUnit, paddingUnit, paddingUnit  * 7, paddingUnit*4);
        } else {
            positiveNoteRow.setPadding(paddingUnit, 0, paddingUnit * 9 / 2, paddingUnit * 4);
        }
        positiveNoteRow.setClipToPadding(false);
        positiveNoteRow.setClipChildren(false);
        positiveNoteRow.setClickable(false);
        positiveNoteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                // Notes are capped at 100. The positive, improvement and custom rows all check the
                // same noteCount before opening an editor.
                if (noteCount < 100) {
                    showNotePicker();
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                }
            }
        });
        positiveNoteRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This mirrors the row's touch state onto its label: highlighted while pressed or
                // dragged, normal on release, cancel or any other action.
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:{
                        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    default:{
                        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                    }
                }
                return false;
            }
        });
        addPanel = new LinearLayout(this);
        addPanel.setOrientation(LinearLayout.HORIZONTAL);
        addPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        addPanel.addView(positiveNoteRow);
        positiveFab = new FloatingActionButton(this);
        positiveFab.setImageDrawable(getDrawable(R.drawable.vector_happy_face));
        positiveFab.setSize(FloatingActionButton.SIZE_MINI);
        positiveNoteLabel = new TextView(this);
        positiveNoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        positiveNoteLabel.setTextColor(Color.rgb(98, 98, 98));
        positiveNoteLabel.setText(getString(R.string.PositiveNote));
        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        positiveNoteLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        positiveNoteLabel.setElevation(3);
        TextView attendanceSpacer = new TextView(this);
        attendanceSpacer.setText("");
        attendanceSpacer.setPadding(0, 0, paddingUnit * 6, 0);
        positiveNoteRow.addView(positiveNoteLabel);
        positiveNoteRow.addView(attendanceSpacer);
        positiveNoteRow.addView(positiveFab);

        improvementNoteRow = new LinearLayout(this);
        improvementNoteRow.setOrientation(LinearLayout.HORIZONTAL);
        improvementNoteRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            improvementNoteRow.setPadding(paddingUnit, paddingUnit, paddingUnit  * 7, paddingUnit*4);
        } else {
            improvementNoteRow.setPadding(paddingUnit, 0, paddingUnit * 9 / 2, paddingUnit * 4);
        }
        improvementNoteRow.setClipToPadding(false);
        improvementNoteRow.setClipChildren(false);
        improvementNoteRow.setClickable(false);
        improvementNoteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                if (noteCount < 100) {
                    showNotePicker2();
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                }
            }
        });
        improvementNoteRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:{
                        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    default:{
                        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                    }
                }
                return false;
            }
        });
        commentSection = new LinearLayout(this);
        commentSection.setOrientation(LinearLayout.HORIZONTAL);
        commentSection.setGravity(Gravity.END | Gravity.BOTTOM);
        commentSection.addView(improvementNoteRow);
        improvementFab = new FloatingActionButton(this);
        improvementFab.setImageDrawable(getDrawable(R.drawable.vector_sad_face));
        improvementFab.setSize(FloatingActionButton.SIZE_MINI);
        improvementNoteLabel = new TextView(this);
        improvementNoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        improvementNoteLabel.setTextColor(Color.rgb(98, 98, 98));
        improvementNoteLabel.setText(getString(R.string.ImprovementNote));
        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        improvementNoteLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        improvementNoteLabel.setElevation(3);
        TextView commentSpacer = new TextView(this);
        commentSpacer.setText("");
        commentSpacer.setPadding(0, 0, paddingUnit * 6, 0);
        improvementNoteRow.addView(improvementNoteLabel);
        improvementNoteRow.addView(commentSpacer);
        improvementNoteRow.addView(improvementFab);

        customNoteContainer = new LinearLayout(this);
        customNoteContainer.setOrientation(LinearLayout.HORIZONTAL);
        customNoteContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            customNoteContainer.setPadding(paddingUnit, paddingUnit, paddingUnit  * 7, paddingUnit*4);
        } else {
            customNoteContainer.setPadding(paddingUnit, 0, paddingUnit * 9 / 2, paddingUnit * 4);
        }
        customNoteContainer.setClipToPadding(false);
        customNoteContainer.setClipChildren(false);
        customNoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                if (noteCount < 100) {
                    showEditNoteDialog(true, noteCount);
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                }
            }
        });
        customNoteContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    default:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                    }
                }
                return false;
            }
        });
        customRow = new LinearLayout(this);
        customRow.setOrientation(LinearLayout.HORIZONTAL);
        customRow.setGravity(Gravity.END | Gravity.BOTTOM);
        customRow.addView(customNoteContainer);
        customNoteFab = new FloatingActionButton(this);
        customNoteFab.setImageDrawable(getDrawable(R.drawable.vector_edit));
        customNoteFab.setSize(FloatingActionButton.SIZE_MINI);
        customNoteLabel = new TextView(this);
        customNoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        customNoteLabel.setTextColor(Color.rgb(98, 98, 98));
        customNoteLabel.setText(getString(R.string.CustomNote));
        customNoteLabel.setMaxWidth(availableWidth*2/3);
        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        customNoteLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        customNoteLabel.setElevation(3);
        TextView customSpacer = new TextView(this);
        customSpacer.setText("");
        customSpacer.setPadding(0, 0, paddingUnit * 6, 0);
        customNoteContainer.addView(customNoteLabel);
        customNoteContainer.addView(customSpacer);
        customNoteContainer.addView(customNoteFab);

        dismissButtonLayout = new LinearLayout(this);
        dismissButtonLayout.setOrientation(LinearLayout.VERTICAL);
        dismissButtonLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        dismissButtonLayout.setClipToPadding(false);
        dismissButtonLayout.setClipChildren(false);
        dismissButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay only acts when the menu is open. The same action then closes
                // it.
                if (menuOpen) {
                    menuOpen = false;
                    cancelEditMode();
                }
            }
        });
        // setOnClickListener marks the view clickable, so this call has to come after it. While
        // the menu is closed, the full-screen overlay then lets taps through to the report
        // underneath.
        dismissButtonLayout.setClickable(false);
        dismissButtonLayout.addView(customRow);
        dismissButtonLayout.addView(commentSection);
        dismissButtonLayout.addView(addPanel);
        dismissButtonLayout.addView(addLayoutHolder);
        // The menu rows start INVISIBLE rather than GONE, so they keep their space and can animate
        // in place when the menu opens.
        customRow.setVisibility(View.INVISIBLE);
        commentSection.setVisibility(View.INVISIBLE);
        addPanel.setVisibility(View.INVISIBLE);
        addLabel.setVisibility(View.GONE);

        // The overlay is added second, so it draws over the whole report.
        FrameLayout dismissButtonFrameHolder = new FrameLayout(this);
        dismissButtonFrameHolder.addView(rootLayout);
        dismissButtonFrameHolder.addView(dismissButtonLayout);
        // These run only after every view above exists. classNames and the name arrays must be
        // filled by the time the name labels below read them.
        loadPeriodNames();
        loadCustomGrades();
        buildLayout();
        buildSummaryCircles();
        loadGradeSettings();
        loadStudents();
        loadStudentData();
        checkDuplicateStudents();
        loadAttendance();
        loadAssignments();
        loadNotes();
        loadNoteOptions();
        updateTabs();
        updateGradeLabel();
        // currentClassIndex must be a valid index into classNames, and currentStudentIndex a valid
        // index into firstNames and lastNames.
        classNameView.setText(classNames[currentClassIndex]);
        // The name shows as "First Last" or "Last, First", depending on the saved preference.
        if (firstNameFirst){
            studentNameView.setText(firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex]);
        } else {
            studentNameView.setText(lastNames[currentStudentIndex] + ", " + firstNames[currentStudentIndex]);
        }
        // Only in class view is the name clickable to switch students, so elsewhere it loses the
        // link color.
        if (!isClassView) {
            studentNameView.setTextColor(Color.rgb(30,30,30));
        }
        // The content is attached last, after all data has been loaded into the views.
        setContentView(dismissButtonFrameHolder);
    }

    /**
     * The only OAuth scope requested for the Gmail credential built in onStart; it covers
     * composing mail.
     */
;

    //-----Data

    boolean loadedStandardEnabled, standardEnabled, gradeScaleEnabled;
    boolean authorized;
    int studentCount, attendanceCount2, classCount, assignmentCount2;
    int barSpacingLimit = 200;

    // attendance settings
    String[] attendanceKeys;
    int[] attendanceCodes2;

    // students in a class


    // attendance data loaded from the stored preferences

    Long[] entryDates;

    // assignment data loaded from the stored preferences
    String[] assignmentTitles;
    Long[] assignmentDates2;
    int[] maxPoints;
    String[] assignmentCategories2;

    // note data loaded from the stored preferences

    long[] dateMillis;
    String[] noteKinds;

    // these arrays hold the positive and negative notes that the user can choose from when leaving comments about students.
    String[] positiveKeywords;
    String[] negativeKeywords;

    // weight settings loaded from the stored preferences

    String[] categoryHeaders;

    // the same kind of data, loaded by loadReport for a given class and student
    int attendanceCount;
    Long[] attendanceDates2;
    String[] attendanceStatuses;
    String[] assignmentTitles2;
    Long[] assignmentDates3;
    String[] assignmentCategories3, reportScores, assignmentComments2;
    int loadedNoteCount;
    long[] loadedNoteTimes;
    String[] loadedNoteTexts, loadedNoteTypes;

    //-----Layout


    /**
     * Receives a picked date as separate year, month and day values.
     */
    public interface DateSetCallback {
        void onValues(int year, int month, int day);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The credential is rebuilt on every onStart before initGmailService runs.
        // ExponentialBackOff spaces out retries of failed requests.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GMAIL_SCOPES)).setBackOff((new ExponentialBackOff()));
        initGmailService();
        // the default settings for note options are loaded if the user hasn't customized them.
        loadNoteOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_progress_report_new, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // the PDF for all reports and email options are not available when viewing a single report
        MenuItem pdf = menu.findItem(R.id.AllReportsPDF);
        MenuItem email = menu.findItem(R.id.EmailAllReports);

        // Email is hidden whenever Play Services is unavailable, even in class view.
        if (!isPlayServicesReady()) {
            email.setVisible(false);
        }

        if (!isClassView) {
            pdf.setVisible(false);
            email.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Either byPassSubscription or autoSave unlocks the combined PDF; the email action
            // below uses the same gate.
            case R.id.AllReportsPDF:
                // the combined PDF export requires a subscription
                if (byPassSubscription || autoSave) {
                    showPdfDialog();
                } else {
                    showSubscriptionDialog(getString(R.string.CombinedPDFSubscriptionAlert));
                }
                break;
            case R.id.EmailAllReports:
                // emailing all reports requires a subscription
                if (byPassSubscription || autoSave) {
                    if (authorized) {
                        // Storage permission is requested at runtime only from API 23; older
                        // versions go straight to the action.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                showSendOptions();
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Request code 13 marks the email-all-reports action, 10 the
                                // current-report PDF and 11 the current-report email, so a
                                // permission result can be matched to the action that asked.
                                Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Request permissions after the user read the Snackbar message
                                        ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                                    }
                                }).show();
                            } else {
                                ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                            }
                        } else {
                            showSendOptions();
                        }

                    } else {
                        // bulk mail has not been set up yet
                        showAlert(getString(R.string.Alert), getString(R.string.BulkMailSetupAlert));
                    }
                } else {
                    showSubscriptionDialog(getString(R.string.EmailStudentsReportSubscriptionAlert));
                }
                break;
            case R.id.CurrentReportPDF:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // With more than one class the user picks the scope first; otherwise the
                        // current report is exported directly.
                        if (classCount > 1) {
                            chooseReportScope("view");
                        } else {
                            exportCurrentReport("view");
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    }
                }

                else {
                    if (classCount > 1) {
                        chooseReportScope("view");
                    } else {
                        exportCurrentReport("view");
                    }
                }

                break;
            case R.id.EmailCurrentReport:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (classCount > 1) {
                            chooseReportScope("email");
                        } else {
                            exportCurrentReport("email");
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request permissions after the user read the Snackbar message
                                ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    }
                } else {
                    if (classCount > 1) {
                        chooseReportScope("email");
                    } else {
                        exportCurrentReport("email");
                    }
                }

                break;
            case R.id.PDFSettings:
                showPdfOptionsDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadStudents() {
        // the names are saved in a single String
        String studentStringNames = prefs.getString("classStudentNames" + classId, " , ");
        String[] sn = studentStringNames.split(",");

        // each student has four elements in the array.
        studentCount = (sn.length - 2) / 4;

        // Stored as " ,first,last,email,id,..., " with a placeholder element at each end, so count
        // = (length - 2) / 4. Two students give 10 elements: (10 - 2) / 4 = 2. The default " , "
        // splits into two elements, giving 0. The trailing " " keeps an empty last field from
        // being dropped by split. The four arrays must already hold at least studentCount slots.
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = sn[4 * i + 1];
            lastNames[i] = sn[4 * i + 2];
            studentEmails[i] = sn[4 * i + 3];
            studentIds[i] = sn[4 * i + 4];
        }
    }

    public void loadAttendance() {
        // the dates are saved in a single String
        String dateStringCodes = prefs.getString("date" + classId, " , ");

        String[] dc2 = dateStringCodes.split(",");

        // the number of days that attendance has been updated
        attendanceCount2 = dc2.length - 2;

        // Same placeholder layout: " ,100,200, " has 4 elements, so 2 dates. An entry that is
        // neither a decimal nor a long throws NumberFormatException out of this method.
        for (int i = 0; i < attendanceCount2; i++) {
            // A value like "1.5" is read as seconds and becomes 1500 ms.
            if (dc2[i + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                entryDates[i] = (long) (Double.parseDouble(dc2[i + 1]) * 1000);
            } else {
                entryDates[i] = Long.parseLong(dc2[i + 1]);
            }
        }

        // retrieve student attendance stored as a String with values for all dates
        String w = prefs.getString("attendance" + classId + studentKey, " , ");
        String x = prefs.getString("attendanceCom" + classId + studentKey, " , ");
        String[] st1 = w.split(",");
        String[] st2 = x.split(",");

        // A value at index l + 1 is used only when another element follows it, so the trailing
        // placeholder is never read as a mark. Four elements hold marks for l = 0 and 1; later
        // dates get the defaults.
        for (int l = 0; l < attendanceCount2; l++) {
            // assign the stored mark for each date, if data is present
            if (st1.length > l + 2) {
                attendanceMarks[l] = st1[l + 1];     // attendanceMarks holds the attendance values
            } else {
                attendanceMarks[l] = "E";       // default when no mark is stored
            }

            if (st2.length > l + 2) {
                attendanceMarkComments[l] = st2[l + 1];   // attendanceMarkComments holds the attendance comments
            } else {
                attendanceMarkComments[l] = "";
            }
        }
    }

    public void loadAssignments() {
        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        loadedCategoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);
        gradeScaleEnabled = prefs.getBoolean("categoryEnabled" + classId, false);

        // The second element of the grade scale list is the on/off flag; the default scale has it
        // off.
        String g = prefs.getString("gradeScale" + classId, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
        String[] gt = g.split(",");
        // gradeScaleEnabled is decided by this flag, whatever was read before it.
        if (gt[1].equals("true")) {
            gradeScaleEnabled = true;
        } else {
            gradeScaleEnabled = false;
        }

        // the assignment titles, maximum number of points, categories and dates are saved in separate Strings
        String assignmentTitlesString = prefs.getString("title" + classId, " , ");
        String assignmentDateStringCodes = prefs.getString("Adate" + classId, " , ");
        String maxPointsStringCodes = prefs.getString("mxp" + classId, " , ");
        String assignmentCategoryStringCodes = prefs.getString("Acat" + classId, " , ");

        String[] assignmentTitles2 = assignmentTitlesString.split(",");
        String[] dc2 = assignmentDateStringCodes.split(",");
        String[] dc3 = maxPointsStringCodes.split(",");
        String[] dc4 = assignmentCategoryStringCodes.split(",");

        // the number of assignments
        assignmentCount2 = assignmentTitles2.length - 2;

        for (int i = 0; i < assignmentCount2; i++) {
            assignmentTitles[i] = assignmentTitles2[i + 1];
            // Points are trimmed and truncated: "10.5" gives 10. A blank or non-numeric entry,
            // including " " trimmed to "", gives 0.
            try {
                // points are saved as float values and converted to an integer
                maxPoints[i] = (int) Double.parseDouble(dc3[i + 1].trim());
            } catch (NumberFormatException e) {
                maxPoints[i] = 0;
            }

            if (dc2[i + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                assignmentDates2[i] = (long) (Double.parseDouble(dc2[i + 1]) * 1000);
            } else {
                assignmentDates2[i] = Long.parseLong(dc2[i + 1]);
            }

            // Titles, dates, points and categories are read by the same index, so all four lists
            // must hold at least assignmentCount2 entries.
            assignmentCategories2[i] = dc4[i + 1];
        }

        // retrieve student marks stored as a String with values for all assignments
        String w = prefs.getString("as" + classId + studentKey, " , ");
        String x = prefs.getString("assignmentCom" + classId + studentKey, " , ");

        String[] st1 = w.split(",");
        String[] st2 = x.split(",");

        for (int l = 0; l < assignmentCount2; l++) {
            // Missing scores and comments become "", unlike attendance, which defaults to "E".
            if (st1.length > l + 2) {
                assignmentScores[l] = st1[l + 1];
            } else {
                assignmentScores[l] = "";
            }

            if (st2.length > l + 2) {
                assignmentComments[l] = st2[l + 1];
            } else {
                assignmentComments[l] = "";
            }
        }
    }

    public void loadNotes() {
        // retrieve student notes stored as a String
        String n = prefs.getString("sNotes" + classId + studentKey, " , ");
        String[] st = n.split(",");

        // Notes are triples of date, text and author: " ,1000,text,P, " has 5 elements, so (5 - 2)
        // / 3 = 1 note.
        noteCount = (st.length - 2) / 3;

        for (int k = 0; k < noteCount; k++) {
            try {
                if (st[3 * k + 1].contains(".")) {
                    dateMillis[k] = (long) (Double.parseDouble(st[3 * k + 1]) * 1000);
                } else {
                    dateMillis[k] = Long.parseLong(st[3 * k + 1]);
                }
            } catch (NumberFormatException e) {
                // An unparsable note date falls back to the current time instead of failing the
                // load.
                dateMillis[k] = System.currentTimeMillis();
            }
            noteTexts[k] = st[3 * k + 2];
            noteKinds[k] = st[3 * k + 3];
        }
    }

    /**
     * Fills the second set of report fields using a key built from year, month and day instead of
     * the field classId.
     */
    void loadReport(String studentKey, int day) {
        // This local hides the field, so the classId used by the other loaders and saveNotes is
        // left unchanged. year 12, month 3, day 4 give 120304.
        int classId = (year * 10000) + (month * 100) + day;

        loadedStandardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        loadedCategoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);
        loadedWeightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);

        String g = prefs.getString("gradeScale" + classId, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
        String[] gt = g.split(",");
        if (gt[1].equals("true")) {
            loadedGradeScaleEnabled = true;
        } else {
            loadedGradeScaleEnabled = false;
        }

        String cat = prefs.getString("w" + classId, " , ");
        String[] cts = cat.split(",");
        // Header and weight pairs: " ,Tests,40,Homework,60, " has 6 elements, so 2 pairs.
        int caT = (cts.length - 2) / 2; // the number of header and weight pairs in the array

        categoryCount = 0;

        // categories with an empty header are skipped
        for (int w = 0; w < caT; w++) {
            // Kept pairs are packed from index 0, so categoryCount can be smaller than caT and the
            // arrays have no gaps.
            if (!cts[2 * w + 1].equals("")) {
                categoryHeaders[categoryCount] = cts[2 * w + 1];
                categoryWeights[categoryCount] = cts[2 * w + 2];
                categoryCount++;
            }
        }

        // the dates are saved in a single String
        String dateStringCodes = prefs.getString("date" + classId, " , ");

        String[] dc2 = dateStringCodes.split(",");

        // the number of days that attendance has been updated
        attendanceCount = dc2.length - 2;

        for (int l = 0; l < attendanceCount; l++) {
            if (dc2[l + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                attendanceDates2[l] = (long) (Double.parseDouble(dc2[l + 1]) * 1000);
            } else {
                attendanceDates2[l] = Long.parseLong(dc2[l + 1]);
            }
        }

        // retrieve student attendance stored as a String with values for all dates
        String w = prefs.getString("attendance" + classId + studentKey, " , ");
        String x = prefs.getString("attendanceCom" + classId + studentKey, " , ");
        String[] st1 = w.split(",");
        String[] st2 = x.split(",");

        for (int m = 0; m < attendanceCount; m++) {
            if (st1.length > m + 2) {
                attendanceStatuses[m] = st1[m + 1];
            } else {
                attendanceStatuses[m] = "E";       // default when no mark is stored
            }

            if (st2.length > m + 2) {
                attendanceComments[m] = st2[m + 1];
            } else {
                attendanceComments[m] = "";
            }
        }

        // the assignment titles, maximum number of points, categories and dates are saved in separate Strings
        String assignmentTitlesString = prefs.getString("title" + classId, " , ");
        String assignmentDateStringCodes = prefs.getString("Adate" + classId, " , ");
        String maxPointsStringCodes = prefs.getString("mxp" + classId, " , ");
        String assignmentCategoryStringCodes = prefs.getString("Acat" + classId, " , ");

        String[] at = assignmentTitlesString.split(",");
        String[] ad = assignmentDateStringCodes.split(",");
        String[] amp = maxPointsStringCodes.split(",");
        String[] acat = assignmentCategoryStringCodes.split(",");

        // As with the class data, the four assignment lists are read by the same index and must be
        // at least this long.
        assignmentCount = at.length - 2;

        for (int n = 0; n < assignmentCount; n++) {
            assignmentTitles2[n] = at[n + 1];
            try {
                // points are saved as float values and converted to an integer
                assignmentMaxPoints[n] = (int) Double.parseDouble(amp[n + 1].trim());
            } catch (NumberFormatException e) {
                assignmentMaxPoints[n] = 0;
            }

            if (ad[n + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                assignmentDates3[n] = (long) (Double.parseDouble(ad[n + 1]) * 1000);
            } else {
                assignmentDates3[n] = Long.parseLong(ad[n + 1]);
            }

            assignmentCategories3[n] = acat[n + 1];
        }

        // retrieve student marks stored as a String with values for all assignments
        String w2 = prefs.getString("as" + classId + studentKey, " , ");
        String x2 = prefs.getString("assignmentCom" + classId + studentKey, " , ");
        String[] st12 = w2.split(",");
        String[] st22 = x2.split(",");

        for (int k = 0; k < assignmentCount; k++) {
            if (st12.length > k + 2) {
                reportScores[k] = st12[k + 1];
            } else {
                reportScores[k] = "";
            }

            if (st22.length > k + 2) {
                assignmentComments2[k] = st22[k + 1];
            } else {
                assignmentComments2[k] = "";
            }
        }

        // retrieve student notes stored as a String
        String n = prefs.getString("sNotes" + classId + studentKey, " , ");
        String[] st = n.split(",");

        loadedNoteCount = (st.length - 2) / 3;

        for (int k = 0; k < loadedNoteCount; k++) {
            try {
                if (st[3 * k + 1].contains(".")) {
                    loadedNoteTimes[k] = (long) (Double.parseDouble(st[3 * k + 1]) * 1000);
                } else {
                    loadedNoteTimes[k] = Long.parseLong(st[3 * k + 1]);
                }
            } catch (NumberFormatException e) {
                loadedNoteTimes[k] = System.currentTimeMillis();
            }
            loadedNoteTexts[k] = st[3 * k + 2];
            loadedNoteTypes[k] = st[3 * k + 3];
        }
    }

    /**
     * Writes the layout that loadNotes and loadReport read back: a leading " ," then
     * date,text,author per note, then a trailing " ". Two notes give " ,t1,a,P,t2,b,P, " (7
     * elements, (7 - 2) / 3 = 2). Texts must not contain raw commas, which is why showNotePicker
     * encodes them.
     */
    public void saveNotes() {
        String n = " ,";

        // the values are stored in one String and separated by commas:  " , date, note, method ,"
        for (int m = 0; m < noteCount; m++) {
            n = n + dateMillis[m] + ",";
            n = n + noteTexts[m] + ",";
            n = n + noteKinds[m] + ",";
        }
        n = n + " ";

        // Saved under the field classId and studentKey, the same key loadNotes reads.
        prefsEditor.putString("sNotes" + classId + studentKey, n);
        // commit writes synchronously before returning, so a later read sees the new notes.
        prefsEditor.commit();
    }

    public void loadNoteOptions() {
        String positiveNotes = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes));
        String negativeNotes = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes));

        // the first element of each split list is a placeholder, so the notes start at index 1
        String[] posNotesTemp = positiveNotes.split(",");
        String[] negNotesTemp = negativeNotes.split(",");
        // Exactly 10 notes of each kind are read, so each stored list needs at least 11 elements,
        // or this throws ArrayIndexOutOfBoundsException.
        for (int h = 0; h < 10; h++) {
            positiveKeywords[h] = posNotesTemp[h + 1];
            negativeKeywords[h] = negNotesTemp[h + 1];
        }
    }

    /**
     * Lists only the non-empty positive notes. The first pass counts them so the items array has
     * no null entries.
     */
    public void showNotePicker() {
        int n = 0;
        for (int h = 0; h < 10; h++) {
            if (!positiveKeywords[h].equals("")) {
                n++;
            }
        }
        final String[] items = new String[n];

        int j = 0;
        // "*!" and "|" are the stored forms of a comma and a line break; they are decoded here for
        // display.
        for (int i = 0; i < 10; i++) {
            if (!positiveKeywords[i].equals("")) {
                // replace the placeholder chars in the note with commas and line breaks
                items[j] = positiveKeywords[i].replace("*!", ",").replace("|", "\n");
                j++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.SelectNote))
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            // Cancelling adds no note.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }
                )
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick is appended at index noteCount, so the note arrays need room
                        // for one more entry. The text is re-encoded so it survives the
                        // comma-separated save.
                        dateMillis[noteCount] = System.currentTimeMillis();

                        /*
                         * Replace commas and line breaks with placeholders to avoid conflict with the separator
                         * char when the notes are saved.
                         */
                        noteTexts[noteCount] = items[which].replace(",", "*!").replace("\n", "|");
                        noteKinds[noteCount] = "P";      // positive note
                        noteCount++;
                        // Notes are re-sorted after each addition, so the new entry may not stay
                        // last.
                        sortDates();
                        // Only the first note triggers updateSummary; later additions only rebuild
                        // the entries.
                        if (noteCount == 1) {
                            updateSummary();
                        }
                        rebuildEntries();
                    }
                });
        builder.create().show();
    }
    int editedNoteIndex; //note slot whose date is being changed




    TextView positiveCountView, negativeCountView;
    int chartGradeCounts[];

    int histogramPeak, histogramPeakOther;
    String studentEmails2[];
    int assignmentHistogram[];




    boolean reportFlag;


    /**
     * Offers the non-empty preset keywords and appends the picked one as a new note.
     */
    public void showNotePicker2() {

        int count = 0;

        // Only non-empty entries among the first 10 keywords become choices. The list is
        // compacted, so which indexes notes, not negativeKeywords.
        for (int k=0;k<10;k++)
            if (!negativeKeywords[k].equals(""))
                count++;

        final String notes[] = new String[count];

        int j = 0;
        for (int k=0;k<10;k++)
            if (!negativeKeywords[k].equals("")) {
                // Stored keywords use "*!" for commas and "|" for newlines. They are decoded for
                // display and encoded again when picked.
                notes[j] = negativeKeywords[k].replace("*!", ",").replace("|", "\n");
                j++;
            }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.SelectNote));

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setItems(notes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A picked note is appended at noteCount with type "N" and the current time, then
                // the dates are re-sorted. The summary is refreshed only when this is the first
                // note.
                dateMillis[noteCount] = System.currentTimeMillis();
                noteTexts[noteCount] = notes[which].replace(",", "*!").replace("\n", "|");
                noteKinds[noteCount] = "N";
                noteCount++;
                sortDates();
                if (noteCount==1)
                    updateSummary();
                rebuildEntries();
            }
        }); //item onclick listener

        AlertDialog alert = builder.create();

        alert.show();

    }//showNotePicker2





    /**
     * Edits the note at index, or creates one there when isNew. The type buttons and Save all
     * write to that slot.
     */
    public void showEditNoteDialog(final boolean isNew, final int index) {

        // The type buttons write noteKinds[index] immediately, so the original value is kept
        // for Cancel to restore.
        final String originalAuthor = isNew? "" : noteKinds[index];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.EditNote));

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        if (!isNew)
            input.setText(noteTexts[index].replace("*!", ",").replace("|", "\n"));

        input.setLines(4);
        input.setSingleLine(false);

        layout.addView(input);

        final int w = (int) (density * 100);

        final TextView posView, negView, neutralView;

        posView = new TextView(this);
        negView = new TextView(this);
        neutralView = new TextView(this);

        posView.setText(getString(R.string.Positive));
        posView.setWidth(w - 20);

        posView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        posView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteKinds[index] = "P";

                posView.setTextColor(android.support.v4.content.ContextCompat.getColor(ProgressReport.this, R.color.PColor));
                posView.setTypeface(null, Typeface.BOLD);

                negView.setTextColor(Color.rgb(100, 100, 100));
                negView.setTypeface(null, Typeface.NORMAL);

                neutralView.setTextColor(Color.rgb(100, 100, 100));
                neutralView.setTypeface(null, Typeface.NORMAL);
            }
        });

        negView.setText(getString(R.string.NeedsImprovement));
        negView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        negView.setWidth(w + 40);
        negView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteKinds[index] = "N";

                posView.setTextColor(Color.rgb(100, 100, 100));
                posView.setTypeface(null, Typeface.NORMAL);

                negView.setTextColor(Color.rgb(206, 65, 59));
                negView.setTypeface(null, Typeface.BOLD);

                neutralView.setTextColor(Color.rgb(100, 100, 100));
                neutralView.setTypeface(null, Typeface.NORMAL);
            }
        });

        neutralView.setText(getString(R.string.Neutral));
        neutralView.setWidth(w - 20);
        neutralView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        neutralView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteKinds[index] = "";

                posView.setTextColor(Color.rgb(100, 100, 100));
                posView.setTypeface(null, Typeface.NORMAL);

                negView.setTextColor(Color.rgb(100, 100, 100));
                negView.setTypeface(null, Typeface.NORMAL);

                neutralView.setTextColor(Color.rgb(30, 30, 30));
                neutralView.setTypeface(null, Typeface.BOLD);
            }
        });

        // For a new note the slot at noteCount is cleared, so when index equals noteCount the
        // dialog opens with Neutral selected.
        if (isNew)
            noteKinds[noteCount] = "";

        if (noteKinds[index].equals("P")) {
            posView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            posView.setTypeface(null, Typeface.BOLD);
            negView.setTextColor(Color.rgb(100, 100, 100));
            negView.setTypeface(null, Typeface.NORMAL);
            neutralView.setTextColor(Color.rgb(100, 100, 100));
            neutralView.setTypeface(null, Typeface.NORMAL);
        }
        else if (noteKinds[index].equals("N")) {
            posView.setTextColor(Color.rgb(100, 100, 100));
            posView.setTypeface(null, Typeface.NORMAL);
            negView.setTextColor(Color.rgb(206, 65, 59));
            negView.setTypeface(null, Typeface.BOLD);
            neutralView.setTextColor(Color.rgb(100, 100, 100));
            neutralView.setTypeface(null, Typeface.NORMAL);
        }
        else {
            posView.setTextColor(Color.rgb(100, 100, 100));
            posView.setTypeface(null, Typeface.NORMAL);
            negView.setTextColor(Color.rgb(100, 100, 100));
            negView.setTypeface(null, Typeface.NORMAL);
            neutralView.setTextColor(Color.rgb(30, 30, 30));
            neutralView.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout titleTypeLayout = new LinearLayout(this);
        titleTypeLayout.setGravity(Gravity.CENTER);
        titleTypeLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        titleTypeLayout.addView(posView);
        titleTypeLayout.addView(negView);
        titleTypeLayout.addView(neutralView);

        layout.addView(titleTypeLayout);

        builder.setView(layout);

        // The dialog is not cancelable, so it closes only through Save or Cancel, where the
        // keyboard is hidden and the type is restored.
        builder.setCancelable(false);

        builder.setPositiveButton(ProgressReport.this.getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

        // Commas and newlines are stored as "*!" and "|". The same mapping is reversed when the
        // text is loaded for editing.
        String value = input.getText().toString().replace(",", "*!").replace("\n", "|");

        noteTexts[index] = value;

        // A new note counts only once saved: noteCount moves to index + 1 and the note gets the
        // current time. A cancelled new note leaves noteCount unchanged, but any type chosen stays
        // in its slot.
        if(isNew){
            dateMillis[index] = System.currentTimeMillis();
            noteCount = index + 1;
        }

        saveNotes();

        rebuildEntries();

                InputMethodManager imm = (InputMethodManager) ProgressReport.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        builder.setNegativeButton(ProgressReport.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if(!isNew){
                    noteKinds[index] = originalAuthor;
                }

                InputMethodManager imm = (InputMethodManager) ProgressReport.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


            }
        });

        AlertDialog alert = builder.create();
        alert.show();


        // The keyboard is forced open after show(), and both buttons hide it again.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


    }//showEditNoteDialog

    public void updateCounts() {
        int countPos = 0;
        int countNeg = 0;

        // Only notes dated within rangeStart..rangeEnd, both ends inclusive, are counted. Neutral
        // notes ("") count in neither total.
        for (int k=0;k<noteCount;k++)
            if (dateMillis[k]>=rangeStart && dateMillis[k]<=rangeEnd) {
                if (noteKinds[k].equals("P")) {
                    countPos++;
                }

                if (noteKinds[k].equals("N")) {
                    countNeg++;
                }
            }

        // The green circle shows the positive count and the red circle the "N" count.
        positiveCountView.setText("" + countPos);
        negativeCountView.setText("" + countNeg);
    } //updateCounts

    /**
     * Only the Assignments mode sets a grade label here. Other modes leave countLabel untouched.
     */
    public void updateGradeLabel() {

        if (mode.equals("Assignments")) {

            final com.apps.ips.teacheraidepro3.GradeCalculator calculator = new com.apps.ips.teacheraidepro3.GradeCalculator();

            double score = calculator.getStudentGrade(ProgressReport.this, studentKey, classId);
            String pointsLabel = "";
            // The points text is built only when neither standards nor weighting is on, and it is
            // shown only then.
            if (!standardEnabled && !weightingEnabled)
                pointsLabel = calculator.getPointsText(ProgressReport.this, studentKey, classId);

            // A score of -1 from getStudentGrade means no grade is available.
            if (score==-1)
                countLabel.setText(getString(R.string.GradeNA));
            else if (gradeScaleEnabled)
            {
                if (standardEnabled || weightingEnabled)
                    countLabel.setText(getString(R.string.Grade) + ": " + calculator.getLetterGrade(ProgressReport.this, score, classId) + "  (" + formatNumber(score) + "%)");
                else
                    countLabel.setText(getString(R.string.Grade) + ": " + calculator.getLetterGrade(ProgressReport.this, score, classId) + ", " + formatNumber(score) + "%  (" + pointsLabel + ")");
            }
            else
            {
                if (standardEnabled || weightingEnabled)
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(score) + "%");
                else
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(score) + "%  (" + pointsLabel + ")");
            }

        } //isAssignments
    }//updateGradeLabel

    /**
     * Restyles the three tabs for the current mode and rebuilds that mode's chart and lists.
     */
    public void updateTabs() {

        if (mode.equals("Attendance")) {

            gradeRow.setVisibility(View.GONE); //doesn't show grade

            getSupportActionBar().setTitle(getString(R.string.Attendance));

            attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            attendanceLabel.setBackgroundColor(Color.WHITE);

            assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            assignmentsLabel.setBackgroundColor(Color.TRANSPARENT);

            notesIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            gradeLabel.setBackgroundColor(Color.TRANSPARENT);

            buildAttendanceChart();
            updateCategoryChips();

            populateTimeline();
            populateDetailList();

        } //isAttendance

        else
            if (mode.equals("Assignments")) {

                gradeRow.setVisibility(View.GONE);

                getSupportActionBar().setTitle(getString(R.string.AssignmentsCapitalized));

                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setBackgroundColor(Color.TRANSPARENT);

                assignmentIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                assignmentsLabel.setBackgroundColor(Color.WHITE);

                notesIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                gradeLabel.setBackgroundColor(Color.TRANSPARENT);

                // With standards on, the chart shows score counts on the grade scale. Otherwise it
                // uses the 10-bucket percentage histogram.
                if (standardEnabled) {
                    computeScoreCounts();
                    buildGradeScaleChart();
                }
                else {
                    computeAssignmentHistogram();
                    buildAssignmentChart();
                }

                refreshGrades();

            } //Assignments
            else {

                // Any mode other than Attendance or Assignments is treated as Notes, and only this
                // mode shows gradeRow.
                gradeRow.setVisibility(View.VISIBLE);

                countLabel.setText("");

                getSupportActionBar().setTitle(getString(R.string.Notes));

                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setBackgroundColor(Color.TRANSPARENT);

                assignmentsLabel.setBackgroundColor(Color.TRANSPARENT);
                assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);

                notesIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                gradeLabel.setBackgroundColor(Color.WHITE);

                updateSummary();
                rebuildEntries();
        }

    } //updateTabs

    //analyze certain date range over all attendance fields
    public void buildAttendanceChart() {

        int chartWidth;
        int overSize = (int) (30*density); //max bar width
        int normalHeight = (int) (120*density);

        // removeAllViews also detaches chartSpacer from the previous build. Adding a view that
        // still has a parent throws, so this must run before chartSpacer is added again below.
        headerLayout.removeAllViews();

        int validCount = 0;
        for (int k=0;k<this.attendanceCount2;k++)
            if (entryDates[k]>=rangeStart && entryDates[k]<=rangeEnd)
                validCount++;

        if (validCount>0) {

            headerLayout.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.VISIBLE);

            int percentEntries[] = new int[this.attendanceCount2];

            //totals keep running, so each bar shows attendance up to that date
            int attendanceCount2 = 0;
            // categoryCount and categoryValue are not reset per entry, so each bar is a running
            // percentage. An entry whose code has categoryEnabled false adds 100, any other
            // matched code adds 0. A code with the flag false followed by one with it true gives
            // bars of 100 and then 50.
            int categoryCount = 0;
            int categoryValue = 0;
            for (int k=0;k<this.attendanceCount2;k++)
                if (entryDates[k]>=rangeStart && entryDates[k]<=rangeEnd) {

                    for (int l=0;l<12;l++)
                        if (attendanceMarks[k].equals(attendanceCodes[l])) {

                            if (!categoryEnabled[l])
                                categoryValue += 100;

                            categoryCount++;
                        }

                    // An entry whose code matches none of the 12 codes leaves the totals
                    // unchanged, so it repeats the previous bar, or gets 1 if nothing has matched
                    // yet.
                    if (categoryCount>0) {
                        percentEntries[attendanceCount2] = categoryValue /categoryCount;
                        if (percentEntries[attendanceCount2]==0) //prevent zero case
                            percentEntries[attendanceCount2] = 1;
                    }
                    else
                        percentEntries[attendanceCount2] = 1;

                    attendanceCount2++;
                } //valid

            int barSpacing = (int) (5*density);
            chartWidth = (int) ((availableWidth*.8)-(paddingUnit*4));
            int slotCount = attendanceCount2 + 1;
            // Spacing is reserved on both sides of attendanceCount2 + 1 slots. With density 2,
            // availableWidth 1000 and paddingUnit 10, chartWidth is 760 and barSpacing is 10, so
            // 10 entries give (760 - 220) / 10 = 54.
            int barWidth = (chartWidth - barSpacing*slotCount*2)/attendanceCount2;

            // Bars narrower than 5dp get 2dp spacing instead, which leaves more width for the
            // bars.
            if (barWidth < (int) (5 * density)) {
                barSpacing = (int) (2 * density);
                barWidth = (chartWidth - barSpacing*slotCount*2)/attendanceCount2;
            }

            // Wide screens use half the width and a 200dp height. The bar width is recomputed with
            // whichever spacing was chosen above.
            if (screenWidth>900) { //set max height
                normalHeight = (int) (200*density);
                chartWidth = (int) (((availableWidth/2)*.8)-(paddingUnit*4));
                barWidth = (chartWidth - slotCount*barSpacing*2)/attendanceCount2;
            }

            // Bars never exceed 30dp, so a range with few entries leaves the chart partly empty at
            // the end.
            if (barWidth > overSize)
                barWidth = overSize;

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.START | Gravity.BOTTOM);
            layout.setPadding(0, paddingUnit, 0, paddingUnit);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(chartWidth, paddingUnit*3+normalHeight);

            layout.setLayoutParams(layoutParams);

            //one bar per attendance entry in the range
            LinearLayout nameLayouts[] = new LinearLayout[attendanceCount2];
            TextView textViews[] = new TextView[attendanceCount2];

            int count = 0;
            // This loop must use the same date filter and order as the one above, because
            // percentEntries is indexed by count, not by k.
            for (int k=0;k<this.attendanceCount2;k++)
                if (entryDates[k]>=rangeStart && entryDates[k]<=rangeEnd) {
                    nameLayouts[count] = new LinearLayout(this);
                    nameLayouts[count].setPadding(barSpacing, 0, barSpacing, paddingUnit);
                    nameLayouts[count].setClipToPadding(false);

                    textViews[count] = new TextView(this);

                    // The height scales with the running percentage, and normalHeight is
                    // multiplied before dividing. The clamped value 1 still draws a thin bar.
                    textViews[count].setHeight(normalHeight * percentEntries[count] / 100);
                    textViews[count].setWidth(barWidth);

                    textViews[count].setText(" ");

                    textViews[count].setElevation(5f);

                    for (int l=0;l<12;l++)
                        if (attendanceMarks[k].equals(attendanceCodes[l])) {
                            textViews[count].setBackgroundColor(attendanceColors[l]);
                        } //attendCodes

                    nameLayouts[count].addView(textViews[count]);

                    layout.addView(nameLayouts[count]);

                    count++;
                }


            headerLayout.addView(layout);

            LinearLayout bottomLayout = new LinearLayout(this);

            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setBackgroundColor(Color.rgb(30, 30, 30));

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

            bottomLayout.setLayoutParams(layoutParams2);

            headerLayout.addView(bottomLayout);

            headerLayout.addView(chartSpacer); //note ref needs to have been set before

            // A final value of 1 is read as the clamped zero and shown as 0%. Otherwise the
            // running percentage at the last in-range entry is shown.
            if (percentEntries[count-1]==1)
                countLabel.setText("0%");
            else
                countLabel.setText(getString(R.string.Present) + ": " + percentEntries[count-1] + "%");

        } //validCount>0
        else
        {
            countLabel.setText(getString(R.string.NoAttendanceAvailable));
            headerLayout.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
        }

    } //buildAttenedanceChart

    /**
     * Fills the 10 buckets of chartGradeCounts with the in-range scores, scored against
     * periodKey.
     */
    public void computeItemHistogram(int periodKey) {

        histogramPeakOther = 1;
        double value;

        for (int k=0;k<10;k++)
            chartGradeCounts[k] = 0;

        for (int k=0;k<assignmentCount;k++) {

            if (assignmentDates3[k]>=rangeStart && assignmentDates3[k]<=rangeEnd) {

                if (!reportScores[k].equals("") && !reportScores[k].equals("EXEMPT")) { //valid grade entry

                    // MISSING and ABSENT count in the lowest bucket, while empty and EXEMPT
                    // entries are skipped entirely.
                    if (!reportScores[k].equals("MISSING") && !reportScores[k].equals("ABSENT")) {

                        com.apps.ips.teacheraidepro3.GradeCalculator gradeCalculator = new com.apps.ips.teacheraidepro3.GradeCalculator();

                        value = gradeCalculator.getScorePercent(ProgressReport.this, reportScores[k], assignmentMaxPoints[k], periodKey);
                        boolean primaryFound = false;

                        // Bucket l takes values below 9 + 10*l. So 85 lands in bucket 8, 79 also
                        // lands in bucket 8, and 89 or more goes to bucket 9, partly through the
                        // fallback below.
                        for (int l=0;l<10;l++)
                            if (!primaryFound && value<(9+l*10)) {
                                chartGradeCounts[l]++;
                                primaryFound = true; //treat 100% as 90s and so on
                            }

                        if (!primaryFound)
                            chartGradeCounts[9]++; //just in case
                    }
                    else {
                        chartGradeCounts[0]++; //zero case
                    }
                } //valid category and entry


            } //validDate

        } //k loop

        // histogramPeakOther starts at 1 above and ends as the largest bucket count of this call.
        for (int k=0;k<10;k++)
            if (histogramPeakOther<chartGradeCounts[k])
                histogramPeakOther = chartGradeCounts[k];

    } //computeItemHistogram


    /**
     * Same bucketing as computeItemHistogram, over assignmentScores and maxPoints, scored against
     * classId.
     */
    public void computeAssignmentHistogram() {

        histogramPeak = 1;
        double value;

        for (int k=0;k<10;k++)
            assignmentHistogram[k] = 0;

        for (int k=0;k<assignmentCount2;k++) {

            if (assignmentDates2[k]>=rangeStart && assignmentDates2[k]<=rangeEnd) {

                if (!assignmentScores[k].equals("") && !assignmentScores[k].equals("EXEMPT")) { //valid grade entry

                    if (!assignmentScores[k].equals("MISSING") && !assignmentScores[k].equals("ABSENT")) {

                        com.apps.ips.teacheraidepro3.GradeCalculator gradeCalculator = new com.apps.ips.teacheraidepro3.GradeCalculator();

                        value = gradeCalculator.getScorePercent(ProgressReport.this, assignmentScores[k], maxPoints[k], classId);
                        boolean primaryFound = false;

                        for (int l=0;l<10;l++)
                            if (!primaryFound && value<(9+l*10)) {
                                assignmentHistogram[l]++;
                                primaryFound = true; //treat 100% as 90s and so on
                            }

                        if (!primaryFound)
                            assignmentHistogram[9]++; //just in case
                    }
                    else {
                        assignmentHistogram[0]++; //zero case
                    }
                } //valid grade entry


            } //validDate

        } //k loop

        // The peak starts at 1, so an empty range still gives a nonzero peak.
        for (int k=0;k<10;k++)
            if (histogramPeak<assignmentHistogram[k])
                histogramPeak = assignmentHistogram[k];

    }
    int numDays;
    int numComments;
    String[] barLabels;
    int[] barColors;
    int[] barValues;


    public void buildAssignmentChart(){
        // Clearing first keeps repeated calls from stacking more than one chart in the header.
        headerLayout.removeAllViews();

        int barHeight = (int) (120 * density);
        int k = 0;
        // check to see if there are any assignments in the selected range
        for (int i = 0; i < assignmentCount2; i++){
            if (assignmentDates2[i] >= rangeStart && assignmentDates2[i] <= rangeEnd)
                k++;
        }

        if (k > 0) { // only display chart if there are assignments in the selected range
            headerLayout.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.VISIBLE);

            // Ten bars share 80% of the width after 26 paddingUnits. For example, with width 1000
            // and paddingUnit 10: (800 - 260) / 10 = 54.
            int barWidth = (int)((availableWidth * .8 - paddingUnit*26) / 10.0);
            if (screenWidth > 900){
                barHeight = (int) (200 * density);
                // On wide screens the chart uses half the width. availableWidth / 2 is integer
                // division.
                barWidth = (int)((availableWidth / 2 * .8 - paddingUnit * 13 * 2) / 10.0);
            }

            // This equals the bar width plus barRow's paddingUnit on each side, so the percent
            // labels line up with the bars.
            int labelWidth = barWidth + paddingUnit * 2; // 2 * paddingUnit allows space for bar padding
            LinearLayout graphLayout2 = new LinearLayout(this);
            graphLayout2.setOrientation(LinearLayout.HORIZONTAL);
            int gradient1 = Gravity.BOTTOM;
            // Gravity constants use separate bits, so adding them here has the same effect as
            // OR-ing them.
            graphLayout2.setGravity(gradient1 + Gravity.START);
            graphLayout2.setPadding(0, paddingUnit, 0, paddingUnit);
            graphLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));


            TextView chartTitle = new TextView(this);
            chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            chartTitle.setTextColor(Color.rgb(30, 30, 30));
            chartTitle.setText(getString(R.string.AssignmentDistribution));
            gradient1 = Gravity.CENTER_VERTICAL;
            chartTitle.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            LinearLayout histogramLayout = new LinearLayout(this);
            histogramLayout.setOrientation(LinearLayout.VERTICAL);

            // axis labels: zero at the bottom
            TextView histogramLabel = new TextView(this);
            histogramLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel.setGravity(Gravity.BOTTOM);
            if (histogramPeak > 0)
                histogramLabel.setText("0");
            else
                histogramLabel.setText("");
            histogramLabel.setHeight(barHeight / 3);


            // half of the peak in the middle
            TextView histogramLabel2 = new TextView(this);
            histogramLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel2.setTextColor(Color.rgb(30, 30, 30));
            gradient1 = Gravity.CENTER_VERTICAL;
            histogramLabel2.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
            // The middle label is shown only for an even peak, so half the peak is a whole number.
            // For example, a peak of 6 gives labels 6, 3 and 0, while a peak of 5 leaves the
            // middle blank.
            if (histogramPeak % 2 == 0 && histogramPeak > 0)
                histogramLabel2.setText(histogramPeak / 2 + "");
            else
                histogramLabel2.setText("");
            histogramLabel2.setHeight(barHeight / 3);

            TextView histogramLabel3 = new TextView(this);
            histogramLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel3.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel3.setGravity(Gravity.TOP);
            if (histogramPeak > 0)
                histogramLabel3.setText(histogramPeak + "");
            else
                histogramLabel3.setText("");
            // Each of the three labels is a third of the bar height. The top one gets an extra
            // paddingUnit to match graphLayout2's top padding, so the peak label lines up with the
            // top of a full bar.
            histogramLabel3.setHeight(barHeight / 3 + paddingUnit);


            // add TextViews to histogram container
            histogramLayout.addView(histogramLabel3);
            histogramLayout.addView(histogramLabel2);
            histogramLayout.addView(histogramLabel);

            // add histogram rows to histogram container
            graphLayout2.addView(histogramLayout);



            LinearLayout labelRowLayout = new LinearLayout(this);
            labelRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            gradient1 = Gravity.CENTER_VERTICAL;
            labelRowLayout.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            TextView notationLabel = new TextView(this);
            // A blank spacer before the first range label.
            notationLabel.setWidth(paddingUnit * 2);
            labelRowLayout.addView(notationLabel);


            LinearLayout[] barRow = new LinearLayout[10];
            TextView[] barBorder = new TextView[10];
            TextView[] rangeLabel = new TextView[10];

            for (int i = 0; i < 10; i++){
                barRow[i] = new LinearLayout(this);
                barRow[i].setOrientation(LinearLayout.VERTICAL);
                barRow[i].setPadding(paddingUnit, 0, paddingUnit, paddingUnit);
                barRow[i].setClipToPadding(false);

                barBorder[i] = new TextView(this);
                barBorder[i].setWidth(barWidth);
                barBorder[i].setText(" ");
                barBorder[i].setElevation(5);
                // Bar height scales to the tallest bin. For example, with a count of 3, a peak of
                // 6 and barHeight 240 px, the bar is 120 px tall. Integer division rounds short
                // bars down, to 0 px for a count of 0. histogramPeak is at least 1 after
                // computeScoreCounts, so call that method first.
                barBorder[i].setHeight(assignmentHistogram[i] * barHeight / histogramPeak);

                // Colour bands: 0–40% share GradeScaleColor5, then 50%, 60% and 70% each get their
                // own colour, and 80–90% share GradeScaleColor1.
                if (i < 5){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor5));
                }
                else if(i < 6){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor4));
                }
                else if(i < 7){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor3));
                }
                else if(i < 8){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor2));
                }
                else{
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor1));
                }

                rangeLabel[i] = new TextView(this);
                rangeLabel[i].setWidth(labelWidth);
                // Each label shows the lower bound of its 10% bin, from 0% to 90%.
                rangeLabel[i].setText((i * 10) + "%");
                gradient1 = Gravity.CENTER_VERTICAL;
                rangeLabel[i].setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
                rangeLabel[i].setTextColor(Color.rgb(30, 30, 30));
                rangeLabel[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                barRow[i].addView(barBorder[i]);

                labelRowLayout.addView(rangeLabel[i]);
                graphLayout2.addView(barRow[i]);

            }

            headerLayout.addView(chartTitle);

            headerLayout.addView(graphLayout2);
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.HORIZONTAL);
            divider.setBackgroundColor(Color.rgb(30, 30, 30));
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            headerLayout.addView(divider);

            headerLayout.addView(labelRowLayout);

            countLabel.setText(getString(R.string.Grade) + ": %");
        }
        else { // no assignments in the selected range
            headerLayout.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);

            countLabel.setText(getString(R.string.NoAssignmentsAvailable));
        }
    }


    public Bitmap renderGradeChartBitmap(){
        // encode grades chart as a bitmap
        if (assignmentCount > 0){
        LinearLayout graphLayout2 = new LinearLayout(this);
        graphLayout2.setOrientation(LinearLayout.VERTICAL);
        graphLayout2.setBackgroundColor(Color.rgb(240, 240, 240));

        int gradient1;

        LinearLayout bars;
            bars = new LinearLayout(this);

        bars.setOrientation(LinearLayout.HORIZONTAL);
        gradient1 = Gravity.BOTTOM;
        bars.setGravity(gradient1 + Gravity.START);
        bars.setPadding(0, 5, 0, 5);

        TextView chartTitle = new TextView(this);
        chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            chartTitle.setHeight(30);

        chartTitle.setTextColor(Color.rgb(30, 30, 30));
        chartTitle.setText(getString(R.string.AssignmentDistribution));
        gradient1 = Gravity.CENTER_VERTICAL;
        chartTitle.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            LinearLayout histogramLayout = new LinearLayout(this);
            histogramLayout.setOrientation(LinearLayout.VERTICAL);
            histogramLayout.setPadding(5, 0, 5, 0);


        // axis labels: zero at the bottom
        TextView histogramLabel = new TextView(this);
            histogramLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        histogramLabel.setTextColor(Color.rgb(30, 30, 30));
        histogramLabel.setGravity(Gravity.BOTTOM);
        if (histogramPeakOther > 0)
            histogramLabel.setText("0");
        else
            histogramLabel.setText("");
            histogramLabel.setHeight(50);


        // half of the peak in the middle
        TextView histogramLabel2 = new TextView(this);
            histogramLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        histogramLabel2.setTextColor(Color.rgb(30, 30, 30));
        gradient1 = Gravity.CENTER_VERTICAL;
        histogramLabel2.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
        if (histogramPeakOther % 2 == 0 && histogramPeakOther > 0)
            histogramLabel2.setText(histogramPeakOther / 2 + "");
        else
            histogramLabel2.setText("");
            histogramLabel2.setHeight(50);

        TextView histogramLabel3 = new TextView(this);
            histogramLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        histogramLabel3.setTextColor(Color.rgb(30, 30, 30));
        histogramLabel3.setGravity(Gravity.TOP);
        if (histogramPeakOther > 0)
            histogramLabel3.setText(histogramPeakOther + "");
        else
            histogramLabel3.setText("");
            // 56 + 50 + 50 = 156 px, so the axis labels span the 150 px maximum bar height plus
            // the top padding.
            histogramLabel3.setHeight(56);


        // add TextViews to histogram container
        histogramLayout.addView(histogramLabel3);
        histogramLayout.addView(histogramLabel2);
        histogramLayout.addView(histogramLabel);

        // add histogram rows to histogram container
        bars.addView(histogramLayout);

        LinearLayout labelRowLayout = new LinearLayout(this);
        labelRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            labelRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 25));

        TextView notationLabel = new TextView(this);
        notationLabel.setWidth(10);
            notationLabel.setHeight(25);
        notationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        labelRowLayout.addView(notationLabel);


        LinearLayout[] barRow = new LinearLayout[10];
        TextView[] barBorder = new TextView[10];
        TextView[] rangeLabel = new TextView[10];

        for (int i = 0; i < 10; i++){
            barRow[i] = new LinearLayout(this);
            barRow[i].setOrientation(LinearLayout.VERTICAL);
            barRow[i].setPadding(5, 0, 5, 5);
            barRow[i].setClipToPadding(false);

            barBorder[i] = new TextView(this);
            // Fixed pixel sizes are used here instead of density-scaled ones, because the bitmap
            // size is fixed.
            barBorder[i].setWidth(33);
            barBorder[i].setText(" ");
            barBorder[i].setElevation(5);
            // Bars are at most 150 px tall. histogramPeakOther is at least 1 after
            // computeGradeCounts, so this division never divides by zero once that method has run.
            // Integer division truncates: with a count of 2 and a peak of 3 the bar is 100 px.
            barBorder[i].setHeight(chartGradeCounts[i] * 150 / histogramPeakOther);

            if (i < 5){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor5));
            }
            else if(i < 6){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor4));
            }
            else if(i < 7){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor3));
            }
            else if(i < 8){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor2));
            }
            else{
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor1));
            }

            rangeLabel[i] = new TextView(this);
            // 43 px is the 33 px bar plus 5 px of padding on each side, so the labels align with
            // the bars.
            rangeLabel[i].setWidth(43);
                rangeLabel[i].setHeight(25);
            rangeLabel[i].setText((i * 10) + "%");
            gradient1 = Gravity.CENTER_HORIZONTAL;
            rangeLabel[i].setGravity(gradient1);
            rangeLabel[i].setTextColor(Color.rgb(30, 30, 30));
            rangeLabel[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5);

            barRow[i].addView(barBorder[i]);

            labelRowLayout.addView(rangeLabel[i]);
            bars.addView(barRow[i]);

        }

        LinearLayout divider = new LinearLayout(this);
        divider.setOrientation(LinearLayout.HORIZONTAL);
        divider.setBackgroundColor(Color.rgb(30, 30, 30));
        // This matches the fixed 450 px bitmap width.
        divider.setLayoutParams(new LinearLayout.LayoutParams(450, 1));

            graphLayout2.addView(chartTitle);

            graphLayout2.addView(bars);
            graphLayout2.addView(divider);
            graphLayout2.addView(labelRowLayout);

            // The view is never attached to a window, so it must be measured and laid out by hand
            // before draw(). The exact 450 x 221 px size keeps the bitmap the same on every
            // device, whatever its density.
            graphLayout2.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(221, View.MeasureSpec.EXACTLY));
        graphLayout2.layout(0, 0, graphLayout2.getMeasuredWidth(), graphLayout2.getMeasuredHeight());

            Bitmap returnedBitmap = Bitmap.createBitmap(graphLayout2.getMeasuredWidth(), graphLayout2.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        // An int of -1 is 0xFFFFFFFF, which is opaque white. This fills the bitmap's transparent
        // pixels before the grey chart is drawn on top.
        returnedBitmap.eraseColor(-1);
        Canvas canvas = new Canvas(returnedBitmap);
        graphLayout2.draw(canvas);
        return returnedBitmap;
        }
        return null;
    }


    public void computeGradeCounts(){
        // The peak starts at 1, not 0, so the later bar-height division always has a non-zero
        // divisor, even when nothing is counted.
        histogramPeakOther = 1;
        for (int i = 0; i < 6; i++){
            barValues[i] = 0;
        }

        for (int i = 0; i < assignmentCount; i++){
            // The date range includes both ends. Empty and EXEMPT entries are not counted at all.
            // The date and score arrays must have at least assignmentCount entries.
            if (assignmentDates3[i] >= rangeStart && assignmentDates3[i] <= rangeEnd && !reportScores[i].equals("") && !reportScores[i].equals("EXEMPT")) {
                if (reportScores[i].equals("MISSING") || reportScores[i].equals("ABSENT"))
                    barValues[0]++;
                else{
                    for (int j = 0; j < 5; j++){
                        // The mapping is reversed, unlike computeScoreCounts: S1 goes to
                        // barValues[5] and S5 goes to barValues[1]. Index 0 holds missing and
                        // absent entries.
                        if (reportScores[i].equals("S" + (j+1)))
                            barValues[5-j]++;
                    }
                }
            }
        }

        for (int i = 0; i < 6; i++){
            if (histogramPeakOther < barValues[i])
                histogramPeakOther = barValues[i];
        }
    }

    public void computeScoreCounts(){
        // The peak starts at 1 so the bar heights in both charts never divide by zero. With no
        // counted scores every bar is 0 px tall.
        histogramPeak = 1;
        for (int i = 0; i < 6; i++){
            assignmentHistogram[i] = 0;
        }

        for (int i = 0; i < assignmentCount2; i++){
            // Only scores dated inside [rangeStart, rangeEnd] are counted. Blank and EXEMPT scores
            // are skipped. MISSING and ABSENT go to bin 0, and S1 to S5 go to bins 1 to 5.
            if (assignmentDates2[i] >= rangeStart && assignmentDates2[i] <= rangeEnd && !assignmentScores[i].equals("") && !assignmentScores[i].equals("EXEMPT")) {
                if (assignmentScores[i].equals("MISSING") || assignmentScores[i].equals("ABSENT"))
                    assignmentHistogram[0]++;
                else{
                    for (int j = 0; j < 5; j++){
                        if (assignmentScores[i].equals("S" + (j+1)))
                            assignmentHistogram[1+j]++;
                    }
                }
            }
        }

        for (int i = 0; i < 6; i++){
            if (histogramPeak < assignmentHistogram[i])
                histogramPeak = assignmentHistogram[i];
        }
    }


    public void buildGradeScaleChart(){
        // Cleared first, so when there are no assignments the header stays empty.
        headerLayout.removeAllViews();

        int barHeight = (int) (150 * density);

        if (assignmentCount2 > 0) {
            // Starts at 1 for the always-shown missing bar, then adds one for each non-empty scale
            // label. For example, 3 labels give barCount 4.
            int barCount = 1;
            for (int i = 0; i < 5; i++){
                if (!barLabels[i].equals(""))
                    barCount++;
            }

            // Leaves 5 * paddingUnit on each side, plus 3 * paddingUnit of row padding on each
            // side of every bar. For example, with width 1000, paddingUnit 10 and 4 bars: (1000 -
            // 100 - 240) / 4 = 165.
            int barWidth = (availableWidth - paddingUnit * 5*2 - paddingUnit * barCount*3*2) / barCount;
            if (screenWidth > 900){
                barHeight = (int) (200 * density);
                barWidth = (int) ((availableWidth/2 - availableWidth*0.1 - paddingUnit * barCount*3*2) / barCount);
            }

            // This equals the bar width plus barRow's left and right padding of 3 * paddingUnit,
            // so each label sits under its bar.
            int labelWidth = barWidth + paddingUnit * 3*2; // 2 * 3 * paddingUnit allows space for bar padding
            LinearLayout graphLayout2 = new LinearLayout(this);
            graphLayout2.setOrientation(LinearLayout.HORIZONTAL);
            int gradient1 = Gravity.BOTTOM;
            graphLayout2.setGravity(gradient1 + Gravity.START);
            graphLayout2.setPadding(0, paddingUnit, 0, paddingUnit);
            graphLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


            TextView chartTitle = new TextView(this);
            chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            chartTitle.setTextColor(Color.rgb(30, 30, 30));
            chartTitle.setText(getString(R.string.AssignmentDistribution));
            gradient1 = Gravity.CENTER_VERTICAL;
            chartTitle.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            headerLayout.addView(chartTitle);

            LinearLayout histogramLayout = new LinearLayout(this);
            histogramLayout.setOrientation(LinearLayout.VERTICAL);

            // axis labels: zero at the bottom
            TextView histogramLabel = new TextView(this);
            histogramLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel.setGravity(Gravity.BOTTOM);
            if (histogramPeak > 0)
                histogramLabel.setText("0");
            else
                histogramLabel.setText("");
            histogramLabel.setHeight(barHeight / 3);


            // half of the peak in the middle
            TextView histogramLabel2 = new TextView(this);
            histogramLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel2.setTextColor(Color.rgb(30, 30, 30));
            gradient1 = Gravity.CENTER_VERTICAL;
            histogramLabel2.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
            if (histogramPeak % 2 == 0 && histogramPeak > 0)
                histogramLabel2.setText(histogramPeak / 2 + "");
            else
                histogramLabel2.setText("");
            histogramLabel2.setHeight(barHeight / 3);

            TextView histogramLabel3 = new TextView(this);
            histogramLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel3.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel3.setGravity(Gravity.TOP);
            if (histogramPeak > 0)
                histogramLabel3.setText(histogramPeak + "");
            else
                histogramLabel3.setText("");
            histogramLabel3.setHeight(barHeight / 3 + paddingUnit);


            // add TextViews to histogram container
            histogramLayout.addView(histogramLabel3);
            histogramLayout.addView(histogramLabel2);
            histogramLayout.addView(histogramLabel);

            // add histogram rows to histogram container
            graphLayout2.addView(histogramLayout);



            LinearLayout labelRowLayout = new LinearLayout(this);
            labelRowLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout[] barRow = new LinearLayout[10];
            TextView[] barBorder = new TextView[10];
            TextView[] rangeLabel = new TextView[10];

            for (int i = 0; i < 6; i++){
                barRow[i] = new LinearLayout(this);
                barRow[i].setOrientation(LinearLayout.VERTICAL);
                barRow[i].setPadding(paddingUnit*3, 0, paddingUnit*3, paddingUnit);
                barRow[i].setClipToPadding(false);

                barBorder[i] = new TextView(this);
                barBorder[i].setWidth(barWidth);
                barBorder[i].setText(" ");
                barBorder[i].setElevation(5);

                if (i == 0){
                    barBorder[i].setHeight(assignmentHistogram[i] * barHeight / histogramPeak);
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.MIColor));
                }
                else {
                    // Bars run from the highest score to the lowest. Bar 1 takes
                    // assignmentHistogram[5] (S5) with barLabels[4], and bar 5 takes
                    // assignmentHistogram[1] (S1) with barLabels[0]. Colours are indexed the same
                    // way, by 5 - i.
                    barBorder[i].setHeight(assignmentHistogram[6-i] * barHeight / histogramPeak);
                    barBorder[i].setBackgroundColor(barColors[5-i]);
                }

                rangeLabel[i] = new TextView(this);
                rangeLabel[i].setWidth(labelWidth);
                rangeLabel[i].setPadding(paddingUnit, 0, paddingUnit, 0);
                rangeLabel[i].setSingleLine(false);
                rangeLabel[i].setMaxLines(2);

                if (i == 0)
                    rangeLabel[i].setText(getString(R.string.MissingValue));
                else
                    rangeLabel[i].setText(barLabels[5 - i]);

                gradient1 = Gravity.CENTER;
                rangeLabel[i].setGravity(gradient1);
                rangeLabel[i].setTextColor(Color.rgb(30, 30, 30));
                rangeLabel[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                barRow[i].addView(barBorder[i]);

                if (i == 0){
                    graphLayout2.addView(barRow[i]);
                    labelRowLayout.addView(rangeLabel[i]);
                }
                else {
                    // A bar is built for every scale level, but it is only shown when its label is
                    // non-empty. This matches the barCount used for the width, so the shown bars
                    // fill the row.
                    if (i > 0 && !barLabels[5 - i].equals("")){
                        graphLayout2.addView(barRow[i]);
                        labelRowLayout.addView(rangeLabel[i]);
                    }
                }
            }

            headerLayout.addView(graphLayout2);
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.HORIZONTAL);
            divider.setBackgroundColor(Color.rgb(30, 30, 30));
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            headerLayout.addView(divider);

            headerLayout.addView(labelRowLayout);

            countLabel.setText(getString(R.string.Grade) + ": %");
        }
        else { // no assignments available
            countLabel.setText(getString(R.string.NoAssignmentsAvailable));
        }
    }

    int availableHeight;
    LinearLayout contentLayout;
    int topMargin, toolbarHeight, buttonHeight;
    String[] infoLabels, infoValues;
    TextView[] commentViews;
    TextView[] categoryViews;
    TextView[] cellLabels;
    LinearLayout[] entryRows;
    RelativeLayout[] cellContainers;
    LinearLayout[] cardLayouts;
    TextView[] cardTitles, gradeCategoryViews;
    int categoryCount2;
    String[] categoryGrades;

    // Method that builds bar chart for grades.
    public Bitmap createChartBitmap() {
        // Returns null when there are no assignments, so callers must handle a missing bitmap.
        if(assignmentCount>0){

        // Count non-empty categories.
        int barCount=1;
        // The count starts at 1 because the missing-value bar is always drawn. The bar width below
        // is then (450 - n*30) / n. For example, with all five labels set n is 6 and the width is
        // 45. With none set n is 1 and the width is 420. Because each column adds 30 px of side
        // padding, n columns fill the 450 px chart width, up to integer rounding.
        for(int i=0;i<5;i++){
            if(!barLabels[i].equals("")){
                barCount++;
            }
        }

        // Calculate dynamic bar width.
        int barWidth=(450-(barCount*5*6))/barCount;

        // Chart Container
        LinearLayout chartLayout = new LinearLayout(this);
        // All sizes in this chart are raw pixels, not dp, so the bitmap is always 450 by 260 px
        // whatever the screen density.
        chartLayout.setOrientation(LinearLayout.VERTICAL);

        // Bar Row (contains the Y-axis and the bars).
        LinearLayout barRow = new LinearLayout(this);
        barRow.setOrientation(LinearLayout.HORIZONTAL);
        barRow.setBackgroundColor(Color.WHITE);
        barRow.setGravity(Gravity.START|Gravity.BOTTOM);
        barRow.setPadding(0,5,0,5);

        // Title.
        TextView title=new TextView(this);
        title.setHeight(30);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        title.setTextColor(Color.rgb(30,30,30));
        title.setText(getString(R.string.AssignmentDistribution));
        title.setGravity(Gravity.CENTER);

        // Y-Axis Column.
        LinearLayout yAxis=new LinearLayout(this);
        yAxis.setOrientation(LinearLayout.VERTICAL);

        // 0 Label.
        TextView zeroLabel=new TextView(this);
        zeroLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        zeroLabel.setTextColor(Color.rgb(30,30,30));
        zeroLabel.setGravity(Gravity.BOTTOM);
        // Axis labels are blank when the peak is 0, so an empty histogram shows no scale.
        if(histogramPeakOther>0) {
            zeroLabel.setText("0");
        }else{
            zeroLabel.setText("");
        }
        zeroLabel.setHeight(50);

        // Middle Label (if even).
        TextView midLabel=new TextView(this);
        midLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        midLabel.setTextColor(Color.rgb(30,30,30));
        midLabel.setGravity(Gravity.CENTER);
        // The middle label is shown only for an even peak, so it is always a whole number. For
        // example, a peak of 8 shows 4, while a peak of 7 leaves it blank.
        if(histogramPeakOther%2==0&&histogramPeakOther>0) {
            midLabel.setText(histogramPeakOther / 2 + "");
        }else{
            midLabel.setText("");
        }
        midLabel.setHeight(50);

        // Top Label.
        TextView topLabel=new TextView(this);
        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        topLabel.setTextColor(Color.rgb(30,30,30));
        topLabel.setGravity(Gravity.TOP);
        if(histogramPeakOther>0) {
            topLabel.setText(histogramPeakOther + "");
        }else{
            topLabel.setText("");
        }
        // The three label heights add up to 155 px, roughly the 150 px maximum bar height plus
        // padding, so the top label sits level with a full-height bar.
        topLabel.setHeight(55);

        // Assemble Y-Axis.
        yAxis.addView(topLabel);
        yAxis.addView(midLabel);
        yAxis.addView(zeroLabel);

        // Add to Bar Row.
        barRow.addView(yAxis);

        // Label Row (separate row for X-Axis labels).
        LinearLayout labelRow=new LinearLayout(this);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);

        // Spacer for Y-Axis alignment.
        TextView spacer=new TextView(this);
        spacer.setWidth(20);
        spacer.setGravity(Gravity.TOP);
        labelRow.addView(spacer);

        // Build Bars and Labels (Index Loop).
        for(int i=0;i<6;i++){
            // Logic: Always show Index 0. Only show others if label not empty.
            if(i==0||!barLabels[5-i].equals("")) {
                // Create Bar Column.
                LinearLayout column=new LinearLayout(this);
                column.setOrientation(LinearLayout.VERTICAL);
                column.setBackgroundColor(Color.WHITE);
                column.setPadding(15,15,15,0);
                column.setGravity(Gravity.BOTTOM);
                column.setClipToPadding(false);

                // Create Bar.
                TextView bar=new TextView(this);
                bar.setWidth(barWidth);
                bar.setText(" ");
                bar.setElevation(5);

                // Bar height is 150 * value / peak in integer pixels. For example, a value of 4
                // with a peak of 8 gives 75 px, and a value equal to the peak gives 150 px.
                if(i==0){
                    // Index 0: Missing Value Bar.
                    bar.setHeight((150*barValues[0])/histogramPeakOther);
                    bar.setBackgroundColor(ContextCompat.getColor(this,
                            R.color.MIColor));
                }else{
                    // Index 1-5: Category Bars (Reverse Color).
                    bar.setHeight((150*barValues[i])/histogramPeakOther);
                    // Labels and colors are read in reverse order: i = 1 uses barLabels[4] and
                    // barColors[4], and i = 5 uses index 0. A label is shown only when
                    // barLabels[5-i] is non-empty, matching the count taken above.
                    bar.setBackgroundColor(barColors[4-(i-1)]);
                }
                column.addView(bar);
                // Add column to bar row.
                barRow.addView(column);

                // Create Label.
                TextView label=new TextView(this);
                label.setHeight(25);
                label.setTextColor(Color.rgb(30,30,30));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,5);
                // Bar width plus the column's horizontal padding.
                label.setWidth(barWidth+30);

                if(i==0){
                    label.setText(getString(R.string.MissingValue));
                }else{
                    // The label is 30 px wider than the bar so it lines up with the padded column
                    // above it.
                    label.setText(barLabels[5-i]);
                }
                // Add label to label row.
                labelRow.addView(label);
            }
        }

        // Base Line.
        LinearLayout baseLine=new LinearLayout(this);
        baseLine.setOrientation(LinearLayout.HORIZONTAL);
        baseLine.setBackgroundColor(Color.rgb(30,30,30));
        // Set width to match chart width (450).
        baseLine.setLayoutParams(new LinearLayout.LayoutParams(450,1));

        // Assemble All Rows.
        chartLayout.addView(title);
        chartLayout.addView(barRow);
        chartLayout.addView(baseLine);
        chartLayout.addView(labelRow);

        // Convert to Bitmap.
        chartLayout.measure(View.MeasureSpec.makeMeasureSpec(450,View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(260,View.MeasureSpec.EXACTLY));
        // Measuring at exactly 450 by 260 fixes the size used for both layout and the bitmap.
        // Views outside that area are clipped.
        chartLayout.layout(0,0,chartLayout.getMeasuredWidth(),chartLayout.getMeasuredHeight());

        Bitmap bitmap=Bitmap.createBitmap(chartLayout.getMeasuredWidth(),chartLayout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        // Filling with white first makes transparent areas white in the resulting image.
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        chartLayout.draw(canvas);

        return bitmap;
        }else{
            return null;
        }
    }

    // A method that populates the progress diagram with attendance marks for a more timeline-like view.
    public void populateTimeline(){
        CalendarSeatingHelper helper=new CalendarSeatingHelper();

        // Clearing every container detaches the reused entryRows views. An Android view can have
        // only one parent, and adding one that is still attached throws IllegalStateException.
        // This assumes cellContainers holds at least 100 layouts.
        chartContainer.removeAllViews();
        chartCard.removeAllViews();
        for(int i=0;i<100;i++){
            cellContainers[i].removeAllViews();
        }

        // Count the entries within the date range.
        int attendanceCount=0;
        for(int i=0;i<attendanceCount2;i++){
            if(entryDates[i]>=rangeStart&&entryDates[i]<=rangeEnd){
                attendanceCount++;
            }
        }

        // When no entry is in range, the card stays empty but is still added to chartContainer at
        // the end.
        if(attendanceCount>0){
            // Default dimensions in DP scaled to pixels.
            int rectSize=(int)(20*density);
            int width2=(int)(40*density);
            int textSize=14;

            // Larger dimensions for larger screens.
            if(screenWidth>450){
                // On screens wider than 450, sizes grow by 1.3. For example, at density 2 the cell
                // grows from 40 to 52 px and the column from 80 to 104 px.
                rectSize=(int)(rectSize*1.3);
                width2=(int)(width2*1.3);
                textSize=15;
            }

            // Total width for 7 columns (Sun-Sat).
            chartCard.setLayoutParams(new LinearLayout.LayoutParams(width2*7,ViewGroup.LayoutParams.WRAP_CONTENT));

            // Get short weekday names (Sun, Mon, etc).
            String[] shortWeekdays=DateFormatSymbols.getInstance().getShortWeekdays();
            Calendar calendar=new GregorianCalendar();

            // Detect if Sunday or Saturday entries exist in the list.
            boolean sundayExists=false;
            boolean saturdayExists=false;
            for(int i=0;i<attendanceCount2;i++) {
                if(entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd) {
                    calendar.setTimeInMillis(entryDates[i]);
                    int day=calendar.get(Calendar.DAY_OF_WEEK);
                    if(day==1){
                        sundayExists=true;
                    }
                    if(day==7){
                        saturdayExists=true;
                    }
                }
            }

            // Variables to track month and week changes.
            int currentMonth=-1;
            int cellContainerCount2=0;
            int lastWeek=0;

            for(int i=0;i<attendanceCount2;i++){
                // lastWeek must be restored whenever an entry does not start a new week. Otherwise
                // a skipped out-of-range entry would make the next in-range entry look like a week
                // change.
                int previousWeek=lastWeek;

                // Check if date falls within the selected range.
                if(entryDates[i]>=rangeStart&&entryDates[i]<=rangeEnd){
                    calendar.setTimeInMillis(entryDates[i]);
                    // Get current week number of year.
                    lastWeek=calendar.get(Calendar.WEEK_OF_YEAR);
                    // Get 0-6 index for column position (Sun=0, Sat=6).
                    int dayRelation=calendar.get(Calendar.DAY_OF_WEEK)-1;
                    int month=helper.getMonthIndex(this, entryDates[i]);

                    // Check if we entered a new month or it is the very first entry.
                    if(i==0||month!=currentMonth){
                        // Only add divider and padding if this is not the first month being added.
                        if(currentMonth!=-1){
                            // Create a visual divider line between months.
                            LinearLayout dividerLine=new LinearLayout(this);
                            // A new month header is added whenever the month differs from the
                            // previous in-range entry. Entries of one month therefore share a
                            // header only when they are consecutive in the arrays.
                            dividerLine.setOrientation(LinearLayout.HORIZONTAL);
                            dividerLine.setBackgroundColor(Color.rgb(180,180,180));
                            dividerLine.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 2));

                            LinearLayout divider=new LinearLayout(this);
                            divider.setOrientation(LinearLayout.VERTICAL);
                            divider.setPadding(paddingUnit, paddingUnit * 4, paddingUnit, 0);
                            divider.addView(dividerLine);
                            chartCard.addView(divider);
                        }
                        // Update tracking variable to new month.
                        currentMonth=month;

                        // Add visual spacing and the Month/Year Header.
                        TextView label=new TextView(this);
                        label.setGravity(Gravity.CENTER);
                        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+5);
                        label.setTextColor(Color.rgb(30,30,30));
                        label.setPadding(0,paddingUnit*3, 0, paddingUnit); // Spacing between months.
                        label.setText(helper.getMonthName(this, entryDates[i]));
                        chartCard.addView(label);

                        // Add the Weekday Header Row (Sun, Mon, etc.).
                        LinearLayout rowContainer=new LinearLayout(this);
                        rowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        TextView[] dowLabel=new TextView[7];

                        // Create 7 columns for the weekdays.
                        for(int i2=0;i2<7;i2++){
                            dowLabel[i2]=new TextView(this);
                            dowLabel[i2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                            dowLabel[i2].setTextColor(Color.rgb(30,30,30));
                            dowLabel[i2].setGravity(Gravity.CENTER);
                            dowLabel[i2].setWidth(width2);
                            // Hidden weekend headers keep their width so every column still lines
                            // up with dayRelation * width2. Short weekday names are indexed by
                            // Calendar.DAY_OF_WEEK, where 1 is Sunday and index 0 is unused, hence
                            // i2 + 1.
                            dowLabel[i2].setHeight(rectSize);

                            // Logic to hide Headers for empty Sunday/Saturday slots.
                            if(i2==0 && !sundayExists){ 
                                // Hide Sunday header if no Sunday entries.
                                dowLabel[i2].setText("");
                            }else if(i2==6 && !saturdayExists){ 
                                // Hide Saturday header if no Saturday entries.
                                dowLabel[i2].setText("");
                            }else{
                                // Display weekday name.
                                dowLabel[i2].setText(shortWeekdays[i2+1]);
                            }
                            rowContainer.addView(dowLabel[i2]);
                        }
                        // Add weekday header row to the card.
                        chartCard.addView(rowContainer);

                        // Increment container index to link with the RelativeLayout for day cells.
                        if(i!=0){
                            // The first entry in the arrays keeps container 0. If the first
                            // in-range entry comes later, container 0 is left unused and the count
                            // starts at 1. The index must stay below the length of cellContainers.
                            cellContainerCount2++;
                        }
                        // Add container for days and reset week counter.
                        chartCard.addView(cellContainers[cellContainerCount2]);
                        // Syncing previousWeek here stops the week check below from opening a
                        // second container for a month's first week.
                        previousWeek=lastWeek;
                    }

                    // If week number changed within the same month, create new container.
                    if(lastWeek!=previousWeek){
                        // A week change replaces this slot with a fresh RelativeLayout, so only
                        // the month's first container is one of the layouts cleared at the top.
                        // Different years give different WEEK_OF_YEAR values, so they also start a
                        // new row.
                        cellContainerCount2++;
                        cellContainers[cellContainerCount2]=new RelativeLayout(this);
                        chartCard.addView(cellContainers[cellContainerCount2]);
                    }else{
                        lastWeek=previousWeek;
                    }

                    // Update the day text.
                    cellLabels[i].setText(" "+helper.getDayOfMonth(this, entryDates[i]));

                    // Determine color and label based on attendance code.
                    // Query 12 possible attendance codes
                    for(int i2=0;i2<12;i2++){
                        // If several codes match, the last one wins. If none match, the view keeps
                        // whatever text and color it had before. This needs at least 12 codes,
                        // labels and colors.
                        if(attendanceMarks[i].equals(attendanceCodes[i2])){
                            categoryViews[i].setText(attendanceLabels[i2]);
                            categoryViews[i].setTextColor(attendanceColors[i2]);
                        }
                    }

                    // Create layout parameters to position the mark on the grid (Row/Col).
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width2-4,rectSize*2-4);
                    // Horizontal position based on day of week.
                    params.leftMargin=dayRelation*width2;
                    // The cell is 4 px smaller than its slot in each direction, leaving a gap
                    // between marks. For example, a Wednesday with a column width of 80 px sits at
                    // a left margin of 240 px.
                    params.topMargin=4;

                    // Place the attendance rectangle in the container.
                    cellContainers[cellContainerCount2].addView(entryRows[i], params);
                }else{
                    lastWeek=previousWeek;
                }
            }
        }
        // chartCard can be added again only because chartContainer was emptied at the start.
        chartContainer.addView(chartCard);
    }

    // A method that inserts a detail list.
    public void populateDetailList(){
        int columnCount=0;
        CalendarSeatingHelper helper=new CalendarSeatingHelper();

        LinearLayout chartCard2=new LinearLayout(this);
        chartCard2.setOrientation(LinearLayout.VERTICAL);
        chartCard2.setPadding(paddingUnit,paddingUnit*3,paddingUnit,paddingUnit);
        LinearLayout[] rows=new LinearLayout[attendanceCount2];
        TextView[] cellDates=new TextView[attendanceCount2];
        TextView[] columnContent=new TextView[attendanceCount2];
        for(int i=0;i<attendanceCount2;i++){
            // Only in-range entries with non-empty text get a row. columnCount therefore counts
            // rows added, not entries scanned.
            if(entryDates[i]>=rangeStart&&entryDates[i]<=rangeEnd&&!attendanceMarkComments[i].equals("")){
                rows[columnCount]=new LinearLayout(this);
                cellDates[columnCount]=new TextView(this);
                cellDates[columnCount].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                cellDates[columnCount].setTextColor(Color.rgb(90,90,90));
                cellDates[columnCount].setPadding(paddingUnit,paddingUnit,paddingUnit*2,paddingUnit);
                cellDates[columnCount].setText(helper.getMonthName(this,entryDates[i])+" "+helper.getDayOfMonth(this,entryDates[i]));
                columnContent[columnCount]=new TextView(this);
                columnContent[columnCount].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                columnContent[columnCount].setTextColor(Color.rgb(60,60,60));
                columnContent[columnCount].setPadding(paddingUnit*2,paddingUnit,paddingUnit,paddingUnit);
                // Stored text uses "*!" where a comma is shown.
                columnContent[columnCount].setText(attendanceMarkComments[i].replace("*!",","));
                rows[columnCount].addView(cellDates[columnCount]);
                rows[columnCount].addView(columnContent[columnCount]);
                chartCard2.addView(rows[columnCount]);
                columnCount++;}}
        // This appends to chartContainer without clearing it, so anything already there stays
        // above the list.
        chartContainer.addView(chartCard2);
    }

    // Method that translates grades into different views.
    public void refreshGrades(){
        CalendarSeatingHelper helper=new CalendarSeatingHelper();
        // Clearing first detaches the reused cardLayouts views so they can be added again below.
        chartContainer.removeAllViews();
        int gradeCount=0;
        // Check if there are grade values in date range.
        for(int i=0;i<assignmentCount2;i++){
            if(assignmentDates2[i]>=rangeStart&&assignmentDates2[i]<=rangeEnd){
                gradeCount++;
            }
        }
        // The header and list are hidden when no grade falls in the range, even though the
        // category summary below is still built.
        if(gradeCount>0){
            headerLayout.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.VISIBLE);
        }else{
            headerLayout.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
        }
        if(weightingEnabled){
            // Refresh data before building the category summary.
            loadCategories();
            computeProgressStats();

            LinearLayout categoryContainer=new LinearLayout(this);
            categoryContainer.setGravity(Gravity.CENTER);
            categoryContainer.setOrientation(LinearLayout.VERTICAL);
            categoryContainer.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            categoryContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            categoryContainer.setElevation(5);

            TextView categoryHeader=new TextView(this);
            categoryHeader.setTextSize(16);
            categoryHeader.setGravity(Gravity.CENTER);
            categoryHeader.setTextColor(Color.rgb(60,60,60));
            categoryHeader.setText(getString(R.string.CategoryGrades));
            categoryHeader.setPadding(paddingUnit,paddingUnit, paddingUnit, paddingUnit);
            categoryContainer.addView(categoryHeader);

            TextView[] categoryName=new TextView[categoryCount2];
            TextView[] categoryGrade=new TextView[categoryCount2];
            int width=(int)(180*density);
            for(int i2=0;i2<categoryCount2;i2++){
                LinearLayout categoryRow2=new LinearLayout(this);
                categoryRow2.setOrientation(LinearLayout.HORIZONTAL);
                categoryRow2.setGravity(Gravity.CENTER);
                categoryName[i2]=new TextView(this);
                categoryName[i2].setTextSize(14);
                categoryName[i2].setWidth(width);
                categoryName[i2].setTextColor(Color.rgb(60,60,60));
                categoryName[i2].setText(categoryNames[i2]);
                categoryName[i2].setPadding(paddingUnit*2,paddingUnit, paddingUnit, paddingUnit);
                categoryGrade[i2]=new TextView(this);
                categoryGrade[i2].setTextSize(14);
                categoryGrade[i2].setTextColor(Color.rgb(60,60,60));
                categoryGrade[i2].setText(categoryGrades[i2]);
                categoryGrade[i2].setPadding(paddingUnit,paddingUnit, paddingUnit, paddingUnit);
                categoryRow2.addView(categoryName[i2]);
                categoryRow2.addView(categoryGrade[i2]);
                categoryContainer.addView(categoryRow2);
            }
            chartContainer.addView(categoryContainer);

            TextView spaceView=new TextView(this);
            spaceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            spaceView.setText(" ");
            chartContainer.addView(spaceView);
        }

        for(int i=0;i<assignmentCount2;i++){
            // Match assignment within date range.
            if(assignmentDates2[i]>=rangeStart&&assignmentDates2[i]<=rangeEnd){
                assignmentNames[i].setText(helper.getMonthName(this,assignmentDates2[i])+" "+helper.getDayOfMonth(this,assignmentDates2[i]));
                cardTitles[i].setText(assignmentTitles[i].replace("*!",","));
                // Set category if categories exist OR display as "Missing".
                if(weightingEnabled){
                    // An empty category and the default category are both treated as not set.
                    if(!assignmentCategories2[i].equals("")&&!assignmentCategories2[i].equals(getString(R.string.defaultCategory))){
                        gradeCategoryViews[i].setText(assignmentCategories2[i]);
                        gradeCategoryViews[i].setTextColor(Color.rgb(100,100,100));
                    }else{
                        // If not there, say "Missing" in red.
                        gradeCategoryViews[i].setText(getString(R.string.CategoryMissing));
                        gradeCategoryViews[i].setTextColor(Color.RED);
                    }
                }else{
                    gradeCategoryViews[i].setText("");
                }
                updateGradeCell(i);
                // Update the comment section.
                if(assignmentComments[i].equals("")){
                    commentViews[i].setText(getString(R.string.AddComments));
                    commentViews[i].setTypeface(null,Typeface.ITALIC);
                    commentViews[i].setTextColor(Color.rgb(180,180,180));
                }else{
                    commentViews[i].setText(assignmentComments[i].replace("*!",","));
                    commentViews[i].setTypeface(null,Typeface.NORMAL);
                    commentViews[i].setTextColor(Color.rgb(100,100,100));
                }

                // Create a spacer to separate the tables.
                TextView spaceView2=new TextView(this);
                spaceView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
                spaceView2.setText(" ");

                // Add completed assignment card and spacer to main container.
                chartContainer.addView(cardLayouts[i]);
                // Each shown card is followed by its own spacer, in array order of the in-range
                // assignments.
                chartContainer.addView(spaceView2);
            }
        }
    }

    // A method that creates summary circles for result summary.
    public void buildSummaryCircles() {
        int circleSize = (int)(80*density);
        // Initialize the main horizontal container and scale it based on screen width.
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Wide screens use 80% of half the available width, others 80% of the full width. For
        // example, an available width of 1000 px gives 400 px or 800 px.
        if (screenWidth>900) {
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)((availableWidth/2) * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }else{
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(availableWidth * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        contentLayout.setGravity(Gravity.CENTER);

        // Create the green circle card layout.
        LinearLayout greenCard = new LinearLayout(this);
        greenCard.setOrientation(LinearLayout.HORIZONTAL);
        greenCard.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);

        FrameLayout greenFrame = new FrameLayout(this);
        greenFrame.setBackgroundResource(R.drawable.green_circle_solid);
        RelativeLayout.LayoutParams greenParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        greenFrame.setLayoutParams(greenParams);
        positiveCountView = new TextView(this);
        positiveCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        positiveCountView.setWidth(circleSize);
        positiveCountView.setHeight(circleSize);
        positiveCountView.setGravity(Gravity.CENTER);
        positiveCountView.setTextColor(Color.WHITE);
        positiveCountView.setText("0");

        // Assemble green frame and add to green card.
        greenFrame.addView(positiveCountView);
        greenCard.addView(greenFrame);

        // Create the red circle card layout.
        LinearLayout redCard = new LinearLayout(this);
        redCard.setOrientation(LinearLayout.HORIZONTAL);
        redCard.setPadding(paddingUnit * 4, paddingUnit, paddingUnit* 4, paddingUnit * 5);

        FrameLayout redFrame = new FrameLayout(this);
        redFrame.setBackgroundResource(R.drawable.red_circle_solid);
        // Both circles share one params object, so they are always the same size.
        redFrame.setLayoutParams(greenParams);
        negativeCountView = new TextView(this);
        negativeCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        negativeCountView.setWidth(circleSize);
        negativeCountView.setHeight(circleSize);
        negativeCountView.setGravity(Gravity.CENTER);
        negativeCountView.setTextColor(Color.WHITE);
        negativeCountView.setText("0");

        // Assemble red frame and add to red card.
        redFrame.addView(negativeCountView);
        redCard.addView(redFrame);

        // Add cards to main summary container.
        contentLayout.addView(greenCard);
        contentLayout.addView(redCard);
    }

    // A method that updates summary circles.
    public void updateSummary(){
        // contentLayout is detached before being re-added, since adding a view that already has a
        // parent throws. buildSummaryCircles must have run first so that contentLayout exists.
        headerLayout.removeAllViews();
        if(noteCount>0){
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.addView(contentLayout);
        }else{
            headerLayout.setVisibility(View.GONE);
        }
        countLabel.setText("");
    }
    String headerText;
    String subheaderText;
    boolean featureEnabled;
    int[] ids, gradeRangeValues;
    TextView[] gradeCells;
    LinearLayout[] dayRows;
    LinearLayout[] entryRows2;
    TextView[] dateLabels, entryTextViews;
    LinearLayout[] entryCards, menuButtons;
    ImageView[] menuIcons;

    public void rebuildEntries() {

        CalendarSeatingHelper ch = new CalendarSeatingHelper();

        chartContainer.removeAllViews();

        // Every card is emptied before reuse because each date label and entry row may have only
        // one parent, and adding a row still attached from the previous build would throw. The 200
        // here matches the number of cards created in buildLayout.
        for (int j = 0; j < barSpacingLimit; j++) {
            entryCards[j].removeAllViews();
        }

        if (noteCount > 0) {
            chartContainer.setVisibility(View.VISIBLE);
        } else {
            chartContainer.setVisibility(View.GONE);
        }

        int positive_count = 0, negative_count = 0;

        String[] positive_keywords = new String[10];
        String[] negative_keywords = new String[10];

        for (int i = 0; i < 10; i++) {
            if (!positiveKeywords[i].equals("")) {
                positive_keywords[positive_count] = positiveKeywords[i];
                positive_count++;
            }
            if (!negativeKeywords[i].equals("")) {
                negative_keywords[negative_count] = negativeKeywords[i];
                negative_count++;
            }
        }

        int row_start2 = 0;
        int prev_Year = 0;
        int prev_Day = 0;
        int cardIndex = 0;

        for (int j = 0; j < noteCount; j++) {
            // Both range ends are inclusive. Entries outside the range are skipped but keep their
            // array slots.
            if (dateMillis[j] >= rangeStart && dateMillis[j] <= rangeEnd) {
                // Stored notes encode commas as "*!" and line breaks as "|" because the stored
                // lists are comma separated; this restores both for display.
                entryTextViews[j].setText(noteTexts[j].replace("*!", ",").replace("|", "\n"));
                // Author "N" shows red, "P" shows green, and anything else shows dark gray.
                if (noteKinds[j].equals("N")) {
                    entryTextViews[j].setTextColor(Color.rgb(206, 65, 59));
                } else if (noteKinds[j].equals("P")) {
                    entryTextViews[j].setTextColor(Color.rgb(100, 178, 100));
                } else {
                    entryTextViews[j].setTextColor(Color.rgb(40, 40, 40));
                }
                // The first entry in range always starts card 0 and sets the day that later
                // entries are compared with.
                if (row_start2 == 0) {
                    row_start2++;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMillis[j]);
                    prev_Year = calendar.get(Calendar.YEAR);
                    prev_Day = calendar.get(Calendar.DAY_OF_YEAR);
                    dateLabels[j].setText(ch.formatDate(this, dateMillis[j]) + " " + ch.formatTime(this, dateMillis[j]));
                    entryCards[cardIndex].addView(dateLabels[j]);
                    entryCards[cardIndex].addView(entryRows2[j]);
                    chartContainer.addView(entryCards[cardIndex]);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMillis[j]);
                    int year_Current = calendar.get(Calendar.YEAR);
                    int day_Current = calendar.get(Calendar.DAY_OF_YEAR);
                    // Entries are grouped only against the previous entry shown, by calendar year
                    // and day of year in the default time zone. One card per day therefore holds
                    // only if dateMillis is in date order; an out-of-order entry opens a new card
                    // for a day already shown.
                    if ((year_Current == prev_Year) && ((day_Current == prev_Day))) {
                        entryCards[cardIndex].addView(entryRows2[j]);
                    } else {
                        TextView spacer = new TextView(this);
                        spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        spacer.setText(" ");
                        chartContainer.addView(spacer);
                        dateLabels[j].setText(ch.formatDate(this, dateMillis[j]) + " " + ch.formatTime(this, dateMillis[j]));
                        // cardIndex grows once per change of day, so the number of distinct days
                        // shown must stay within the 200 cards built.
                        cardIndex++;
                        entryCards[cardIndex].addView(dateLabels[j]);
                        entryCards[cardIndex].addView(entryRows2[j]);
                        chartContainer.addView(entryCards[cardIndex]);
                        prev_Day = day_Current;
                        prev_Year = year_Current;
                    }
                }
            }
        }

        // This leaves 50dp of empty space after the last card.
        int spacerHeight = (int) (density * 50f);
        TextView bottomSpacer = new TextView(this);
        bottomSpacer.setHeight(spacerHeight);
        chartContainer.addView(bottomSpacer);

        updateCounts();
    }

    //==============================================================================================
    // METHOD: UPDATE GRADE CELL
    //==============================================================================================
    public void updateGradeCell(int i) {

        String gradeText;
        int gradeColor;

        GradeCalculator grades = new GradeCalculator();

        gradeText = grades.getGradeLabel(this, assignmentScores[i], classId);
        gradeColor = grades.getGradeColor(this, assignmentScores[i], maxPoints[i], classId);

        // An empty grade text means no grade, so the cell shows the no-grade text on the blank
        // color.
        if (gradeText.equals("")) {

            gradeCells[i].setText(getString(R.string.NoGradeText));
            String color_as_string = String.format("#%06X", (ContextCompat.getColor(this, R.color.BlankColor) & 0xFFFFFF));
            gradeCells[i].getBackground().setColorFilter(Color.parseColor(color_as_string), PorterDuff.Mode.MULTIPLY);
        } else {
            // With standards enabled only the grade text is shown; otherwise the maximum is
            // appended, e.g. "18 / 20".
            if (standardEnabled) {
                gradeCells[i].setText(gradeText);
            } else {
                try {
                    gradeCells[i].setText(gradeText + " / " + maxPoints[i]);
                } catch (NumberFormatException e) {
                    gradeCells[i].setText(gradeText);
                }
            }

            // Masking with 0xFFFFFF drops the alpha byte, so the six-digit string parses back as
            // fully opaque, e.g. 0x80FF8800 becomes "#FF8800". MULTIPLY tints the rounded
            // background drawable with that color.
            String color_as_string = String.format("#%06X", (gradeColor & 0xFFFFFF));
            gradeCells[i].getBackground().setColorFilter(Color.parseColor(color_as_string), PorterDuff.Mode.MULTIPLY);
        }
    }

    //==============================================================================================
    // METHOD: CHECK DUPLICATE STUDENTS
    // USE FIRST, LAST AND EMAIL FIELDS TO CHECK IF STUDENT INFORMATION IS
    // CONTAINED IN MORE THAN ONE CLASS OF A SINGLE MONTH. IF SO, ENABLE THE CLASS NAME VIEW.
    //==============================================================================================

    public void checkDuplicateStudents() {

        // Matching is by substring of "first,last,email", so all three fields must appear together
        // and in this order.
        String stringToFind = firstNames[currentStudentIndex] + "," + lastNames[currentStudentIndex] + "," + studentEmails[currentStudentIndex];
        int duplicate_key;
        int n = 0;

        for (int i = 0; i < capacity; i++) {

            // The key packs year, month and class slot, e.g. month 3, slot 7 gives year * 10000 +
            // 307. The slot must stay below 100 so it does not spill into the month digits.
            duplicate_key = (year * 10000) + (month * 100) + i;
            // The default holds a single comma, so it can never contain the two-comma search
            // string, and an unsaved slot never matches.
            String classRoster = prefs.getString("classStudentNames" + duplicate_key, " , ");
            if (classRoster.contains(stringToFind)) {
                // classIndexes collects matching slots in ascending order and needs room for up to
                // capacity entries.
                classIndexes[n] = i;
                n++;
            }
        }

        classCount = n;
        // The class name view is enabled only when the student appears in two or more classes of
        // the month.
        if (n > 1) {
            classNameView.setEnabled(true);
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        } else {
            classNameView.setEnabled(false);
            classNameView.setTextColor(Color.rgb(150, 150, 150));
        }
    }

    public void saveAttendance() {
        // Saves the attendance string to shared preferences.
        String storage_String = " ,";

        for (int i = 0; i < attendanceCount2; i++) {
            storage_String += attendanceMarks[i] + ",";
        }
        storage_String += " ";
        prefsEditor.putString("attendance" + classId + studentKey, storage_String);
        // commit() writes synchronously and blocks until the value is stored.
        prefsEditor.commit();
    }

    //==============================================================================================
    // METHOD: LOAD PERIOD NAMES
    // LOADS CLASS (PERIOD) NAMES FROM SHARED PREFERENCES
    //=============================================================================================

    public void loadPeriodNames() {

        int classNameKey = (year * 100) + month;
        // Names start at index 1 and index 0 is the leading " " placeholder. The trailing " "
        // keeps split from dropping empty names at the end.
        String classNamesString = prefs.getString("cn" + classNameKey, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] periodNames = classNamesString.split(",");

        for (int i = 0; i < capacity; i++) {

            if (periodNames.length > (i + 1)) {

                // An empty or missing name falls back to "Period n", with n counting from 1.
                if (periodNames[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    classNames[i] = periodNames[i + 1].replace("*!", ",");
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

    public void loadGradeSettings() {

        String standardValuesString, rangeColorsString, rangeValuesString;

        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);

        rangeColorsString = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.GradeScaleColor1) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor2) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor3) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor4) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor5) + ", ");
        standardValuesString = prefs.getString("standardValues", getString(R.string.StandardsString));
        String[] standardValues = standardValuesString.split(",");

        for (int j = 0; j < 5; j++) {

            // Standards are stored as a placeholder followed by triples of label, key and id.
            // Standard j reads indices 3j+1 to 3j+3, e.g. j = 2 reads 7, 8 and 9.
            barLabels[j] = standardValues[(j * 3) + 1];
            attendanceKeys[j] = standardValues[(j * 3) + 2];

            try {
                // A non-numeric id becomes 0 rather than stopping the load.
                ids[j] = Integer.parseInt(standardValues[(j * 3) + 3]);
            } catch (NumberFormatException e) {
                ids[j] = 0;
            }
        }

        String[] rangeColors = rangeColorsString.split(",");

        for (int k = 0; k < 5; k++) {
            // Unlike the ids and ranges, a non-integer color is not caught and throws
            // NumberFormatException.
            barColors[k] = Integer.parseInt(rangeColors[k + 1]);
        }

        rangeValuesString = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] rangeValues = rangeValuesString.split(",");

        // Four thresholds are read from indices 1 to 4, with defaults 85, 75, 60 and 50. A
        // non-numeric value becomes 0.
        for (int i = 0; i < 4; i++) {
            try {
                gradeRangeValues[i] = Integer.parseInt(rangeValues[i + 1]);
            } catch (NumberFormatException e) {
                gradeRangeValues[i] = 0;
            }
        }
    }

    //==============================================================================================
    // METHOD: BUILD LAYOUT
    // Adjusts layout according to the device being used.
    //==============================================================================================

    public void buildLayout() {

        int textPadding = (2 * paddingUnit);
        int cellSize = (int) (density * 20f);
        int headerRowHeight = (int) (density * 40f);
        int dayRowHeight = (int) (density * 35f);
        int categorySize = (int) (availableWidth - (10 * paddingUnit) - (50 * density));
        int gradeHeaderWidth = (int) (density * 140f);
        int gradeCellHeight = (int) (density * 40f);
        int colorBarWidth = availableWidth - gradeHeaderWidth - (2 * textPadding) - (4 * paddingUnit);
        int nameRowHeight = (int) (density * 50f);
        int textSize;

        // Three tiers by screenWidth: up to 450, 451 to 899, and 900 or more.
        if (screenWidth <= 450) {
            textSize = 14;
        } else if (screenWidth < 900) {
            textSize = 15;
            // The middle tier narrows the chart to 80% of the width and uses 10% as side padding,
            // so the color bar width is recomputed. For example, width 1000, density 2 and
            // paddingUnit 4 give header 320, padding 100 and bar 1000 - 320 - 200 - 16 = 464.
            chartContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (availableWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
            categorySize = (int) (availableWidth * 0.8 - (10 * paddingUnit) - (50 * density));
            textPadding = (int) (availableWidth * 0.1);
            cellSize = (int) (cellSize * 1.3);
            headerRowHeight = (int) (headerRowHeight * 1.3);
            nameRowHeight = (int) (density * 35f);
            gradeHeaderWidth = (int) (density * 160f);
            colorBarWidth = availableWidth - gradeHeaderWidth - (2 * textPadding) - (4 * paddingUnit);

        } else {
            // Large Screens Only
            textSize = 15;
            cellSize = (int) (cellSize * 1.3);
            headerRowHeight = (int) (headerRowHeight * 1.3);
            textPadding = (int) (density * 10f);
            gradeHeaderWidth = (int) (density * 180f);
            // On large screens the name and comment columns take 2/5 of the width. Entry text
            // takes 1/2 - 1/10, also 2/5, minus padding.
            colorBarWidth = ((2 * availableWidth / 5) - gradeHeaderWidth - (2 * textPadding) - (4 * paddingUnit));
            categorySize = (int) (availableWidth / 2 - availableWidth / 10 - (10 * paddingUnit) - (50 * density));
        }

        //******************************************************************
        // Initialize all ViewGroups and Views that will be used
        // repeatedly this session.
        //******************************************************************

        for (int i = 0; i < 100; i++) {
            cellContainers[i] = new RelativeLayout(this);
        }
        //Initialize rows, scores, notes and cards for the entries view
        for (int i = 0; i < 200; i++) {
            entryRows[i] = new LinearLayout(this);
            entryRows[i].setOrientation(LinearLayout.VERTICAL);
            // Tags are offset by 200, 400, 600 and 800 per view kind. With i below 200 the ranges
            // never overlap, so a tag gives both the kind and the index, e.g. tag 437 is the grade
            // cell at index 37.
            entryRows[i].setTag(i + 200);
            entryRows[i].setClickable(true);
            entryRows[i].setBackgroundResource(selectableBackground.resourceId);
            entryRows[i].setOnClickListener(attendanceClickListener);

            cellLabels[i] = new TextView(this);
            cellLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
            cellLabels[i].setBackgroundColor(Color.rgb(235, 235, 235));
            cellLabels[i].setWidth(headerRowHeight - 4);
            cellLabels[i].setHeight(cellSize - 2);

            categoryViews[i] = new TextView(this);
            categoryViews[i].setBackgroundColor(Color.rgb(235, 235, 235));
            categoryViews[i].setGravity(Gravity.CENTER);
            categoryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 1);
            categoryViews[i].setWidth(headerRowHeight - 4);
            categoryViews[i].setHeight(cellSize - 2);

            entryRows[i].addView(cellLabels[i]);
            entryRows[i].addView(categoryViews[i]);

            cardLayouts[i] = new LinearLayout(this);
            cardLayouts[i].setOrientation(LinearLayout.VERTICAL);
            cardLayouts[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            cardLayouts[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            cardLayouts[i].setElevation(5f);

            dayRows[i] = new LinearLayout(this);
            dayRows[i].setOrientation(LinearLayout.HORIZONTAL);

            noteRows[i] = new LinearLayout(this);
            noteRows[i].setOrientation(LinearLayout.HORIZONTAL);

            cardTitles[i] = new TextView(this);
            cardTitles[i].setGravity(Gravity.START);
            cardTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            cardTitles[i].setPadding(paddingUnit, 0, paddingUnit, 0);
            cardTitles[i].setTextColor(Color.rgb(120, 120, 120));

            assignmentNames[i] = new TextView(this);
            assignmentNames[i].setWidth(colorBarWidth);
            assignmentNames[i].setHeight(nameRowHeight);
            assignmentNames[i].setPadding(2 * paddingUnit, 0, paddingUnit, 0);
            assignmentNames[i].setGravity(Gravity.START);
            assignmentNames[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            assignmentNames[i].setTextColor(Color.rgb(60, 60, 60));


            gradeCells[i] = new TextView(this);
            gradeCells[i].setWidth(gradeHeaderWidth);
            gradeCells[i].setHeight(gradeCellHeight);
            gradeCells[i].setPadding(0, paddingUnit, 0, paddingUnit);
            gradeCells[i].setGravity(Gravity.CENTER);
            gradeCells[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            gradeCells[i].setTextColor(Color.WHITE);
            gradeCells[i].setBackgroundResource(R.drawable.background_with_corners);
            gradeCells[i].setTag(i + 400);
            gradeCells[i].setOnClickListener(assignmentClickListener);

            gradeCategoryViews[i] = new TextView(this);
            gradeCategoryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            gradeCategoryViews[i].setWidth(colorBarWidth);
            gradeCategoryViews[i].setPadding(4 * paddingUnit, 0, paddingUnit, 0);
            gradeCategoryViews[i].setGravity(Gravity.START);

            commentViews[i] = new TextView(this);
            commentViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            commentViews[i].setHeight(dayRowHeight);
            commentViews[i].setWidth(colorBarWidth);
            commentViews[i].setPadding(2 * paddingUnit, 0, paddingUnit, 0);
            commentViews[i].setGravity(Gravity.CENTER);
            commentViews[i].setTag(i + 600);
            commentViews[i].setClickable(true);
            commentViews[i].setBackgroundResource(selectableBackground.resourceId);
            commentViews[i].setOnClickListener(noteClickListener);

            dayRows[i].addView(assignmentNames[i]);
            dayRows[i].addView(gradeCells[i]);
            noteRows[i].addView(gradeCategoryViews[i]);
            noteRows[i].addView(commentViews[i]);
            cardLayouts[i].addView(cardTitles[i]);
            cardLayouts[i].addView(dayRows[i]);
            cardLayouts[i].addView(noteRows[i]);

            entryRows2[i] = new LinearLayout(this);
            entryRows2[i].setOrientation(LinearLayout.HORIZONTAL);
            entryRows2[i].setGravity(Gravity.CENTER);
            entryRows2[i].setPadding(2 * paddingUnit, paddingUnit, 0, 0);
            entryRows2[i].setBackgroundColor(Color.WHITE);


            entryCards[i] = new LinearLayout(this);
            entryCards[i].setOrientation(LinearLayout.VERTICAL);
            entryCards[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            entryCards[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            entryCards[i].setElevation(3f);

            dateLabels[i] = new TextView(this);
            dateLabels[i].setTextColor(Color.rgb(60, 60, 60));
            dateLabels[i].setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
            dateLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            entryTextViews[i] = new TextView(this);
            entryTextViews[i].setLayoutParams(new ViewGroup.LayoutParams(categorySize, ViewGroup.LayoutParams.MATCH_PARENT));
            entryTextViews[i].setPadding(paddingUnit * 3, 0, paddingUnit, 0);
            entryTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            entryTextViews[i].setTextColor(Color.rgb(40, 40, 40));
            entryTextViews[i].setTag(i + 800);
            entryTextViews[i].setSingleLine(false);
            // Entry text is cut to two lines with a trailing ellipsis.
            entryTextViews[i].setMaxLines(2);
            entryTextViews[i].setEllipsize(TextUtils.TruncateAt.END);
            entryTextViews[i].setClickable(true);

            //Contents of EntryScoreLayout
            menuButtons[i] = new LinearLayout(this);
            menuButtons[i].setPadding(2 * paddingUnit, paddingUnit, 2 * paddingUnit, paddingUnit);
            menuButtons[i].setBackgroundResource(selectableBackground.resourceId);
            // Safe to declare position as final here
            final int position = i;
            // The listener keeps this slot's index so each menu opens for its own entry.
            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoteMenu(menuIcons[position], position);
                }
            });
            menuIcons[i] = new ImageView(this);
            menuIcons[i].setImageResource(R.drawable.vector_more_vert);
            menuIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            menuButtons[i].addView(menuIcons[i]);

            entryRows2[i].addView(entryTextViews[i]);
            entryRows2[i].addView(menuButtons[i]);
        }
    }

    //==============================================================================================
    // METHOD: FORMAT NUMBER
    // Formats a number with at most one decimal place, using the chosen decimal separator.
    // Ex. 15.0 input: result 15, 15.33333 input: result 15.3
    //==============================================================================================

    public String formatNumber(double num) {

        // Create DecimalFormatSymbols object for the default locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        // Only "." selects a dot decimal with comma grouping; any other value gives a comma
        // decimal with dot grouping.
        if (decimalSeparator.equals(".")) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
        } else {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", dfs);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // One fraction digit at most overrides the pattern's three. HALF_UP rounds 15.25 to 15.3,
        // and 1234.56 becomes "1,234.6" or "1.234,6".
        df.setMaximumFractionDigits(1);
        String formattedNumber = df.format(num);
        return formattedNumber;

    }

    int termIndex;
    boolean reportsLoaded;
    boolean useAdobeReader;
    boolean googlePdfViewerInstalled;
    String reportHtml;
    int colorRed = 200;
    int colorGreen = 200;
    int colorBlue = 200;
    boolean[] assignmentSelected;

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
        LinearLayout commentLayout = new LinearLayout(this);

        // enforce vertical orientation
        commentLayout.setOrientation(LinearLayout.VERTICAL);

        // set padding of layout
        commentLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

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
        comment.setText(assignmentComments[position].replace("*!", ","));

        // put cursor at end of current text
        comment.setSelection(comment.length(), comment.length());

        // add comment edittext to pop up layout
        commentLayout.addView(comment);

        // show soft keyboard focused on comment entry field
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // set popup content view to pop up layout
        builder.setView(commentLayout);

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
        File pdfFile = new File(Environment.getExternalStorageDirectory().toString()
                + "/TAPro3/PDF/ProgressReports/" +
                classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]","") +
                "_All_Students_Progress_Reports.pdf");

        // remove an earlier pdf with the same name
        if(pdfFile.exists()) {
            // An earlier report with the same name is removed before generation starts.
            pdfFile.delete();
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
        buildReportHtml(firstNames[i], lastNames[i], studentEmails[i], currentClassIndex);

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
                                            classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]","") +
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
                                    } else if(googlePdfViewerInstalled){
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
    int chartBarStart;
    /**
     * Attendance codes, labels and colors are parallel arrays; index h of each describes the same
     * status.
     */

    String[] attendanceColors2;

    public void buildReportHtml(String studentFirstName, String studentLastName, String studentEmail, int classIndexInput) {
        // Packs year, month and class into one period key, e.g. year 24, month 9, class 3 gives
        // 240903; keys stay distinct only while month and classIndexInput each stay within 0 to
        // 99.
        int selectedPeriod = year * 10000 + month * 100 + classIndexInput;
        String studentId = "";
        // The student key is first name, last name and email joined with no separator; the grade
        // lookups below build the same key.
        studentId = studentFirstName + studentLastName + studentEmail;
       // Runs before any report field is read; the counts and arrays used below are read only
       // after this call.
       loadReport(studentId, classIndexInput);
       String reportDate = "";
        CalendarSeatingHelper datePick = new CalendarSeatingHelper();
        reportDate = datePick.getMonthName(ProgressReport.this,System.currentTimeMillis()) + " " + datePick.getDayOfMonth(ProgressReport.this,System.currentTimeMillis() );
        StringBuilder sb = new StringBuilder();
        sb.append("<body style='margin:50;'>");
        sb.append(getStyleSheet());
        // The watermark is added only when neither the subscription bypass nor autoSave is set.
        if(byPassSubscription == false && autoSave == false) {
            sb.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }
        //Student name
        sb.append("<FONT SIZE=4>" + studentFirstName + " " + studentLastName + ":&nbsp&nbsp" + classNames[classIndexInput] + "<BR>");
        sb.append("<FONT SIZE=4>&nbsp&nbsp&nbsp&nbsp"+reportDate+"</FONT><BR><BR>");

        // The attendance section appears only if at least one record falls inside the inclusive
        // range rangeStart to rangeEnd.
        boolean includeColumnMsg = false;
        for(int i = 0;i < attendanceCount;i++){
            if(attendanceDates2[i] >= rangeStart && attendanceDates2[i] <= rangeEnd){
                includeColumnMsg = true;
            }
        }
        //Run logic to verify date range and attendance options.
        if(includeColumnMsg == true && includeAttendance == true) {

            String monthName = "";
            String dateDataRow = "";
            String statusDataRow = "";
            int daysOfAttendanceTable = 0;
            String monthRowWork = "";
            String dateRowWork = "";
            String statusRowWork = "";
            // monthNumberCheck is the month index of the group being built, monthCount counts
            // in-range records seen so far, and monthOuterPointer is the in-range count at which
            // the current month began.
            int monthNumberCheck = -1;
            int monthCount = 0;
            int monthOuterPointer = 0;
            for (int ai = 0; ai < attendanceCount; ai++) {
                if(attendanceDates2[ai] >= rangeStart && attendanceDates2[ai] <= rangeEnd) {
                    int monthNumberCheck2 = datePick.getMonthIndex(ProgressReport.this, attendanceDates2[ai]);
                    // The first in-range record opens both rows and starts the first month; later
                    // records either start a new month or extend the current one.
                    if(monthCount == 0){
                        monthName = datePick.getMonthName(ProgressReport.this, attendanceDates2[ai]);
                        String dayOfMonth = datePick.getDayOfMonth(ProgressReport.this, attendanceDates2[ai]);
                        sb.append("<FONT SIZE=4>" + getString(R.string.Attendance) + "</FONT><BR>");
                        dateDataRow = "<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + dayOfMonth + "&nbsp</B></TD>";

                        if (attendanceStatuses[ai].equals("")) {
                            statusDataRow = "<TR><TD>" + "<FONT SIZE=4>" + "&nbsp</TD>";
                        } else {
                            // attendanceCodes, attendanceLabels and attendanceColors2 are read in
                            // step by index and must each hold at least 12 entries.
                            for (int h = 0; h < 12; h++) {
                                if (attendanceStatuses[ai].equals(attendanceCodes[h])) {
                                    statusDataRow = "<TR><TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=4 FONT COLOR =\"" + attendanceColors2[h] + "\">" + attendanceLabels[h] + "</TD>";
                                }
                            }

                        }
                        monthNumberCheck = monthNumberCheck2;
                    }
                    if(monthCount != 0 && monthNumberCheck2 != monthNumberCheck) {

                        // The colspan is the number of in-range records since the month began, e.g.
                        // a month starting at in-range record 4 and ending when record 9 changes
                        // month spans 5 columns.
                        String monthRow2 = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + (monthCount - monthOuterPointer) + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + monthName + "</th>";

                        daysOfAttendanceTable += (monthCount - monthOuterPointer);
                        //max number of days per row.
                        //Start a new attendance table once a row holds more than 30 days.

                        if (daysOfAttendanceTable > 30) {
                            String tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                            String tableEnd = "</TABLE><BR>";
                            String firstTableRow = "<TR>";
                            String finalSb = tableStart + monthRowWork + firstTableRow + dateRowWork + "</TR>" + statusRowWork + "</TR>" + tableEnd;
                            sb.append(finalSb);

                            // The counter restarts with only the month carried into the new table,
                            // so a single month of over 30 days still gets a table of its own.
                            daysOfAttendanceTable = (monthCount - monthOuterPointer);
                            monthRowWork = monthRow2;
                            dateRowWork = dateDataRow;
                            statusRowWork = statusDataRow;

                        } else {

                            monthRowWork += monthRow2;
                            dateRowWork += dateDataRow;
                            statusRowWork += statusDataRow;

                        }
                        //Get new month.
                        monthName = datePick.getMonthName(ProgressReport.this,attendanceDates2[ai]);
                        // A new month starts its date and status cells over; the cells of earlier
                        // months have already moved into the working rows above.
                        dateDataRow = "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + datePick.getDayOfMonth(ProgressReport.this, attendanceDates2[ai]) + "&nbsp</B></TD>";
                        if (attendanceStatuses[ai].equals("")) {
                            statusDataRow = "<TD " + "BGCOLOR=\"#EBEBEB\"" + ">" + "<FONT SIZE=4>" + "&nbsp</TD>";

                        } else {
                            for (int h = 0; h < 12; h++) {

                                if (attendanceStatuses[ai].equals(attendanceCodes[h])) {
                                    statusDataRow = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=4 FONT COLOR = \"" + attendanceColors2[h] + "\">" + attendanceLabels[h] + "</TD>";
                                }
                            }

                        }
                        monthNumberCheck = monthNumberCheck2;
                        monthOuterPointer = monthCount;
                    }else if(monthCount > 0) {
                        monthName = datePick.getMonthName(ProgressReport.this,attendanceDates2[ai]);

                        dateDataRow += "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + datePick.getDayOfMonth(ProgressReport.this,attendanceDates2[ai]) + "&nbsp</B></TD>";

                        if (attendanceStatuses[ai].equals("")) {
                            statusDataRow += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp</TD>";
                        } else {
                            for (int h = 0; h < 12; h++) {
                                if (attendanceStatuses[ai].equals(attendanceCodes[h])) {
                                    statusDataRow += "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=4 FONT COLOR = \"" + attendanceColors2[h] + "\">" + attendanceLabels[h] + "</TD>";

                                }
                            }
                        }

                    }
                    // Counts only records inside the range, so records outside the range never add
                    // to the column totals.
                    monthCount++;
                }
            }


            // The last month is never closed inside the loop, so its header is built here from the
            // records counted since monthOuterPointer.
            String monthRow = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + (monthCount - monthOuterPointer) + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + monthName + "</th>";
            String finalSb = "";
            // If the last month would push the held columns past 30, the held months get one table
            // and the last month gets its own; otherwise everything is merged into a single table.
            if (daysOfAttendanceTable + (monthCount - monthOuterPointer) > 30) {//Add row at the end.
                String tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                String tableEnd = "</TABLE><BR>";
                String firstTableRow = "<TR>";
                finalSb = tableStart + monthRowWork + firstTableRow + dateRowWork + "</TR>" + statusRowWork + "</TR>" + tableEnd;
                sb.append(finalSb);
                //Just one month on the final row.
                tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                tableEnd = "</TABLE><BR>";
                firstTableRow = "<TR>";
                finalSb = tableStart + monthRow + firstTableRow + dateDataRow + "</TR>" + statusDataRow + "</TR>" + tableEnd;
                sb.append(finalSb);
            } else {
                monthRow = monthRowWork + monthRow;
                dateRowWork = dateRowWork + dateDataRow;
                statusRowWork = statusRowWork + statusDataRow;
                String tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                String tableEnd = "</TABLE><BR>";
                String firstTableRow = "<TR>";
                finalSb = tableStart + monthRow + firstTableRow + dateRowWork + "</TR>" + statusRowWork + "</TR>" + tableEnd;
                sb.append(finalSb);
            }

            // The comment table is written only when an in-range record has a non-empty comment;
            // comments of in-range records must not be null.
            boolean commentRow = false;
            for (int tri = 0; tri < attendanceCount; tri++) {
                if (attendanceDates2[tri] >= rangeStart && attendanceDates2[tri] <= rangeEnd) {
                    if (attendanceComments[tri].equals("") == false) {
                        commentRow = true;
                    }
                }
            }
            if (commentRow == true) {
                String strComment = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">";
                strComment +="<TR><Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.DateMessageText) + "&nbsp</B></Th>";
                strComment += "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Comments) + "&nbsp<B></Th></TR>";

                for (int trn = 0; trn < attendanceCount; trn++) {
                    if (attendanceDates2[trn] >= rangeStart && attendanceDates2[trn] <= rangeEnd) {
                        if (attendanceComments[trn].equals("") == false) {
                            String commentDate = datePick.getMonthName(ProgressReport.this,attendanceDates2[trn])+ " " + datePick.getDayOfMonth(ProgressReport.this,attendanceDates2[trn]) ;
                            strComment += "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp" + commentDate  + "&nbsp&nbsp" + "</TD>";
                            // Every "*!" in stored text is shown as a comma.
                            strComment += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp" + attendanceComments[trn].replace("*!", ",") + "</TD></TR>";
                        }
                    }
                }
                strComment += "</TABLE>";
                sb.append(strComment + "<BR>");
            }

        }
        // Assignments are shown only when one falls inside the range and includeAssignments is
        // set.
        boolean includeRow = false;
        for(int i = 0;i <assignmentCount;i++){
            if(assignmentDates3[i] >= rangeStart && assignmentDates3[i] <= rangeEnd){
                includeRow = true;
            }
        }
        if(includeRow == true && includeAssignments == true) {
            if (includeCharts == true) {

                // Standards mode uses the grade-count chart at 300 pixels; otherwise the per-item
                // histogram is drawn at 450 pixels.
                if (loadedStandardEnabled == true) {
                    computeGradeCounts();
                    //Draw the Chart
                    Bitmap nChartBitmap = createChartBitmap();
                    //Add Bitmap Chart to the report html as image
                    ByteArrayOutputStream byteStreamNc = new ByteArrayOutputStream();
                    nChartBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStreamNc);
                    String base64valueNc = Base64.encodeBase64String(byteStreamNc.toByteArray());
                    // Scales the height to the fixed 300 pixel width while keeping the aspect
                    // ratio, e.g. 600x400 gives 400 * 300 / 600 = 200; multiplying before dividing
                    // keeps integer truncation from dropping the result to 0.
                    int dstHeight = nChartBitmap.getHeight() * 300 / nChartBitmap.getWidth();
                    // Add it as an img in the HTML
                    String imageNc = "<img src='data:image/png;base64,"
                            + base64valueNc + "' width=\"" + 300 + "\" height=\"" + dstHeight + "\"><BR><BR>";
                    sb.append(imageNc);
                } else {
                    computeItemHistogram(selectedPeriod);
                    //Draw the Chart
                    Bitmap nChartBitmap = renderGradeChartBitmap();
                    //Add Bitmap Chart to the report html as an image
                    ByteArrayOutputStream byteStreamNc = new ByteArrayOutputStream();
                    nChartBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStreamNc);
                    String base64valueNc = Base64.encodeBase64String(byteStreamNc.toByteArray());
                    // Same scaling at 450 pixels wide, e.g. 900x600 gives 600 * 450 / 900 = 300.
                    int dstHeight = nChartBitmap.getHeight() * 450 / nChartBitmap.getWidth();
                    // Add it as an img in the HTML
                    String imageNc = "<img src='data:image/png;base64,"
                            + base64valueNc + "' width=\"" + 450 + "\" height=\"" + dstHeight + "\"><BR><BR>";
                    sb.append(imageNc);
                }
            }
            GradeCalculator Gradebook01 = new GradeCalculator();
            //get Student Id
            studentId = studentFirstName + studentLastName + studentEmail;
            // A grade of -1 means no grade can be shown and is printed as GradeNA below.
            double cGrade = Gradebook01.getStudentGrade(ProgressReport.this, studentId, selectedPeriod);
            String cPoints = "";
            // Points are fetched only when standards and weighting are both off; otherwise cPoints
            // stays empty.
            if(standardEnabled == false && loadedWeightingEnabled == false){
                cPoints = Gradebook01.getPointsText(ProgressReport.this, studentId, selectedPeriod);
            }
            boolean includeCategoryGrades = true;
            // The category table needs categories enabled and at least one category; otherwise
            // only the single overall grade line is written.
            if (loadedCategoryEnabled == false || categoryCount == 0) {
                includeCategoryGrades = false;
            }
            if(includeCategoryGrades == true){

                // Holds at most 10 categories; gradeValues arrives as earned and possible pairs,
                // so gradeValues.length / 2 must not exceed 10, and categoryCount must not exceed
                // the pairs filled, because unfilled slots are null when compared below.
                String categoryPercent[] = new String[10];
                GradeCalculator Gradebook02 = new GradeCalculator();
                float[] gradeValues;
                String studentId2 = "";
                studentId2 = studentFirstName + studentLastName + studentEmail;
                gradeValues = Gradebook02.getCategoryTotals(ProgressReport.this, selectedPeriod, studentId2);
                for (int i = 0; i < gradeValues.length / 2; i++) {
                    // A category with zero possible points is left empty and shown as N/A, which
                    // also avoids dividing by zero.
                    if (gradeValues[i * 2 + 1] == 0f) {
                        categoryPercent[i] = "";
                    } else {
                        // With gradeScaleEnabled set, the letter grade comes first and the percent
                        // follows in parentheses.
                        if(gradeScaleEnabled == false) {
                            // Percent is earned * 100 / possible, e.g. 45 of 50 gives 90%.
                            categoryPercent[i] = formatNumber(((gradeValues[2 * i] * 100f) / (gradeValues[2 * i + 1])))  + "%";
                        }else{
                            categoryPercent[i] = Gradebook02.getLetterGrade(ProgressReport.this,(((gradeValues[2 * i] * 100f) / (gradeValues[2 * i + 1]))), selectedPeriod) + " ("+ formatNumber(((gradeValues[2 * i] * 100f) / (gradeValues[2 * i + 1]))) +  "%)";

                        }
                    }
                }
                String htmlPiece = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>";
                htmlPiece+="<TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT SIZE=4>" + getString(R.string.CurrentGrade)+"</TH>";

                for (int i = 0; i < categoryCount; i++) {
                    // Every header but the last is plain; the last one gets the roundRight class.
                    if (i < categoryCount - 1) {
                        if (loadedWeightingEnabled == true) {
                            htmlPiece +=  "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + categoryHeaders[i] + "<BR>(" + categoryWeights[i] + "%)</TH>";

                        } else {
                            htmlPiece +=  "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + categoryHeaders[i] + "</TH>";
                        }
                    } else {
                        if (loadedWeightingEnabled == true) {
                            htmlPiece +=  "<TH class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT SIZE=4>" + categoryHeaders[i] + "<BR>(" + categoryWeights[i] + "%)</TH>";

                        } else {
                            htmlPiece += "<TH class=\"roundRight\"BGCOLOR=\"#0F73C6\"><FONT SIZE=4>" + categoryHeaders[i] + "</TH>";
                        }
                    }

                }

                htmlPiece += "</TR><TR>";
                // The -1 grade gets a GradeNA cell in place of a percent.
                if (cGrade == -1) {
                    htmlPiece +=  "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4><B>" + getString(R.string.GradeNA) + "</B></TD>";
                } else {
                    if (loadedGradeScaleEnabled == true) {
                        String rGrade = Gradebook01.getLetterGrade(ProgressReport.this, cGrade, selectedPeriod);
                        // Standards or weighted reports leave the points total off the grade.
                        if(loadedStandardEnabled == true || loadedWeightingEnabled == true) {
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + rGrade + "  , " + formatNumber(cGrade) + "%" + "</TD>";
                        }else{
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + rGrade + "  , " + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + "</TD>";
                        }
                    } else {
                        if(loadedStandardEnabled == true || loadedWeightingEnabled == true) {
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + formatNumber(cGrade) + "%" + "</TD>";
                        }else{
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + "</TD>";

                        }
                    }
                }
                for (int i = 0; i < categoryCount; i++) {
                    if (categoryPercent[i].equals("")) {
                        htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + "N/A" + "</TD>";

                    } else {
                        htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + categoryPercent[i] + "</TD>";
                    }
                }
                htmlPiece+="</TR></TABLE><BR>";
                sb.append(htmlPiece);

            }else {
                if (cGrade == -1) {
                    sb.append("<FONT SIZE=4>" + getString(R.string.GradeNA) + " </FONT><BR>");
                } else {
                    if (loadedGradeScaleEnabled == true) {
                        String rGrade = Gradebook01.getLetterGrade(ProgressReport.this, cGrade, selectedPeriod);
                        if(loadedStandardEnabled == true || loadedWeightingEnabled == true) {
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + rGrade + "  , " + formatNumber(cGrade) + "%" + " </FONT><BR>");
                        }else{
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + rGrade + "  , " + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + " </FONT><BR>");
                        }
                    } else {
                        if(loadedStandardEnabled == true || loadedWeightingEnabled == true) {
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + formatNumber(cGrade) + "%" + " </FONT><BR>");

                        }else{
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + "</FONT><BR>");
                        }
                    }
                }
            }
            String htmlPiece = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"><TR>";
            // The category column is added only when categories are enabled; without it the fixed
            // widths 15, 35, 20 and 30 percent add up to the whole table.
            if (loadedCategoryEnabled) {

                htmlPiece += "<Th width=\"15%\" class=\"roundLeft\" BGCOLOR=\"#0F73C6\" ><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.DateMessageText) + "&nbsp</B></Th>";
                htmlPiece += "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Title) + "&nbsp</B></Th>";
                htmlPiece += "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.CategoryText) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"18%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Grade) + "&nbsp</B></Th>";
                htmlPiece += "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Comments) + "&nbsp</B></Th></TR>";

            } else {
                htmlPiece += "<Th class=\"roundLeft\" width=\"15%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.DateMessageText) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"35%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Title) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Grade) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"30%\" class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Comments) + "&nbsp</B></Th></TR>";
            }


            for (int i = 0; i < assignmentCount; i++) {
                if (assignmentDates3[i] >= rangeStart && assignmentDates3[i] <= rangeEnd) {
                    String scoreDate = datePick.getMonthName(ProgressReport.this,assignmentDates3[i])+ " " + datePick.getDayOfMonth(ProgressReport.this,assignmentDates3[i]) ;
                    htmlPiece += "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + scoreDate  + "&nbsp&nbsp" + "</TD>";
                    htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + assignmentTitles2[i].replace("*!", ",") + "&nbsp&nbsp" + "</TD>";
                    if (loadedCategoryEnabled) {
                        htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + assignmentCategories3[i] + "&nbsp&nbsp" + "</TD>";
                    }
                    GradeCalculator cPointB = new GradeCalculator();
                    String cPointText = cPointB.getGradeLabel(ProgressReport.this, reportScores[i], selectedPeriod);

                    int cColor = cPointB.getGradeColor(ProgressReport.this, reportScores[i], assignmentMaxPoints[i], selectedPeriod);
                    // Masks off the alpha byte so only RGB is written, e.g. 0xFF336699 becomes
                    // "#336699".
                    String hexColor = String.format("#%06X", (0xFFFFFF & cColor));
                    // An empty score text still gets a blank cell, so every row keeps the same
                    // number of columns.
                    if(cPointText.equals("")){

                        htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp&nbsp&nbsp"+"</TD>";

                    }else{
                        // If building the cell throws NumberFormatException, the score is shown
                        // without the "/ max" suffix.
                        try{
                            if(loadedStandardEnabled == true) {

                                htmlPiece += "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\"" + ">" + "<FONT SIZE=" + "4" + " FONT COLOR = \"" + hexColor + "\">" + "&nbsp&nbsp" + cPointText + "&nbsp&nbsp" + "</TD>";
                            }else{
                                htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColor + "\">" + "&nbsp&nbsp" + cPointText + " / " + assignmentMaxPoints[i] + "&nbsp&nbsp" + "</TD>";
                            }
                        }catch (NumberFormatException e){
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColor + "\">" + "&nbsp&nbsp" + cPointText  + "&nbsp&nbsp" + "</TD>";
                        }
                    }
                    htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + assignmentComments2[i].replace("*!", ",") + "&nbsp&nbsp" + "</TD></TR>";
                }
            }
            htmlPiece+="</TABLE>";
            sb.append(htmlPiece + "<BR>");
        }
        boolean includeNoteRow = false;
            // The notes section needs at least one note inside the range and includeStudentNotes
            // set.
            for(int i8 = 0; i8 < loadedNoteCount;i8++){
                if(loadedNoteTimes[i8] >= rangeStart && loadedNoteTimes[i8] <= rangeEnd){
                    includeNoteRow = true;
                }
            }
            if(includeNoteRow == true && includeStudentNotes == true) {

                    String noteTitle = "<FONT SIZE=4>" + getString(R.string.Notes) +"</FONT>";
                sb.append(noteTitle);
                String strNote = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"><TR>";
                    strNote += "<Th class=\"roundLeft\" width=\"15%\" BGCOLOR=\"#0F73C6\" width=\"10%\"><B><FONT SIZE=4>&nbsp&nbsp" + getString(R.string.DateMessageText)+"&nbsp&nbsp</B></TD>";
                    strNote += "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=4>&nbsp&nbsp" + getString(R.string.Notes)+"&nbsp&nbsp</B></TD>";

                    strNote += "</TR>";
                    for (int inb = 0; inb < loadedNoteCount; inb++) {

                        if (loadedNoteTimes[inb] >= rangeStart && loadedNoteTimes[inb] <= rangeEnd) {
                            String noteDate = datePick.getMonthName(ProgressReport.this,loadedNoteTimes[inb])+ " " + datePick.getDayOfMonth(ProgressReport.this,loadedNoteTimes[inb]) ;
                            strNote += "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + noteDate + "&nbsp&nbsp" + "</TD>";

                            String hexColorNote = "";
                            boolean noteFound = false;
                            // Up to 10 keyword slots are checked and empty slots are skipped;
                            // positive keywords are tried before negative ones, and noteFound
                            // makes sure each note gets exactly one text cell.
                            for (int ig = 0; ig < 10; ig++) {
                                if (noteFound == false && positiveKeywords[ig].equals("") == false) {
                                    if (loadedNoteTexts[inb].equals(positiveKeywords[ig])) {
                                        // Positive matches use the first attendance color and
                                        // negative matches the second.
                                        hexColorNote = attendanceColors2[0];
                                        // "|" in a note becomes a line break, and "*!" is shown as
                                        // a comma.
                                        strNote += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColorNote + "\">" + "&nbsp&nbsp" + loadedNoteTexts[inb].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                                        noteFound = true;
                                    }
                                }
                            }
                            for (int ig = 0; ig < 10; ig++) {
                                if (noteFound == false && negativeKeywords[ig].equals("") == false) {
                                    if (loadedNoteTexts[inb].equals(negativeKeywords[ig])) {
                                        hexColorNote = attendanceColors2[1];
                                        strNote += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColorNote + "\">" + "&nbsp&nbsp" + loadedNoteTexts[inb].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                                        noteFound = true;
                                    }
                                }
                            }
                            // A note that matches no keyword is shown in the default color.
                            if (noteFound == false) {
                                strNote += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + "&nbsp&nbsp" + loadedNoteTexts[inb].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD></TR>";

                            }
                        }
                    }
                    strNote +="</TABLE>";
                    sb.append(strNote);
                }
        // The result is stored in reportHtml rather than returned; each call replaces the previous
        // report.
        reportHtml = sb.toString();
    }
    String[] parent1Emails;
    String[] advisorNames;
    String[] advisorEmails;
    boolean isReady;
    int cellWidth = 200;
    int cellHeight = 200;
    int cellPadding = 20;
    String[] advisorKeys;
    int advisorCount;
    boolean[] fileSelected;

    boolean sendToStudents;
    boolean sendToParents;
    boolean advisorEmailsEnabled;

    /**
     * Lets the user pick a single-class or all-classes report for the student at
     * currentStudentIndex. Action "view" opens the PDF, and any other value emails it.
     */
    public void chooseReportScope(final String action) {

        //export or send options dialog box
        String[] options = {getString(R.string.OnlyThisClass), getString(R.string.ForAllClasses)};
        AlertDialog.Builder options_box = new AlertDialog.Builder(this);
        options_box.setTitle(getString(R.string.SelectStudentReportOption)+firstNames[currentStudentIndex]+" "+lastNames[currentStudentIndex]);
        options_box.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    exportCurrentReport(action);
                }
                if (which == 1) {
                    startAllClassesReport(action);
                }

            }
        });
        options_box.create().show();
    }

    /**
     * Starts an empty shared document. Every class page is appended to it before it is written
     * once at the end.
     */
    public void startAllClassesReport(final String action) {
        pdfCopy = new PdfDocument();
        renderAllClassPages(action, 0);
    }

    /**
     * Renders one class page for the student at currentStudentIndex. It then calls itself for the
     * next index from inside the WebView callback, so only one WebView loads at a time and pages
     * land in pdfCopy in order.
     */
    public void renderAllClassPages(final String action, final int classIndex) {

        //get the html
        buildReportHtml(firstNames[currentStudentIndex], lastNames[currentStudentIndex], studentEmails[currentStudentIndex], classIndexes[classIndex]);

        final int width;
        final int height;
        // Both sizes keep the 1:1.4 width-to-height ratio. PdfDocument page sizes are in points,
        // so the larger pair gives a larger page.
        if (Build.VERSION.SDK_INT < 23) {
            height = 1400;
            width = 1000;
        } else {
            height = 2800;
            width = 2000;
        }

        final WebView wv = new WebView(this);
        wv.layout(0, 0, width, height);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.loadDataWithBaseURL("http://www.classroom.example", reportHtml, "text/html", "utf-8", null);

        // onNewPicture fires on every redraw. Pictures before the load reaches 100 percent, or
        // with zero content height, are ignored. The first call with content taller than 1400
        // rescales and returns, and the next call draws the page.
        wv.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;             // set once the page has been rescaled to fit

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                if (view.getProgress() == 100 && wv.getContentHeight() > 0) {

                    //scale the page
                    if (view.getContentHeight() > 1400 && !scaled) {
                        double scaleFactor;
                        // Integer arithmetic happens before the double assignment. With height
                        // 2800 and content height 3500, 280000 / 3500 = 80, and minus 1 gives an
                        // initial scale of 79 percent.
                        scaleFactor = height * 100 / wv.getContentHeight() - 1;
                        int integerScale;
                        integerScale = (int) scaleFactor;
                        wv.setInitialScale(integerScale);
                        // Turned off so the fixed initial scale governs the redraw instead of
                        // fitting to the viewport.
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        // The flag makes the rescale happen only once. If the content is still
                        // taller afterwards, the page is drawn as it is.
                        scaled = true;

                    } else {
                        // Removed before drawing so later redraws cannot add a second page or
                        // start the next class twice.
                        view.setPictureListener(null);
                        try {

                            //render the html to a pdf page
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                            PdfDocument.Page page = pdfCopy.startPage(pageInfo);
                            wv.draw(page.getCanvas());
                            pdfCopy.finishPage(page);

                            // The document is written after the last of the classCount classes.
                            // Any earlier one recurses with classIndex + 1.
                            if (classIndex == classCount - 1) {

                                try {
                                    //write the pdf to a file
                                    String namePart1 = firstNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentEmails[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                                    final File filename = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_All_Classes_Progress_Report.pdf");
                                    pdfCopy.writeTo(new FileOutputStream(filename));
                                    // After closing, pdfCopy takes no more pages. A new
                                    // all-classes report needs startAllClassesReport to run again.
                                    pdfCopy.close();

                                    // The authority must match the FileProvider declared for the
                                    // app, and the file must sit under one of its configured
                                    // paths. Otherwise getUriForFile throws
                                    // IllegalArgumentException.
                                    Uri docUri = FileProvider.getUriForFile(ProgressReport.this, "com.apps.ips.teacheraidepro3.provider", filename);
                                    Intent intent = null;

                                    //export to any pdf app
                                    if (action.equals("view")) {
                                        // Called right before useAdobeReader and
                                        // googlePdfViewerInstalled are read to pick the viewer
                                        // package.
                                        detectPdfViewers();
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(docUri, "application/pdf");
                                        if (useAdobeReader) {
                                            intent.setPackage("com.adobe.reader");
                                        } else if (googlePdfViewerInstalled) {
                                            intent.setPackage("com.google.android.apps.pdfviewer");
                                        }
                                        // Grants the receiving app read access to the content URI.
                                        // Without it the viewer cannot open the file.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);


                                        //email it
                                    } else {
                                        emailReport(docUri);
                                    }

                                } catch (IOException e) {
                                    showToast(e.toString());
                                }


                            } else {
                                renderAllClassPages(action, classIndex + 1);
                            }

                        } catch (ActivityNotFoundException ex) {
                            // startActivity throws ActivityNotFoundException when no app, or not
                            // the package set above, can handle the intent.
                            showPdfReaderDialog();
                        }

                    }
                }

            }
        });

    }


    /**
     * Renders one page for the student at currentStudentIndex and the class at currentClassIndex,
     * then opens or emails that single file.
     */
    public void exportCurrentReport(final String action) {

        //get the html for the current student
        buildReportHtml(firstNames[currentStudentIndex], lastNames[currentStudentIndex], studentEmails[currentStudentIndex], currentClassIndex);

        final String namePart1 = firstNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentEmails[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String classPart = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        // The path is fixed before loading so the callback can write to it. A report with the same
        // name is overwritten.
        final File filename = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_" + classPart + "_Progress_Report.pdf");
        final int width;
        final int height;
        if (Build.VERSION.SDK_INT < 23) {
            height = 1400;
            width = 1000;
        } else {
            height = 2800;
            width = 2000;
        }

        final WebView wv = new WebView(this);
        wv.layout(0, 0, width, height);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.loadDataWithBaseURL("http://www.classroom.example", reportHtml, "text/html", "utf-8", null);

        wv.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;             // set once the page has been rescaled to fit

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                if (view.getProgress() == 100 && wv.getContentHeight() > 0) {

                    //scale the page
                    if (wv.getContentHeight() > 1400 && !scaled) {

                        double scaleFactor;
                        scaleFactor = height * 100 / wv.getContentHeight() - 1;
                        int integerScale;
                        integerScale = (int) scaleFactor;
                        wv.setInitialScale(integerScale);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        scaled = true;

                    } else {
                        view.setPictureListener(null);
                        try {

                            //render the html to a pdf page
                            PdfDocument pdfDocument = new PdfDocument();
                            // Each call uses a fresh document, so each file holds exactly one
                            // page.
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                            wv.draw(page.getCanvas());
                            pdfDocument.finishPage(page);

                            try {
                                //save the pdf to a file and export it to any app
                                pdfDocument.writeTo(new FileOutputStream(filename));
                                pdfDocument.close();

                                Uri docUri = FileProvider.getUriForFile(ProgressReport.this, "com.apps.ips.teacheraidepro3.provider", filename);
                                Intent intent = null;

                                //view PDF in other app
                                if (action.equals("view")) {
                                    detectPdfViewers();
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(docUri, "application/pdf");
                                    if (useAdobeReader) {
                                        intent.setPackage("com.adobe.reader");
                                    } else if (googlePdfViewerInstalled) {
                                        intent.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);

                                    //email it
                                } else {
                                    emailReport(docUri);
                                }

                            } catch (IOException e) {
                                showToast(e.toString());
                            }
                        } catch (ActivityNotFoundException ex) {
                            showPdfReaderDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Collects which recipient groups get the batch emails. The checked state starts all false to
     * match the null selection passed to setMultiChoiceItems.
     */
    public void showSendOptions() {

        final String[] sendOptions = {getString(R.string.Students), getString(R.string.Parents), getString(R.string.Advisors)};
        final boolean[] studentOptions = new boolean[3];

        AlertDialog.Builder sendToBox = new AlertDialog.Builder(this);
        sendToBox.setTitle(getString(R.string.AllStudentsSendReport));
        sendToBox.setMultiChoiceItems(sendOptions, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    studentOptions[which] = true;
                } else {
                    studentOptions[which] = false;
                }
            }
        });

        // The flags change only on Send. Cancel leaves the previous values in place.
        sendToBox.setPositiveButton(getString(R.string.Send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (studentOptions[0]) {
                    sendToStudents = true;
                } else {
                    sendToStudents = false;
                }
                if (studentOptions[1]) {
                    sendToParents = true;
                } else {
                    sendToParents = false;
                }
                if (studentOptions[2]) {
                    advisorEmailsEnabled = true;
                } else {
                    advisorEmailsEnabled = false;
                }
                //Send the email
                startReportExport();
            }
        });
        sendToBox.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });
        sendToBox.show();
    }


    public void startReportExport() {
        exportReportForRow(0);
    }


    /**
     * Renders the report for one student row of the class at currentClassIndex and saves it, then
     * chains to row + 1 from the WebView callback. The last row writes the advisor files and
     * starts ReportSendTask.
     */
    public void exportReportForRow(final int row) {
        String namePart1;

        //get report for student in that row
        namePart1 = firstNames[row].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[row].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentEmails[row].replaceAll("[\\\\/?:\"*><|]", "-");
        final String classPart = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        final File filename = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_" + classPart + "_Progress_Report.pdf");

        //delete the existing report
        if (filename.exists()) {
            // Deleting first means a failed write leaves no old report behind under this name.
            filename.delete();
        }

        //initialize the pdf copies for advisors  -- ONLY DO THIS ON FIRST PASS
        if (row == 0 && advisorEmailsEnabled) {

            //for each advisor in the advisor table
            for (int i = 0; i < advisorCount; ++i) {
                //initialize selected filed to false
                fileSelected[i] = false;

                //search through the students of the class
                for (int s = 0; s < studentCount; ++s) {

                    //if the student has that advisor
                    if (advisorNames[s].equals(advisorKeys[i])) {

                        //that advisor is included
                        fileSelected[i] = true;

                    }
                }
            }

            //create an array of pdf objects, one for each advisor
            for (int c = 0; c < advisorCount; ++c) {

                //only initialize documents for advisors receiving files
                if (fileSelected[c]) {

                    //first delete the existing report
                    namePart1 = advisorKeys[c].replaceAll("[\\\\/?:\"*><|]", "-");
                    File dst = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_Progress_Reports_For_" + classPart + ".pdf");
                    if (dst.exists()) {
                        dst.delete();
                    }

                    // Advisor documents are created only on row 0, and only for advisors named by
                    // at least one student in advisorNames. Later rows append to them, so
                    // advisorEmailsEnabled must keep its value for the whole batch.
                    pdfPages[c] = new PdfDocument();

                }

            }
        }

        //get the html
        buildReportHtml(firstNames[row], lastNames[row], studentEmails[row], currentClassIndex);

        final int width;
        final int height;
        if (Build.VERSION.SDK_INT < 23) {
            height = 1400;
            width = 1000;
        } else {
            height = 2800;
            width = 2000;
        }

        final WebView wv = new WebView(this);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        final String html = reportHtml;
        wv.loadDataWithBaseURL("http://www.classroom.example", html, "text/html", "utf-8", null);
        wv.layout(0, 0, width, height);
        wv.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (view.getProgress() == 100 && wv.getContentHeight() > 0) {

                    //scale the page
                    if (wv.getContentHeight() > 1400 && !scaled) {
                        // Here the flag is set before rescaling, with the same effect: one rescale
                        // per row.
                        scaled = true;
                        double scaleFactor;
                        scaleFactor = height * 100 / wv.getContentHeight() - 1;
                        int integerScale;
                        integerScale = (int) scaleFactor;
                        wv.invalidate();
                        wv.setInitialScale(integerScale);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);

                    } else {
                        view.setPictureListener(null);

                        try {
                            //render the html to a pdf page
                            PdfDocument pdfDocument = new PdfDocument();
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                            wv.draw(page.getCanvas());
                            pdfDocument.finishPage(page);

                            try {
                                //save the pdf to a file
                                pdfDocument.writeTo(new FileOutputStream(filename));
                                pdfDocument.close();
                            } catch (IOException e) {
                                showToast(e.toString());
                            }

                            //append it to each advisor's copy of the report
                            if (advisorEmailsEnabled) {
                                for (int c = 0; c < advisorCount; ++c) {

                                    // advisorNames is indexed by student row and advisorKeys by
                                    // advisor, so a row's page goes only into its own advisor's
                                    // document. The same WebView is drawn a second time onto that
                                    // page.
                                    if (advisorNames[row].equals(advisorKeys[c]) && fileSelected[c]) {
                                        PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                                        PdfDocument.Page page2 = pdfPages[c].startPage(pageInfo2);
                                        wv.draw(page2.getCanvas());
                                        pdfPages[c].finishPage(page2);
                                    }

                                }
                            }

                            //do the next report
                            if (row < studentCount - 1) {
                                // Recursing only after this row's page is finished keeps rows
                                // strictly in order. A row past studentCount - 1 matches neither
                                // branch and does nothing.
                                exportReportForRow(row + 1);

                                //if it is the last one, send the emails
                            } else if (row == studentCount - 1) {

                                //save the advisor reports to files
                                if (advisorEmailsEnabled) {
                                    for (int p = 0; p < advisorCount; ++p) {
                                        if (fileSelected[p]) {
                                            String namePart = advisorKeys[p].replaceAll("[\\\\/?:\"*><|]", "-");
                                            // This is the same name as the file deleted on row 0,
                                            // so each batch replaces the previous advisor file.
                                            File newFileName = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart + "_Progress_Reports_For_" + classPart + ".pdf");
                                            try {
                                                pdfPages[p].writeTo(new FileOutputStream(newFileName));
                                                pdfPages[p].close();

                                            } catch (IOException e) {
                                                showToast(e.toString());
                                            }

                                        }
                                    }
                                }

                                //send the email reports
                                ReportSendTask sendTask = new ReportSendTask();
                                // Runs only after the last row's page and every selected advisor
                                // file have been written.
                                sendTask.execute("hi", null, null);
                            }

                        } catch (ActivityNotFoundException ex) {
                            showToast("Feature not available until email account set up on device");
                        }
                    }
                }
            }
        });
    }


    /**
     * Emails a single report. The recipient picker is built from the student's non-empty addresses
     * in a fixed order: student, parent 1, parent 2, advisor.
     */
    public void emailReport(final Uri pdfUri) {

        //emailKey holds the addresses and nameKey the labels shown for them
        String[] emailKey;
        String[] nameKey;

        //count the addresses that are filled in
        int totalEmails = 0;

        if (!studentEmails2[currentStudentIndex].equals("")) {
            totalEmails += 1;
        }
        if (!parent1Emails[currentStudentIndex].equals("")) {
            totalEmails += 1;
        }
        if (!parent2Emails[currentStudentIndex].equals("")) {
            totalEmails += 1;
        }
        if (!advisorEmails[currentStudentIndex].equals("")) {
            totalEmails += 1;
        }


        // Counting first sizes both arrays exactly, so j ends equal to totalEmails.
        emailKey = new String[totalEmails];
        nameKey = new String[totalEmails];
        int j = 0;
        if (!studentEmails2[currentStudentIndex].equals("")) {
            nameKey[j] = firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex];
            emailKey[j] = studentEmails2[currentStudentIndex];
            j++;
        }
        if (!parent1Emails[currentStudentIndex].equals("")) {
            nameKey[j] = getString(R.string.Parent) + " 1 - " + parent1Names[currentStudentIndex];
            emailKey[j] = parent1Emails[currentStudentIndex];
            j++;
        }
        if (!parent2Emails[currentStudentIndex].equals("")) {
            nameKey[j] = getString(R.string.Parent) + " 2 - " + parent2Names[currentStudentIndex];
            emailKey[j] = parent2Emails[currentStudentIndex];
            j++;
        }
        if (!advisorEmails[currentStudentIndex].equals("")) {
            nameKey[j] = getString(R.string.AdvisorHeader) + " - " + advisorNames[currentStudentIndex];
            emailKey[j] = advisorEmails[currentStudentIndex];
            j++;
        }


        //if there are no addresses, send it without the selection screen
        if (j == 0) {

            //make the current time stamp
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            // hh is the 12-hour hour and the pattern has no AM/PM marker, so 9:05 and 21:05 both
            // print as 09:05.
            Date resultdate = new Date(System.currentTimeMillis());
            String timestamp = sdf.format(resultdate);

            try {
                // No EXTRA_EMAIL is set, so the user enters recipients in the chosen app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ProgressReport));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor)
                        + " " + firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex] + "\n\n" + timestamp);
                intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                intent.setType("pdf/application");
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
            }

            //else, email it from here
        } else {
            //otherwise, show a dialog to choose which address to send to
            final String[] emailAccounts = new String[j];
            // Final copies so the click listener can read them.
            for (int m = 0; m < j; ++m) {
                emailAccounts[m] = nameKey[m];
            }
            final String[] emailKeys = new String[j];
            for (int k = 0; k < j; ++k) {
                emailKeys[k] = emailKey[k];
            }
            // Starts all false to match the null checked list given to setMultiChoiceItems.
            final boolean[] checkedEmails = new boolean[j];

            //dialog for choosing recipients
            AlertDialog.Builder emailBox = new AlertDialog.Builder(this);
            emailBox.setTitle(getString(R.string.EmailReportTo));
            emailBox.setMultiChoiceItems(emailAccounts, null, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        checkedEmails[which] = true;
                    } else {
                        checkedEmails[which] = false;
                    }
                }
            });

            //send button
            emailBox.setPositiveButton(getString(R.string.SelectEmailApp), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    //assemble the recipients
                    String recipients = "";
                    // Checked addresses are joined in list order, each followed by a comma. With
                    // nothing checked the string stays empty.
                    for (int i = 0; i < checkedEmails.length; ++i) {
                        if (checkedEmails[i]) {
                            recipients += emailKeys[i] + ",";
                        }
                    }

                    //make the current time stamp
                    SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                    Date resultdate = new Date(System.currentTimeMillis());
                    String timestamp = sdf.format(resultdate);

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipients});
                        intent.putExtra(Intent.EXTRA_SUBJECT, classNames[currentClassIndex] + " " + getString(R.string.ProgressReport));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor)
                                + " " + firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex] + "\n\n" + timestamp);
                        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                        intent.setType("pdf/application");
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
                    }
                }
            });

            //cancel button
            emailBox.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User cancelled the dialog
                }
            });
            emailBox.show();
        }
    }
    boolean showAverages;
    String[] advisorEmailList;
    int barLimit = 200;
    int barHeight = 200;
    int studentIntToRestore = 0;

    // Moves the header up at half the scroll speed and fades it out over the first 150 dp
    private class HeaderFadeScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * The fade distance is 150 dp in pixels; at density 2.0 that is 300 px.
         */
        private int maxOffset = (int) (ProgressReport.this.density * 150.0F);

        public HeaderFadeScrollListener() {}

        @Override
        public void onScrollChanged() {
            // Scroll is clamped to 0..maxOffset, so overscroll cannot push the header down and it
            // stops moving once fully faded. For example, with maxOffset 300 and scroll 150, the
            // header moves 75 px up at alpha 0.5.
            int min = Math.min(Math.max(ProgressReport.this.reportScroll.getScrollY(), 0), maxOffset);
            ProgressReport.this.headerLayout.setTranslationY(min / 2);
            float fraction = (float) min / maxOffset;
            ProgressReport.this.headerLayout.setAlpha(1.0F - fraction);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 10 and 11 continue to view or email once folders exist, 12 only creates folders,
        // and 13 opens send options. An empty result array, as when the request is interrupted,
        // counts as denied.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                    // With more than one class the user first picks the report's scope; otherwise
                    // the current report is exported directly.
                    if (classCount > 1)
                        chooseReportScope("view");
                    else
                        exportCurrentReport("view");
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 11:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                    if (classCount > 1)
                        chooseReportScope("email");
                    else
                        exportCurrentReport("email");
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 12:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 13:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                    showSendOptions();
                } else {
                    showPermissionDeniedDialog();
                }
                break;

            default:
                break;
        }
    }

    public void showPermissionDeniedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.ApprovePDFStorageDenied))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens this app's details page in Settings, where the permission can be
                        // granted by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    // Exit only dismisses the dialog.
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    // Save a few variables
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mode", mode);
        savedInstanceState.putInt("currentClassInt", currentClassIndex);
        savedInstanceState.putInt("currentStudentInt", currentStudentIndex);
    }


    @Override
    // Restore the few variables
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The indexes are restored before the student key and class id are rebuilt from them, and
        // only then is data reloaded for that student.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            currentClassIndex = savedInstanceState.getInt("currentClassInt");
            // The id packs year, month and class index into one number. For example, year 3, month
            // 11 and class 2 give 30000 + 1100 + 2 = 31102. It stays unique only while the class
            // index is below 100.
            classId = (year * 10000) + (month * 100) + currentClassIndex;
            classNameView.setText(classNames[currentClassIndex]);
            currentStudentIndex = savedInstanceState.getInt("currentStudentInt");
            // The key is first name, last name and email joined with no separator. The per-student
            // preference keys are "year" + year + this same string, so both must be built the same
            // way.
            studentKey = firstNames[currentStudentIndex] + lastNames[currentStudentIndex] + studentEmails[currentStudentIndex];
            if (firstNameFirst)
                studentNameView.setText(firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex]);
            else
                studentNameView.setText(lastNames[currentStudentIndex] + ", " + firstNames[currentStudentIndex]);
            checkDuplicateStudents();
            loadAttendance();
            loadAssignments();
            loadNotes();
            updateTabs();
            updateGradeLabel();
        }
    }

    /**
     * Loads advisor emails, then contact fields for every student in class view, or for slot 0 in
     * single-student view.
     */
    public void loadStudentData() {
        // The advisor list is one comma-separated preference string.
        String currentAdvisorData = prefs.getString("advisors", " , ");
        String[] splitData = currentAdvisorData.split(",");
        advisorCount = 0;
        // Each advisor record takes four fields after a two-field lead-in, with the key at 4i+1
        // and the email at 4i+3. For example, 10 fields give (10 - 2) / 4 = 2 records, read from
        // indexes 1, 3 and 5, 7. The default " , " splits into 2 fields and so yields no advisors.
        int len = ((splitData.length) - 2) / 4;
        for (int i = 0; i < len; i++) {
            int n = i * 4;
            // Records with an empty key are skipped, so advisorKeys and advisorEmailList stay
            // packed and only the first advisorCount entries are valid.
            if (!splitData[n + 1].equals("")) {
                advisorKeys[advisorCount] = splitData[n + 1];
                advisorEmailList[advisorCount] = splitData[n + 3];
                advisorCount++;
            }
        }
        // if report for entire class is selected
        if (isClassView) {
            for (int i = 0; i < studentCount; i++) {
                // Student records are read by position up to field 26. String.split drops trailing
                // empty fields, so a stored record must keep a non-empty last field, as the
                // default's trailing space does, or the high indexes throw.
                String studentData = prefs.getString("year" + year + firstNames[i] + lastNames[i] + studentEmails[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
                String[] splitStudentData = studentData.split(",");
                studentEmails2[i] = splitStudentData[8];
                advisorNames[i] = splitStudentData[10];
                advisorEmails[i] = "";
                parent1Names[i] = splitStudentData[15];
                parent1Emails[i] = splitStudentData[18];
                parent1ContactMethods[i] = splitStudentData[20];
                parent2Names[i] = splitStudentData[21];
                parent2Emails[i] = splitStudentData[24];
                parent2ContactMethods[i] = splitStudentData[26];
                // A student whose advisor matches no key keeps an empty advisor email; if keys
                // repeat, the last match wins.
                for (int j = 0; j < advisorCount; j++) {
                    if (advisorNames[i].equals(advisorKeys[j])) {
                        advisorEmails[i] = advisorEmailList[j];
                    }
                }
            }
        } else {
            // A single-student report uses slot 0 of every array, filled from fields 1 to 3 of the
            // stored record.
            String studentData = prefs.getString("year" + year + studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
            String[] splitStudentData = studentData.split(",");
            firstNames[0] = splitStudentData[1];
            lastNames[0] = splitStudentData[2];
            studentEmails[0] = splitStudentData[3];
            studentEmails2[0] = splitStudentData[8];
            parent1Names[0] = splitStudentData[15];
            parent1Emails[0] = splitStudentData[18];
            parent2Names[0] = splitStudentData[21];
            parent2Emails[0] = splitStudentData[24];
            String advisorKey = splitStudentData[10];
            advisorNames[0] = advisorKey;
            advisorEmails[0] = "";
            for (int j = 0; j < advisorCount; j++) {
                if (advisorKey.equals(advisorKeys[j])) {
                    advisorEmails[0] = advisorEmailList[j];
                }
            }
        }
    }

    /**
     * Records whether either PDF viewer package is installed. getApplicationInfo throws
     * NameNotFoundException when it is absent, which leaves the flag false.
     */
    public void detectPdfViewers() {

        useAdobeReader = false;
        googlePdfViewerInstalled = false;

        try {
            // Flags the viewer as present only if this lookup does not throw.
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            useAdobeReader = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            googlePdfViewerInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Lets the user choose which sections go into the PDF. The boxes start from the current flags.
     */
    public void showPdfOptionsDialog() {
        AlertDialog.Builder pdfOptionsAlertDialog = new AlertDialog.Builder(this);
        final ScrollView sv = new ScrollView(this);
        final LinearLayout optionLayout = new LinearLayout(this);
        optionLayout.setOrientation(LinearLayout.VERTICAL);
        optionLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        final LinearLayout ll1 = new LinearLayout(this);
        final LinearLayout ll2 = new LinearLayout(this);
        final LinearLayout ll3 = new LinearLayout(this);
        final LinearLayout ll4 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        ll4.setOrientation(LinearLayout.HORIZONTAL);
        ll4.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        final TextView tv1 = new TextView(this);
        tv1.setTextColor(Color.rgb(100, 100, 100));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb1 = new CheckBox(this);
        ll1.addView(cb1);
        ll1.addView(tv1);
        final TextView tv2 = new TextView(this);
        tv2.setTextColor(Color.rgb(100, 100, 100));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb2 = new CheckBox(this);
        ll2.addView(cb2);
        ll2.addView(tv2);
        final TextView tv3 = new TextView(this);
        tv3.setTextColor(Color.rgb(100, 100, 100));
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb3 = new CheckBox(this);
        ll3.addView(cb3);
        ll3.addView(tv3);
        final TextView tv4 = new TextView(this);
        tv4.setTextColor(Color.rgb(100, 100, 100));
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb4 = new CheckBox(this);
        ll4.addView(cb4);
        ll4.addView(tv4);
        optionLayout.addView(ll1);
        optionLayout.addView(ll2);
        optionLayout.addView(ll3);
        optionLayout.addView(ll4);
        tv1.setText(getString(R.string.IncludeAttendance));
        tv2.setText(getString(R.string.IncludeAssignments));
        tv3.setText(getString(R.string.IncludeNotes));
        tv4.setText(getString(R.string.IncludeCharts));
        if (includeAttendance)
            cb1.setChecked(true);
        else
            cb1.setChecked(false);
        if (includeAssignments)
            cb2.setChecked(true);
        else
            cb2.setChecked(false);
        if (includeStudentNotes)
            cb3.setChecked(true);
        else
            cb3.setChecked(false);
        if (includeCharts)
            cb4.setChecked(true);
        else
            cb4.setChecked(false);
        sv.addView(optionLayout);
        pdfOptionsAlertDialog.setTitle(getString(R.string.PDFReportOptions));
        pdfOptionsAlertDialog.setView(sv);
        pdfOptionsAlertDialog.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (cb1.isChecked())
                    includeAttendance = true;
                else
                    includeAttendance = false;
                if (cb2.isChecked())
                    includeAssignments = true;
                else
                    includeAssignments = false;
                if (cb3.isChecked())
                    includeStudentNotes = true;
                else
                    includeStudentNotes = false;
                if (cb4.isChecked())
                    includeCharts = true;
                else
                    includeCharts = false;
                // Saved only on Save, with commit writing synchronously; Cancel leaves the flags
                // and preferences unchanged.
                prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
                prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
                prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
                prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
                prefsEditor.commit();
            }
        });
        pdfOptionsAlertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        pdfOptionsAlertDialog.show();
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Builds the list of known addresses for the current student and shares the saved PDF through
     * an email intent.
     */
    public void emailReport() {
        // Recipients are counted first so the arrays are sized exactly. The fill pass below must
        // test the same four fields in the same order, or names and addresses fall out of step.
        int numberOfEmailAddresses = 0;
        if (!studentEmails2[currentStudentIndex].equals(""))
            numberOfEmailAddresses++;
        if (!parent1Emails[currentStudentIndex].equals(""))
            numberOfEmailAddresses++;
        if (!parent2Emails[currentStudentIndex].equals(""))
            numberOfEmailAddresses++;
        if (!advisorEmails[currentStudentIndex].equals(""))
            numberOfEmailAddresses++;
        final String[] names = new String[numberOfEmailAddresses];
        final String[] emailAddresses = new String[numberOfEmailAddresses];
        int count = 0;
        if (!studentEmails2[currentStudentIndex].equals("")) {
            names[count] = firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex];
            emailAddresses[count] = studentEmails2[currentStudentIndex];
            count++;
        }
        if (!parent1Emails[currentStudentIndex].equals("")) {
            names[count] = getString(R.string.Parent) + " 1 - " + parent1Names[currentStudentIndex];
            emailAddresses[count] = parent1Emails[currentStudentIndex];
            count++;
        }
        if (!parent2Emails[currentStudentIndex].equals("")) {
            names[count] = getString(R.string.Parent) + " 2 - " + parent2Names[currentStudentIndex];
            emailAddresses[count] = parent2Emails[currentStudentIndex];
            count++;
        }
        if (!advisorEmails[currentStudentIndex].equals("")) {
            names[count] = getString(R.string.AdvisorHeader) + " - " + advisorNames[currentStudentIndex];
            emailAddresses[count] = advisorEmails[currentStudentIndex];
            count++;
        }
        // The flags are indexed like names and emailAddresses and start unchecked.
        final boolean[] selected = new boolean[count];
        // With no stored address the send intent carries no EXTRA_EMAIL, so the recipient is left
        // to the mail app.
        if (count == 0) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String date = dateFormat.format(new Date(System.currentTimeMillis())); // current date and time

            try {
                // Characters \ / ? : " * > < | are replaced with '-', e.g. "Math 7/8" becomes
                // "Math 7-8". Both branches must build the file name identically.
                String cln = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String fn = firstNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                String ln = lastNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                String em = studentEmails[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + fn + ln + em + "_" + cln + "_Progress_Report.pdf");
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, classNames[currentClassIndex] + " " + getString(R.string.ProgressReport));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex] + "\n\n" + date);
                // The authority must match the FileProvider declared for this package with the
                // ".provider" suffix, or getUriForFile throws.
                Uri fileURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                emailIntent.setType("pdf/application");
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                showAlert(getString(R.string.Alert),getString(R.string.NoEmailAppAvailable));
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.EmailReportTo));
            alertDialog.setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        selected[which] = true;
                    } else {
                        // Else, if the item is already in the array, remove it
                        selected[which] = false;
                    }
                }
            });
            alertDialog.setPositiveButton(getString(R.string.SelectEmailApp), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String strAdds = "";
                    // Selected addresses are joined into one string with a trailing comma, e.g.
                    // "a,b,", and passed as the single EXTRA_EMAIL entry.
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i])
                            strAdds = strAdds + emailAddresses[i] + ",";
                    }
                    String final_date = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                    try {
                        String cln = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        String fn = firstNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                        String ln = lastNames[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                        String em = studentEmails[currentStudentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        File file = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + fn + ln + em + "_" + cln + "_Progress_Report.pdf");
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{strAdds});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, classNames[currentClassIndex] + " " + getString(R.string.ProgressReport));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[currentStudentIndex] + " " + lastNames[currentStudentIndex] + "\n\n" + final_date);
                        Uri fileURI = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", file);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                        emailIntent.setType("pdf/application");
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        showAlert(getString(R.string.Alert),getString(R.string.NoEmailAppAvailable));
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Receives year, month and day from the date dialog. The month goes straight into
     * Calendar.set, so it must be zero-based.
     */
    public interface ProgressDateListener {
        void onValues(int y, int m, int d);
    }

    public void showDatePicker() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        datePickerFragment = ProgressDateDialogFragment.newInstance(this, new ProgressDateListener() {
            boolean done = false; // handle the chosen date only once
            public void onValues(int y, int m, int d) {
                if (!done) {
                    Calendar time = Calendar.getInstance();
                    int currentHour = time.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = time.get(Calendar.MINUTE);
                    int currentSecond = time.get(Calendar.SECOND);
                    Calendar cal = Calendar.getInstance();
                    // The picked date keeps the current hour, minute and second. Because the
                    // calendar starts from getInstance, milliseconds come from the current time
                    // too.
                    cal.set(y, m, d, currentHour, currentMinute, currentSecond);
                    // The new date goes into slot editedNoteIndex, and sortDates then moves it,
                    // with its text and author, into time order.
                    dateMillis[editedNoteIndex] = cal.getTimeInMillis();
                    sortDates();
                    rebuildEntries();
                    done = true;
                }
            }
        }, calendar);
        datePickerFragment.show(fm, "DateDialogForProgressReport");
    }

    public void removeDate(int index) {
        // Shifts every later entry left by one across all three parallel arrays together. Index
        // must be below noteCount and noteCount above zero. The last old slot is left as it was
        // but falls outside noteCount.
        for (int i = index; i < noteCount - 1; i++) {
            dateMillis[i] = dateMillis[i + 1];
            noteTexts[i] = noteTexts[i + 1];
            noteKinds[i] = noteKinds[i + 1];
        }
        noteCount--;
        saveNotes();
        if (noteCount==0) // no more visible date columns
            updateSummary();
        rebuildEntries();
    }

    public void sortDates() {
        // Passes repeat until one makes no swap; isSorted is set when a pass swapped. Only the
        // first noteCount entries are ordered. Equal times are never swapped, so their order is
        // kept.
        boolean isSorted;
        do {
            isSorted = false;
            for (int i = 0; i < noteCount - 1; i++) {
                // The text and author must move with each time so the three arrays stay aligned.
                if (dateMillis[i] > dateMillis[i + 1]) {
                    long tempv2 = dateMillis[i + 1]; // a temporary storage for element
                    dateMillis[i + 1] = dateMillis[i];
                    dateMillis[i] = tempv2;
                    String tempv3 = noteTexts[i + 1];
                    noteTexts[i + 1] = noteTexts[i];
                    noteTexts[i] = tempv3;
                    String tempv4 = noteKinds[i + 1];
                    noteKinds[i + 1] = noteKinds[i];
                    noteKinds[i] = tempv4;
                    isSorted = true;
                }
            }
        } while (isSorted);
        // Notes are saved even when no pass moved anything.
        saveNotes();
    }
    String reportTitle;
    boolean reportReady;
    String accountEmail;
    int advisorEmailCount;
    int customGradeCount;
    boolean dataLoaded;
    boolean dataChanged;
    int chartWidth = 200;
    int chartHeight = 200;
    int tableWidth = 200;
    int rowSpacing = 20;
    int selectedTab = 0;
    String[] customGrades;

    // *********************************************************************************************
    //                                   Progress Report Dialogs
    // *********************************************************************************************
    public void showPdfReaderDialog() {
        // Create the alert dialog with a link to a PDF reader in the store.
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.PDRReaderMessage))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.PDFReader),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } catch (ActivityNotFoundException ignored) {}
                            }
                        }
                )
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        }
                );

        // Show the alert.
        builder.create().show();
    }

    public void showEmailStatus() {
        // Create formatted view to show send status.
        LinearLayout layout = new LinearLayout(this);

        layout.setOrientation(LinearLayout.VERTICAL);

        int rasterSize = (int)(5 * density);
        // A line is shown only for each recipient group that is turned on, with the count kept for
        // that group.
        if (sendToStudents) {
            TextView link = new TextView(this);

            link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            link.setText(getString(R.string.StudentEmailsSent) + studentEmailCount);
            link.setPadding(rasterSize,rasterSize,rasterSize,rasterSize);
            layout.addView(link);
        }
        if (sendToParents) {
            TextView link = new TextView(this);

            link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            link.setText(getString(R.string.ParentEmailsSent) + parentEmailCount);
            link.setPadding(rasterSize,rasterSize,rasterSize,rasterSize);
            layout.addView(link);
        }
        if (advisorEmailsEnabled) {
            TextView link = new TextView(this);

            link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            link.setText(getString(R.string.AdvisorEmailsSent) + advisorEmailCount);
            link.setPadding(rasterSize,rasterSize,rasterSize,rasterSize);
            layout.addView(link);
        }

        // Create the alert dialog to display the emails sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.MessageSentStatus));
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        builder.show();
    }

    public void loadCustomGrades() {
        // Load the custom grades from shared preferences.
        String gradeList = prefs.getString("customGrades" + classId, " , ");
        String[] customGradesList = gradeList.split(",");

        // The stored list keeps grade names at the odd positions, with one entry before the first
        // name and one after the last. For example, "h,A,x,B,y,t" splits into 6 parts, giving (6 -
        // 2) / 2 = 2 grades, "A" and "B". The default " , " splits into two blanks, so the count
        // is 0 and nothing is copied.
        customGradeCount = (customGradesList.length - 2)/2;
        for (int gradeIndex = 0; gradeIndex < customGradeCount; gradeIndex++) {
            // Grades are written into the existing customGrades array, which is never resized
            // here. It must already hold at least customGradeCount slots.
            customGrades[gradeIndex] = customGradesList[gradeIndex*2 + 1];
        }
    }

    // **********************************************************************************************
    //                                    Gmail Log In Support
    // **********************************************************************************************
    public void initGmailService() {
        // Get the Gmail account.
        accountEmail = prefs.getString("GmailAccountName", null);

        // Generate credential using email account.
        if (accountEmail != null) {
            credential.setSelectedAccountName(accountEmail);
            gmailService = new com.google.api.services.gmail.Gmail.Builder(
                    httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            // authorized reflects only that an account name is stored, not that the token works.
            // credential must already exist before this runs.
            authorized = true;
        }
        else {
            authorized = false;
        }
    }

    // This function verifies a valid email address.
    public boolean isValidEmail(String email) {
        // The top-level domain must have 2 to 4 letters, so longer ones such as ".museum" are
        // rejected. The local part allows only word characters, dots and hyphens. A null address
        // throws an exception instead of returning false.
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    // This function builds a Mime based email.
    public static MimeMessage buildMimeMessage(String to, String from, String subject,
                                               String bodyText, String attachmentFilePath) throws MessagingException {
        Properties props = new Properties();
        // The session is used only to build the message. Sending goes through the Gmail API, so no
        // mail properties are needed.
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);
        // An address that cannot be parsed throws here as a MessagingException.
        InternetAddress tAddress = new InternetAddress(to);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(Message.RecipientType.TO, tAddress);
        email.setSubject(subject);

        MimeBodyPart msgTextBodyPart = new MimeBodyPart();

        msgTextBodyPart.setContent(bodyText, "text/plain");
        // Setting this header after setContent adds the UTF-8 charset to the text part.
        msgTextBodyPart.setHeader("Content-Type","text/plain; charset=\"UTF-8\"");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(msgTextBodyPart);

        MimeBodyPart msgAttachmentBodyPart = new MimeBodyPart();
        // The attachment is required, and the file is read through the DataHandler when the
        // message is written out.
        FileDataSource fds = new FileDataSource(attachmentFilePath);
        DataHandler dh = new DataHandler(fds);

        msgAttachmentBodyPart.setDataHandler(dh);
        msgAttachmentBodyPart.setFileName(getFileName(attachmentFilePath));
        multipart.addBodyPart(msgAttachmentBodyPart);

        email.setContent(multipart);

        return email;
    }

    // This function encodes a Mime based email to Gmail format.
    public static com.google.api.services.gmail.model.Message toGmailMessage(MimeMessage email) throws IOException, MessagingException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        email.writeTo(buffer);

        byte[] rawMessage = buffer.toByteArray();
        // The Gmail API's raw field expects the complete RFC 822 message as URL-safe Base64.
        String encodedEmail = Base64.encodeBase64URLSafeString(rawMessage);
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();

        message.setRaw(encodedEmail);

        return(message);
    }

    // This function uses Gmail API to send an email message.
    public static void sendMessage(Gmail gmailService, String userId, MimeMessage email) throws IOException, MessagingException{
        com.google.api.services.gmail.model.Message message = toGmailMessage(email);

        // userId names the mailbox the call acts for. Failures are thrown as IOException to the
        // caller.
        message = gmailService.users().messages().send(userId, message).execute();
    }

    // This function gets the file name from the path.
    public static String getFileName(String filePath) {
        // This keeps the text after the last slash and drops any query part. For example,
        // "dir/Report.pdf?x=1" becomes "Report.pdf". A path with no slash does not match and is
        // returned unchanged.
        return filePath.replaceFirst(".*/([^/?]+).*", "$1");
    }

    int[] categoryCounts;

    public void showClassList(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int classNum = 0; classNum < classCount; classNum++) {
            popup.getMenu().add(Menu.NONE, classNum, Menu.NONE, classNames[classIndexes[classNum]]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item Id is the position in classIndexes, not the class index itself, so
                // it is mapped through classIndexes here.
                currentClassIndex = classIndexes[item.getItemId()];

                // Set the class Id.
                classId = year * 10000 + month * 100 + currentClassIndex;

                classNameView.setText(classNames[currentClassIndex]);

                // Get the weighting enabled flag from shared preferences using the class Id.
                weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
                // classId is set above before anything keyed on it is read. Both the weighting
                // flag and the custom grades are looked up with the new Id.
                loadCustomGrades();

                // Reload the data for the selected class.
                loadAttendance();
                loadAssignments();
                loadNotes();

                updateTabs();
                updateGradeLabel();

                return true;
            }
        });

        popup.show();
    }

    public void showStudentList(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int studentNum = 0; studentNum < studentCount; studentNum++) {
            if (firstNameFirst) {
                popup.getMenu().add(Menu.NONE, studentNum, Menu.NONE,
                        firstNames[studentNum] + " " + lastNames[studentNum]);
            } else {
                popup.getMenu().add(Menu.NONE, studentNum, Menu.NONE,
                        lastNames[studentNum] + ", " + firstNames[studentNum]);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // currentStudentIndex holds the chosen student's position in the name and email
                // arrays. studentKey is set from it before any reload, because the grade lookup
                // uses studentKey.
                currentStudentIndex = item.getItemId();
                studentKey = firstNames[currentStudentIndex] + lastNames[currentStudentIndex] + studentEmails[currentStudentIndex];
                if (firstNameFirst) {
                    studentNameView.setText(firstNames[currentStudentIndex] + " " +
                            lastNames[currentStudentIndex]);
                } else {
                    studentNameView.setText(lastNames[currentStudentIndex] + ", " +
                            firstNames[currentStudentIndex]);
                }

                // Force use of the default class, and read its data under its own Id.
                currentClassIndex = defaultClassIndex;
                classId = year * 10000 + month * 100 + currentClassIndex;
                classNameView.setText(classNames[currentClassIndex]);
                weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
                loadCustomGrades();

                // Reload the data for the selected student.
                checkDuplicateStudents();
                loadAttendance();
                loadAssignments();
                loadNotes();
                updateTabs();
                updateGradeLabel();

                return true;
            }
        });

        popup.show();
    }

    public void showCategoryMenu(View view, final int categoryIndex) {
        PopupMenu popup = new PopupMenu(this, view);

        // Create the category string list.
        int categoryNum = 0;
        // The first pass only counts the non-blank labels so that the arrays below can be sized
        // exactly. The tables are assumed to hold 12 slots.
        for (int i = 0; i < 12; i++) {
            if (!attendanceLabels[i].equals("")) {
                categoryNum++;
            }
        }

        final String[] labels = new String[categoryNum];
        final String[] codes = new String[categoryNum];
        final int[] colors = new int[categoryNum];
        categoryNum = 0;
        for (int i = 0; i < 12; i++) {
            // Create the category entries for the popup menu.
            if (!attendanceLabels[i].equals("")) {
                // Generate the category entries with padding for alignment.
                if (attendanceLabels[i].length() == 1) {
                    // Shorter labels get more spaces so the text after the parentheses lines up
                    // roughly: 1 character gets 4 spaces, 2 characters get 2, and anything longer
                    // gets 1.
                    labels[categoryNum] = "(" + attendanceLabels[i] + ")    " + attendanceText[i];
                } else if (attendanceLabels[i].length() == 2) {
                    labels[categoryNum] = "(" + attendanceLabels[i] + ")  " + attendanceText[i];
                } else {
                    labels[categoryNum] = "(" + attendanceLabels[i] + ") " + attendanceText[i];
                }

                codes[categoryNum] = attendanceCodes[i];
                colors[categoryNum] = attendanceColors[i];
                categoryNum++;
            }
        }

        // Add the popup menu items to the category menu.
        for (int catNum = 0; catNum < labels.length; catNum++) {
            popup.getMenu().add(Menu.NONE, catNum, Menu.NONE, labels[catNum]);
        }

        // Set the listener for the category click.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                for (int catNum = 0; catNum < 12; catNum++) {
                    // Menu Ids index the compacted arrays, which skip blank labels. The click is
                    // mapped back to the full 12-slot tables by matching the code.
                    if (codes[item.getItemId()].equals(attendanceCodes[catNum])) {
                        categoryViews[categoryIndex].setText(attendanceLabels[catNum]);
                    }
                }

                categoryViews[categoryIndex].setTextColor(colors[item.getItemId()]);
                // The stored category is the code, not the label shown on screen.
                attendanceMarks[categoryIndex] = codes[item.getItemId()];

                // Save the category code.
                saveAttendance();

                // Update the colored category chips.
                updateCategoryChips();
                buildAttendanceChart();

                return true;
            }
        });

        popup.show();
    }

    public void showGradeMenu(View view, final int gradeIndex) {
        PopupMenu popup = new PopupMenu(this, view);

        int gradeNum = 0;
        for (int i = 0; i < 5; i++) {
            if (!barLabels[i].equals("")) {
                gradeNum++;
            }
        }

        // Reserve entries for the missing, absent, exempt and empty values.
        gradeNum += 4;
        // The array length is the number of non-blank labels plus exactly the four fixed entries
        // appended below, so those four writes fill it completely.
        final String[] labels = new String[gradeNum];
        final String[] values = new String[gradeNum];

        gradeNum = 0;
        for (int i = 0; i < 5; i++) {
            if (!barLabels[i].equals("")) {
                labels[gradeNum] = barLabels[i];
                // The value keeps the original slot number even when earlier labels are blank. For
                // example, labels {"A", "", "C", "", ""} give S1 and S3, so a stored score still
                // points at the same slot.
                values[gradeNum] = "S" + (i+1);
                gradeNum++;
            }
        }

        labels[gradeNum] = getString(R.string.MissingValue);
        values[gradeNum] = "MISSING";
        gradeNum++;
        labels[gradeNum] = getString(R.string.AbsentValue);
        values[gradeNum] = "ABSENT";
        gradeNum++;

        // Add exempt to the grades list.
        labels[gradeNum] = getString(R.string.ExemptValue);
        values[gradeNum] = "EXEMPT";
        gradeNum++;

        // Add blank value to the end of the grades list.
        labels[gradeNum] = getString(R.string.EmptyValue);
        // This is the final slot, so gradeNum is not advanced after it.
        values[gradeNum] = "";

        for (int catNum = 0; catNum < labels.length; catNum++) {
            popup.getMenu().add(Menu.NONE, catNum, Menu.NONE, labels[catNum]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                GradeCalculator calculations = new GradeCalculator();

                assignmentScores[gradeIndex] = values[item.getItemId()];
                updateGradeCell(gradeIndex);
                saveScores();

                // Update the user grade tab.
                double grade = calculations.getStudentGrade(ProgressReport.this, studentKey, classId);
                // A grade of -1 means no grade could be computed, so N/A is shown instead of a
                // percentage.
                if (grade == -1) {
                    countLabel.setText(getString(R.string.Grade) + ": N/A");
                } else {
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(grade) + "%");
                }

                // Update the charts for the current grading mode.
                if (standardEnabled) {
                    computeScoreCounts();
                    buildGradeScaleChart();
                } else {
                    computeAssignmentHistogram();
                    buildAssignmentChart();
                }

                return true;
            }
        });

        popup.show();
    }

    public void showCustomGradeMenu(View view, final EditText gradeField) {
        PopupMenu popup = new PopupMenu(this, view);

        for (int catNum = 0; catNum < customGradeCount; catNum++) {
            popup.getMenu().add(Menu.NONE, catNum, Menu.NONE, customGrades[catNum]);
        }

        // The three fixed entries take the Ids right after the custom grades. The click handler
        // uses only the item title, so the Ids do not affect what is written.
        popup.getMenu().add(Menu.NONE, customGradeCount, Menu.NONE, getString(R.string.MissingValue));
        popup.getMenu().add(Menu.NONE, customGradeCount + 1, Menu.NONE, getString(R.string.AbsentValue));
        popup.getMenu().add(Menu.NONE, customGradeCount + 2, Menu.NONE, getString(R.string.ExemptValue));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The field receives the displayed title, so for the fixed entries it gets the
                // localized string text.
                gradeField.setText(item.getTitle());

                return true;
            }
        });

        popup.show();
    }

    public void updateCategoryChips() {
        // Compute the category counts.
        for (int i = 0; i < 12; i++) {
            categoryCounts[i] = 0;
        }

        for (int i = 0; i < attendanceCount2; i++) {
            // Only entries dated inside the report range are counted, and both ends are included.
            // Each date is unboxed from Long, so a null date throws a NullPointerException.
            if ((entryDates[i] >= rangeStart) && (entryDates[i] <= rangeEnd)) {
                for (int j = 0; j < 12; j++) {
                    if (attendanceMarks[i].equals(attendanceCodes[j])) {
                        categoryCounts[j]++;
                    }
                }
            }
        }

        // Remove the old category chip views.
        chartSpacer.removeAllViews();

        // Add the category chips that have entries.
        TextView[] categoryChips = new TextView[12];
        TextView[] categorySpacers = new TextView[12];
        for (int i = 0; i < 12; i++) {
            // Only categories with at least one entry in range get a chip. The chips follow the
            // 12-slot order, and each one is followed by a blank spacer view.
            if (categoryCounts[i] > 0) {
                categoryChips[0] = new TextView(this);
                categoryChips[0].setText(attendanceLabels[i] + " " + categoryCounts[i]);
                categoryChips[0].setPadding(paddingUnit, 0, paddingUnit, 0);
                categoryChips[0].setBackgroundColor(attendanceColors[i]);
                categoryChips[0].setTextColor(Color.WHITE);
                categoryChips[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                categorySpacers[0] = new TextView(this);
                categorySpacers[0].setText("  ");
                categorySpacers[0].setTextColor(Color.rgb(80,80,80));
                categorySpacers[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                chartSpacer.addView(categoryChips[0]);
                chartSpacer.addView(categorySpacers[0]);
            }
        }
    }

    // Flag to set menu expanded.


    // Animation objects.

    public void cancelEditMode() {
        menuOpen = false;

        // Disable clicks on the main view.
        dismissButtonLayout.setClickable(false);
        dismissButtonLayout.setBackgroundColor(Color.TRANSPARENT);

        // Collapse the menu leaving the FABs showing.
        collapseMenuPanels();
    }

    public void collapseMenuPanels () {
        // Change settings icon to add icon.
        actionFab.setImageDrawable(getDrawable(R.drawable.vector_add));

        // Hide the add label.
        addLabel.setVisibility(View.GONE);

        // Close the add panel.
        addPanel.startAnimation(hidePanelOneAnim);
        // A view animation moves only the drawing, not the touch area. Turning clicks off is what
        // stops the hidden rows from still reacting to taps.
        positiveNoteRow.setClickable(false);

        // Close the comment section.
        commentSection.startAnimation(fadeOutAnim);
        improvementNoteRow.setClickable(false);

        // Close the add custom note.
        customRow.startAnimation(hidePanelThreeAnim);
        customNoteContainer.setClickable(false);
    }

    public void expandMenuPanels() {
        // Round all of the view corners in the add custom note section.
        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        improvementNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        positiveNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);

        // Change add icon to settings icon.
        actionFab.setImageDrawable(getDrawable(R.drawable.vector_settings));

        // Enable clicks on the panel rows.
        positiveNoteRow.setClickable(true);
        improvementNoteRow.setClickable(true);
        customNoteContainer.setClickable(true);

        // Show the add label.
        addLabel.setVisibility(View.VISIBLE);

        // Show the add panel.
        addPanel.startAnimation(miniFab1OpenAnimation);

        // Show the comment section.
        commentSection.startAnimation(fadeInAnim);

        // Show the add custom note.
        customRow.startAnimation(bounceAnim);
    }
    boolean enabledFlag;
    boolean activeFlag;
    boolean readyFlag;
    int tBarLimit = 200;
    int vBarLimit = 200;
    int defaultBarSpace = 20;
    String itemNames[];
    String categoryWeightTexts[];
    String numeratorTexts[];
    String denominatorTexts[];

    /**
     * Shows the four range choices. Picking one sets rangeStart and rangeEnd, saves the choice and
     * refreshes the display.
     */
    public void selectRangePopup(View view) {
        final PopupMenu popup = new PopupMenu(this, view);
        final String[] labels = new String[]{
                getString(R.string.Today),
                getString(R.string.ThisWeek),
                getString(R.string.ThisMonth),
                getString(R.string.All)
        };
        for (int i = 0; i < 4; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, labels[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids 0 to 3 were assigned in the loop above, so they index labels directly
                // and match the range checks below.
                dateRangeView.setText(labels[item.getItemId()]);

                //today
                if (item.getItemId() == 0) {
                    dateRange = "Today";
                    Calendar c = Calendar.getInstance();
                    int hours = c.get(Calendar.HOUR_OF_DAY);
                    int minutes = c.get(Calendar.MINUTE);
                    // Subtracts only the hours and minutes elapsed today, so seconds and
                    // milliseconds remain: at 14:30:20 the start lands at 00:00:20. The long cast
                    // keeps the hour term in long arithmetic; the minute term fits in an int (at
                    // most 3,540,000).
                    rangeStart = System.currentTimeMillis() - ((long) hours * 60 * 60 * 1000) - (minutes * 60 * 1000);
                    rangeEnd = rangeStart + 86400000;
                }

                //this week
                if (item.getItemId() == 1) {
                    dateRange = "Week";
                    Calendar c = Calendar.getInstance();
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this goes back one day further
                    // than Sunday. On a Wednesday (4) it lands on the previous Saturday, at the
                    // current time of day.
                    c.add(Calendar.DATE, -day);
                    rangeStart = c.getTimeInMillis();
                    // 604800000 ms is exactly 7 days.
                    rangeEnd = rangeStart + 604800000;
                }

                //this month
                if (item.getItemId() == 2) {
                    dateRange = "Month";
                    Calendar c = Calendar.getInstance();
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // Going back DAY_OF_MONTH days lands on the last day of the previous month, at
                    // the current time of day.
                    c.add(Calendar.DATE, -day);
                    rangeStart = c.getTimeInMillis();
                    // 2592000000 ms is 30 days. It exceeds Integer.MAX_VALUE, so the L suffix is
                    // required.
                    rangeEnd = rangeStart + 2592000000L;
                }

                //all
                if (item.getItemId() == 3) {
                    dateRange = "All";
                    rangeStart = 1357012800000L;
                    // 8640000000 ms is 100 days past now. It also needs the L suffix.
                    rangeEnd = System.currentTimeMillis() + 8640000000L;
                }

                // The range is saved under "dateRangeString" before the tabs and grade label
                // refresh, so they see the same choice.
                prefsEditor.putString("dateRangeString", dateRange);
                prefsEditor.commit();

                updateTabs();
                updateGradeLabel();
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Fills the three text arrays for the student at currentStudentIndex. Each array must hold at
     * least categoryTotals.length / 2 entries.
     */
    public void computeProgressStats() {

        GradeCalculator gradeCalculator = new GradeCalculator();
        // categoryTotals holds pairs: even index is points earned, odd index is points possible.
        // The student key is first name + last name + email concatenated with no separator.
        float categoryTotals[] = gradeCalculator.getCategoryTotals(ProgressReport.this,
                classId,
                firstNames[currentStudentIndex] + lastNames[currentStudentIndex] + studentEmails[currentStudentIndex]);

        for (int n = 0; n < categoryTotals.length / 2; n++) {

            // A zero possible total means the category has no graded work. It is left blank rather
            // than dividing by zero, which would give NaN or Infinity.
            if (categoryTotals[2 * n + 1] == 0) {
                numeratorTexts[n] = "";
                denominatorTexts[n] = "";
                categoryGrades[n] = "";

            } else if (gradeScaleEnabled) {

                String gradeValue = gradeCalculator.getLetterGrade(ProgressReport.this,
                        categoryTotals[2 * n] * 100 / categoryTotals[2 * n + 1], classId);

                numeratorTexts[n] = "" + categoryTotals[2 * n];
                denominatorTexts[n] = "" + categoryTotals[2 * n + 1];
                categoryGrades[n] = gradeValue + " (" + formatNumber(categoryTotals[2 * n] * 100 / categoryTotals[2 * n + 1]) + "%)";
            } else {

                numeratorTexts[n] = "" + categoryTotals[2 * n];
                denominatorTexts[n] = "" + categoryTotals[2 * n + 1];
                // Rounded to a whole percent with HALF_UP, so 8.65/10 gives "87%".
                categoryGrades[n] = formatNumber((Float) (categoryTotals[2 * n] * 100 / (categoryTotals[2 * n + 1]))) + "%";
            }
        }
    }

    /**
     * Per-column menu: change date, edit note or delete note for the column at position.
     */
    public void showNoteMenu(View view, final int position) {
        final PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(0, 0, Menu.NONE, getString(R.string.ChangeDate));
        popup.getMenu().add(0, 1, Menu.NONE, getString(R.string.EditNote));
        popup.getMenu().add(0, 2, Menu.NONE, getString(R.string.DeleteNote));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // The position is kept in editedNoteIndex before the picker opens, so it is
                    // still known after the picker returns.
                    editedNoteIndex = position;
                    // A stored 0 means no date yet, so the calendar keeps its previous value.
                    if (dateMillis[position] != 0) {
                        calendar.setTimeInMillis(dateMillis[position]);
                    }
                    showDatePicker();

                }
                if (item.getItemId() == 1) {
                    showEditNoteDialog(false, position);
                }
                if (item.getItemId() == 2) {
                    removeDate(position);
                }
                return true;
            }
        });

        popup.show();//showing popup menu

    }

    /**
     * categoryNames and categoryWeightTexts must be large enough for every non-blank pair.
     */
    public void loadCategories() {
        // Field 0 is a leading field, followed by name/weight pairs. For example, " ,A,w1,B,w2, "
        // splits into 6 parts, giving (6-2)/2 = 2 pairs. The default " , " gives 0 pairs.
        String string = prefs.getString("w" + classId, " , ");
        String splitString[] = string.split(",");

        int numElements = (splitString.length - 2) / 2;
        categoryCount2 = 0;

        for (int i = 0; i < numElements; i++) {
            // Blank names are skipped and later entries shift down, so categoryCount2 can be less
            // than numElements.
            if (!splitString[i * 2 + 1].equals("")) {
                categoryNames[categoryCount2] = splitString[i * 2 + 1];
                categoryWeightTexts[categoryCount2] = splitString[i * 2 + 2];
                categoryCount2++;
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private boolean isPlayServicesReady() {
        int connection = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A user-recoverable error is reported the same way as any other unavailability: false,
        // with no resolution dialog.
        if (GooglePlayServicesUtil.isUserRecoverableError(connection)) {
            return false;
        }
        return connection == ConnectionResult.SUCCESS;
    }

    public void showSubscriptionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.Alert))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent i = new Intent(ProgressReport.this, SettingsSubscription.class);
                                i.putExtra("scale", density);
                                i.putExtra("deviceType", deviceType);
                                i.putExtra("market", market);
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The separator setting picks the opposite grouping symbol. With zero fraction digits the
     * result is a whole number: 1234.5 with "," as decimal separator gives "1.235".
     */
    public String formatNumber(Float n) {

        DecimalFormatSymbols otherSymbols = new java.text.DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###." + "###");

        df.setDecimalFormatSymbols(otherSymbols);

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(0);

        return df.format(n);
    }

    /**
     * Builds CSS for rounded table header corners and a faint centred watermark behind the report.
     */
    public String getStyleSheet() {
        StringBuilder builder = new StringBuilder();
        builder.append("<style>\n");

        builder.append("th.straight {color: #FFFFFF;}\n");
        builder.append("th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        builder.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        builder.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        builder.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        builder.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        builder.append(".watermark {\n    position: absolute;\n    color: #929292;\n");
        builder.append("    opacity: 0.25;\n    font-size: 130;\n");
        builder.append("    width: 100%;\n    top: 10%;    \n");
        builder.append("    text-align: center;\n    z-index: 0;\n}");

        builder.append("</style>\n\n");
        return builder.toString();
    }

    /**
     * Sends the reports off the UI thread. The progress dialog is shown before and dismissed
     * after.
     */
    private class ReportSendTask extends AsyncTask<String, Void, String> {
        /**
         * Created when the task is constructed, so the task must be created on the UI thread.
         */
        ProgressDialog pDialog = new ProgressDialog(ProgressReport.this);

        @Override
        protected String doInBackground(String... data) {
            String res = null;
            res = sendReports(data);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            pDialog.dismiss();
            showEmailStatus();
        }

        protected String sendReports(String... parameters) {
            // The counters are reset for each run and count only messages that were actually sent.
            // showEmailStatus runs after this finishes.
            studentEmailCount = 0;
            parentEmailCount = 0;
            advisorEmailCount = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String now = sdf.format(new Date(System.currentTimeMillis()));

            // Every path built below must match the name the PDF was saved under. Reports whose
            // file does not exist are skipped without notice.
            String pdfPath1 = Environment.getExternalStorageDirectory().toString();

            //send students
            if (sendToStudents) {
                for (int i = 0; i < studentCount; i++) {

                    //subject
                    String subject = getString(R.string.ProgressReportsFor) + " "
                            + classNames[currentClassIndex];

                    //message
                    String message = firstNames[i] + " " + lastNames[i] + ",\n\n"
                            + getString(R.string.HereIsYourProgressReport) + " "
                            + classNames[currentClassIndex] + ".\n\n"
                            + now;

                    Log.e("TAPRO33", studentEmails2[i]);

                    // The recipient is studentEmails2, but the file name below is built from
                    // studentEmails.
                    if (isValidEmail(studentEmails2[i])) {

                        // Characters not allowed in file names are replaced with "-" in every name
                        // part.
                        String className = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");

                        String fileName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                                + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                                + studentEmails[i].replaceAll("[\\\\/?:\"*><|]", "-");

                        String filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_" + className + "_Progress_Report.pdf";

                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            Log.e("TAPRO33", "pdf exists");
                            try {
                                // A failed send is logged and the loop continues. studentEmailCount
                                // counts only sends that returned normally.
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(studentEmails2[i], accountEmail, subject, message, filePath));
                                studentEmailCount++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            }
                        }
                    }
                }
            }

            //send parents
            if (sendToParents) {
                for (int i = 0; i < studentCount; i++) {
                    //subject
                    String subject = getString(R.string.ProgressReportsFor) + " "
                            + firstNames[i] + " " + lastNames[i];
                    //message
                    String message = getString(R.string.PleaseFindProgressReportForParents) + " "
                            + classNames[currentClassIndex] + "\n\n"
                            + now;

                    String className = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                    String fileName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                            + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                            + studentEmails[i].replaceAll("[\\\\/?:\"*><|]", "-");

                    String filePath;
                    // Parent 1 receives mail only when parent1ContactMethods[i] is "Email" or
                    // "Both". Parent 2 is checked the same way against parent2ContactMethods[i].
                    if (isValidEmail(parent1Emails[i])
                            && (parent1ContactMethods[i].equals("Email") || parent1ContactMethods[i].equals("Both"))) {
                        // Both parents are sent the same student PDF. Each successful send adds
                        // one to parentEmailCount.
                        filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_" + className + "_Progress_Report.pdf";
                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            try {
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(parent1Emails[i], accountEmail, subject, message, filePath));
                                parentEmailCount++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (isValidEmail(parent2Emails[i])
                            && (parent2ContactMethods[i].equals("Email") || parent2ContactMethods[i].equals("Both"))) {
                        filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_" + className + "_Progress_Report.pdf";
                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            try {
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(parent2Emails[i], accountEmail, subject, message, filePath));
                                parentEmailCount++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            //send advisors
            if (advisorEmailsEnabled) {

                String filePath;
                String subject = getString(R.string.ProgressReportsFor) + " "
                        + classNames[currentClassIndex];

                //message
                String message = getString(R.string.PleaseFindProgressReports) + " "
                        + classNames[currentClassIndex] + "\n\n"
                        + now;
                String className = classNames[currentClassIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                for (int i = 0; i < advisorCount; i++) {
                    // fileSelected, advisorEmailList and advisorKeys are indexed in parallel up to
                    // advisorCount. Each advisor key has one combined PDF for the class.
                    if (fileSelected[i] && isValidEmail(advisorEmailList[i])) {

                        String fileName = advisorKeys[i].replaceAll("[\\\\/?:\"*><|]", "-");
                        filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_Progress_Reports" +
                                "_For_" + className + ".pdf";

                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            try {
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(advisorEmailList[i], accountEmail, subject, message, filePath));
                                advisorEmailCount++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The result is always null. onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog.setMessage(getString(R.string.BulkSMSMessage));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays until every send has been attempted.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected void onSendFinished(String msg) {

            pDialog.dismiss();
            showEmailStatus();
        }


    }
}
