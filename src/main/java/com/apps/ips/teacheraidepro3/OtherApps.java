/*
 * Builds, in code and with no layout file, a screen of cards that promote other apps and open each
 * app's store page when tapped. onCreate reads two intent extras, the store name and the device
 * type, into fields. It then builds a toolbar over a scroll view and four clickable cards, and
 * places them in one column or two depending on the screen width in dp. Each card's click listener
 * uses the store name to pick a store link and hands it to the system as a view intent. The
 * options menu handlers only inflate an empty menu and close the screen when the toolbar back
 * arrow is pressed.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class OtherApps extends AppCompatActivity
{
    /**
     * Requires the launching intent to carry both the "market" and "deviceType" extras, because
     * getExtras() and both strings are used without null checks. The views are all created and
     * nested before setContentView is called once at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolves the theme's borderless ripple drawable once. Every card's inner row reuses its
        // resourceId as the touch feedback background.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        //GET EXTRAS
        Bundle extras = getIntent().getExtras();
        market = extras.getString("market");

        //SET THE ORIENTATION DEPENDING LARGE OR SMALL TABLET
        density  = getResources().getDisplayMetrics().density;
        String dt = extras.getString("deviceType");
        deviceType = dt;
        // Large and medium tablets may rotate freely. Any other deviceType value, including an
        // unknown one, locks the screen to portrait.
        if (dt.equals("ltablet") || dt.equals("mtablet"))
        {
            //DO NOT HAVE TO LOCK IN PORTRAIT
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Sets the field padding of 5 dp in pixels, for example 10 px at density 2. It is later
        // read as this.padding because onCreate declares a local padding of 10 dp that hides it.
        padding = (int)(5*density);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts the pixel width to dp so the layout thresholds below do not depend on density.
        // For example, 1080 px at density 2 gives 540 dp.
        int dpWidth = (int) (screenWidth / density);

        //SCROLL
        ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setBackgroundColor(Color.rgb(245,245,245));

        LinearLayout backgroundLayout = new LinearLayout(this);
        backgroundLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        backgroundLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        backgroundLayout.setPadding(padding, 0, padding, padding);
        backgroundLayout.setClipToPadding(false);

        //LAYOUT
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(245,245,245));

        Toolbar toolbar = new Toolbar(this);
        // getSupportActionBar() returns this toolbar only after setSupportActionBar, so the calls
        // below must come after this line.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // white back arrow in the toolbar
         Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
         // SRC_ATOP tints the drawable's opaque pixels white while keeping its shape.
         drawable.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.SRC_ATOP);
         getSupportActionBar().setHomeAsUpIndicator(drawable);

        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.MenuOtherApps));
        toolbar.setElevation(10);

        layout.addView(toolbar);

        //MAIN LAYOUT
        layout.addView(scrollView);
        // The view tree is layout (toolbar, then scroll view), then backgroundLayout inside the
        // scroll view, which holds the spacers and cards.
        scrollView.addView(backgroundLayout);

        //CARDVIEWS
        LinearLayout[] cardViews = new LinearLayout[6];
        LinearLayout[] innerLayout = new LinearLayout[6];
        LinearLayout[] textLayout = new LinearLayout[6];
        TextView[] title = new TextView[6];
        TextView[] description = new TextView[6];
        ImageView[] icons = new ImageView[6];
        TextView[] spacers = new TextView[6];

        //PIXEL VALUES
        int padding = (int)(density*10);
        // -2 is the value of LayoutParams.WRAP_CONTENT, so each card's height follows its 130 dp
        // inner row.
        int cardHeight = -2;
        int cardWidth = (int)(density*300);
        int linearRowHeight = (int)(density*130);

        //DETERMINE PHONE VS TABLET LARGE VS TABLET SMALL
        if (dpWidth > 500)
        {
            //TABLET => SHOW BIGGER WIDTH
            cardWidth= (int)(density*400);
        }

        //CREATE CARDVIEWS
        for (int p = 0; p < 4; p++)
        {
            //CARDVIEWS
            cardViews[p] = new LinearLayout(this);
            cardViews[p].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            cardViews[p].setGravity(Gravity.CENTER_VERTICAL);
            cardViews[p].setLayoutParams(new LayoutParams(cardWidth, cardHeight));
            cardViews[p].setElevation(5);

            innerLayout[p] = new LinearLayout(this);
            innerLayout[p].setOrientation(LinearLayout.HORIZONTAL);
            innerLayout[p].setGravity(Gravity.CENTER_VERTICAL);
            innerLayout[p].setBackgroundColor(Color.WHITE);
            innerLayout[p].setLayoutParams(new LayoutParams(cardWidth, linearRowHeight));
            innerLayout[p].setClickable(true);
            // This call replaces the white color set two lines above, so the row shows the ripple
            // on tap instead of a white fill. The white comes from the card's rounded rectangle
            // behind it.
            innerLayout[p].setBackgroundResource(outValue.resourceId);

            textLayout[p] = new LinearLayout(this);
            textLayout[p].setOrientation(LinearLayout.VERTICAL);
            textLayout[p].setGravity(Gravity.CENTER_VERTICAL);

            //TEXTVIEWS
            spacers[p] = new TextView(this);
            spacers[p].setText(" ");
            spacers[p].setTextSize(14);

            title[p] = new TextView(this);
            title[p].setTextSize(20);
            title[p].setTextColor(Color.rgb(50, 50, 50));

            description[p] = new TextView(this);
            description[p].setTextSize(16);
            description[p].setTextColor(Color.rgb(100, 100, 100));
            description[p].setPadding(padding, padding, padding, padding);

            //ICONS
            icons[p] = new ImageView(this);
            icons[p].setPadding(padding, padding, padding, padding);

            //ADD THE ITEMS TO LAYOUT
            innerLayout[p].addView(icons[p]);
            innerLayout[p].addView(textLayout[p]);

            textLayout[p].addView(title[p]);
            textLayout[p].addView(description[p]);

            //ADD TO CARDVIEW
            cardViews[p].addView(innerLayout[p]);
        }

        //SET CLICK LISTENERS AND ICONS
        innerLayout[0].setOnClickListener(new View.OnClickListener()
        {

            // Maps the store name to that store's link for this app. A store name outside the
            // three cases leaves url empty, and a null store name makes the string switch throw.
            @Override
            public void onClick(View v)
            {
                String url = "";
                //BUILD URL BASED ON TYPE
                switch(market)
                {
                    case "Google":
                        url = "market://details?id=com.apps.ips.rubricscorer2";
                        break;
                    case "SS":
                        url = "samsungapps://ProductDetail/com.apps.ips.rubricscorer";
                        break;
                    case "Amazon":
                        url = "amzn://apps/android?p=com.apps.ips.rubricscorer2";
                        break;
                }

                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // If no installed app handles the link, startActivity throws
                // ActivityNotFoundException. Catching it makes the tap do nothing instead of
                // crashing the screen.
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    //NO APP HANDLES THIS LINK
                }
            }

        });
        innerLayout[1].setOnClickListener(new View.OnClickListener()
        {

            // Same pattern as the first card with this app's identifiers. Note that the identifier
            // differs between stores.
            @Override
            public void onClick(View v)
            {
                String url = "";
                //BUILD URL BASED ON TYPE
                switch(market)
                {
                    case "Google":
                        url = "market://details?id=com.apps.ips.classplanner2";
                        break;
                    case "SS":
                        url = "samsungapps://ProductDetail/com.apps.ips.classcalendar";
                        break;
                    case "Amazon":
                        url = "amzn://apps/android?p=com.apps.ips.classplanner2";
                        break;
                }
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    //NO APP HANDLES THIS LINK
                }
            }

        });
        innerLayout[2].setOnClickListener(new View.OnClickListener()
        {

            // Same pattern with identical identifiers on all three stores.
            @Override
            public void onClick(View v)
            {
                String url = "";
                //BUILD URL BASED ON TYPE
                switch(market)
                {
                    case "Google":
                        url = "market://details?id=com.apps.ips.randomstudent3";
                        break;
                    case "SS":
                        url = "samsungapps://ProductDetail/com.apps.ips.randomstudent3";
                        break;
                    case "Amazon":
                        url = "amzn://apps/android?p=com.apps.ips.randomstudent3";
                        break;
                }
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    //NO APP HANDLES THIS LINK
                }
            }

        });
        innerLayout[3].setOnClickListener(new View.OnClickListener()
        {

            // Same pattern as the other cards for the fourth app.
            @Override
            public void onClick(View v)
            {
                String url = "";
                //BUILD URL BASED ON TYPE
                switch(market)
                {
                    case "Google":
                        url = "market://details?id=com.apps.ips.teachernotes3";
                        break;
                    case "SS":
                        url = "samsungapps://ProductDetail/com.apps.ips.teachernotes3";
                        break;
                    case "Amazon":
                        url = "amzn://apps/android?p=com.apps.ips.teachernotes3";
                        break;
                }
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    //NO APP HANDLES THIS LINK
                }
            }

        });

        // Titles are prefixed with two spaces to separate them from the icon, because the title
        // view itself has no padding.
        icons[0].setImageResource(R.drawable.icon_rubricscorer);
        title[0].setText("  " + getString(R.string.MenuRubricScorerFree));
        description[0].setText((getString(R.string.RSdescription)));

        icons[1].setImageResource(R.drawable.icon_classplanner2);
        title[1].setText("  " + getString(R.string.MenuClassCalendar));
        description[1].setText(getString(R.string.CCdescription));

        icons[2].setImageResource(R.drawable.icon_randomstudent2);
        title[2].setText("  " + getString(R.string.MenuRandomStudent2Demo));
        description[2].setText(getString(R.string.RS2description));

        icons[3].setImageResource(R.drawable.icon_teachernotes3);
        title[3].setText("  " + getString(R.string.StudentLogsDemo));
        description[3].setText(getString(R.string.SLdescription));

        // Each column is a third of the screen width in pixels, for example 360 px of 1080. Cards
        // keep their fixed 300 or 400 dp width inside it, and clipToPadding is false so card
        // elevation shadows are not clipped.
        int paddingLinear = (int)(density*10);
        int mainWidth = screenWidth/ 3;
        LinearLayout columnRight = new LinearLayout(this);
        columnRight.setOrientation(LinearLayout.VERTICAL);
        columnRight.setPadding(paddingLinear, paddingLinear, paddingLinear, paddingLinear);
        columnRight.setLayoutParams(new LayoutParams(mainWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        columnRight.setClipToPadding(false);

        LinearLayout columnLeft = new LinearLayout(this);
        columnLeft.setOrientation(LinearLayout.VERTICAL);
        columnLeft.setPadding(paddingLinear*2, paddingLinear, paddingLinear, paddingLinear*2);
        columnLeft.setLayoutParams(new LayoutParams(mainWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        columnLeft.setClipToPadding(false);

        //LAYOUT TO HOLD BOTH THE COLUMNS
        LinearLayout landscapeNormalLayout = new LinearLayout(this);
        landscapeNormalLayout.setOrientation(LinearLayout.HORIZONTAL);
        landscapeNormalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Uses the 5 dp field padding, not the 10 dp local padding.
        landscapeNormalLayout.setPadding(this.padding * 2, this.padding * 2, this.padding * 2, this.padding * 2);

        // columnRight is added first, so it sits on the left in the horizontal layout and holds
        // cards 0 and 1.
        landscapeNormalLayout.addView(columnRight);
        landscapeNormalLayout.addView(columnLeft);

        // Only screens wider than 900 dp get two columns. Every other width, including the 540 dp
        // example, falls to the single-column branch.
        if(dpWidth > 900)
        {
            //WIDE SCREEN -> TWO COLUMNS

            //LEFT COLUMN
            backgroundLayout.addView(spacers[0]);
            columnRight.addView(cardViews[0]);

            columnRight.addView(spacers[1]);
            columnRight.addView(cardViews[1]);

            //RIGHT COLUMN
            if(market.equals("Google"))
            {
                columnLeft.addView(cardViews[2]);

                columnLeft.addView(spacers[2]);
                columnLeft.addView(cardViews[3]);

            }
            backgroundLayout.addView(landscapeNormalLayout);
        }
        else
        {
            //SINGLE COLUMN
            backgroundLayout.addView(spacers[0]);
            backgroundLayout.addView(cardViews[0]);

            backgroundLayout.addView(spacers[1]);
            if(market.equals("Google"))
            {
                backgroundLayout.addView(cardViews[1]);

                backgroundLayout.addView(spacers[2]);
                backgroundLayout.addView(cardViews[2]);

                backgroundLayout.addView(spacers[3]);
                backgroundLayout.addView(cardViews[3]);
            }
        }

        //ADD TO SCREEN
        setContentView(layout);
    }

    /**
     * Inflates a menu resource and returns true so the options menu is shown. Any visible items
     * come only from that resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }


    /**
     * The home id is the toolbar back arrow enabled in onCreate. Pressing it finishes this
     * activity and returns to whatever started it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                //go back to previous
                finish();
                break;
            default:
                break;
        }
        // The base class is still called after finish(), whatever item was chosen, and its return
        // value is what the method returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set in onCreate and read later by the click listeners and layout code. market is read on
     * every tap, so it must stay non-null for the switches to work.
     */
    String market;
    float density;
    String deviceType;
    int padding;
    int screenWidth;
    int screenHeight;

}
