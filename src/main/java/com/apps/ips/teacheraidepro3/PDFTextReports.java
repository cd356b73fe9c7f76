/*
 * Builds printable class reports and opens them as PDF files: student contacts, attendance summary
 * and detail, grades summary, assignment grid, missing assignments and student notes. onCreate
 * builds the selection screen from intent extras and the UserDB preferences, and the term, class,
 * report, name-format and date pickers update shared fields such as periodKey, reportType,
 * nameType, startDate and endDate. generateReport first calls loadCounts, then the load and
 * compute methods for the chosen report, which fill parallel per-student arrays, and then a
 * generate method that assembles an HTML table. Each HTML string is laid out in an off-screen
 * WebView, shrunk once if it is taller than 1400, drawn onto a PdfDocument page, written under
 * TAPro3/PDF on external storage and handed to a viewer through a FileProvider URI. The detailed
 * attendance and assignment reports split their columns into pages held in htmlPages and render
 * those pages one after another into one document.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that also registers as a View.OnClickListener, although its onClick does nothing; each
 * button on the screen gets its own anonymous listener instead.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener  {
	/**
	 * Callback passed to PdfDateDialogFragment; showDatePicker supplies the implementation that
	 * stores the picked day in startDate or endDate, depending on dateTarget.
	 */
	public interface DateSetListener {
		void onDateSet(int y, int m, int d);
	}
	/**
	 * Screen metrics and counts shared between methods. loadCounts sets studentCount, dateCount
	 * and assignmentCount (loadStudents also sets studentCount), and these bound every later loop.
	 * pageCount and remainderPageItems describe the paged report being rendered. periodKey packs
	 * year, term and class into one number that suffixes most preference keys.
	 */
	int screenWidth, screenHeight, screenWidthDp, assignmentCount, spacingUnit, dateCount, remainderPageItems, textSize, pageCount,studentCount, categoryCount, currentTerm, currentClass, currentYear, periodKey, visibleTermCount, visibleClassCount;;
	float scale;
	/**
	 * Report window in epoch milliseconds, compared inclusively against attendance, assignment and
	 * note dates. endDate starts at the time the activity object is created, and startDate stays 0
	 * until a refresh method or the date picker sets it. loadNotes fills earliestNoteTime.
	 */
	long startDate, endDate = System.currentTimeMillis(), earliestNoteTime;
	/**
	 * Flags read from intent extras or preferences for each report. The three show...Column flags
	 * decide which columns the contact table gets. checkPdfReaders resets the two reader flags
	 * before each viewer launch.
	 */
	boolean showNotesColumn, showGuardianOneColumn, showGuardianTwoColumn, categoryEnabled,  subscriptionActive, standardEnabled, weightingEnabled, hasAdobeReader, hasGooglePdfViewer, useLetterGrades, byPassSubscription, includePercent;
	/**
	 * reportType holds the localized title of the chosen report, and the empty string means
	 * nothing has been chosen yet. nameType is name, id or both. dateTarget is start or end and
	 * tells the date picker callback which bound to set.
	 */
	String deviceType, todayLabel, nameType, reportType = "", decimalSeparator, dateTarget;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;
	LinearLayout reportContainer;
	TextView reportButton, startDateButton, endDateButton, nameButton, termButton, classButton, viewPdfButton, dateHeader;
	/**
	 * Multi-page documents that stay open while renderAttendancePage or renderAssignmentPage adds
	 * one page per call. Each is created fresh by its generate method and closed after it is
	 * written.
	 */
	PdfDocument attendancePdf, assignmentPdf;
	Calendar calendar;
	PdfDateDialogFragment dateDialog;
	/**
	 * Zero is the value of Context.MODE_PRIVATE, so the UserDB preferences are opened in private
	 * mode.
	 */
	int privateMode =0;
	/**
	 * Fixed capacities that size the preallocated arrays below; every per-student array uses
	 * maxStudents as its first dimension.
	 */
	int maxStudents = 200;
	int maxDates = 200;
	int maxAssignments = 200;
	int maxNoteRows = 100;
	int maxPeriods = 20;
	/**
	 * Five standards, each filled by loadStandards from a name and value pair in preferences.
	 */
	String[] standardNames = new String[5];
	String[] standardValues = new String[5];
	String blankTextValue = "";
	/**
	 * Indexed by class position from 0 to maxPeriods-1 and filled by loadPeriods for the current
	 * year and term.
	 */
	String[] periodNames = new String[maxPeriods], periodFileNames = new String[maxPeriods];
	/**
	 * Parallel per-student arrays, where index i in each refers to the same student. loadStudents
	 * fills the first three, and loadStudentDetails overwrites them and fills the contact and
	 * guardian fields.
	 */
	String[] studentFirstNames = new String[maxStudents], studentLastNames= new String[maxStudents], studentIds= new String[maxStudents], contactEmails= new String[maxStudents], contactPhones= new String[maxStudents], contactAddresses= new String[maxStudents], guardianOneName= new String[maxStudents], guardianOneEmail= new String[maxStudents], guardianOnePhone= new String[maxStudents], guardianOneAltPhone= new String[maxStudents], guardianTwoName= new String[maxStudents], guardianTwoEmail= new String[maxStudents], guardianTwoPhone= new String[maxStudents], guardianTwoAltPhone= new String[maxStudents];
	/**
	 * Dates of the class's attendance columns, parsed by loadAttendance; index j matches the
	 * second index of attendanceCodes and attendanceSymbols.
	 */
	long[] attendanceDates = new long[maxDates];
	/**
	 * Raw stored code for each student and date; a non-empty code is matched against
	 * attendanceCodeKeys for counting and coloring.
	 */
	String[][] attendanceCodes = new String[maxStudents][maxDates];
	/**
	 * Display label for the code in the same position, looked up through attendanceSymbolLabels.
	 */
	String[][] attendanceSymbols = new String[maxStudents][maxDates];
	/**
	 * Per-student tallies with one column for each of the 12 attendance codes, rebuilt by
	 * computeAttendanceCounts for the chosen date window. The percents are whole numbers.
	 */
	int[][] attendanceCounts =  new int[maxStudents][12];
	int[][] attendancePercents =  new int[maxStudents][12];
	/**
	 * Parallel per-assignment arrays filled by loadAssignments; assignmentDateLabels holds the
	 * month name and day used in the column header.
	 */
	String[] assignmentTitles = new String[maxAssignments], assignmentCategories = new String[maxAssignments], assignmentDateLabels = new String[maxAssignments];
	long[] assignmentDates = new long[maxAssignments];
	int[] assignmentMaxPoints = new int[maxAssignments];
	/**
	 * Raw stored grade text for each student and assignment, passed to GradeCalculator for labels
	 * and colors and checked for MISSING or ABSENT.
	 */
	String[][] assignmentGrades = new String[maxStudents][maxAssignments];
	/**
	 * Results of computeGrades for each student: the formatted final grade text, its numeric
	 * percent (-1 means no grade) and the points-system text.
	 */
	String[] finalGrades = new String[maxStudents];
	double[] finalPercents = new double[maxStudents];
	String[] pointsGrades = new String[maxStudents];
	/**
	 * Display labels for the 12 codes, read in onCreate from the comma list in preferences. An
	 * empty label hides that code's column in the attendance summary.
	 */
	String[] attendanceSymbolLabels = new String[12];
	/**
	 * Code keys and HTML colors share an index: attendanceCodeKeys[k] is drawn in
	 * attendanceColors[k] in the detailed report and is counted in column k of attendanceCounts.
	 */
	String[] attendanceCodeKeys = {"P","UA","TU","AE","TE","W","E","D","C1","C2","C3","C4"};
	String[] attendanceColors = {"#3D8E25","#B14143","#DF713B","#FF7A7A","#FFCE89","#3A3B92","#B4B4B4","#646464","#8A45AE","#57AFE3","#89DD83","#1E1E1E"};
	/**
	 * Six term names; loadTermNames replaces blanks with a numbered default.
	 */
	String[] termNames = new String[6];
	String[] periodLabels = new String[maxPeriods];
	/**
	 * Up to ten categories, packed by loadCategories so that only the first categoryCount slots
	 * are valid.
	 */
	String[] categoryNames = new String[10], categoryWeights = new String[10];
	/**
	 * Per-student category results from computeGrades, in the category order GradeCalculator
	 * returns. A cell holds an empty string where the category has no possible points.
	 */
	String[][] categoryEarned = new String[maxStudents][10],categoryPercents = new String[maxStudents][10], categoryPossible = new String[maxStudents][10];
	/**
	 * Per-student notes filled by loadNotes; for student i the second index runs up to
	 * noteCounts[i].
	 */
	long[][] noteDates = new long[maxStudents][maxNoteRows];
	String[][] noteDateLabels = new String[maxStudents][maxNoteRows], noteTexts = new String[maxStudents][maxNoteRows], noteLabels = new String[maxStudents][maxNoteRows];
	int[] noteCounts = new int[maxStudents];
	/**
	 * One HTML page per slot for whichever paged report is being built. Both paged generators
	 * reuse this array and pageCount.
	 */
	String[] htmlPages = new String[maxAssignments];
	//End Variable Declarations---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All data for the screen comes from the UserDB preferences; the editor is kept so the
		// name-format choice can be saved.
		prefs = getSharedPreferences("UserDB", privateMode);
		prefsEditor = prefs.edit();
		// Resolves the theme's selectable background so the text buttons below show touch
		// feedback; every button reuses outValue.resourceId.
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		todayLabel = sdf.format(date);
		calendar = Calendar.getInstance();  
		// The launching screen must supply these extras: getExtras is used without a null check,
		// and deviceType must be non-null for the equals calls below.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		currentTerm = extras.getInt("currentMP");
		currentClass = extras.getInt("currentPeriod");
		currentYear = extras.getInt("currentYear");
		deviceType = extras.getString("deviceType");
		byPassSubscription = extras.getBoolean("byPassSubscription");
		subscriptionActive = extras.getBoolean("isSubscriptionActive");
		// How many classes and terms the popup menus offer, 10 and 6 by default.
		visibleClassCount = prefs.getInt("visibleClasses",10);
		visibleTermCount = prefs.getInt("visibleTerms"+currentYear,6);
		// Phones are locked to portrait; only the two tablet device types may rotate.
		if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
			
		// Packs year, term and class into one key. For example, year 5, term 2 and class 3 give
		// 50000 + 200 + 3 = 50203. The same formula is repeated wherever term or class changes,
		// and the key stays unique only while term and class are below 100.
		periodKey = (currentYear*10000)+(currentTerm*100)+currentClass;
		scale = extras.getFloat("scale");
		// Base spacing of 5 dp in pixels, so scale 2.0 gives 10 px; most paddings below are
		// multiples of it.
		spacingUnit = (int)(scale*5);
		nameType = prefs.getString("nameType","name");
		includePercent = prefs.getBoolean("includePercent",true);
				
		DecimalFormatSymbols defaultSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
		// Decimal separator used for percents: the stored choice, or else the device locale's
		// separator.
		decimalSeparator = prefs.getString("dseparator",""+defaultSymbols.getDecimalSeparator());
		// The stored list starts with a placeholder entry, so the label for code k sits at index
		// k+1, and the list must hold at least 13 entries.
		String[] storedSymbolLabels = prefs.getString("defaultAttendanceSymbols",getString(R.string.defaultAttendanceSymbols)).split(",");
		for(int i=0;i<12;i++){
			attendanceSymbolLabels[i] = storedSymbolLabels[i+1];}
			
		loadStandards();
		
		Point size = new Point();
		// Screen size in pixels. Dividing the width by scale gives the width in dp, which picks
		// the layout tier below.
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		screenWidthDp = (int)(size.x/scale);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		sv.setFillViewport(true);
		LinearLayout linearLayoutMain = new LinearLayout(this);
		linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
		linearLayoutMain.setBackgroundColor(Color.WHITE);
		linearLayoutMain.setGravity(Gravity.CENTER_HORIZONTAL);
		// Three padding tiers by width: under 450 dp, two spacing units; under 900 dp, a tenth of
		// the width on each side; otherwise a quarter. For example, 1440 px at scale 2.0 is 720
		// dp, which gives 144 px of side padding.
		if (screenWidthDp<450){
			linearLayoutMain.setPadding(spacingUnit*2,0,spacingUnit*2,0);}
		else if(screenWidthDp < 900) {
			linearLayoutMain.setPadding(screenWidth/10,0,screenWidth/10,0);}
		else{
			linearLayoutMain.setPadding(screenWidth/4,spacingUnit,screenWidth/4,spacingUnit);}
		linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		// A toolbar created in code becomes the action bar so the home arrow can close the screen
		// through onOptionsItemSelected.
		android.support.v7.widget.Toolbar toolbar = new android.support.v7.widget.Toolbar(this);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The back arrow is tinted white to match the white title on the toolbar color.
		Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
		upArrow.setColorFilter(Color.rgb(255,255,255), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		toolbar.setTitleTextColor(Color.WHITE);
		// The title shows currentYear plus one, followed by the report menu name.
		getSupportActionBar().setTitle((getString(R.string.Year)+" "+(currentYear+1)+" "+getString(R.string.MenuPDFTextReports)));
		toolbar.setElevation(10);
		linearLayout.addView(toolbar);
		reportContainer = new LinearLayout(this);
		reportContainer.setOrientation(LinearLayout.VERTICAL);
		reportContainer.setPadding(spacingUnit*2,spacingUnit,spacingUnit*2,spacingUnit);
		
		LinearLayout termRow = new LinearLayout(this);
		termRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout reportRow = new LinearLayout(this);
		reportRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout dateRow = new LinearLayout(this);
		dateRow.setOrientation(LinearLayout.HORIZONTAL);
		// Base text size in sp; the buttons use textSize+4 and the view button textSize+8.
		textSize = 15;
		// Header width is the screen width less 50 dp, so 1440 px at scale 2.0 gives 1340 px.
		int sectionHeaderWidth = (int) (screenWidth-(50*scale+0.5f));
		int fieldWidth = (int)(160*scale+0.5f);;
		// Defaults for narrow screens, widened below. Over 900 dp the substitute button gets a
		// sixth of the width and the fields 240 dp; over 700 dp it gets a fifth and the fields 200
		// dp. For example, 720 dp over 1440 px at scale 2.0 gives 288 px and 400 px.
		int buttonWidth = screenWidth/3;
		if(screenWidthDp>900){
			buttonWidth = screenWidth/6;
			fieldWidth = (int)(240*scale);}
		else if(screenWidthDp>700){
			buttonWidth = screenWidth/5;
			fieldWidth = (int)(200*scale);}
		
		TextView headerTerm = new TextView(this);
		headerTerm.setWidth(sectionHeaderWidth);
		headerTerm.setText("\n" + getString(R.string.PDFTermHeader));
		headerTerm.setTextSize(textSize);
		headerTerm.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
		headerTerm.setTextColor(Color.rgb(54,54,54));
		headerTerm.setTypeface(null,Typeface.BOLD);
		termButton = new TextView(this);
		termButton.setWidth(fieldWidth);
		termButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		termButton.setTextSize(textSize+4);
		termButton.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit);
		termButton.setClickable(true);
		termButton.setBackgroundResource(outValue.resourceId);
		termButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTermList(termButton);}
				});
		// Term names must be loaded before the term button can show termNames[currentTerm].
		loadTermNames();
		termButton.setText(termNames[currentTerm]);
		classButton = new TextView(this);
		classButton.setWidth(fieldWidth);
		classButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		classButton.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit);
		classButton.setTextSize(textSize+4);
		classButton.setClickable(true);
		classButton.setBackgroundResource(outValue.resourceId);
		classButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showClassList(classButton);}
				});
		// Loads the class names for the current term. applySelectionLock then sets the class
		// button's text, which nothing else in onCreate sets.
		loadPeriods();
		termRow.addView(termButton);
		termRow.addView(classButton);
		// May reset term and class to 0 and recompute periodKey when no subscription applies, so
		// it must run after both buttons exist and before anything reads
		// periodNames[currentClass].
		applySelectionLock();
		
		TextView headerReport = new TextView(this);
		headerReport.setWidth(sectionHeaderWidth);
		headerReport.setText("\n" + getString(R.string.PDFReportHeader));
		headerReport.setTextSize(textSize);
		headerReport.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
		headerReport.setTextColor(Color.rgb(54,54,54));
		headerReport.setTypeface(null,Typeface.BOLD);
		reportButton = new TextView(this);
		reportButton.setWidth(fieldWidth);
		reportButton.setTextSize(textSize+4);
		reportButton.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
		reportButton.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit);
		// Until a report is picked, the button reads Select in the alert color; the report popup
		// switches it to the toolbar color.
		reportButton.setText(getString(R.string.Select));
		reportButton.setClickable(true);
		reportButton.setBackgroundResource(outValue.resourceId);
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showReportList(reportButton);}
		});
		nameButton = new TextView(this);
		nameButton.setWidth(fieldWidth);
		nameButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		nameButton.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit );
		nameButton.setTextSize(textSize+4);
		nameButton.setClickable(true);
		nameButton.setBackgroundResource(outValue.resourceId);
		nameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNameOptions(nameButton); }
			});
	// Labels the name-format button from the saved nameType; any value other than name or id is
	// shown as name and ID.
	if(nameType.equals("name")){
		nameButton.setText(getString(R.string.UseName));}
	else if(nameType.equals("id")){
		nameButton.setText(getString(R.string.UseId));}
	else{
		nameButton.setText(getString(R.string.UseNameAndID));}
		reportRow.addView(reportButton);
		reportRow.addView(nameButton);
		dateHeader = new TextView(this);
		dateHeader.setWidth(sectionHeaderWidth);
		dateHeader.setText("\n" + getString(R.string.PDFDateHeader));
		dateHeader.setTextSize(textSize);
		dateHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
		dateHeader.setTextColor(Color.rgb(54,54,54));
		dateHeader.setTypeface(null,Typeface.BOLD);
		startDateButton = new TextView(this);
		startDateButton.setWidth(fieldWidth);
		startDateButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		startDateButton.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit);
		startDateButton.setTextSize(textSize+4);
		startDateButton.setClickable(true);
		startDateButton.setBackgroundResource(outValue.resourceId);
		startDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tells the shared date picker callback which bound to set. The calendar is seeded
				// with the current start date, or with now when none is set yet.
				dateTarget = "start";
				if (startDate == 0){
					calendar.setTimeInMillis(System.currentTimeMillis());}
				else {
					calendar.setTimeInMillis(startDate);}
				showDatePicker();
				}
			});
		endDateButton = new TextView(this);
		endDateButton.setWidth(fieldWidth);
		endDateButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		endDateButton.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit);
		endDateButton.setTextSize(textSize+4);
		endDateButton.setText(getString(R.string.PDFEndDate));
		endDateButton.setClickable(true);
		endDateButton.setBackgroundResource(outValue.resourceId);
		endDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the start button but for the end bound; endDate is normally non-zero
				// because it starts at the current time.
				dateTarget = "end";
				if (endDate == 0){
					calendar.setTimeInMillis(System.currentTimeMillis());}
				else {
					calendar.setTimeInMillis(endDate);}
				showDatePicker();
					}
				});
		// Shows the initial end date, which is the time the activity object was created.
		Date endDateLabel = new Date(endDate);
		endDateButton.setText(sdf.format(endDateLabel));
		dateRow.addView(startDateButton);
		dateRow.addView(endDateButton);
		viewPdfButton = new TextView(this);
		viewPdfButton.setGravity(Gravity.CENTER);
		viewPdfButton.setTextSize(textSize+8);
		viewPdfButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		viewPdfButton.setPadding(spacingUnit*6,spacingUnit,spacingUnit*6,spacingUnit);
		viewPdfButton.setText(getString(R.string.MenuViewPDF));
		viewPdfButton.setClickable(true);
		viewPdfButton.setBackgroundResource(outValue.resourceId);
		viewPdfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds and opens the PDF for the selections currently on screen.
				generateReport();}
				});
		// The date row starts hidden; showReportList shows it for the report types that filter by
		// a date window.
		dateHeader.setVisibility(View.GONE);
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
		LinearLayout buttonViewPDFRow = new LinearLayout(this);
		buttonViewPDFRow.setGravity(Gravity.CENTER);
		buttonViewPDFRow.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit*4);
		buttonViewPDFRow.addView(viewPdfButton);
		TextView substituteDocs = new TextView(this);
		substituteDocs.setGravity(Gravity.CENTER);
		substituteDocs.setWidth(buttonWidth);
		substituteDocs.setTextSize(textSize+8);
		substituteDocs.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		substituteDocs.setPadding(spacingUnit,spacingUnit*2,spacingUnit,spacingUnit*2);
		substituteDocs.setText(getString(R.string.SubstituteDocuments));
		substituteDocs.setBackgroundResource(outValue.resourceId);
		substituteDocs.setClickable(true);
		substituteDocs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View View) {
				// Opens the substitute documents screen with the same class, term, year, scale and
				// subscription context this screen received.
				Intent intentSubstituteDocs = new Intent(PDFTextReports.this,PDFSubstituteReports.class);
				intentSubstituteDocs.putExtra("currentClass",currentClass);
				intentSubstituteDocs.putExtra("currentTerm",currentTerm);
				intentSubstituteDocs.putExtra("currentYear",currentYear);
				intentSubstituteDocs.putExtra("scale",scale);
				intentSubstituteDocs.putExtra("deviceType",deviceType);
				intentSubstituteDocs.putExtra("byPassSubscription",byPassSubscription);
				intentSubstituteDocs.putExtra("isSubscriptionActive",subscriptionActive);
				startActivity(intentSubstituteDocs);}
			});
		LinearLayout line = new LinearLayout(this);
		line.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
		// 20 dp spacer between the form and the view button.
		int gap = (int) (20*scale);
		TextView blank = new TextView(this);
		blank.setText(" ");
		blank.setHeight(gap);
		GradientDrawable bgShape = new GradientDrawable();
		bgShape.setCornerRadius(20);
		bgShape.setColor(Color.rgb(120,120,120));
		TextView subscriptionNotice = new TextView(this);
		subscriptionNotice.setPadding(spacingUnit*4,spacingUnit*4,spacingUnit*4,spacingUnit*4);
		subscriptionNotice.setTextSize(16);
		subscriptionNotice.setBackground(bgShape);
		subscriptionNotice.setTextColor(Color.WHITE);
		// Built after applySelectionLock, so on a locked screen it names the first class.
		subscriptionNotice.setText(getString(R.string.PDFReportsFor) + " "+periodNames[currentClass]+" "+getString(R.string.ActivateSubscriptionForPDFReports));
		reportContainer.addView(headerTerm);
		reportContainer.addView(termRow);
		reportContainer.addView(headerReport);
		reportContainer.addView(reportRow);
		reportContainer.addView(dateHeader);
		reportContainer.addView(dateRow);
		linearLayoutMain.addView(reportContainer);
		linearLayoutMain.addView(blank);
		linearLayoutMain.addView(buttonViewPDFRow);
		// The notice is added only when there is neither a bypass nor an active subscription, the
		// same condition that puts a watermark on every report.
		if(!byPassSubscription) {
			if(!subscriptionActive) {
				linearLayoutMain.addView(subscriptionNotice);}}
		linearLayoutMain.addView(line);
		linearLayoutMain.addView(substituteDocs);
		sv.addView(linearLayoutMain);
		linearLayout.addView(sv);
		setContentView(linearLayout);
			}
		
		/**
		 * Sets startDate and its button to the class's first attendance date, or to now when there
		 * are none. The stored list has a leading and a trailing placeholder, so the count is its
		 * length minus 2: ' ,a,b, ' splits into 4 parts and gives 2. dates[1] is the first real
		 * entry.
		 */
		public void refreshAttendanceDates(){
			int dateCount = prefs.getString("date"+periodKey," , ").split(",").length-2;
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
			Date date = null;
			if (dateCount > 0){
				String[] dates = prefs.getString("date"+periodKey,",").split(",");
				// A value containing a dot is read as seconds with a fraction and converted to
				// milliseconds, so 12.5 becomes 12500; any other value is already in milliseconds.
				if(dates[1].contains(".")){
					long firstLongTime = (long)(1000*Double.parseDouble(dates[1]));
					date = new Date(firstLongTime);
					startDate = firstLongTime;}
				else {
					long firstLongTime = Long.parseLong(dates[1]);
					date = new Date(firstLongTime);
					startDate = firstLongTime;}
				}
			else {
				date = new Date(System.currentTimeMillis());
				startDate = System.currentTimeMillis();}
			startDateButton.setText(sdf.format(date));
			}
			
		/**
		 * Works like refreshAttendanceDates but for assignments. The count comes from the title
		 * list and the first date from the Adate list, so both lists must have the same number of
		 * entries.
		 */
		public void refreshAssignmentDates(){
			int dateCount = prefs.getString("title"+periodKey," , ").split(",").length-2;
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
			Date date = null;
				if (dateCount > 0){
					String[] dates = prefs.getString("Adate"+periodKey,",").split(",");
					if(dates[1].contains(".")){
						long firstLongTime = (long)(1000*Double.parseDouble(dates[1]));
						date = new Date(firstLongTime);
						startDate = firstLongTime;}
					else {
						long firstLongTime = Long.parseLong(dates[1]);
						date = new Date(firstLongTime);
						startDate = firstLongTime;}
					}
				else {
					date = new Date(System.currentTimeMillis());
					startDate = System.currentTimeMillis();}
			startDateButton.setText(sdf.format(date));
				}
			
		/**
		 * Uses earliestNoteTime from the last loadNotes call as the start of the window;
		 * showReportList calls loadStudents and loadNotes just before this.
		 */
		public void refreshNoteDates(){
			//Get the earliest note from the current class and then set this value to start time
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
			Date displayDate = null;
			if (earliestNoteTime > 0){
				displayDate = new Date(earliestNoteTime);
				startDate = earliestNoteTime;}
			else {
				displayDate = new Date(System.currentTimeMillis());
				startDate = System.currentTimeMillis();}
			startDateButton.setText(sdf.format(displayDate));
			}
			
		/**
		 * Each standard takes three fields after a leading placeholder, so standard i's name is at
		 * i*3+1 and its value at i*3+2; standard 1 reads indexes 4 and 5.
		 */
		public void loadStandards() {
			String[] values = prefs.getString("standardValues", getString(R.string.StandardsString)).split(",");
			for(int i=0;i<5;i++){
				standardNames[i] = values[i*3+1];
				standardValues[i] = values[i*3+2];
				}
			}
		
		/**
		 * Reads the class roster for periodKey, with four fields per student after a leading
		 * placeholder, so 10 entries give (10-2)/4 = 2 students. Only first name, last name and ID
		 * are taken; joined, they form the key for every per-student preference read later.
		 */
		public void loadStudents(){
			String[] students = prefs.getString("classStudentNames"+periodKey," , ").split(",");
			studentCount = (students.length-2)/4;
			for(int i=0;i<studentCount;i++){
				studentFirstNames[i] = students[i*4+1];
				studentLastNames[i] = students[i*4+2];
				studentIds[i] = students[i*4+3];
				}
			}
		
		/**
		 * Fills the contact and guardian fields for each student from a per-year record keyed by
		 * the same name and ID, and decides which optional columns the contact report shows. When
		 * a student has no stored record, the default string still contains every index read
		 * below.
		 */
		public void loadStudentDetails() {
			showNotesColumn = false;
			showGuardianOneColumn = false;
			showGuardianTwoColumn = false;
			for(int i=0;i<studentCount;i++) {
				String student = prefs.getString("year"+currentYear+studentFirstNames[i]+studentLastNames[i]+studentIds[i]," ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
				String[] values = student.split(",");
				// The record's own name and ID replace the roster values, so later keys built from
				// these arrays use the record's spelling.
				studentFirstNames[i] = values[1];
				studentLastNames[i] = values[2];
				studentIds[i] = values[3];
				contactPhones[i] = values[7];
				contactEmails[i] = values[8];
				contactAddresses[i] = values[9];
				// The notes column appears as soon as one student has a non-empty address.
				if(!contactAddresses[i].equals("")){
					showNotesColumn = true;}
				guardianOneName[i] = values[15];
				guardianOnePhone[i] = values[16];
				guardianOneAltPhone[i] = values[17];
				guardianOneEmail[i] = values[18];
				// A guardian column is shown if any student has any guardian field filled; once
				// the flag is set, the checks are skipped for later students.
				if (!showGuardianOneColumn){
					if(!guardianOneName[i].equals("")){
						showGuardianOneColumn = true;}
					if(!guardianOnePhone[i].equals("")){
						showGuardianOneColumn = true;}
					if(!guardianOneAltPhone[i].equals("")){
						showGuardianOneColumn = true;}
					if(!guardianOneEmail[i].equals("")){
						showGuardianOneColumn = true;}
						}
				guardianTwoName[i] = values[21];
				guardianTwoPhone[i] = values[22];
				guardianTwoAltPhone[i] = values[23];
				guardianTwoEmail[i] = values[24];
				if (!showGuardianTwoColumn){
					if(!guardianTwoName[i].equals("")){
						showGuardianTwoColumn = true;}
					if(!guardianTwoPhone[i].equals("")){
						showGuardianTwoColumn = true;}
					if(!guardianTwoAltPhone[i].equals("")){
						showGuardianTwoColumn = true;}
					if(!guardianTwoEmail[i].equals("")){
						showGuardianTwoColumn = true;}}
			}
		}
		
		/**
		 * Needs dateCount from loadCounts and the roster from loadStudents. For each student it
		 * copies dateCount stored codes and maps each one to its label through the parallel key
		 * and label arrays. It then parses the shared date list the same way
		 * refreshAttendanceDates does.
		 */
		public void loadAttendance(){
			for(int i=0;i<studentCount;i++){
				String studentKey = studentFirstNames[i]+studentLastNames[i]+studentIds[i];
				String[] values = prefs.getString("attendance"+periodKey+studentKey," , ").split(",");
				for(int j=0;j<dateCount;j++){
					attendanceCodes[i][j] = values[j+1];
					if (attendanceCodes[i][j].equals("")){
						attendanceSymbols[i][j] = "";}
					else{
					// A non-empty code that matches none of the 12 keys leaves its symbol slot
					// unchanged.
					for(int k=0;k<12;k++){
						if(attendanceCodes[i][j].equals(attendanceCodeKeys[k])){
							attendanceSymbols[i][j] = attendanceSymbolLabels[k];}
							}
					}
				}
			}
			//Load Attendance Dates
			String[] loadDates = prefs.getString("date"+periodKey," , ").split(",");
			// Values containing a dot are fractional seconds and are multiplied by 1000; any other
			// value is taken as milliseconds.
			for(int i=0;i<dateCount;i++){
				if(loadDates[i+1].contains(".")){
					attendanceDates[i] = (long)(1000*Double.parseDouble(loadDates[i+1]));}
				else {
					attendanceDates[i] = Long.parseLong(loadDates[i+1]);}
				}
			}

	/**
	 * Loads every student's notes for periodKey and tracks the earliest note time. The tracker
	 * starts at now, so a class with no earlier notes keeps the current time. Each note takes
	 * three fields after a leading placeholder (date, text and label), so 8 entries give (8-2)/3 =
	 * 2 notes.
	 */
	void loadNotes(){
		earliestNoteTime = System.currentTimeMillis();
		//Loop through all students and get their notes then save these values in a new array
		for(int i=0;i<studentCount;i++){
			String noteKey = "sNotes"+periodKey+studentFirstNames[i]+studentLastNames[i]+studentIds[i];
			String[] noteValues = prefs.getString(noteKey," , ").split(",");
			noteCounts[i] = (noteValues.length-2)/3;
			for(int j=0;j<noteCounts[i];j++){
					// A date that fails to parse is replaced by the current time instead of
					// failing the whole report.
					try {
						if(noteValues[j*3+1].contains(".")){
							noteDates[i][j] = (long)(1000.0* Double.parseDouble(noteValues[j*3+1]));}
						else{
							noteDates[i][j] = Long.parseLong(noteValues[j*3+1]);}
						}
					catch(NumberFormatException e){
						noteDates[i][j] = System.currentTimeMillis();}
					if(earliestNoteTime>noteDates[i][j]){
						earliestNoteTime = noteDates[i][j];}
					CalendarSeatingHelper dateHelper = new CalendarSeatingHelper();
					// Label shown in the notes table, built from the month name and the day of the
					// month.
					noteDateLabels[i][j] = dateHelper.getMonthName(PDFTextReports.this,noteDates[i][j])+" "+dateHelper.getDayOfMonth(PDFTextReports.this,noteDates[i][j]);
					// Stored text uses *! for commas, because commas separate the fields, and |
					// for line breaks, which become HTML breaks.
					noteTexts[i][j] = noteValues[j*3+2].replace("*!",",").replace("|","<br>");
					noteLabels[i][j] = noteValues[j*3+3];
					}
				}
			}
			
	/**
	 * For each student and code, counts the attendance dates that fall inside the inclusive
	 * window, then turns each count into a whole percent of the dates in the window; 3 of 8 dates
	 * gives 300/8 = 37. rowCount must be above zero, and generateReport only calls this after
	 * finding at least one date in range.
	 */
	public void computeAttendanceCounts(){
		int rowCount = 0;
		for(int i=0;i<dateCount;i++){
			if(attendanceDates[i]>=startDate && attendanceDates[i]<=endDate){
					rowCount = rowCount + 1;}
				}
		// Counts are reset first because the arrays keep their values between reports.
		for(int i=0;i<studentCount;i++){
			for (int j=0;j<12;j++){
				attendanceCounts[i][j] = 0;
				attendancePercents[i][j] = 0;}
			for (int j=0;j<dateCount;j++){
				if(attendanceDates[j]>=startDate && attendanceDates[j]<=endDate){
						for (int k=0;k<12;k++){
							if(attendanceCodes[i][j].equals(attendanceCodeKeys[k])){
								attendanceCounts[i][k] = attendanceCounts[i][k] + 1;}
							}
					}
				}
			for (int j=0;j<12;j++){
				// Integer division truncates, so the percents of one student need not add up to
				// 100.
				attendancePercents[i][j] = (100*attendanceCounts[i][j])/rowCount;}
			}
		}
		
	/**
	 * Needs assignmentCount from loadCounts and the roster. Reads four parallel lists for the
	 * class, each with a leading placeholder, then each student's grade list. Every list must have
	 * at least assignmentCount entries after the placeholder.
	 */
	public void loadAssignments(){
		//Load Assignment Dates
			String assignmentTitleLoad = prefs.getString("title"+periodKey,"");
			String assignmentMXPLoad = prefs.getString("mxp"+periodKey,"");
			String assignmentCatLoad = prefs.getString("Acat"+periodKey,"");
			String assignmentDateLoad = prefs.getString("Adate"+periodKey,"");
			String[] assignmentTitleVals = assignmentTitleLoad.split(",");
			String[] assignmentMXPVals = assignmentMXPLoad.split(",");
			String[] assignmentCatVals = assignmentCatLoad.split(",");
			String[] assignmentDateVals = assignmentDateLoad.split(",");
			for(int i=0;i<assignmentCount;i++){
				assignmentTitles[i] = assignmentTitleVals[i+1];
				if(assignmentDateVals[i+1].contains(".")){
					assignmentDates[i] = (long)(1000*Double.parseDouble(assignmentDateVals[i+1]));}
				else {
					assignmentDates[i] = Long.parseLong(assignmentDateVals[i+1]);}
				// Maximum points may be stored with a fraction; the cast drops it, so 10.0 becomes
				// 10.
				assignmentMaxPoints[i] = (int)Double.parseDouble(assignmentMXPVals[i+1].trim());
				assignmentCategories[i] = assignmentCatVals[i+1];
				// Column header label: the month name followed by the day of the month.
				CalendarSeatingHelper dateHelper = new CalendarSeatingHelper();
				assignmentDateLabels[i] = dateHelper.getMonthName(PDFTextReports.this,assignmentDates[i])+" "+dateHelper.getDayOfMonth(PDFTextReports.this,assignmentDates[i]);
					}
			for(int i=0;i<studentCount;i++){
				String assignmentKey = "as"+periodKey+studentFirstNames[i]+studentLastNames[i]+studentIds[i];
				String[] gradeVals = prefs.getString(assignmentKey," , ").split(",");
				for(int k=0;k<assignmentCount;k++){
					assignmentGrades[i][k] = gradeVals[k+1];}
				}
			}
			
		/**
		 * Reads name and weight pairs and keeps only the pairs with a name, packed to the front.
		 * For example, ' ,HW,40,,0,Tests,60, ' gives 3 pairs; the empty middle one is skipped,
		 * leaving HW and Tests in slots 0 and 1 with categoryCount 2. The default string holds ten
		 * empty pairs.
		 */
		public void loadCategories() {
			String assignmentWVal = prefs.getString("w"+periodKey," ,,0,,0,,0,,0,,0,,0,,0,,0,,0,,0, ");
			String[] values = assignmentWVal.split(",");
			int catSize = (values.length-2)/2;
			categoryCount = 0;
			for(int i=0;i<catSize;i++) {
				if(!values[i*2+1].equals("")) {
					categoryNames[categoryCount] = values[i*2+1];
					categoryWeights[categoryCount] = values[i*2+2];
					categoryCount = categoryCount + 1;}
				}
		}

		/**
		 * Fills finalPercents, finalGrades, pointsGrades and the category arrays for each student
		 * through GradeCalculator. It reads useLetterGrades, standardEnabled, weightingEnabled and
		 * categoryEnabled, so generateReport sets those first.
		 */
		public void computeGrades() {
			//Calculate final grade, points system grade and category grades
			GradeCalculator gc = new GradeCalculator();
			for(int i=0;i<studentCount;i++) {
				String studentKey = studentFirstNames[i]+studentLastNames[i]+studentIds[i];
				finalPercents[i] = gc.getStudentGrade(PDFTextReports.this,studentKey, periodKey);
				// The points-system text is computed only when standards and weighting are both
				// off, the only case in which the grade tables print it.
				if(standardEnabled || weightingEnabled) {}
				else{
					pointsGrades[i] = gc.getPointsText(PDFTextReports.this,studentKey, periodKey);}
				// getStudentGrade returns -1 when there is no grade. Letter grades show the letter
				// followed by the one-decimal percent in parentheses, and otherwise the percent
				// stands alone, such as 85.0%.
				if(finalPercents[i] == -1) {
					finalGrades[i] = getString(R.string.NoGradeText);}
				else {
					if (useLetterGrades) {
						String letterGrade = gc.getLetterGrade(PDFTextReports.this,finalPercents[i], periodKey);
						finalGrades[i] = letterGrade+"   ("+formatPercent(finalPercents[i])+"%)";}
					else {
						finalGrades[i] = formatPercent(finalPercents[i])+"%";}
						}
				if(categoryEnabled) {
					// Scores come as earned and possible pairs, so category j uses indexes 2j and
					// 2j+1. Zero possible points leaves the cells blank and avoids a division by
					// zero; otherwise 45 of 50, for example, gives 90%.
					float[] scores = gc.getCategoryTotals(PDFTextReports.this, periodKey, studentKey);
					for(int j=0;j<(scores.length)/2;j++) {
						if(scores[(j*2)+1]==0) {
							categoryEarned[i][j] = "";
							categoryPossible[i][j] = "";
							categoryPercents[i][j] = "";}
						else {
							categoryEarned[i][j] = ""+scores[j*2];
							categoryPossible[i][j] = ""+scores[(j*2)+1];
							categoryPercents[i][j] = formatWholePercent(100*scores[j*2]/scores[(j*2)+1])+"%";}
							}
						}
					}
				}

	  /**
	   * Entry point of the view button. It refreshes the counts for the current periodKey, then
	   * runs the load, compute and generate chain for the chosen report, or shows an alert when
	   * the class has no students, dates or assignments. reportType is compared with the localized
	   * titles, so these checks must use the same strings as showReportList.
	   */
	  public void generateReport(){
		  if(!reportType.equals("")){
				loadCounts();
				//Generate report according to Report Type
				if(reportType.equals(getString(R.string.StudentContactReportPDF))){
					if(studentCount>0){
						loadStudents();
						loadStudentDetails();
						generateContactPdf();}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
						}
				if(reportType.equals(getString(R.string.PDFAttendanceSummary))){
					// Roster and codes are loaded before the student check; with zero students
					// their loops do nothing.
					loadStudents();
					loadAttendance();
					if(studentCount>0){
						boolean attendanceInDateRange = false;
						// At least one attendance date must lie inside the inclusive window, which
						// also keeps the divisor in computeAttendanceCounts above zero.
						if(dateCount>0){
							for(int i=0;i<dateCount;i++){
								if(attendanceDates[i]>=startDate && attendanceDates[i]<=endDate){
									attendanceInDateRange = true;}
										}
							if(attendanceInDateRange){
								computeAttendanceCounts();
								generateAttendanceSummaryPdf();}
							else{
								showAlert(getString(R.string.Alert),getString(R.string.NoAttendanceInRange));}
							}
						else{
							showAlert(getString(R.string.Alert),getString(R.string.NoAttendanceAvailable));}
						}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
						}
				// The detailed report checks its own window inside generateDetailedAttendancePdf.
				if(reportType.equals(getString(R.string.AttendanceDetailedReportPDF))){
					if(studentCount>0){
						if(dateCount>0){
							loadStudents();
							loadAttendance();
							generateDetailedAttendancePdf();}
						else{
							showAlert(getString(R.string.Alert),getString(R.string.NoAttendanceAvailable));}
						}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
						}
				if(reportType.equals(getString(R.string.PDFGradesSummary))){
					if(studentCount>0){
						if(assignmentCount>0){
							// The second field of the grade scale says whether letter grades are
							// used; it is false in the default scale.
							String gradeScale = prefs.getString("gradeScale"+periodKey," ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
							String[] values = gradeScale.split(",");
							if(values[1].equals("true")){
								useLetterGrades = true;}
							else{
								useLetterGrades = false;}
							standardEnabled = prefs.getBoolean("standardEnabled"+periodKey,false);
							categoryEnabled = prefs.getBoolean("categoryEnabled"+periodKey, false);
							weightingEnabled = prefs.getBoolean("weightingEnabled"+periodKey, false);
							// The settings are loaded before computeGrades, which reads them.
							if(categoryEnabled) {
								loadCategories();}
							loadStudents();
							loadAssignments();
							computeGrades();
							generateGradesPdf();}
						else{
							showAlert(getString(R.string.Alert),getString(R.string.NoAssignmentsAvailable));}
						}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
						}
				// Same preparation as the grades summary, followed by the assignment grid filtered
				// by the window.
				if(reportType.equals(getString(R.string.PDFAssignmentSummary))){
					if(studentCount>0){
						if(assignmentCount>0){
							categoryEnabled = prefs.getBoolean("categoryEnabled"+periodKey, false);
							weightingEnabled = prefs.getBoolean("weightingEnabled"+periodKey, false);
							standardEnabled = prefs.getBoolean("standardEnabled"+periodKey,false);
							String gradeScale = prefs.getString("gradeScale"+periodKey," ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
							String[] values = gradeScale.split(",");
							if(values[1].equals("true")){
								useLetterGrades = true;}
							else{
								useLetterGrades = false;}
							if(categoryEnabled) {
								loadCategories();}
							loadStudents();
							loadAssignments();
							computeGrades();
							generateAssignmentSummaryPdf();}
						else{
							showAlert(getString(R.string.Alert),getString(R.string.NoAssignmentsAvailable));}
						}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
						}
				// The missing-assignment report covers every assignment and ignores the date
				// window.
				if(reportType.equals(getString(R.string.MissingAssignmentReport))){
					if(studentCount>0){
						if(assignmentCount>0){
							loadStudents();
							loadAssignments();
							generateMissingAssignmentsPdf();}
						else{
							showAlert(getString(R.string.Alert),getString(R.string.NoAssignmentsAvailable));}
						}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
						}
				// Notes are loaded again here so the latest ones are included; generateNotesPdf
				// then filters them by the window.
				if(reportType.equals(getString(R.string.StudentNotes))){
					if(studentCount>0){
						loadStudents();
						loadNotes();
						generateNotesPdf();}
					else{
						showAlert(getString(R.string.Alert),getString(R.string.NoStudentsInThisClass));}
							}
				}
		else{
			showAlert(getString(R.string.Alert),getString(R.string.SelectReportType));}}
	  	
	/**
	 * Works out the three counts for the current periodKey from list lengths, each list having a
	 * leading and a trailing placeholder. A missing list defaults to ' , ', which splits into two
	 * entries and gives 0. A roster of 14 entries gives (14-2)/4 = 3 students.
	 */
	public void loadCounts(){
		String[] students = prefs.getString("classStudentNames"+periodKey," , ").split(",");
		studentCount = (students.length-2)/4;
		String[] dates = prefs.getString("date"+periodKey," , ").split(",");
		dateCount = dates.length-2;
		String[] assignments = prefs.getString("title"+periodKey," , ").split(",");
		assignmentCount = assignments.length-2;
		}
		
	/**
	 * Builds a one-page contact table, one row per student with name, email and phone. Address and
	 * guardian columns are added only when some student has data for them. The page is rendered
	 * through an off-screen WebView into a single-page PdfDocument and handed to a PDF viewer.
	 */
	public void generateContactPdf(){
			StringBuilder html = new StringBuilder();
			html.append("<body style='margin:60;'>" + periodNames[currentClass] + " " + getString(R.string.StudentInformation) + "<BR><BR>");
			html.append("<html><head>" + getStyleSheet() + "</head>");
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					// Without a bypass or an active subscription, a faint watermark div styled by
					// getStyleSheet is laid over the table.
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			html.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
			for(int i=0;i<studentCount;i++){
				html.append("<TR>");
				html.append("<TD><B><FONT SIZE=3>"+studentFirstNames[i]+"&nbsp"+studentLastNames[i]+"</B><BR/>");
				html.append(contactEmails[i]+"<BR/>");
				html.append(contactPhones[i]+"</TD>");
				if(showNotesColumn){
					// Stored addresses use !* for line breaks.
					html.append("<TD><FONT SIZE=3>"+contactAddresses[i].replace("!*","<BR/>")+"</TD>");}
				if(showGuardianOneColumn){
					html.append("<TD><FONT SIZE=3>"+guardianOneName[i]+"<BR/>");
					html.append(guardianOnePhone[i]+"&nbsp"+guardianOneAltPhone[i]+"<BR/>");
					html.append(guardianOneEmail[i]+"</TD>");}
				if(showGuardianTwoColumn){
					html.append("<TD><FONT SIZE=3>"+guardianTwoName[i]+"<BR/>");
					html.append(guardianTwoPhone[i]+"&nbsp"+guardianTwoAltPhone[i]+"<BR/>");
					html.append(guardianTwoEmail[i]+"</TD>");}
				html.append("</TR>");}
			html.append("</TABLE>");
			// The file name is the class name with characters reserved in file names replaced by
			// dashes, so Math/Sci becomes Math-Sci_Student_Info.pdf.
			final File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/"+ periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-")+"_Student_Info.pdf");
			int pageWidth, pageHeight;
			// Devices below API 23 get a 1000 by 1400 page and others a 2000 by 2800 page; both
			// have the same 5:7 shape.
			if(Build.VERSION.SDK_INT < 23) {
				pageWidth = 1000;
				pageHeight = 1400;}
			else{
				pageWidth = 2000;
				pageHeight = 2800;}
			final WebView webView = new WebView(this);
			// The WebView is never attached to a window, so it is given a fixed layout size here
			// to render into.
			webView.layout(0, 0, pageWidth, pageHeight);
			// Overview mode with a wide viewport zooms out so the full table width fits the page
			// width.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
			// WebView calls the listener each time it produces a new picture. Only a fully loaded
			// page with content is used. Content taller than 1400 is shrunk once, and the next
			// picture is drawn to the PDF.
			webView.setPictureListener(new WebView.PictureListener() {
				private boolean scaled = false;
				public void onNewPicture(WebView view, Picture picture) {
					if (view.getProgress() == 100 && view.getContentHeight() > 0) {
						if(view.getContentHeight() > 1400 && !scaled) {
							// The initial scale is the page height over the content height as a
							// percent, less one; a 2800 page with 3500 content gives 80-1 = 79%.
							// Overview mode and the wide viewport are turned off so the explicit
							// scale takes effect after invalidate.
							view.setInitialScale(pageHeight*100/view.getContentHeight()-1);
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							// Marks the shrink as done, so the picture that follows goes to the
							// drawing branch instead of being scaled again.
							scaled = true;}
						else{
							// Removing the listener stops later redraws from writing the PDF
							// again.
							view.setPictureListener(null);
							try {
								PdfDocument pdf = new PdfDocument();
								PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
								PdfDocument.Page page = pdf.startPage(pageInfo);
								// Draws the WebView's current rendering onto the canvas of the
								// page.
								webView.draw(page.getCanvas());
								pdf.finishPage(page);
								try {
									// A write failure only shows a toast; the viewer steps below
									// still run.
									pdf.writeTo(new FileOutputStream(pdfFile));
									pdf.close();}
								catch (IOException e){
									showToast(e.toString());}
								// The file is shared through the app's FileProvider authority
								// instead of a file path, and the read flag set below lets the
								// viewer open it.
								Uri uri = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFile);
								checkPdfReaders();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, "application/pdf");
								// Prefers the first installed reader package found by
								// checkPdfReaders; with neither installed, the system picks any
								// app that handles PDF.
								if(hasAdobeReader){
									intent.setPackage("com.adobe.reader");}
								else if(hasGooglePdfViewer){
									intent.setPackage("com.google.android.apps.pdfviewer");}
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(intent);
										}
										catch (android.content.ActivityNotFoundException e) {
											showToast(getString(R.string.NoPDFReaderAvailable));}
									}
								}
							}
						});
					}
				
		/**
		 * One-page table of attendance counts per student over the chosen window. The name columns
		 * depend on nameType, and each code with a non-empty label gets a column showing its count
		 * and percent. It relies on computeAttendanceCounts having run for the same window.
		 */
		public void generateAttendanceSummaryPdf(){
			StringBuilder html = new StringBuilder();
			html.append("<body style='margin:60;'>"+periodNames[currentClass]+" "+getString(R.string.PDFAttendanceSummary)+" <BR><BR>");
			html.append(getStyleSheet());
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
			// The header needs one blank cell per name column (two for name, one for id, three for
			// both), and the first gets the rounded left corner.
			if(nameType.equals("name")){
				html.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
				html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
			else {
				if(nameType.equals("id")){
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
				else{
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					}
				}
			// Finds the last code with a visible label so that only its header gets the rounded
			// right corner.
			int lastValue = 0;
			for(int i=0;i<12;i++){
				if(!attendanceSymbolLabels[i].equals("")){
					lastValue = i;}
			}
			for(int i=0;i<12;i++){
				if(!attendanceSymbolLabels[i].equals("")){
					if(i==lastValue){
						html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp"+attendanceSymbolLabels[i]+"&nbsp</B></Th>");}
					else{
						html.append("<Th  BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp"+attendanceSymbolLabels[i]+"&nbsp</B></Th>");}
						}
					}
			html.append("</TR>");	
			for(int i=0;i<studentCount;i++){
				html.append("<TR>");
				if(nameType.equals("name")){
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=4>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=4>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");}
				else if(nameType.equals("id")){
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=4>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
				else{
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=4>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=4>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=4>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
				for(int j=0;j<12;j++){
					if(!attendanceSymbolLabels[j].equals("")){
						// A zero count prints an empty cell instead of 0 (0%).
						if(attendanceCounts[i][j]==0){
							html.append("<TD "+"BGCOLOR=\"#EBEBEB\""+"align=\"center\">"+"<FONT SIZE=4>"+"&nbsp</TD>");}
						else
						{html.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=4>&nbsp"+attendanceCounts[i][j]+"&nbsp("+attendancePercents[i][j]+"%)&nbsp</TD>");}
							}
					}
				html.append("</TR>");
			}
			html.append("</TABLE>");
			// Same naming rule as the contact file, with an _Attendance_Summary suffix.
			final File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" + periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-")+"_Attendance_Summary.pdf");
			int pageWidth, pageHeight;
			if(Build.VERSION.SDK_INT < 23) {
				pageWidth = 1000;
				pageHeight = 1400;}
			else{
				pageWidth = 2000;
				pageHeight = 2800;}
			final WebView webView = new WebView(this);
			webView.layout(0, 0, pageWidth, pageHeight);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
			// Same one-time shrink, draw and open sequence as the contact report.
			webView.setPictureListener(new WebView.PictureListener() {
				boolean scaled = false;
				public void onNewPicture(WebView view, Picture picture) {
					if (view.getProgress() == 100 && view.getContentHeight() > 0) {
						if(view.getContentHeight() > 1400 && !scaled) {
							view.setInitialScale(pageHeight*100/view.getContentHeight()-1);
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							scaled = true;}
						else{
							view.setPictureListener(null);
							try {
								PdfDocument pdf = new PdfDocument();
								PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
								PdfDocument.Page page = pdf.startPage(pageInfo);
								webView.draw(page.getCanvas());
								pdf.finishPage(page);
								try {
									pdf.writeTo(new FileOutputStream(pdfFile));
									pdf.close();}
								catch (IOException e) {
									showToast(e.toString());}
								Uri uri = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFile);
								checkPdfReaders();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, "application/pdf");
								if(hasAdobeReader){
									intent.setPackage("com.adobe.reader");}
								else if(hasGooglePdfViewer){
									intent.setPackage("com.google.android.apps.pdfviewer");}
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(intent);
										}
										catch (android.content.ActivityNotFoundException e) {
											showToast("No PDF reader available.");}
										}
									}
								}
							});
					}
				
		/**
		 * Finds the first and last attendance indexes of the window and splits the span into pages
		 * of 30 dates, building each page's HTML into htmlPages before rendering starts. The dates
		 * are treated as ordered: the start is the first index at or after startDate and the end
		 * is the last index before endDate. Indexes 10 through 49 give 40 dates, a page for
		 * [10,40) and a remainder page for [40,50), so pageCount is 2.
		 */
		public void generateDetailedAttendancePdf(){
			boolean dateFound = false;
			int dateFoundIndex = -1;
			for (int i=0;i<dateCount;i++){
				if(attendanceDates[i]>=startDate && !dateFound){
					dateFound = true;
					dateFoundIndex = i;}
				}
			int lastDateFoundIndex = -1;
			for (int i=0;i<dateCount;i++){
				if(attendanceDates[i]<endDate){
					lastDateFoundIndex = i;}
				}
			int datesSelectedCount = lastDateFoundIndex + 1 - dateFoundIndex;
			// Both indexes must exist and the span must hold at least one date; otherwise an alert
			// is shown instead of the report.
			if(dateFoundIndex != -1 && lastDateFoundIndex != -1 && datesSelectedCount >= 1){
				int datesPerPage = 30;
				// 30 dates per page, e.g. 65 dates give 2 full pages plus a remainder page of 5,
				// so pageCount ends at 3. htmlPages holds maxAssignments entries, which bounds how
				// many pages can be built.
				pageCount = datesSelectedCount/datesPerPage;
				remainderPageItems = datesSelectedCount%datesPerPage;
				for (int i=0;i<pageCount;i++){
					htmlPages[i] = buildDetailedAttendanceHtml(dateFoundIndex+i*datesPerPage,dateFoundIndex+(i+1)*datesPerPage);
					}
				if(remainderPageItems > 0){
					htmlPages[pageCount] = buildDetailedAttendanceHtml(dateFoundIndex+pageCount*datesPerPage,lastDateFoundIndex+1);
					pageCount = pageCount + 1;}
				// A fresh document collects the pages; renderAttendancePage(0) renders page 0 and
				// then calls itself for each following page.
				attendancePdf = new PdfDocument();
				renderAttendancePage(0);}
			else{
				showAlert(getString(R.string.Alert),getString(R.string.NoAttendanceInDateRange));}
			}
		
		/**
		 * Builds one page of the detailed attendance grid for date indexes from start (inclusive)
		 * to end (exclusive). The page has a row of month names, a row of day numbers, then one
		 * row per student with each code's label in its color.
		 */
		public String buildDetailedAttendanceHtml(int start, int end){
			StringBuilder html = new StringBuilder();
			html.append("<body cellpadding=\"2\" style='margin:60;'>"+periodNames[currentClass]+" "+getString(R.string.AttendanceDetailedReportPDF)+" <BR><BR>");
			html.append("<html><head>" + getStyleSheet() + "</head>");
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
			// The helper supplies the month index, month name and day of month for each date.
			CalendarSeatingHelper dateHelper = new CalendarSeatingHelper();
			int monthIndex = dateHelper.getMonthIndex(PDFTextReports.this,attendanceDates[start]);
			int[] monthIndexes = new int[12];
			int[] monthCounts = new int[12];
			int monthCount = 0;
			// Groups consecutive dates by month: monthIndexes holds the first date index of each
			// run and monthCounts its length. Two September dates followed by three October dates
			// give counts 2 and 3, which become colspans of 2 and 3.
			monthIndexes[0] = start;
			int counter = 0;
			for (int j=start;j<end;j++){
				if(dateHelper.getMonthIndex(PDFTextReports.this,attendanceDates[j]) != monthIndex){
					monthCounts[monthCount] = counter;
					monthCount = monthCount + 1;
					monthIndexes[monthCount] = j;
					monthIndex = dateHelper.getMonthIndex(PDFTextReports.this,attendanceDates[j]);
					counter = 1;}
				else {
					counter = counter + 1;}
					}
				// Closes the last run, which the loop itself never ends.
				monthCounts[monthCount] = counter;
				monthCount = monthCount + 1;
				// One blank cell per name column, so the month headers line up above the date
				// columns.
				if(nameType.equals("name")){
					html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
					html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");}
				else {
					if(nameType.equals("id")){
						html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");}
					else{
						html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
						html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
						html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
						}
					}
				for (int j=0;j<monthCount;j++){
					// Each month header spans its run's date columns and takes its name from the
					// run's first date.
					html.append("<th BGCOLOR=\"#0F73C6\" colspan=\""+monthCounts[j]+"\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>"+dateHelper.getMonthName(PDFTextReports.this,attendanceDates[monthIndexes[j]])+"</th>");	
						}
			html.append("<TR>");
			if(nameType.equals("name")){
				html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
				html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");}
			else {
				if(nameType.equals("id")){
						html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");}
				else{
					html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
					html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
					html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
					}
				}
			for (int i=start;i<end;i++){
					html.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp"+dateHelper.getDayOfMonth(PDFTextReports.this,attendanceDates[i])+"&nbsp</B></TD>");
				}
			html.append("</TR>");
			for (int i=0;i<studentCount;i++){
				html.append("<TR>");
				if(nameType.equals("name")){
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");}
				else if(nameType.equals("id")){
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
					else{
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
				for (int j=start;j<end;j++){
					// An empty code gives a blank cell. Otherwise the index of the matching key
					// picks the color, and the symbol prepared by loadAttendance is shown.
					if(attendanceCodes[i][j].equals("")){
						html.append("<TD "+"BGCOLOR=\"#EBEBEB\"" +">&nbsp</TD>");}
						else{
							for(int k=0;k<12;k++){
								if(attendanceCodes[i][j].equals(attendanceCodeKeys[k])){
									html.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3 FONT COLOR =\""+attendanceColors[k]+"\">"+attendanceSymbols[i][j]+"</TD>");}
									}
							}
				}
				html.append("</TR>");
			}
				 html.append("</TABLE>");
			return html.toString();
			}
			
			/**
			 * Renders htmlPages[page] in a new off-screen WebView and appends it as a page of
			 * attendancePdf, then starts the next page. After the last page (page equals
			 * pageCount-1) it writes the file and opens a viewer. pageCount and htmlPages must
			 * stay unchanged until the chain ends.
			 */
			public void renderAttendancePage(final int page){
			final File pdfFileAttendance = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" +periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-") +"_Attendance_Detailed.pdf");
			int pageWidth, pageHeight;
				if (Build.VERSION.SDK_INT < 23) {
					pageHeight = 1400;
					pageWidth = 1000;}
				else {
					pageHeight = 2800;
					pageWidth = 2000;}
				WebView webView = new WebView(this);
				webView.layout(0, 0, pageWidth, pageHeight);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				// Loads the prepared HTML for this page; the layout size set above fixes the area
				// it renders into.
				webView.loadDataWithBaseURL("http://www.gradebook.example", htmlPages[page], "text/html", "utf-8", null);
				webView.setPictureListener(new WebView.PictureListener() {
					private boolean scaled = false;
					public void onNewPicture(WebView view, Picture picture) {
						if (view.getProgress() == 100 && view.getContentHeight() > 0) {
							// Same one-time shrink as the single-page reports, applied separately
							// for each page.
							if(view.getContentHeight() > 1400 && !scaled) {
								view.setInitialScale(pageHeight*100/view.getContentHeight()-1);
								view.getSettings().setLoadWithOverviewMode(false);
								view.getSettings().setUseWideViewPort(false);
								view.invalidate();
								scaled = true;}
							else{
								view.setPictureListener(null);
								PdfDocument pdf = new PdfDocument();
								try {
								// Every page goes into the shared attendancePdf, so all pages end
								// up in one file.
								final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
								PdfDocument.Page page1 = attendancePdf.startPage(pageInfo);
								webView.draw(page1.getCanvas());
								attendancePdf.finishPage(page1);
								// Recursing from inside the callback renders the pages strictly
								// one after another, because each WebView finishes loading
								// asynchronously.
								if(page<(pageCount-1)){
									renderAttendancePage(page+1);}
								else{
									// Only the last page writes and closes the document.
									try {
										attendancePdf.writeTo(new FileOutputStream(pdfFileAttendance));
										attendancePdf.close();}
									catch (IOException e) {
										showToast(e.toString());}
									Uri uri2 = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFileAttendance);
									checkPdfReaders();
									Intent intent2 = new Intent(Intent.ACTION_VIEW);
										intent2.setDataAndType(uri2, "application/pdf");
										if(hasAdobeReader){
											intent2.setPackage("com.adobe.reader");}
										else if(hasGooglePdfViewer){
											intent2.setPackage("com.google.android.apps.pdfviewer");}
										intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(intent2);}
									}
								catch (android.content.ActivityNotFoundException e) {
									showToast("No PDF reader available.");}
								}
							}
						}
					});
			}
			
		/**
		 * One-page grades table with name columns and the final grade. A points-system column is
		 * added when standards and weighting are both off, and one column per category when
		 * categories are on and standards are off. Category headers skip empty names and the
		 * default category, and the row cells apply the same test, so headers and cells stay
		 * aligned.
		 */
		public void generateGradesPdf(){
			StringBuilder html = new StringBuilder();
			html.append("<body style='margin:50;'>"+periodNames[currentClass]+" "+getString(R.string.PDFGradesSummary)+" <BR><BR>");
			html.append(getStyleSheet());
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
			if(nameType.equals("name")){
				html.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
				html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
			else {
				if(nameType.equals("id")){
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
				else{
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					}
				}
			html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=3>"+getString(R.string.FinalGrade)+"&nbsp</B></Th>");
			// The points header gets the rounded right corner only when no category columns follow
			// it.
			if(!standardEnabled){
				if(!weightingEnabled){
					if(!categoryEnabled) {
						html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=3>"+getString(R.string.PointsSystem)+"&nbsp</B></Th>");}
					else {
						html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=3>"+getString(R.string.PointsSystem)+"&nbsp</B></Th>");}
						}
				if(categoryEnabled) {
					for(int i=0;i<categoryCount;i++){
						if(!categoryNames[i].equals("") && !categoryNames[i].equals(getString(R.string.defaultCategory))){
						// The last category slot gets the rounded right corner.
						if (i==categoryCount-1) {
							html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=3>"+categoryNames[i]+"&nbsp</B></Th>");}
						else {
							html.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=3>"+categoryNames[i]+"&nbsp</B></Th>");}
								}
						}
					}
				}
			html.append("</TR>");
			for(int i=0;i<studentCount;i++){
				html.append("<TR>");
				if(nameType.equals("name")){
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");}
				else if(nameType.equals("id")){
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
					else{
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
				html.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=3>&nbsp"+finalGrades[i]+"&nbsp</TD>");
				if(!standardEnabled){
					if(!weightingEnabled){
						html.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=3>&nbsp"+pointsGrades[i]+"&nbsp</TD>");}
					if(categoryEnabled) {
						for(int j=0;j<categoryCount;j++){
							if(!categoryNames[j].equals("") && !categoryNames[j].equals(getString(R.string.defaultCategory))){
								html.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=3>"+categoryPercents[i][j]+"</TD>");
								}
							}
						}
					}
				html.append("</TR>");}
			html.append("</TABLE>");
		
			// Same naming rule as the other reports, with a _Final_Grades suffix.
			final File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" + periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-")+"_Final_Grades.pdf");
			int pageWidth, pageHeight;
			if(Build.VERSION.SDK_INT < 23) {
				pageWidth = 1000;
				pageHeight = 1400;}
			else{
				pageWidth = 2000;
				pageHeight = 2800;}
			final WebView webView = new WebView(this);
			webView.layout(0, 0, pageWidth, pageHeight);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
			webView.setPictureListener(new WebView.PictureListener() {
				boolean scaled = false;
				public void onNewPicture(WebView view, Picture picture) {
						if (view.getProgress() == 100 && view.getContentHeight() > 0) {
							if(view.getContentHeight() > 1400 && !scaled) {
								view.setInitialScale(pageHeight*100/view.getContentHeight()-1);
								view.getSettings().setLoadWithOverviewMode(false);
								view.getSettings().setUseWideViewPort(false);
								view.invalidate();
								scaled = true;}
							else{
								view.setPictureListener(null);
								try {
									PdfDocument pdf = new PdfDocument();
									PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
									PdfDocument.Page page = pdf.startPage(pageInfo);
									webView.draw(page.getCanvas());
									pdf.finishPage(page);
									try {
										pdf.writeTo(new FileOutputStream(pdfFile));
										pdf.close();}
									catch (IOException e) {
										showToast(e.toString());}
									Uri uri = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFile);
									checkPdfReaders();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(uri, "application/pdf");
										if(hasAdobeReader){
											intent.setPackage("com.adobe.reader");}
										else if(hasGooglePdfViewer){
											intent.setPackage("com.google.android.apps.pdfviewer");}
										intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(intent);
												}
								catch (android.content.ActivityNotFoundException e) {
									showToast("No PDF reader available.");}
								}
							}
						}
					});
				}
				
		/**
		 * Uses the same window and paging scheme as the detailed attendance report, over
		 * assignments, with 8 columns per page and an end bound that includes endDate. Indexes 3
		 * through 20 give 18 columns: pages [3,11) and [11,19) plus a remainder page [19,21), so
		 * pageCount is 3.
		 */
		public void generateAssignmentSummaryPdf(){
			boolean dateFound = false;
			int dateFoundIndex = -1;
			for (int i=0;i<assignmentCount;i++){
				if(assignmentDates[i]>=startDate && !dateFound){
					dateFound = true;
					dateFoundIndex = i;}
				}
			int lastDateFoundIndex = -1;
			for (int i=0;i<assignmentCount;i++){
				if(assignmentDates[i]<=endDate){
					lastDateFoundIndex = i;}
				}
			int datesSelectedCount = lastDateFoundIndex + 1 - dateFoundIndex;
			if(lastDateFoundIndex != -1 && dateFoundIndex != -1 && datesSelectedCount >= 1){
				int datesPerPage = 8;
				pageCount = datesSelectedCount/datesPerPage;
				remainderPageItems = datesSelectedCount%datesPerPage;
				for(int i=0;i<pageCount;i++){
					htmlPages[i] = buildAssignmentHtml(dateFoundIndex+i*datesPerPage,dateFoundIndex+(i+1)*datesPerPage);}
				if (remainderPageItems > 0) {
					htmlPages[pageCount]  = buildAssignmentHtml(dateFoundIndex+pageCount*datesPerPage,lastDateFoundIndex+1);
					pageCount = pageCount + 1;}
				// A fresh document for the chain started by renderAssignmentPage(0).
				assignmentPdf = new PdfDocument();
				renderAssignmentPage(0);}
			else{
				showAlert(getString(R.string.Alert),getString(R.string.NoAssignmentsInDateRange));}
			}		
			
		/**
		 * Builds one page of the assignment grid for indexes from start to end. The header row
		 * holds the titles, followed by an optional category row, a date row and a maximum points
		 * row. After these comes one row per student with the final grade and a colored grade
		 * label for each assignment.
		 */
		public String buildAssignmentHtml(int start, int end){
			StringBuilder html = new StringBuilder();
			html.append("<body style='margin:50;'>"+periodNames[currentClass]+" "+getString(R.string.Assignments)+" <BR><BR>");
			html.append(getStyleSheet());
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
			// blankHeaders fills the name columns plus the final grade column in the extra header
			// rows (3 cells for name, 2 for id, 4 for both), so the cells after it line up under
			// the titles.
			StringBuilder blankHeaders = new StringBuilder();
			if(nameType.equals("name")){
				html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
				html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
				blankHeaders.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
			else {
				if(nameType.equals("id")){
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"20%\">&nbsp</Th>");
					blankHeaders.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
				else{
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
					blankHeaders.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
					}
			html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=2>"+getString(R.string.FinalGrade)+"&nbsp</B></Th>");
			for(int i=start;i<end;i++){
				// Only the last title on the page gets the rounded right corner.
				if(i<end-1){
					html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=2>"+assignmentTitles[i]+"&nbsp</B></Th>");}
				else{
					html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"10%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=2>"+assignmentTitles[i]+"&nbsp</B></Th>");}
						}
			html.append("</TR>");
			//Category row
			if(categoryEnabled) {
				html.append("<TR>");
				html.append(blankHeaders.toString());
				for(int i=start;i<end;i++){
					html.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=2>"+assignmentCategories[i] +"&nbsp</B></TD>");
								}
				html.append("</TR>");}
			html.append("<TR>");
			html.append(blankHeaders.toString());
			for(int i=start;i<end;i++){
				html.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=2>"+assignmentDateLabels[i] +"&nbsp</B></TD>");
						}
			html.append("</TR>");
			html.append("<TR>");
			html.append(blankHeaders.toString());
			for(int i=start;i<end;i++){
				html.append("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp<FONT SIZE=2>"+assignmentMaxPoints[i] +" pts&nbsp</B></TD>");
							}
			html.append("</TR>");
			//Begin Main Table Content	
			GradeCalculator gc = new GradeCalculator();
			for (int i=0;i<studentCount;i++){
				html.append("<TR>");
				if(nameType.equals("name")){
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=2>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=2>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");}
				else if(nameType.equals("id")){
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=2>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
				else{
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=2>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=2>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=2>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
				html.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=2>"+finalGrades[i]+"</TD>");
				for (int j=start;j<end;j++){
					// GradeCalculator turns the stored grade into display text, and into a color
					// based on the assignment's maximum points.
					String gradeText = gc.getGradeLabel(PDFTextReports.this,assignmentGrades[i][j],periodKey);
					int gradeColor = gc.getGradeColor(PDFTextReports.this,assignmentGrades[i][j],assignmentMaxPoints[j],periodKey);
					// Masks off the alpha byte and prints six hex digits, so 0xFF112233 becomes
					// #112233.
					String hexColor = String.format("#%06X", (0xFFFFFF & gradeColor));
					// An empty label gives a blank cell without a color.
					if(gradeText.equals("")){
						html.append("<TD "+"BGCOLOR=\"#EBEBEB\""+"align=\"center\">"+"<FONT SIZE=2>"+"&nbsp"+"</TD>");}
					else{
						html.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=2 FONT COLOR = \""+hexColor+"\">"+gradeText+"</TD>");}
					}
				html.append("</TR>");
			}
				html.append("</TABLE>");
			return html.toString();
			}
			
		/**
		 * Paged renderer for the assignment grid. It works like renderAttendancePage but adds
		 * pages to assignmentPdf and builds the file path only after the last page.
		 */
		public void renderAssignmentPage(final int page){
			int pageWidth, pageHeight;
				if (Build.VERSION.SDK_INT < 23) {
					pageWidth = 1000;
					pageHeight = 1400;}
				else {
					pageWidth = 2000;
					pageHeight = 2800;}
			WebView webView = new WebView(this);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.loadDataWithBaseURL("http://www.gradebook.example", htmlPages[page], "text/html", "utf-8", null);
			// The fixed layout gives the off-screen WebView a page-sized area to render into.
			webView.layout(0, 0, pageWidth, pageHeight);
			//Capture the html as a picture
			webView.setPictureListener(new WebView.PictureListener() {
				boolean scaled = false;
				public void onNewPicture(WebView view, Picture picture) {
					if (view.getProgress() == 100 && view.getContentHeight() > 0) {
						if(view.getContentHeight() > 1400 && !scaled) {
							scaled = true;
							view.setInitialScale(pageHeight*100/view.getContentHeight()-1);
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							scaled = true;}
						else{
							view.setPictureListener(null);
							try{
								final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
								PdfDocument.Page page1 = assignmentPdf.startPage(pageInfo);
								webView.draw(page1.getCanvas());
								assignmentPdf.finishPage(page1);
								// Moves on to the next page until page reaches pageCount-1, then
								// writes the file and opens the viewer.
								if(page<(pageCount-1)){
									renderAssignmentPage(page+1);}
								else{
									File pdfFileAssignment = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" + periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-")+"_Assignments.pdf");
									try {
										assignmentPdf.writeTo(new FileOutputStream(pdfFileAssignment));
										assignmentPdf.close();}
									catch (IOException e){
										showToast(e.toString());}
									Uri uri = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFileAssignment);
									checkPdfReaders();
									Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(uri, "application/pdf");
										if(hasAdobeReader){
											intent.setPackage("com.adobe.reader");}
										else if(hasGooglePdfViewer){
											intent.setPackage("com.google.android.apps.pdfviewer");}
										intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										startActivity(intent);}}
								catch (android.content.ActivityNotFoundException e) {
									showToast("No PDF reader available.");}
								}
							}
						}
					});
			}
			
		/**
		 * One-page list of the students who have at least one assignment whose stored grade is
		 * exactly MISSING or ABSENT, with the titles stacked in one cell. Students without any are
		 * left out, and assignments are not filtered by date.
		 */
		public void generateMissingAssignmentsPdf(){
			StringBuilder html = new StringBuilder();
			html.append("<body style='margin:60;'>"+periodNames[currentClass]+" "+getString(R.string.MissingAssignmentReport)+"<BR><BR>");
			html.append(getStyleSheet());
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
			if(nameType.equals("name")){
				html.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
				html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
			else {
				if(nameType.equals("id")){
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");}
				else{
					html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					html.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
					}
				}
			html.append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp<FONT SIZE=3>"+getString(R.string.MissingAssignmentReport)+"&nbsp</B></TD>");
			html.append("</TR>");
			
			for (int i=0;i<studentCount;i++) {
				String missingAssignments = "";
				int missingCount = 0;
				for(int j=0;j<assignmentCount;j++) {
					if(assignmentGrades[i][j].equals("MISSING") || (assignmentGrades[i][j].equals("ABSENT"))) {
						// A break goes before every title after the first.
						if(missingCount>0){
							missingAssignments = missingAssignments + "<BR>";}
						missingAssignments = missingAssignments + "&nbsp" + assignmentTitles[j] + "&nbsp";
						missingCount = missingCount + 1;
						}
				}
				if(missingCount>0) {
					html.append("<TR>");
					if(nameType.equals("name")){
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");}
					else if(nameType.equals("id")){
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
					else{
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentFirstNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentLastNames[i]+"&nbsp</B></TD>");
						html.append("<TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>&nbsp"+studentIds[i]+"&nbsp</B></TD>");}
						
						html.append("<TD BGCOLOR=\"#EBEBEB\">"+missingAssignments);
						html.append("</TD></TR>");
					}
				}
			html.append("</TABLE>");
			final File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" + periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-")+"_Missing_Assignments.pdf");
			
			int pageWidth, pageHeight;
			if(Build.VERSION.SDK_INT < 23) {
				pageWidth = 1000;
				pageHeight = 1400;}
			else{
				pageWidth = 2000;
				pageHeight = 2800;}
			final WebView webView = new WebView(this);
			webView.layout(0, 0, pageWidth, pageHeight);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);	
			webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
			webView.setPictureListener(new WebView.PictureListener() {
				private boolean scaled = false;
				public void onNewPicture(WebView view, Picture picture) {
					if (view.getProgress() == 100 && view.getContentHeight() > 0) {
						if(view.getContentHeight() > 1400 && !scaled) {
							view.setInitialScale(pageHeight*100/view.getContentHeight()-1);
							view.getSettings().setLoadWithOverviewMode(false);
							view.getSettings().setUseWideViewPort(false);
							view.invalidate();
							scaled = true;}
						else{
							view.setPictureListener(null);
							try {
								PdfDocument pdf = new PdfDocument();
								PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
								PdfDocument.Page page = pdf.startPage(pageInfo);
								webView.draw(page.getCanvas());
								pdf.finishPage(page);
								try {
									pdf.writeTo(new FileOutputStream(pdfFile));
									pdf.close();}
								catch (IOException e) {
									showToast(e.toString());}
								Uri uri = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFile);
								checkPdfReaders();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, "application/pdf");
								if(hasAdobeReader){
									intent.setPackage("com.adobe.reader");}
								else if(hasGooglePdfViewer){
									intent.setPackage("com.google.android.apps.pdfviewer");}
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(intent);
								}
								catch (android.content.ActivityNotFoundException e) {
									showToast("No PDF reader available.");}
								}
								}
							}
						});
			}

		/**
		 * Builds one table per student who has notes. The student's name is a header spanning both
		 * columns, followed by one row per note whose date lies inside the inclusive window. A
		 * student whose notes all fall outside the window still gets the header row. The whole
		 * document is rendered on one page with the same shrink and draw sequence.
		 */
		public void generateNotesPdf() {
			StringBuilder html = new StringBuilder();
			html.append("<body style='margin:60;'>"+periodNames[currentClass]+" "+getString(R.string.StudentNotes)+"<BR><BR>");
			html.append(getStyleSheet());
			if(!byPassSubscription) {
				if(!subscriptionActive) {
					html.append("<div class = \"watermark\">"+getString(R.string.WaterMarkText)+"</div>");}}
			for (int i=0;i<studentCount;i++){
				if(noteCounts[i]>0){
					html.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
					html.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">"+"<FONT SIZE=3>");
					if(nameType.equals("name")){
						html.append(studentFirstNames[i]+" "+studentLastNames[i]);}
					else if(nameType.equals("id")){
						html.append(studentIds[i]);}
					else{
						html.append(studentFirstNames[i]+" "+studentLastNames[i]+" "+studentIds[i]);}
				html.append("</TH>");
				for (int j=0;j<noteCounts[i];j++){
					if(noteDates[i][j]>=startDate && noteDates[i][j]<=endDate){
					html.append("<TR><TD BGCOLOR=\"#EBEBEB\"><B><FONT SIZE=3>"+noteDateLabels[i][j]+"</B></TD>");
					html.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>"+noteTexts[i][j]+"</TD>");
					html.append("</TR>");}
					}
				html.append("</TABLE></BR>");
				}
			}	
	  
		// Same naming rule as the other reports, with a _Student_Notes suffix.
		final File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/" + periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]","-")+"_Student_Notes.pdf");
			
		int pageWidth, pageHeight;
		if(Build.VERSION.SDK_INT < 23) {
			pageWidth = 1000;
			pageHeight = 1400;}
		else{
			pageWidth = 2000;
			pageHeight = 2800;}
		WebView webView = new WebView(this);
		webView.layout(0, 0, pageWidth, pageHeight);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL("http://www.gradebook.example", html.toString(), "text/html", "utf-8", null);
		webView.setPictureListener(new WebView.PictureListener() {
			private boolean scaled = false;
			public void onNewPicture(WebView view, Picture picture) {
				if (view.getProgress() == 100 && view.getContentHeight() > 0) {
					if (view.getContentHeight() > 1400 && !scaled) {
						view.setInitialScale(pageHeight * 100 / view.getContentHeight() - 1);
						view.getSettings().setLoadWithOverviewMode(false);
						view.getSettings().setUseWideViewPort(false);
						view.invalidate();
						scaled = true;}
					else {
							view.setPictureListener(null);
							try {
								PdfDocument pdf = new PdfDocument();
								PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
								PdfDocument.Page page = pdf.startPage(pageInfo);
								webView.draw(page.getCanvas());
								pdf.finishPage(page);
								try {
									pdf.writeTo(new FileOutputStream(pdfFile));
									pdf.close();}
								catch (IOException e) {
									showToast(e.toString());}
								Uri uri = FileProvider.getUriForFile(PDFTextReports.this, "com.apps.ips.teacheraidepro3.provider",pdfFile);
								checkPdfReaders();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, "application/pdf");
								if(hasAdobeReader){
									intent.setPackage("com.adobe.reader");}
								else if(hasGooglePdfViewer){
									intent.setPackage("com.google.android.apps.pdfviewer");}
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(intent);
								}
								catch (android.content.ActivityNotFoundException e) {
									showToast("No PDF reader available.");}
								}
								}
							}
						});
			}
		/**
		 * Opens PdfDateDialogFragment seeded with the calendar field, which the date button
		 * handlers set just before calling this. The callback writes to the bound named by
		 * dateTarget and relabels that button.
		 */
		public void showDatePicker() {
			//Brings up the date picker in a dialog window
			//Get a reference to the fragment manager.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			dateDialog = PdfDateDialogFragment.newInstance(PDFTextReports.this,new DateSetListener(){
				//Guards against handling the same selection twice
				boolean bypass = false;
				
				@Override
				public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
					if(!bypass){
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
						if(dateTarget.equals("start")){
							// Start dates use 00:00:01 and end dates 23:59:59 of the chosen day,
							// so the inclusive comparisons in the reports cover whole days. The
							// month is zero-based, as Calendar.set expects.
							calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 1);
							startDate = calendar.getTimeInMillis();
							//Show start date
							Date date = new Date(startDate);
							startDateButton.setText(sdf.format(date));}
						else {
							calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
							endDate = calendar.getTimeInMillis();
							//Show end date
							Date date = new Date(endDate);
							endDateButton.setText(sdf.format(date));
										}
						// Only the first callback from this dialog is applied; each call to
						// showDatePicker creates a new listener with its own flag.
						bypass = true;
						}
					}
				},calendar);
		dateDialog.show(ft,"DateDialogFragmentForPDF");
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_blank, menu);
			// Inflates menu_blank; the home arrow is the only action handled.
			return true;
			}
			
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The action bar home/up action closes this screen
			switch (item.getItemId()) {
				// The home arrow ends the activity.
				case android.R.id.home:
					finish();}
			return super.onOptionsItemSelected(item);
			}
	
	/**
	 * Reads six term names after a leading placeholder; a blank entry becomes Term followed by its
	 * 1-based number, so a blank third entry becomes Term 3.
	 */
	public void loadTermNames(){
		String[] termData = prefs.getString("termNames"+currentYear," ,,,,,,, ").split(",");
		for (int i=0;i<6;i++){
			if(termData[i+1].equals("")){
				termNames[i] = getString(R.string.Term)+" "+(i+1);}
			else{
				termNames[i] = termData[i+1];}
			}
		}
		
	/**
	 * Fills 20 class slots for currentYear and currentTerm from the cn list, keyed by
	 * year*100+term, so year 5 and term 2 read cn502. A slot beyond the stored list, or a blank
	 * one, gets Period and its 1-based number.
	 */
	public void loadPeriods(){
		int classesMenuKey = (currentYear*100)+currentTerm;
		String[] periodData = prefs.getString("cn"+classesMenuKey," ,,,,,,,,,,,,,,,,,,,,, ").split(",");
		for (int i=0;i<maxPeriods;i++){
			if(periodData.length>i+1){
				if(periodData[i+1].equals("")){
					periodNames[i] = getString(R.string.Period)+" "+(i+1);
					periodFileNames[i] = getString(R.string.Period)+" "+(i+1);
					periodLabels[i] = getString(R.string.Period)+" "+(i+1);}
				else{
					// Stored names use *! for commas; the file-name copy also replaces characters
					// reserved in file names with dashes.
					periodNames[i] = periodData[i+1].replace("*!",",");
					periodFileNames[i] = periodNames[i].replace("*!",",").replaceAll( "[\\\\/?:\"*><|]", "-");
					periodLabels[i] = periodNames[i];}
				}
			else{
				periodNames[i] = getString(R.string.Period)+" "+(i+1);
				periodFileNames[i] = getString(R.string.Period)+" "+(i+1);
				periodLabels[i] = getString(R.string.Period)+" "+(i+1);}
				}
			}	
			
		/**
		 * Formats a percent with exactly one decimal, rounding half up, using the chosen decimal
		 * separator and the other symbol for grouping. 1234.56 gives 1,234.6 with a dot separator
		 * and 1.234,6 with a comma.
		 */
		public String formatPercent(Double percent){
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			if(decimalSeparator.equals(".")) {
				symbols.setDecimalSeparator('.');
				symbols.setGroupingSeparator(',');}
			else {
				symbols.setDecimalSeparator(',');
				symbols.setGroupingSeparator('.');}
			DecimalFormat formatter = new DecimalFormat("###,###.###",	symbols);
			formatter.setRoundingMode(RoundingMode.HALF_UP);
			//Line below forces at least 1 decimal place 
			formatter.setMinimumFractionDigits(1);
			//Line below restricts the max number of decimal places to 1.
			formatter.setMaximumFractionDigits(1);
			return formatter.format(percent);}
			
		/**
		 * Uses the same symbols as formatPercent but rounds half up to a whole number, so 89.5
		 * gives 90.
		 */
		public String formatWholePercent(Float percent){
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			if(decimalSeparator.equals(".")) {
				symbols.setDecimalSeparator('.');
				symbols.setGroupingSeparator(',');}
			else {
				symbols.setDecimalSeparator(',');
				symbols.setGroupingSeparator('.');}
			DecimalFormat formatter = new DecimalFormat("###,###.###",	symbols);
			formatter.setRoundingMode(RoundingMode.HALF_UP);
			//Lines below round to a whole number with no decimal places
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(0);
			return formatter.format(percent);}
		
		/**
		 * Without a bypass or an active subscription, pins the term and class to the first entries
		 * and disables both buttons. It reloads the class names for term 0 and recomputes
		 * periodKey. In every case it ends by showing the current class name on the class button.
		 */
		public void applySelectionLock(){
			if(!byPassSubscription){
				if(!subscriptionActive) {
				//Lock term and class selection to the first entries
				currentTerm = 0;
				loadPeriods();
				termButton.setText(termNames[currentTerm]);
				termButton.setEnabled(false);
				termButton.setTextColor(Color.rgb(180,180,180));
				currentClass = 0;
				classButton.setText(periodNames[currentClass]);
				classButton.setEnabled(false);
				classButton.setTextColor(Color.rgb(180,180,180));
				periodKey = (currentYear*10000)+(currentTerm*100)+currentClass;
			}}
				classButton.setText(periodNames[currentClass]);
			}
		
		/**
		 * getApplicationInfo throws NameNotFoundException for a package that is not installed, so
		 * each flag ends true only when its reader is present. Both flags are reset first so a
		 * reader removed since the last report is not chosen.
		 */
		public void checkPdfReaders() {
			hasAdobeReader = false;
			hasGooglePdfViewer = false;
			try{
				getPackageManager().getApplicationInfo("com.adobe.reader", 0);
				hasAdobeReader = true;}
		catch(PackageManager.NameNotFoundException e){}
			try{
				getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
				hasGooglePdfViewer = true;}
		catch(PackageManager.NameNotFoundException e){}
		}
		
		/**
		 * Plain alert that can be cancelled; the Dismiss button only closes it.
		 */
		public void showAlert(String titleText, String messageText){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleText)
				.setMessage(messageText)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.Dismiss),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();}
		
		/**
		 * Saves the selections; the date window is saved only while the date row is on screen.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outstate) {
			super.onSaveInstanceState(outstate);
			outstate.putString("reportType", reportType);
			outstate.putInt("reportClassInt", currentClass);
			outstate.putInt("reportTermInt", currentTerm);
			outstate.putString("nameType", nameType);
			if(startDateButton.isShown()) {
				outstate.putBoolean("showDates",true);
				outstate.putLong("startDate", startDate);
				outstate.putLong("endDate",endDate);}
			}
		
		/**
		 * Restores the selections and rebuilds the labels. periodKey is recomputed and the class
		 * names reloaded for the restored term before the buttons are relabeled.
		 */
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState){
			super.onRestoreInstanceState(savedInstanceState);
			if (!(savedInstanceState == null)){
				reportType = savedInstanceState.getString("reportType");
				currentClass = savedInstanceState.getInt("reportClassInt");
				currentTerm  = savedInstanceState.getInt("reportTermInt");
				nameType = savedInstanceState.getString("nameType");
				periodKey = (currentYear*10000)+(currentTerm*100)+currentClass;
				loadPeriods();
				termButton.setText(termNames[currentTerm]);
				classButton.setText(periodNames[currentClass]);
				if (reportType.equals("")){
					reportButton.setText(getString(R.string.Select));}
				else{
					reportButton.setText(reportType);}
				// The date row is shown again only if it was visible when the state was saved, and
				// the saved bounds replace the defaults.
				if (savedInstanceState.getBoolean("showDates")){
					dateHeader.setVisibility(View.VISIBLE);
					startDateButton.setVisibility(View.VISIBLE);
					endDateButton.setVisibility(View.VISIBLE);
					startDate = savedInstanceState.getLong("startDate");
					endDate = savedInstanceState.getLong("endDate");
					//Update showStartDate and ShowEndDate texts
					SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
					Date date = new Date(startDate);
					startDateButton.setText(sdf.format(date));
					Date date1 = new Date(endDate);
					endDateButton.setText(sdf.format(date1));}
				if(nameType.equals("name")){
						nameButton.setText(getString(R.string.UseName));}
				else if(nameType.equals("id")){
					nameButton.setText(getString(R.string.UseId));}
				else{
					nameButton.setText(getString(R.string.UseNameAndID));}
				// A chosen report switches the button from the alert color to the toolbar color,
				// as the report popup does.
				if (!reportType.equals("")){
					reportButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));}
				}
			}
			
			/**
			 * Lists the first visibleTermCount term names, using the term index as the item ID.
			 * Picking one reloads the class names for that term but keeps the class index. When an
			 * attendance or assignment report is chosen, it also moves the start date to the first
			 * date of that kind.
			 */
			public void showTermList(View btn){
			PopupMenu termPopup = new PopupMenu(this,btn);
			//adding menu items. getMenu() returns a reference to the menu
			for (int i=0;i<visibleTermCount;i++){
				termPopup.getMenu().add(0,i,0,termNames[i]);}
			//setting menu item click listener
			termPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item){
					termButton.setText(termNames[item.getItemId()]);
					currentTerm = item.getItemId();
					periodKey = (currentYear*10000)+(currentTerm*100)+currentClass;
					loadPeriods();
					classButton.setText(periodNames[currentClass]);
					//Update Start Date for attendance and assignment reports
					if(reportType.equals(getString(R.string.PDFAttendanceSummary))||reportType.equals(getString(R.string.AttendanceDetailedReportPDF))){
						refreshAttendanceDates();}
					else if (reportType.equals(getString(R.string.PDFAssignmentSummary))){
						refreshAssignmentDates();}
					return true;}
			});
			//show popup menu
			termPopup.show();}
	
	/**
	 * Lists the first visibleClassCount classes, using the class index as the item ID. Picking one
	 * recomputes periodKey and refreshes the start date for the attendance and assignment reports.
	 */
	public void showClassList(View btn){
		PopupMenu classPopup = new PopupMenu(this,btn);
		//adding menu items. getMenu() returns a reference to the menu
		for (int i=0; i<visibleClassCount;i++){
			classPopup.getMenu().add(0,i,0,periodNames[i]);}
		//setting menu item click listener
		classPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			public boolean onMenuItemClick(MenuItem item){
				classButton.setText(periodNames[item.getItemId()]);
				classButton.setTextColor(termButton.getTextColors().getDefaultColor());
				currentClass = item.getItemId();
				periodKey = (currentYear*10000)+(currentTerm*100)+currentClass;
				//Update Start Date for attendance and assignment reports
				if(reportType.equals(getString(R.string.PDFAttendanceSummary))||reportType.equals(getString(R.string.AttendanceDetailedReportPDF))){
					refreshAttendanceDates();}
				else if (reportType.equals(getString(R.string.PDFAssignmentSummary))){
					refreshAssignmentDates();}
				return true;
				}
		});
	//show popup menu
	classPopup.show();}
	
	/**
	 * Item IDs are positions in reportNames, which fixes the meaning of pick below. Reports 0, 4
	 * and 6 use no date window. Reports 1 and 2 start at the first attendance date, 3 at the first
	 * assignment date and 5 at the earliest note.
	 */
	public void showReportList(View btn){
		final String[] reportNames = {getString(R.string.StudentContactReportPDF),getString(R.string.PDFAttendanceSummary),getString(R.string.AttendanceDetailedReportPDF),getString(R.string.PDFAssignmentSummary),getString(R.string.MissingAssignmentReport),getString(R.string.StudentNotes),getString(R.string.PDFGradesSummary)};
		PopupMenu reportPopup = new PopupMenu(this,btn);
		//adding menu items. getMenu() returns a reference to the menu
		for (int i=0;i<reportNames.length;i++){
			reportPopup.getMenu().add(0,i,0,reportNames[i]);}
		//setting menu item click listener
		reportPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
				public boolean onMenuItemClick(MenuItem item){
				int pick = item.getItemId();
				reportButton.setText(reportNames[pick]);
				reportType = reportNames[pick];
				if(pick == 0||pick==4||pick==6){
					dateHeader.setVisibility(View.GONE);
					startDateButton.setVisibility(View.GONE);
					endDateButton.setVisibility(View.GONE);}
				else{
					dateHeader.setVisibility(View.VISIBLE);
					startDateButton.setVisibility(View.VISIBLE);
					endDateButton.setVisibility(View.VISIBLE);
					if(pick == 1||pick==2){
						refreshAttendanceDates();}
					if(pick == 3){
						refreshAssignmentDates();}
					if(pick == 5){
						// loadStudents sets studentCount itself, so the notes can be loaded before
						// any call to loadCounts.
						loadStudents();
						loadNotes();
						refreshNoteDates();}
					}
				reportButton.setTextColor(ContextCompat.getColor(PDFTextReports.this,R.color.ToolBarColor));
				return true;
				}
		});
		//show popup menu
		reportPopup.show();}
		
	/**
	 * Stores the chosen name format as name, id or both and saves it right away, so later visits
	 * start with it.
	 */
	public void showNameOptions(View btn){
		final String[] printOptions = {getString(R.string.UseName),getString(R.string.UseId),getString(R.string.UseNameAndID)};
		PopupMenu namePopup = new PopupMenu(this,btn);
		//adding menu items. getMenu() returns a reference to the menu
		for (int i=0;i<printOptions.length;i++){
			namePopup.getMenu().add(0,i,0,printOptions[i]);}
		//setting menu item click listener
		namePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			public boolean onMenuItemClick(MenuItem item){
			int pick = item.getItemId();
					if(pick==0){
						nameType = "name";
						nameButton.setText(getString(R.string.UseName));}
					if (pick==1){
						nameType = "id";
						nameButton.setText(getString(R.string.UseId));}
					if (pick==2){
						nameType = "both";
						nameButton.setText(getString(R.string.UseNameAndID));}
					prefsEditor.putString("nameType",nameType);
					// commit writes the preference synchronously before the menu closes.
					prefsEditor.commit();
					return true;
					}
				});
		//show popup menu
		namePopup.show();}
		
	private void showToast(String message) {
		Toast.makeText(this,message,Toast.LENGTH_LONG).show();}
	
	/**
	 * Required by View.OnClickListener; every button here uses its own listener.
	 */
	@Override
	public void onClick(View button) {
		//No buttons in this screen use onClick method
		}
		
	/**
	 * CSS shared by all reports. The roundLeft, roundRight and roundLR header classes round the
	 * top corners of a table, and the watermark class places large, faint, centered text behind
	 * the table.
	 */
	public String getStyleSheet(){
			return "<style>\n" +
					"th.straight {color: #FFFFFF;}\n"+
					"th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n"+
					"th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n"+
					"th.roundLeft {border-radius: 10px 0 0 0;\n" +
					"color: #FFFFFF}\n"+
					"td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
					"td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+
					".watermark {\n" +
					"    position: "+"absolute;\n"+
					"    color: #929292;\n"+
					"    opacity: 0.25;\n" +
					"    font-size: 130;\n" +
					"    width: 100%;\n"+
					"    top: 10%;    "+
					"\n    text-align: center;\n"+
					"    z-index: 0;\n"+
					"}"+
					"</style>\n\n";
					}
	
	}
