/*
 * Lists every student of the current school year from shared preferences, sorted by last name and
 * then first name, and narrows the list as the user types in a search box. onCreate reads the
 * year, term and subscription state and builds the static layout. onStart rebuilds one row per
 * student, finds each student's class slot, sorts, and then filters using the current search text.
 * Each row opens a student detail screen, and its report icon opens a progress report for the
 * student's class, or shows an alert when no class holds the student. A tips overlay is shown
 * automatically the first time and can be toggled from the menu.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.Collator;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class BrowseStudents extends android.support.v7.app.AppCompatActivity
{
  /**
   * Display density, used both to convert pixels to dp for the device class and to scale padding
   * and widths.
   */
  float density;
  int currentYear;
  int currentTerm;
  String yearLabel;

  SharedPreferences prefs;
  SharedPreferences.Editor editor;

  String studentList;
  TypedValue outValue;

  LinearLayout studentListLayout;

  int screenWidth;
  int screenHeight;
  int unitPadding;
  String deviceType;

  /**
   * The per-student arrays below are sized from this value when the object is constructed, so
   * changing it later does not resize them; the stored list must not hold more than this many
   * students.
   */
  int maxStudents = 2000;
  /**
   * Number of class slots searched per year and term in findClassSlots, with k running from 0 to
   * 19.
   */
  int maxClassSlots = 20;
  int studentCount;
  int listedCount;
  int matchCount;
  /**
   * Mode passed to getSharedPreferences; 0 is Context.MODE_PRIVATE.
   */
  int privateMode = 0;

  String[] firstNames = new String[maxStudents];
  String[] lastNames = new String[maxStudents];
  String[] studentInfo = new String[maxStudents];
  String market = "Google";
  LinearLayout[] rowLayouts = new LinearLayout[maxStudents];
  LinearLayout[] textLayouts = new LinearLayout[maxStudents];
  TextView[] nameViews = new TextView[maxStudents];
  TextView[] infoViews = new TextView[maxStudents];
  ImageView[] reportIcons = new ImageView[maxStudents];
  /**
   * For each student index, the slot number k of the first class list containing the student, or
   * -1 when none does; the report icon checks it before opening a report.
   */
  int[] classSlots = new int[maxStudents];

  EditText searchBox;
  TextView emptyMessage;
  LinearLayout tipsOverlay;
  /**
   * Tracks whether the tips overlay is visible so that the menu item can toggle it.
   */
  boolean tipsShowing = false;

  boolean subscriptionActive = false;
  boolean bypassSubscription = false;


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    outValue = new TypedValue();
    // Resolves the theme's borderless selectable background; its resource id is reused as the
    // touch feedback background for each row and report icon.
    this.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
    prefs = getSharedPreferences("UserDB", privateMode);
    editor = prefs.edit();
    // currentYear is zero-based, as the label below shows: a stored 0 becomes "Year 1".
    currentYear = prefs.getInt("currentYear", 0);
    currentTerm = prefs.getInt("currentMP", 0);
    yearLabel = "Year " + (currentYear + 1);

    bypassSubscription = false;
    // -1000 is a sentinel meaning no license date was ever stored, which leaves the buffer at -1
    // and the subscription inactive.
    int nextLicenseCheckInDays = prefs.getInt("nextLicenseCheckInDays", -1000);
    int subscriptionBuffer = -1;
    if (nextLicenseCheckInDays != -1000)
    {
      // Whole days since the Unix epoch (86,400,000 ms per day). For example, if the next check is
      // day 19000 and today is day 18995, the buffer is 5 and the subscription counts as active;
      // on the check day itself the buffer is 0 and it is still active.
      int currentDay = (int) (System.currentTimeMillis() / 86400000);
      subscriptionBuffer = nextLicenseCheckInDays - currentDay;
    }
    if (subscriptionBuffer < 0)
    {
      subscriptionActive = false;
    }
    else
    {
      subscriptionActive = true;
    }

    density  = getResources().getDisplayMetrics().density;
    Point size = new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    screenWidth  = size.x;
    screenHeight = size.y;

    // The smaller of the width and height in dp picks the device class, so it does not change with
    // rotation: below 480 dp is a phone, below 720 dp a medium tablet, otherwise a large tablet.
    int sWidth = (int) (screenWidth / density);
    int sHeight = (int) (screenHeight / density);
    int minScreenWidth = sHeight;
    if (sWidth < minScreenWidth)
    {
      minScreenWidth = sWidth;
    }
    if (minScreenWidth < 480)
    {
      deviceType = "phone";
    }
    else if (minScreenWidth < 720)
    {
      deviceType = "mtablet";
    }
    else
    {
      deviceType = "ltablet";
    }

    // Only phones are locked to portrait; both tablet classes may rotate.
    if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Base spacing unit of 5 dp in pixels; other paddings are multiples of it.
    unitPadding = (int) (5 * density);

    // USER INTERFACE
    LinearLayout activityContainer = new LinearLayout(this);
    activityContainer.setOrientation(LinearLayout.VERTICAL);
    activityContainer.setBackgroundColor(Color.rgb(245, 245, 245));
    activityContainer.setGravity(Gravity.CENTER_HORIZONTAL);

    LinearLayout screenFrame = new LinearLayout(this);
    screenFrame.setOrientation(LinearLayout.VERTICAL);
    screenFrame.setBackgroundColor(Color.rgb(245, 245, 245));
    screenFrame.setGravity(Gravity.CENTER_HORIZONTAL);
    screenFrame.setPadding(unitPadding, unitPadding * 2, unitPadding, unitPadding);
    screenFrame.setClipToPadding(false);

    int searchBarWidth;
    // Unlike the device class, the search bar width uses only the current width in dp, so on a
    // tablet it can change with rotation.
    if (sWidth < 480)
    {
      searchBarWidth = screenWidth * 2/3;
    }
    else if (sWidth < 820)
    {
      searchBarWidth = screenWidth/2;
    }
    else
    {
      searchBarWidth = screenWidth/4;
    }

    LinearLayout studentSearchLayout = new LinearLayout(this);
    studentSearchLayout.setPadding(unitPadding * 2, 0, unitPadding * 2, 0);
    studentSearchLayout.setGravity(Gravity.CENTER_VERTICAL);
    studentSearchLayout.setBackgroundColor(Color.WHITE);
    studentSearchLayout.setElevation(5);
    LinearLayout.LayoutParams sSearchContainerParams = new LinearLayout.LayoutParams(searchBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    studentSearchLayout.setLayoutParams(sSearchContainerParams);

    ImageView searchIcon = new ImageView(this);
    searchIcon.setPadding(unitPadding, unitPadding, unitPadding * 2, unitPadding);
    Drawable searchIconGraphic = getDrawable(R.drawable.vector_search);
    searchIcon.setImageDrawable(searchIconGraphic);
    searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

    searchBox = new EditText(this);
    searchBox.setBackgroundResource(android.R.color.transparent);
    searchBox.setHint(getString(R.string.SearchStudents));
    searchBox.setWidth(searchBarWidth - 6 * unitPadding);
    searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    searchBox.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s)
      {
        // Every edit refilters the list, and the text is lowercased with the same default locale
        // used for the names, so matching ignores case.
        filterStudents(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
      }

      public void beforeTextChanged(CharSequence s, int start, int before, int count) { }
      public void onTextChanged(CharSequence s, int start, int before, int count) { }
    });
    studentSearchLayout.addView(searchIcon);
    studentSearchLayout.addView(searchBox);

    LinearLayout allStudentsMasterLayout = new LinearLayout(this);
    allStudentsMasterLayout.setOrientation(LinearLayout.HORIZONTAL);
    allStudentsMasterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    allStudentsMasterLayout.setBackgroundColor(Color.WHITE);
    allStudentsMasterLayout.setElevation(5);
    allStudentsMasterLayout.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);

    int studentListScrollWidth;
    // The list takes a smaller share of the screen as the device class grows, and onStart repeats
    // the same fractions when it sizes the name views.
    if (deviceType.equals("phone"))
    {
      studentListScrollWidth = screenWidth * 4/5;
    }
    else if (deviceType.equals("mtablet"))
    {
      studentListScrollWidth = screenWidth * 3/5;
    }
    else
    {
      studentListScrollWidth = screenWidth * 2/5;
      // Only large tablets get an explicit container width: the list width plus 30 dp, which
      // leaves room for the report icon next to the names.
      LinearLayout.LayoutParams subjectAreaContainerParams = new LinearLayout.LayoutParams(studentListScrollWidth + (int) (30 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
      allStudentsMasterLayout.setLayoutParams(subjectAreaContainerParams);
    }

    LinearLayout studentMasterListLayout = new LinearLayout(this);
    studentMasterListLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams studentMasterListParams = new LinearLayout.LayoutParams(studentListScrollWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    studentMasterListLayout.setLayoutParams(studentMasterListParams);


    TextView studentListTitle = new TextView(this);
    studentListTitle.setTextSize(20);
    // The title string is a format pattern whose placeholder receives the year label.
    String sTitle = String.format(getResources().getString(R.string.YearMasterTitle), yearLabel);
    studentListTitle.setText(sTitle);
    studentListTitle.setPadding(unitPadding * 2, unitPadding, unitPadding * 2, unitPadding * 3);
    studentListTitle.setTextColor(Color.rgb(60, 60, 60));
    studentMasterListLayout.addView(studentListTitle);

    ScrollView studentListScroll = new ScrollView(this);
    studentListLayout = new LinearLayout(this);
    studentListLayout.setOrientation(LinearLayout.VERTICAL);
    studentListScroll.addView(studentListLayout);
    studentMasterListLayout.addView(studentListScroll);

    allStudentsMasterLayout.addView(studentMasterListLayout);

    // Created once and added to the list by filterStudents only when no student matches.
    emptyMessage = new TextView(this);
    emptyMessage.setTextSize(18);
    emptyMessage.setText(getString(R.string.NoMatchingStudentsFound));
    emptyMessage.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);

    // Toolbar
    Toolbar toolbar = new Toolbar(this);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
    toolbar.setTitle("");
    toolbar.setTitleTextColor(Color.WHITE);
    // The home button acts as Up; onOptionsItemSelected handles it with finish().
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    Drawable backButton = getDrawable(R.drawable.vector_arrow_back);
    getSupportActionBar().setHomeAsUpIndicator(backButton);
    toolbar.setElevation(10);

    activityContainer.addView(toolbar);
    activityContainer.addView(screenFrame);

    screenFrame.addView(studentSearchLayout);
    TextView padding1 = new TextView(this);
    padding1.setText(" ");
    screenFrame.addView(padding1);
    screenFrame.addView(allStudentsMasterLayout);

    setContentView(activityContainer);
    // Keeps the soft keyboard closed when the screen opens, even though the search box can take
    // focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // The tips flag defaults to true, so the overlay is shown the first time only; committing
    // false stops it from appearing automatically again.
    boolean showTips = prefs.getBoolean("studentLocatorTips", true);
    if (showTips)
    {
      showTips();
      editor.putBoolean("studentLocatorTips", false);
      editor.commit();
    }

    // The stored list starts with a leading field, is followed by first name, last name and info
    // triples, and ends with a trailing field. For example, " ,Ann,Lee,Gr5, " splits into 5 parts
    // and gives (5-2)/3 = 1 student; the default " , " splits into 2 parts and gives 0.
    studentList = prefs.getString("allStudentsList" + currentYear, " , ");
    String[] parts = studentList.split(",");
    studentCount = (parts.length - 2) / 3;
    listedCount = studentCount;

    // All three branches use the same 60 dp reserve; only the share of the screen width differs by
    // device class.
    int allStudentsAreaWidth = 0;
    float subjectHorizontalPadding = 0;
    if (deviceType.equals("phone"))
    {
      allStudentsAreaWidth = screenWidth * 4/5;
      subjectHorizontalPadding = 60 * density;
    }
    else if (deviceType.equals("mtablet"))
    {
      allStudentsAreaWidth = screenWidth * 3/5;
      subjectHorizontalPadding = 60 * density;
    }
    else
    {
      allStudentsAreaWidth = screenWidth * 2/5;
      subjectHorizontalPadding = 60 * density;
    }

    // Runs on every onStart, so fresh views are created each time and overwrite the earlier ones
    // at the same indexes, and any change to the stored list is picked up on return.
    for (int i = 0; i < studentCount; i++)
    {
      firstNames[i] = parts[i * 3 + 1];
      lastNames[i] = parts[i * 3 + 2];
      studentInfo[i] = parts[i * 3 + 3];

      textLayouts[i] = new LinearLayout(this);
      textLayouts[i].setOrientation(LinearLayout.VERTICAL);
      textLayouts[i].setBackgroundResource(outValue.resourceId);
      // Listeners capture only the index. Sorting later moves the data between indexes while the
      // views stay put, so reading the arrays at click time yields the same student that
      // filterStudents wrote into this row.
      final int finalCount = i;
      textLayouts[i].setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent viewStudentInfo = new Intent(BrowseStudents.this, ViewStudentTablet.class);
          viewStudentInfo.putExtra("i", finalCount);
          viewStudentInfo.putExtra("scale", density);
          viewStudentInfo.putExtra("deviceType", deviceType);
          viewStudentInfo.putExtra("currentYear", currentYear);
          // Name, surname and info are joined with no separator to form the student string passed
          // to the next screen.
          String sInfo = firstNames[finalCount] + lastNames[finalCount] + studentInfo[finalCount];
          viewStudentInfo.putExtra("studentString", sInfo);
          viewStudentInfo.putExtra("mode", "browse");
          startActivity(viewStudentInfo);
        }
      });

      nameViews[i] = new TextView(this);
      nameViews[i].setTextSize(16);
      nameViews[i].setPadding(unitPadding, unitPadding, unitPadding, 0);
      nameViews[i].setWidth((int) (allStudentsAreaWidth - subjectHorizontalPadding));
      nameViews[i].setSingleLine(true);

      infoViews[i] = new TextView(this);
      infoViews[i].setTextSize(12);
      infoViews[i].setPadding(unitPadding * 4, 0, unitPadding, unitPadding);
      infoViews[i].setSingleLine(true);

      textLayouts[i].addView(nameViews[i]);
      textLayouts[i].addView(infoViews[i]);

      reportIcons[i] = new ImageView(this);
      reportIcons[i].setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
      reportIcons[i].setImageResource(R.drawable.vector_report);
      reportIcons[i].setBackgroundResource(outValue.resourceId);
      reportIcons[i].setColorFilter(ContextCompat.getColor(BrowseStudents.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
      reportIcons[i].setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // A slot of -1 means findClassSlots found no class containing this student for the
          // current year and term.
          if (classSlots[finalCount] != -1)
          {
            Intent viewReport = new Intent(BrowseStudents.this, ProgressReport.class);
            // The report opens in attendance mode for a single student and is identified by the
            // student string, with currentStudent fixed at 0.
            viewReport.putExtra("currentStudent", 0);
            viewReport.putExtra("scale", density);
            viewReport.putExtra("deviceType", deviceType);
            viewReport.putExtra("market", market);
            viewReport.putExtra("currentYear", currentYear);
            viewReport.putExtra("currentTerm", currentTerm);
            viewReport.putExtra("currentClass", classSlots[finalCount]);

            viewReport.putExtra("isSubscriptionActive", subscriptionActive);
            viewReport.putExtra("byPassSubscription", bypassSubscription);

            viewReport.putExtra("mode", "Attendance");
            viewReport.putExtra("isClassView", false);
            String sInfo = firstNames[finalCount] + lastNames[finalCount] + studentInfo[finalCount];
            viewReport.putExtra("studentString", sInfo);
            startActivity(viewReport);
          }
          else {
            showAlert(getString(R.string.Alert), getString(R.string.NoProgressReportAvailable));
          }
        }
      });

      // Rows are built here but not attached; filterStudents decides which rows go into the
      // visible list.
      rowLayouts[i] = new LinearLayout(this);
      rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
      rowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
      rowLayouts[i].addView(textLayouts[i]);
      rowLayouts[i].addView(reportIcons[i]);

    }
    // Slots are found while the index order still matches the stored list. sortStudents then swaps
    // classSlots together with the names, so each student keeps its slot.
    findClassSlots();
    sortStudents();
    // Reapplies whatever text is already in the search box, so returning to the screen keeps the
    // filter.
    filterStudents(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_student_locator, menu);
    return true;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Falls through to the superclass for every item, including those handled here.
    int id = item.getItemId();
    switch(id)
    {
      case android.R.id.home:
      {
        finish();
        break;
      }
      case R.id.TipsOverlay:
      {
        // The menu item toggles: it builds a new overlay when none is showing and hides the
        // current one otherwise.
        if (!tipsShowing)
        {
          showTips();
        }
        else
        {
          tipsOverlay.setVisibility(View.GONE);
          tipsShowing = false;
        }
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Matches a student to a class by searching for the "first,last,info" substring in each stored
   * class list for the current year and term.
   */
  public void findClassSlots()
  {
    for (int i = 0; i < studentCount; i++)
    {
      classSlots[i] = -1;
      boolean isMatch = false;
      for (int k = 0; k < maxClassSlots; k++)
      {

        // Once a match is found, the remaining slots are still iterated but are no longer read, so
        // the lowest matching k wins.
        if (!isMatch)
        {
          // Slot keys pack year, term and slot number in decimal. For example, year 1, term 2 and
          // slot 3 give 10203.
          int classSlot = currentYear * 10000 + currentTerm * 100 + k;
          String classList = prefs.getString("classStudentNames" + classSlot, " , ");
          if (classList.contains(firstNames[i] + "," + lastNames[i] + "," + studentInfo[i]))
          {
            isMatch = true;
            classSlots[i] = k;
          }
        }
      }
    }
  }

  /**
   * Expects a lowercased filter string. An empty string matches every student, because
   * contains("") is always true.
   */
  public void filterStudents(String filterString)
  {
    // Clears the visible list and re-adds matching rows in array order, which after sortStudents
    // is the sorted order.
    studentListLayout.removeAllViews();
    matchCount = 0;
    for (int i = 0; i < studentCount; i++)
    {
      // A substring match on either the first or the last name; the info field is not searched.
      if (firstNames[i].toLowerCase(Locale.getDefault()).contains(filterString) || lastNames[i].toLowerCase(Locale.getDefault()).contains(filterString))
      {
        nameViews[i].setText(lastNames[i] + ", " + firstNames[i]);
        infoViews[i].setText(studentInfo[i]);
        studentListLayout.addView(rowLayouts[i]);
        nameViews[i].setTextColor(Color.rgb(100, 100, 100));
        infoViews[i].setTextColor(Color.rgb(140, 140, 140));
        matchCount++;
      }
    }
    if (matchCount == 0)
    {
      studentListLayout.addView(emptyMessage);
    }
  }


  /**
   * Runs two bubble sorts, the first by first name and the second by last name. Because swaps
   * happen only when a pair compares strictly greater, the second pass keeps ties in first-name
   * order. For example, Bo Lee, Al Lee, Cy Kim become Cy Kim, Al Lee, Bo Lee.
   */
  public void sortStudents()
  {
    // The collator uses the default locale, so ordering follows local alphabet rules rather than
    // raw character codes.
    Collator myCollator = Collator.getInstance();
    boolean sorted = false;
    while (!sorted)
    {
      sorted = true;
      for (int i = 0; i < studentCount - 1; i++)
      {
        if (myCollator.compare(firstNames[i], firstNames[i + 1]) > 0)
        {
          // All four parallel arrays are swapped together so that each index still describes a
          // single student.
          String tempString = firstNames[i + 1];
          firstNames[i + 1] = firstNames[i];
          firstNames[i] = tempString;
          tempString = lastNames[i + 1];
          lastNames[i + 1] = lastNames[i];
          lastNames[i] = tempString;
          tempString = studentInfo[i + 1];
          studentInfo[i + 1] = studentInfo[i];
          studentInfo[i] = tempString;
          int tempInt = classSlots[i + 1];
          classSlots[i + 1] = classSlots[i];
          classSlots[i] = tempInt;

          sorted = false;
        }
      }
    }
    // The second pass must come after the first: it orders the list by last name, and its
    // stability keeps the first-name order within equal surnames.
    sorted = false;
    while (!sorted)
    {
      sorted = true;
      for (int i = 0; i < studentCount - 1; i++)
      {
        if (myCollator.compare(lastNames[i], lastNames[i + 1]) > 0)
        {
          String tempString = firstNames[i + 1];
          firstNames[i + 1] = firstNames[i];
          firstNames[i] = tempString;
          tempString = lastNames[i + 1];
          lastNames[i + 1] = lastNames[i];
          lastNames[i] = tempString;
          tempString = studentInfo[i + 1];
          studentInfo[i + 1] = studentInfo[i];
          studentInfo[i] = tempString;
          int tempInt = classSlots[i + 1];
          classSlots[i + 1] = classSlots[i];
          classSlots[i] = tempInt;

          sorted = false;
        }
      }
    }
  }

  /**
   * Each call creates a new overlay and adds it on top of the content; tapping it hides that
   * overlay and clears tipsShowing.
   */
  public void showTips()
  {
    tipsShowing = true;
    LinearLayout.LayoutParams fillparent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    tipsOverlay = new LinearLayout(this);
    tipsOverlay.setOrientation(LinearLayout.VERTICAL);
    tipsOverlay.setBackgroundColor((ContextCompat.getColor(this, R.color.TipScreenColor)));
    tipsOverlay.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        tipsOverlay.setVisibility(View.GONE);
        tipsShowing = false;
      }
    });
    int padding = (int) (10 * density);
    TextView tips = new TextView(this);
    tips.setText(getString(R.string.StudentLocatorTips));
    tips.setTextColor(Color.WHITE);
    // In portrait the text has a large top margin. In landscape a fifth of the screen width is
    // used as the side margins, so the lines do not stretch across a wide screen.
    if (screenWidth < screenHeight)
    {
      if (deviceType.equals("phone"))
      {
        tips.setTextSize(16);
      }
      else
      {
        tips.setTextSize(18);
      }
      tips.setPadding(padding * 2, padding * 6, padding * 2, padding * 2);
    }
    else
    {
      if (deviceType.equals("phone"))
      {
        tips.setTextSize(16);
      }
      else
      {
        tips.setTextSize(18);
      }
      tips.setPadding(screenWidth / 5, padding * 2, screenWidth / 5, padding * 2);
    }

    TextView video = new TextView(this);
    video.setText("Add Students YouTube Tutorial");
    video.setTextSize(22);
    video.setTextColor(Color.WHITE);
    video.setTypeface(null, Typeface.BOLD);
    video.setPadding(4 * unitPadding, 3 * unitPadding, unitPadding, unitPadding);
    video.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Looks up the YouTube app package; a NameNotFoundException means it is not installed.
        boolean youTubeInstalled = true;
        try
        {
          getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
          youTubeInstalled = false;
        }
        // When the app is present, a vnd.youtube URI opens the video in it; otherwise a web
        // address opens in a browser. Tablets and phones each get their own video.
        if (youTubeInstalled)
        {
          String videoID = "ObE62aLd9lw"; // phone
          if (deviceType.equals("mtablet") || deviceType.equals("ltablet"))
          {
            videoID = "vLLD5O6he1A"; // tablet
          }
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
          startActivity(intent);
        }
        else
        {
          if (deviceType.equals("mtablet") || deviceType.equals("ltablet"))
          {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vLLD5O6he1A")));
          }
          else
          {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ObE62aLd9lw")));
          }
        }
      }
    });
    tipsOverlay.addView(tips);
    // addContentView places the overlay over the existing layout rather than replacing it, so the
    // list stays underneath.
    addContentView(tipsOverlay, fillparent);
  }

  /**
   * Shows a cancelable dialog whose Dismiss button has an empty handler; the dialog still closes
   * when the button is pressed.
   */
  public void showAlert(String title, String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.Dismiss),
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {

          }
        });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Saves no state of its own; onStart rebuilds the list from preferences anyway.
   */
  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
  }


  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }


}
