package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class that shows a scrollview with rows showing the date, classes the message was sent to
 * and a message
 */

public class MessageHistory extends AppCompatActivity {

    //object references
    SharedPreferences historyPrefs;
    SharedPreferences.Editor prefsEditor;
    //mode used to open the shared preferences
    int prefsMode = MODE_PRIVATE;
    //linearLayout
    LinearLayout rootLayout;
    ScrollView scrollView;
    String deviceType;
    //get the width and height of the screen in pixels
    int screenWidth, screenHeight;

    /**
     * Each array has 100 slots indexed 0 to historyCount - 1, so historyCount must not exceed 100.
     */
    long[] dateIntegers = new long[100];
    String[] dates = new String[100];
    String[] classNames = new String[100];
    String[] messages = new String[100];
    //an array of TextViews to hold the messages saved in the SharedPreferences
    TextView[] dateViews = new TextView[100];
    TextView[] classViews = new TextView[100];
    TextView[] messageViews = new TextView[100];
    //array of LinearLayouts to hold the rows of history textviews
    LinearLayout[] rowLayouts = new LinearLayout[100];
    int historyCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys read from this store are historyNumber plus historyDateInteger, historyClasses and
        // historyMessage, each followed by the entry index.
        historyPrefs = getSharedPreferences("HistoryDB", prefsMode);
        prefsEditor = historyPrefs.edit();

        //get the info an intent bundle from the launching activity
        Bundle bundle = getIntent().getExtras();
        //get the device type
        deviceType = bundle.getString("deviceType");

        //get the number of saved history entries
        historyCount = historyPrefs.getInt("historyNumber", 0);

        //get the width and height of the screen in pixels
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenWidth = windowSize.x;
        screenHeight = windowSize.y;

        //set the column widths based on the screen width
        int dateWidth = screenWidth/6;
        // The three widths are a sixth, a third and a half of the screen. At 1080 px they are 180,
        // 360 and 540, filling the width exactly; other widths can lose a pixel or two to integer
        // division.
        int classesWidth = screenWidth/3;
        int messageWidth = screenWidth/2;

        //Set the orientation: small tablets and phones = portrait
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        scrollView = new ScrollView(this);
        //linear layout to hold textViews within scrollView
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);

        //set up a toolbar that functions as an actionbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = this.getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);

        rootLayout.addView(toolbar);

        // A ScrollView accepts a single child, so all rows go into this inner vertical layout.
        scrollView.addView(linearLayout);
        rootLayout.addView(scrollView);

        //format for the date at which the message was sent
        SimpleDateFormat newFormat = new SimpleDateFormat("MMM-d", Locale.getDefault());

        //then go through the saved entries and populate the views
        for (int i = 0; i < historyCount; i++){
            //read the time stamp of the message
            dateIntegers[i] = historyPrefs.getLong("historyDateInteger" + i, 0);
            //then set the date from the date variable
            Date date = new Date(dateIntegers[i]);
            // The stored value is milliseconds since the epoch, and a missing entry defaults to 0.
            // "MMM-d" gives text like "Mar-7" with no year, so entries from different years look
            // alike.
            dates[i] = newFormat.format(date);
            classNames[i] = historyPrefs.getString("historyClasses" + i, "");
            messages[i] = historyPrefs.getString("historyMessage" + i, "");

            //create the text view to hold the date first
            dateViews[i] = new TextView(this);
            dateViews[i].setText(dates[i]);
            dateViews[i].setWidth(dateWidth);

            classViews[i] = new TextView(this);
            classViews[i].setText(classNames[i]);
            classViews[i].setWidth(classesWidth);

            //Create a new text view to hold the message
            messageViews[i] = new TextView(this);
            messageViews[i].setText(messages[i]);
            messageViews[i].setWidth(messageWidth);

            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);

            //Then put the date, classes, and message onto the row and add the row to the scrollView
            rowLayouts[i].addView(dateViews[i]);
            rowLayouts[i].addView(classViews[i]);
            rowLayouts[i].addView(messageViews[i]);
            linearLayout.addView(rowLayouts[i]);
        }

        setContentView(rootLayout);

    }


    //create the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sms_history, menu);
        return true;
    }

    //action items for the options menu for the activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.ClearHistory:
                // clear removes every key in HistoryDB, including historyNumber, so the count
                // reads back as 0. commit writes synchronously, so the restarted activity already
                // sees the empty store.
                prefsEditor.clear();
                prefsEditor.commit();
                //restart the activity so it shows the cleared history
                Intent intent = getIntent();
                // Restarting with the same intent keeps its extras, so deviceType is present again
                // in onCreate.
                finish();
                startActivity(intent);
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
