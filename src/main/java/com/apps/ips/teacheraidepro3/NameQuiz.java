/*
 * Runs a photo name quiz for one class. It reads the class roster from shared preferences, keeps
 * only students whose photo file exists on external storage, and shows those photos one at a time
 * as circles. The reveal button writes the shown student's name beneath the photo. The next button
 * clears the name and draws another student at random. Drawn students are removed from the working
 * arrays, so each is shown once until the pool empties and loadStudents refills it; the class
 * button's popup switches period and resets the screen to either the quiz or a no-photos warning.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

public class NameQuiz extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    String deviceType;
    int currentPeriod;
    int currentMp;
    int currentYear;
    float scale;
    int spacing;

    int visibleClassCount;
    int screenWidth;
    int screenHeight;

    /**
     * Capacities of the per-period and per-student arrays below; loadStudents writes one student
     * entry per student whose photo exists.
     */
    int maxPeriods = 20;
    int maxStudents = 200;
    /**
     * studentCount is the number of photo students after the last load; remainingCount is how many
     * leading array entries are still undrawn in the current round.
     */
    int studentCount;
    int remainingCount;
    /**
     * Parallel arrays: index k in all three describes one student. pickRandomStudent shifts them
     * left as students are drawn, so only the first remainingCount entries are current.
     */
    String[] firstNames = new String[maxStudents];
    String[] lastNames = new String[maxStudents];
    String[] studentIds = new String[maxStudents];
    /**
     * Display label for each zero-based period index, filled in onCreate from the class-name
     * preference.
     */
    String[] periodNames = new String[maxPeriods];
    int textSizeBase;

    /**
     * Student now on screen, with file-name characters already replaced by dashes; the reveal
     * button reads the two names.
     */
    String currentFirstName;
    String currentLastName;
    String currentStudentId;
    int preferenceMode = MODE_PRIVATE;

    /**
     * Edge length in pixels of the square thumbnail, also used as the answer text width.
     */
    int photoSize;

    TextView classButton;
    LinearLayout contentLayout;
    TextView explanationView;
    TextView answerView;
    ImageView photoView;
    TextView nextButton;
    TextView revealButton;
    BitmapDrawable photoDrawable;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        // Resolves the theme's borderless ripple background; outValue.resourceId gives the text
        // buttons below touch feedback.
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        int i;

        prefs = getSharedPreferences("UserDB", preferenceMode);
        Bundle extras = getIntent().getExtras();
        textSizeBase = 16;

        // Class selection, display scale and device type come from the launching intent's extras.
        currentPeriod = extras.getInt("currentPeriod");
        currentMp = extras.getInt("currentMP");
        currentYear = extras.getInt("currentYear");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        // Base padding unit in pixels, 5 scaled units; for example, scale 2.0 gives 10.
        spacing = (int) (scale * 5);

        // Only large and medium tablets may rotate; every other device type is held in portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Number of periods listed in the class popup, 10 when unset.
        visibleClassCount = prefs.getInt("visibleClasses", 10);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The photo is 75% of the screen width in portrait and 40% in landscape; for example, a
        // 1080 px wide portrait screen gives 810 px.
        if (screenWidth < screenHeight) {

            photoSize = (int) (screenWidth * .75);

        } else {

            photoSize = (int) (screenWidth * .4);
        }

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        outerLayout.setOrientation(LinearLayout.HORIZONTAL);
        outerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setBackgroundColor(Color.rgb(245, 245, 245));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.MenuNameQuiz));
        toolbar.setElevation(10);

        innerLayout.addView(toolbar);

        // Key suffix for the term's class-name list, year times 100 plus currentMp; for example,
        // currentYear 3 and currentMp 2 give 302, read as "cn302".
        int selectedClass = (currentYear * 100) + currentMp;

        // Element 0 of the comma list is skipped, and entry i+1 names period i.
        String classNames = prefs.getString("cn" + selectedClass, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNameArray = classNames.split(",");

        for (i = 0; i < maxPeriods; i++) {
            // Entries missing from the split array, including trailing empties that String.split
            // drops, and empty entries get the generic label with a one-based number. Otherwise
            // "*!" is turned back into a comma, because commas delimit the stored list.
            if (classNameArray.length > (i + 1)) {
                if (classNameArray[i + 1].equals("")) {
                    periodNames[i] = (getString(R.string.Period) + " " + (i + 1));

                } else {
                    periodNames[i] = classNameArray[i + 1].replace("*!", ",");

                }
            } else {
                periodNames[i] = (getString(R.string.Period) + " " + (i + 1));

            }

        }

        LinearLayout classButtonOuterLayout = new LinearLayout(this);
        classButtonOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
        classButtonOuterLayout.setBackgroundColor(Color.WHITE);

        classButton = new TextView(this);
        classButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        classButton.setTextSize(18);
        classButton.setPadding(spacing, spacing * 2, spacing, spacing * 2);
        classButton.setGravity(Gravity.CENTER_VERTICAL);
        classButton.setWidth(screenWidth / 2);
        // currentPeriod indexes periodNames directly, so it is zero-based.
        classButton.setText(periodNames[currentPeriod]);
        classButton.setClickable(true);
        classButton.setBackgroundResource(outValue.resourceId);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classButton);

            }
        });

        classButtonOuterLayout.addView(classButton);

        innerLayout.addView(classButtonOuterLayout);

        // The vertical stack holds the toolbar, the class-selector row, then outerLayout, which
        // holds contentLayout, where the quiz views go.
        innerLayout.addView(outerLayout);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        contentLayout.setElevation(8);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setGravity(Gravity.TOP);

        outerLayout.addView(contentLayout);

        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout leftColumn = new LinearLayout(this);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout rightColumnTop = new LinearLayout(this);
        rightColumnTop.setOrientation(LinearLayout.HORIZONTAL);
        rightColumnTop.setGravity(Gravity.CENTER_VERTICAL);

        spacing = (int) (5 * scale);
        explanationView = new TextView(this);
        explanationView.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing);
        explanationView.setText(getString(R.string.QuizExplanation));
        explanationView.setTextSize(textSizeBase + 2);
        explanationView.setTextColor(Color.BLACK);

        TextView fillerTV = new TextView(this);
        fillerTV.setText("");

        fillerTV = new TextView(this);
        fillerTV.setText("");

        // A blank line placed above the photo in the landscape left column.
        fillerTV = new TextView(this);
        fillerTV.setText("\n");

        LinearLayout answerViewLayout = new LinearLayout(this);
        answerViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Keeps the revealed name bottom-centred under the photo; answerView's width matches
        // photoSize.
        answerViewLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        answerView = new TextView(this);
        answerView.setTextColor(Color.rgb(30, 30, 30));
        answerView.setTextSize(textSizeBase + 10);
        answerView.setWidth(photoSize);
        answerView.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 4);
        answerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        answerViewLayout.addView(answerView);

        photoView = new ImageView(this);

        nextButton = new TextView(this);
        nextButton.setText(getString(R.string.Next));
        nextButton.setTextSize(20);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        nextButton.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        nextButton.setBackgroundResource(outValue.resourceId);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draws the next student before clearing the previous answer, so the new photo
                // appears without a name.
                pickRandomStudent();
                answerView.setText("");
            }
        });

        revealButton = new TextView(this);
        revealButton.setText(getString(R.string.RevealName));
        revealButton.setTextSize(24);
        revealButton.setGravity(Gravity.CENTER);

        revealButton.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        revealButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        revealButton.setBackgroundResource(outValue.resourceId);
        revealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the first and last names are shown. The student ID is used only to build
                // the file name.
                answerView.setText(currentFirstName + " " + currentLastName);
            }
        });

        // Two half-width columns for landscape: photo and answer on the left, buttons on the
        // right.
        leftColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        rightColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT));

        // Portrait stacks everything in one column; landscape puts the explanation on top and the
        // two columns beneath it.
        if (screenWidth < screenHeight) {
            contentLayout.addView(explanationView);
            contentLayout.addView(photoView);
            contentLayout.addView(answerViewLayout);
            contentLayout.addView(revealButton);
            contentLayout.addView(nextButton);

        } else {
            contentLayout.addView(explanationView);
            leftColumn.addView(fillerTV);
            leftColumn.addView(photoView);
            leftColumn.addView(answerViewLayout);
            rightColumn.addView(revealButton);
            rightColumn.addView(nextButton);
            rightColumnTop.addView(leftColumn);
            rightColumnTop.addView(rightColumn);

            contentLayout.addView(rightColumnTop);
        }

        loadStudents();

        // With no photo students, the quiz controls are hidden and a warning replaces the
        // explanation, so here pickRandomStudent is called only when at least one student has a
        // photo.
        if (studentCount > 0) {
            explanationView.setText(getString(R.string.QuizExplanation));
            revealButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            pickRandomStudent();
        } else {
            explanationView.setText(getString(R.string.NoPhotosWarning));
            photoView.setVisibility(View.GONE);
            revealButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        setContentView(innerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_name_quiz, menu);
        return true;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow closes the quiz.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the photo pool for currentPeriod from the roster and starts a new round with every
     * photo student available.
     */
    public void loadStudents() {
        // Key suffix packs year, currentMp and period; for example, year 3, currentMp 2 and period
        // 5 give 30205.
        int currentClass = (currentYear * 10000) + (currentMp * 100) + currentPeriod;

        studentCount = 0;
        int i;
        String directory_path = Environment.getExternalStorageDirectory().toString();
        String[] lastNameAndId;

        String classNameString = prefs.getString("classStudentNames" + currentClass, " , ");
        String[] classNameArray = classNameString.split(",");
        // The roster has one leading element, then four fields per student, of which the first
        // three are first name, last name and ID. For example, 10 elements give (10 - 2) / 4 = 2
        // students, and the default " , " splits into 2 elements, giving 0.
        int pupilCount = (classNameArray.length - 2) / 4;

        for (i = 0; i < pupilCount; i++) {
            lastNameAndId = new String[3];

            String firstName = classNameArray[(i * 4) + 1];
            // Backslash, slash, ?, :, quote, *, >, < and | become dashes so the name matches the
            // photo file name, which is First_Last_ID.jpg under TAPro3/Photos on external storage.
            firstName = firstName.replaceAll("[\\\\/?:\"*><|]","-");
            lastNameAndId[0] = classNameArray[(i * 4) + 2];
            lastNameAndId[0] = lastNameAndId[0].replaceAll("[\\\\/?:\"*><|]","-");
            lastNameAndId[1] = classNameArray[(i * 4) + 3];
            lastNameAndId[1] = lastNameAndId[1].replaceAll("[\\\\/?:\"*><|]","-");
            String path = (directory_path + "/TAPro3/Photos/" + firstName + "_" + lastNameAndId[0] + "_" + lastNameAndId[1] + ".jpg");
            File test = new File(path);
            // Only students with an existing photo enter the pool, packed from index 0 with their
            // raw names; pickRandomStudent applies the dash substitution again when it builds the
            // path.
            if (test.exists()) {
                firstNames[studentCount] = classNameArray[(i * 4) + 1];
                lastNames[studentCount] = classNameArray[(i * 4) + 2];
                studentIds[studentCount] = classNameArray[(i * 4) + 3];

                studentCount++;
            }
        }
        remainingCount = studentCount;
    }

    /**
     * Draws a uniformly random student from the first remainingCount entries, shows their photo
     * and removes them from the pool. When the round is exhausted, the pool is reloaded first,
     * which restores the full count and order.
     */
    public void pickRandomStudent() {
        int randomIndex;

        if (remainingCount == 0) {
            loadStudents();
        }
        Random randomGenerator = new Random();
        // nextInt needs a positive bound, so this relies on the pool holding at least one photo
        // student.
        randomIndex = randomGenerator.nextInt(remainingCount);

        currentFirstName = firstNames[randomIndex];
        // Same dash substitution as loadStudents, so the path matches the checked file; the name
        // shown by the reveal button is this substituted form.
        currentFirstName = currentFirstName.replaceAll("[\\\\/?:\"*><|]","-");

        currentLastName = lastNames[randomIndex];
        currentLastName = currentLastName.replaceAll("[\\\\/?:\"*><|]","-");

        currentStudentId = studentIds[randomIndex];
        currentStudentId = currentStudentId.replaceAll("[\\\\/?:\"*><|]","-");

        String directory_path = Environment.getExternalStorageDirectory().toString();
        String picturePath = directory_path + "/TAPro3/Photos/" + currentFirstName + "_" + currentLastName + "_" + currentStudentId + ".jpg";
        File testFile = new File(picturePath);

        // If the file is absent, photoView keeps the image it already had.
        if (testFile.exists()) {
            Bitmap bitmap;
            photoDrawable = new BitmapDrawable(this.getResources(), picturePath);
            // Scales and centre-crops the full bitmap to a photoSize square, which setCircular
            // then clips to a circle.
            bitmap = ThumbnailUtils.extractThumbnail(photoDrawable.getBitmap(), photoSize, photoSize);

            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
            round.setCircular(true);

            photoView.setImageDrawable(round);
        }

        // For example, with remainingCount 5 and randomIndex 1, slots 1 to 3 take the values from
        // slots 2 to 4, and slot 4 becomes a stale copy beyond the new count of 4.
        int i;

        // Remove the shown student so each one appears once per round
        for (i = randomIndex; i < (remainingCount - 1); i++) {
            firstNames[i] = firstNames[i + 1];
            lastNames[i] = lastNames[i + 1];
            studentIds[i] = studentIds[i + 1];
        }

        remainingCount--;

    }

    /**
     * Lists the first visibleClassCount period names with the period index as the item ID, so the
     * chosen item's ID becomes currentPeriod directly.
     */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        for (int i = 0; i < visibleClassCount; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                currentPeriod = item.getItemId();
                classButton.setText(periodNames[currentPeriod]);

                // Reloading resets the round for the new class; the same visibility switch as in
                // onCreate then decides between quiz and warning.
                loadStudents();

                if (studentCount > 0) {
                    explanationView.setText(getString(R.string.QuizExplanation));
                    revealButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.VISIBLE);
                    pickRandomStudent();
                } else {
                    explanationView.setText(getString(R.string.NoPhotosWarning));
                    photoView.setVisibility(View.GONE);
                    revealButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }
                return true;
            }
        });
        popup.show(); //showing popup menu
    }

    /**
     * Back closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        finish();

    }
}
