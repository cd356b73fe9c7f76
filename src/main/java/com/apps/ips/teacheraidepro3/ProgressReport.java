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
    boolean editMode;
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
    int pageIndex;
    int pageTotal;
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
    ProgressDateDialogFragment dataStore;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean isTablet;
    boolean isLandscape;
    int textColor;
    int backgroundColor;
    int headerColor;
    int padding;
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
    String[] attendanceColors;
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
    Long[] attendanceDates;
    String[] attendanceRecordCodes;
    String[] attendanceComments;
    String[] assignmentNames;
    Long[] assignmentDates;
    int[] assignmentCategories;
    String[] assignmentScores;
    String[] assignmentMaxPoints;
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
        // These are hex colour strings, one per attendance code, in the same order as
        // attendanceCodes.
        attendanceColors = new String[]{"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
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
        attendanceDates = new Long[maxAttendance];
        attendanceRecordCodes = new String[maxAttendance];
        attendanceComments = new String[maxAttendance];
        assignmentNames = new String[maxAssignments];
        assignmentDates = new Long[maxAssignments];
        assignmentCategories = new int[maxAssignments];
        assignmentScores = new String[maxAssignments];
        assignmentMaxPoints = new String[maxAssignments];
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
        // View tags carry the row index offset by 200, 400 or 600 depending on the list.
        attendanceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be an Integer. A missing tag fails on unboxing, and any other type
                // throws ClassCastException. Attendance tags span 200 to 399, so tag 205 maps to
                // row 5. Because maxAttendance is 200, the range ends just before the assignment
                // range starts. Raising the cap above 200 would make the ranges overlap.
                int index = ((Integer) view.getTag()).intValue() - 200;
                ProgressReport.this.editAttendance(ProgressReport.this.attendanceDateViews[index], index);
            }
        };
        assignmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assignment tags span 400 to 599, so tag 412 maps to row 12. The editMode flag
                // decides between opening the editor and only showing details.
                int index = ((Integer) view.getTag()).intValue() - 400;
                if (ProgressReport.this.editMode) {
                    ProgressReport.this.editAssignment(ProgressReport.this.assignmentNameViews[index], index);
                } else {
                    ProgressReport.this.showAssignmentDetails(index);
                }
            }
        };
        noteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Note tags start at 600, so tag 600 is note 0. With maxNotes at 200, the highest
                // tag is 799.
                int index = ((Integer) view.getTag()).intValue() - 600;
                ProgressReport.this.editNote(index);
            }
        };
    }
}
