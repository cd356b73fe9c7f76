/*
 * Builds a screen in code that shows one tappable card per page address, under a toolbar whose
 * back arrow closes the screen. Tapping a card hands its address to the system as a view intent,
 * so another app opens the page. onCreate reads the caller's extras and sets the orientation, then
 * assembles the toolbar, scroll view and cards before a single setContentView. The card titles and
 * the address array are read by the same index, so they must keep the same length and order.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Lists the app's social media pages as cards, in the pattern of OtherApps; tapping a card opens
 * that page.
 */
public class SocialMedia extends AppCompatActivity
{
    // Page addresses: placeholders to be set to the maker's pages.
    final String[] pageUrls = {"https://www.facebook.com/YOUR_PAGE_ID", "https://twitter.com/YOUR_PAGE_ID",
            "https://www.youtube.com/channel/YOUR_CHANNEL_ID"};

    String market;
    String deviceType;
    float density;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // The caller must pass extras that include "deviceType"; without them, getExtras returns
        // null or the equals check below throws.
        Bundle extras = getIntent().getExtras();
        market = extras.getString("market");
        deviceType = extras.getString("deviceType");
        density = getResources().getDisplayMetrics().density;
        // Only devices sorted as mtablet or ltablet may rotate; phones and stablet screens are
        // held in portrait. For example, a smallest width of 650dp is sorted as stablet by the
        // start screen, so that screen is locked.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Sizes are dp scaled by density: at a density of 2, this padding is 20 px and each card
        // is 600 by 140 px.
        int padding = (int) (density * 10);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(245, 245, 245));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable drawable = getDrawable(R.drawable.vector_arrow_back);
        drawable.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.SocialMedia));
        toolbar.setElevation(10);
        layout.addView(toolbar);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout backgroundLayout = new LinearLayout(this);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        backgroundLayout.setPadding(padding, padding, padding, padding);
        // With padding not clipped, the card shadows near the edges can draw into the padding.
        backgroundLayout.setClipToPadding(false);
        scrollView.addView(backgroundLayout);
        layout.addView(scrollView);

        // Titles pair with pageUrls by index, so an address without a matching title would throw
        // ArrayIndexOutOfBoundsException in the loop below.
        String[] titles = {getString(R.string.Facebook), getString(R.string.Twitter), getString(R.string.YouTube)};
        int cardWidth = (int) (density * 300);
        for (int p = 0; p < pageUrls.length; p++)
        {
            // Copied into a final local on each pass, so each listener keeps its own address.
            final String url = pageUrls[p];
            TextView card = new TextView(this);
            card.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            card.setElevation(5);
            card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, (int) (density * 70)));
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding(padding * 2, 0, padding, 0);
            card.setTextSize(20);
            card.setTextColor(Color.rgb(50, 50, 50));
            card.setText(titles[p]);
            card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
            // A blank line of text goes above every card as the gap between cards, so the list
            // also starts with a gap.
            TextView spacer = new TextView(this);
            spacer.setText(" ");
            spacer.setTextSize(14);
            backgroundLayout.addView(spacer);
            backgroundLayout.addView(card);
        }
        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's back arrow arrives as android.R.id.home; finishing returns to the screen
        // below, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
