/*
 * Shows a subscription settings screen and runs purchase and restore through either Google Play
 * Billing or the Amazon in-app purchasing service, chosen by the "market" intent extra. Both paths
 * end by storing an expiry as a whole day number (days since the epoch) in the "UserDB"
 * preferences under "nextLicenseCheckInDays"; the Google path also stores an auto-renew flag.
 * onCreate turns that stored day into daysRemaining, and onStart paints the status text and button
 * visibility from it. Google results reach applyPurchase through onPurchasesUpdated or the Refresh
 * button, while Amazon results arrive asynchronously through the PurchasingListener callbacks into
 * handlePurchaseReceipt and validateReceipt. Every callback updates views that onCreate builds in
 * code.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements both store listeners: the Amazon PurchasingListener is registered with
 * PurchasingService in onCreate, and the Google PurchasesUpdatedListener is attached when the
 * BillingClient is built, so only the listener for the active market ever receives calls.
 */
public class SettingsSubscription extends AppCompatActivity implements PurchasingListener, PurchasesUpdatedListener {
    int privateMode = Context.MODE_PRIVATE;

    int screenWidth;
    int screenHeight;
    int screenWidthDp;

    int paddingUnit;
    int baseTextSize;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    float scale;
    String deviceType;
    String market;
    /**
     * The full Google subscription SKU is always used as monthlySkuBase + skuSuffix; the same
     * joined string is queried for a price, launched in the billing flow, put in the manage link
     * and matched in applyPurchase.
     */
    String monthlySkuBase = "tapro3.monthly";
    String skuSuffix = ".subscription1";
    /**
     * packagePrefix + packageSuffix forms the package name that applyPurchase requires on a
     * purchase and that the manage link passes along.
     */
    String packagePrefix = "com.apps.ips.teacher";
    String packageSuffix = "aidepro3";
    String blank = "";
    TextView statusText;
    /**
     * Starts below zero so that, with no stored day, onStart takes the not-subscribed branch.
     */
    int daysRemaining = -1;
    /**
     * Number of days validateReceipt pushes the stored day ahead after an accepted Amazon receipt.
     */
    int trialDays = 5;
    /**
     * Absolute day number of the next license check, or -1000 when the preference has never been
     * written.
     */
    int licenseCheckDays;
    boolean autoRenewing;
    TextView subscribeButton;
    TextView priceText;
    ScrollView scrollView;


    //Amazon
    String premiumSku = "com.apps.ips.teacheraidepro3.premiumfeatures";
    /**
     * Used for the Amazon price lookup in onStart and for the purchase request from the subscribe
     * button.
     */
    String amazonSku = "teacheraidepro3.premiumfeatures.monthly1";


    /**
     * Built only when market is "Google"; every use (click handlers, onDestroy) sits behind the
     * same market check.
     */
    private BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue typedValue = new TypedValue();
        // Resolves the borderless ripple attribute once; its resourceId is reused as the
        // background of the subscribe, manage and refresh text buttons.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);


        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        // The launching intent must supply scale, deviceType and market, because deviceType and
        // market are dereferenced below without null checks.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");

        // One padding unit is 5 dp in pixels; for example scale 2.0 gives 10 px, and layouts use
        // multiples of it.
        paddingUnit = (int)(scale*5f);
        baseTextSize = 16;

        // Only "ltablet" and "mtablet" may rotate; every other device type is locked to portrait.
        if(!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (market.equals("Google")) {
            billingClient = BillingClient.newBuilder(this).setListener(this).build();

            // Connecting is asynchronous; only when setup reports OK is the single subscription
            // SKU queried, and that answer arrives later on another callback.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(monthlySkuBase + skuSuffix);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        billingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                        // Process the result.
                                        if (responseCode == BillingClient.BillingResponse.OK
                                                && skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();
                                                // Filters the response to the monthly SKU and writes
                                                // the localized price, currency code and the Month
                                                // string; for example price "1.99" and code "USD"
                                                // give "1.99 USD/" followed by the Month text.
                                                if ((monthlySkuBase + skuSuffix).equals(sku)) {
                                                    priceText.setText(skuDetails.getPrice()+" "+skuDetails.getPriceCurrencyCode()+"/"+getString(R.string.Month));
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {}
            });
        }



        // -1000 is the default when the key is absent, and the check below uses it to tell "never
        // subscribed" from a real stored day.
        licenseCheckDays = prefs.getInt("nextLicenseCheckInDays", -1000);
        autoRenewing = prefs.getBoolean("isAutoRenewing", false);

        if(licenseCheckDays !=-1000){
            // Converts milliseconds to whole days since the epoch and subtracts; for example
            // stored day 19005 with today 19003 gives 2, while a past day gives a negative count.
            daysRemaining = (licenseCheckDays - (int) (System.currentTimeMillis() / 86400000L));
        }

        if (market.equals("Amazon")) {
            // Registration must come before the getProductData, getUserData, getPurchaseUpdates
            // and purchase calls made in onStart, onResume and the click handlers.
            PurchasingService.registerListener(this, this);
        }

        // Retrieve device screen properties
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        // Width in dp picks the side padding below; for example 1600 px at scale 2.0 is 800 dp,
        // which takes the middle branch.
        screenWidthDp = (int) (screenWidth / scale);


        // Activity view
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(this);


        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Above 900 dp a quarter of the width pads each side, leaving the middle half for content;
        // from 601 to 900 dp a tenth pads each side; narrower screens get no side padding.
        if (screenWidthDp > 900) {
            contentLayout.setPadding((int) (screenWidth / 4), paddingUnit, (int) (screenWidth / 4), paddingUnit);
        } else if (screenWidthDp > 600) {
            contentLayout.setPadding((int) (screenWidth / 10), 0, (int) (screenWidth / 10), 0);
        }

        // Toolbar

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        // The up arrow produces android.R.id.home, which onOptionsItemSelected answers by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        ab.setHomeButtonEnabled(true);

        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setTitle(getString(R.string.Subscription));
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);


        // Explanation text view

        TextView explanationTextView = new TextView(this);
        explanationTextView.setTextSize(baseTextSize+1);
        explanationTextView.setTextColor(Color.rgb(80, 80, 80));

        // Markets other than Google and Amazon leave the explanation text empty.
        if (market.equals("Google")) {explanationTextView.setText(getString(R.string.SubscriptionExplanation));}
        else if (market.equals("Amazon")) {explanationTextView.setText(getString(R.string.SubscriptionExplanationAmazon));}
        explanationTextView.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*4);


        // Subscription status layout
        LinearLayout statusLayout = new LinearLayout(this);
        statusLayout.setOrientation(LinearLayout.VERTICAL);
        statusLayout.setGravity(Gravity.CENTER_VERTICAL);
        statusLayout.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit*2);

        TextView statusLabel = new TextView(this);
        statusLabel.setText(getString(R.string.SubscriptionLabel));
        statusLabel.setTextSize(baseTextSize+3);
        statusLabel.setTextColor(Color.rgb(30, 30, 30));

        statusText = new TextView(this);
        // Placeholder only; onStart always overwrites it from daysRemaining before the screen is
        // shown.
        statusText.setText(getString(R.string.NotValid));
        statusText.setTextSize(baseTextSize+2);
        statusText.setTextColor(Color.rgb(120, 120, 120));
        statusLayout.addView(statusLabel);
        statusLayout.addView(statusText);

        // Subscribe and manage buttons layout

        LinearLayout actionLayout = new LinearLayout(this);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);
        actionLayout.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        subscribeButton = new TextView(this);
        subscribeButton.setText(getString(R.string.Subscribe));
        subscribeButton.setTextSize(17);
        subscribeButton.setTypeface(null, Typeface.BOLD);
        subscribeButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        subscribeButton.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
        subscribeButton.setBackgroundResource(typedValue.resourceId);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stores need a connection, so offline taps only show an alert and start no
                // purchase.
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        // The Google purchase result is not returned here; it arrives later in
                        // onPurchasesUpdated.
                        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSku(monthlySkuBase + skuSuffix).setType(BillingClient.SkuType.SUBS);
                        billingClient.launchBillingFlow(SettingsSubscription.this, params.build());
                    } else if (market.equals("Amazon")) {
                        // The Amazon result arrives asynchronously in onPurchaseResponse.
                        PurchasingService.purchase(amazonSku);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                }
            }
        });

        // Starts empty and is filled asynchronously by the Google SKU details callback or by
        // onProductDataResponse.
        priceText = new TextView(this);
        priceText.setPadding(paddingUnit*4, 0, paddingUnit*2, paddingUnit);
        priceText.setTextSize(14);
        priceText.setTextColor(Color.rgb(80, 80, 80));

        buttonLayout.addView(subscribeButton);
        buttonLayout.addView(priceText);

        TextView manageButton = new TextView(this);
        manageButton.setText(getString(R.string.Manage).toUpperCase(Locale.getDefault()));
        manageButton.setTextSize(17);
        manageButton.setTypeface(null, Typeface.BOLD);
        manageButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        manageButton.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit*3, paddingUnit * 2);
        manageButton.setBackgroundResource(typedValue.resourceId);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (market.equals("Google")) {
                    // Opens the Play Store subscription management page for this SKU and package;
                    // no other market has a manage action, and the button is added only for
                    // Google.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"+"?sku="+monthlySkuBase + skuSuffix+"&package="+packagePrefix+packageSuffix));
                    startActivity(i);
                }
            }
        });

        LinearLayout explanationLayout = new LinearLayout(this);
        explanationLayout.setOrientation(LinearLayout.VERTICAL);
        explanationLayout.setPadding(paddingUnit, paddingUnit*2, paddingUnit, paddingUnit*2);

        TextView restoreExplanation = new TextView(this);
        restoreExplanation.setText(getString(R.string.RestoreSubscriptionExplanation));
        restoreExplanation.setTextSize(17);
        restoreExplanation.setTextColor(Color.rgb(30, 30, 30));
        restoreExplanation.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*4);

        TextView refreshButton = new TextView(this);
        refreshButton.setText(getString(R.string.Refresh));
        refreshButton.setTextSize(17);
        refreshButton.setTypeface(null, Typeface.BOLD);
        refreshButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        refreshButton.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit * 3, paddingUnit * 2);
        refreshButton.setBackgroundResource(typedValue.resourceId);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (market.equals("Google")) {
                        // Reads the subscriptions the client already knows about and passes each
                        // one to applyPurchase, which stores and shows the new state.
                        Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (purchases.getResponseCode() == BillingClient.BillingResponse.OK) {
                            purchases.getPurchasesList().addAll(purchases.getPurchasesList());
                            for (Purchase purchase : purchases.getPurchasesList()) {
                                applyPurchase(purchase);
                            }
                        }
                    } else if (market.equals("Amazon")) {
                        // Requests the full Amazon purchase history; receipts come back
                        // asynchronously through onPurchaseUpdatesResponse into validateReceipt,
                        // which writes the preference.
                        PurchasingService.getPurchaseUpdates(true);
                        Handler handler = new Handler();
                        // After 500 ms the stored day is read again; the status changes only if
                        // validateReceipt has committed a day still in the future by then,
                        // otherwise the screen is left as it was.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                licenseCheckDays = prefs.getInt("nextLicenseCheckInDays", -1000);
                                if(licenseCheckDays !=-1000){
                                    daysRemaining = (licenseCheckDays - (int) (System.currentTimeMillis() / 86400000L));
                                    if (daysRemaining > 0) {
                                        statusText.setText(getString(R.string.ActiveText));
                                        statusText.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.PColor));
                                        subscribeButton.setVisibility(View.INVISIBLE);
                                        priceText.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }, 500);
                    }
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                }
            }
        });

        explanationLayout.addView(restoreExplanation);
        explanationLayout.addView(refreshButton);

        // Blocks
        actionLayout.addView(buttonLayout);
        // Only Google gets the manage button next to the subscribe column.
        if(market.equals("Google")){actionLayout.addView(manageButton);}

        LinearLayout subscriptionBlock = new LinearLayout(this);
        subscriptionBlock.setOrientation(LinearLayout.VERTICAL);
        subscriptionBlock.setBackgroundColor(Color.WHITE);
        subscriptionBlock.setElevation(5);
        subscriptionBlock.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);
        subscriptionBlock.addView(statusLayout);
        subscriptionBlock.addView(actionLayout);

        contentLayout.addView(explanationTextView);
        contentLayout.addView(subscriptionBlock);
        contentLayout.addView(explanationLayout);

        scrollView.addView(contentLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the Google path opened a billing connection that must be closed.
        if (market.equals("Google")) {billingClient.endConnection();}
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (market.equals("Amazon")) {
            final Set<String> productSkus = new HashSet<>();
            productSkus.add(amazonSku);
            // The answer, including the price, arrives in onProductDataResponse.
            PurchasingService.getProductData(productSkus);
            Log.v("TeacherAideAmazon", "Validating SKUs with Amazon");
        }
        // Zero counts as active, so a stored day equal to today still shows active. A negative
        // count shows NotSubscribed when nothing was ever stored, and otherwise NoNetworkAccess or
        // Expired depending on connectivity.
        if(daysRemaining <0){
            statusText.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            if(licenseCheckDays==-1000){statusText.setText(getString(R.string.NotSubscribed));}
            else{
                if(!isNetworkAvailable()){statusText.setText(getString(R.string.NoNetworkAccess));}
                else{statusText.setText(getString(R.string.Expired));}
            }
            subscribeButton.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
        }
        else {
            // For Google, a count still within range shows active only if the last purchase was
            // auto-renewing; a cancelled one shows SubscriptionCancelled and leaves the subscribe
            // button visible.
            if(market.equals("Google")){
                if(autoRenewing){
                    statusText.setText(getString(R.string.ActiveText));
                    statusText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                }
                else{
                    statusText.setText(getString(R.string.SubscriptionCancelled));
                    statusText.setTextColor(ContextCompat.getColor(this, R.color.TUColor));
                }
            }
            // Amazon stores no renew flag, so any non-negative count shows active.
            if(market.equals("Amazon")){
                statusText.setText(getString(R.string.ActiveText));
                statusText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                subscribeButton.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (market.equals("Amazon")) {
            // The user data answer is ignored by onUserDataResponse; getPurchaseUpdates(false)
            // asks only for changes since the last request, and any receipts go to
            // validateReceipt.
            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Still falls through to the superclass call after finishing.
        if (id == android.R.id.home) {finish();}

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a modal alert whose single Dismiss button only closes it.
     */
    public void showAlert (String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(title);

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when the device has no active network, which the check below treats as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null &&

                activeNetwork.isConnected();

    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("TeacherAideAmazon", "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:

                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d("TeacherAideAmazon", "onProductDataResponse: " + unavailableSkus.size()
                        + " unavailable skus");
                // Populate the item data for the SKUs

                final Map<String, Product> productData = response.getProductData();
                // Only the configured SKU's price is shown; Amazon returns an already formatted
                // price string, so no currency code is added.
                if (productData.containsKey(amazonSku)) {
                    final Product currentProduct = productData.get(amazonSku);
                    priceText.setText(currentProduct.getPrice()+"/"+getString(R.string.Month));
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Failures are only logged and not retried, so the price text stays empty.
                Log.d("TeacherAideAmazon", "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d("TeacherAideAmazon", "successful purchase updates");
                final List<Receipt> receipts = response.getReceipts();
                for (Receipt receipt: receipts ) {
                    // Each receipt is passed through handlePurchaseReceipt; when more pages exist
                    // another incremental request is sent, which calls back into this method.
                    handlePurchaseReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                }
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("TeacherAideAmazon", "not supported purchase updates");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("TeacherAideAmazon", "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        final Receipt receipt = response.getReceipt();
        // Any status other than SUCCESSFUL or ALREADY_PURCHASED falls through the switch without
        // action; both handled statuses validate the receipt the same way.
        switch (status) {
            case SUCCESSFUL:
                handlePurchaseReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                break;
            case ALREADY_PURCHASED:
                handlePurchaseReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                break;
        }
    }

    public void handlePurchaseReceipt(final String requestId, final Receipt receipt, final UserData userData) {

        // Only subscription receipts are processed; other product types are ignored.
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                Log.d("TeacherAideAmazon", "handle subscription receipt: ");
                validateReceipt(receipt, userData);
                break;
        }
    }

    public void validateReceipt(Receipt receipt, UserData userData) {
        try {
            // Cancelled receipts are only logged
            if (receipt.isCanceled()) {
                // A cancelled receipt leaves the stored day untouched, so the subscription lapses
                // when that day passes.
                Log.d("TeacherAideAmazon", "receipt is cancelled" + receipt.getCancelDate());

            }
            else {

                // A matching SKU pushes the next license check forward and is reported as fulfilled
                if (receipt.getSku().equals(premiumSku)) {
                    // Stores today plus trialDays as an absolute day; for example today 19000 with
                    // trialDays 5 stores 19005, and onCreate later computes 5 minus the days
                    // elapsed.
                    licenseCheckDays = (int) (System.currentTimeMillis()/86400000L+trialDays);
                    prefsEditor.putInt("nextLicenseCheckInDays", licenseCheckDays);
                    prefsEditor.commit();
                    daysRemaining = trialDays;

                    Log.d("TeacherAideAmazon", "Subscription is valid");
                    // Reports the receipt as fulfilled to the Amazon service after the local state
                    // is written.
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    statusText.setText(getString(R.string.ActiveText));
                    statusText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                }
                prefsEditor.commit();

            }
        }

        catch (Throwable e) {
            // Errors while handling a receipt are ignored
        }
    }

    /**
     * Both statuses are no-ops; no user data is kept.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
                break;
        }
    }

    /* Google */


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Non-OK codes, such as a cancelled purchase flow, and a null list change nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                applyPurchase(purchase);
            }
        }
    }

    private void applyPurchase(Purchase purchase) {
        // A purchase counts only if both the SKU and the package name match; anything else is
        // skipped without touching stored state.
        if (purchase.getSku().equals(monthlySkuBase+skuSuffix) && purchase.getPackageName().equals(packagePrefix+packageSuffix)) {
            if(purchase.isAutoRenewing()){
                autoRenewing = true;
                // A renewing subscription gets a 5-day window from today; for example today 19000
                // stores 19005.
                daysRemaining = 5;
                licenseCheckDays = (int) (System.currentTimeMillis() / 86400000L + daysRemaining);
                statusText.setText(getString(R.string.ActiveText));
                statusText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                subscribeButton.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
            }
            else{
                autoRenewing = false;
                // A non-renewing (cancelled) purchase gets 4 days instead, for example 19004, and
                // onStart shows SubscriptionCancelled until that day passes.
                daysRemaining = 4;
                licenseCheckDays =  (int) (System.currentTimeMillis()/86400000L + daysRemaining);
                statusText.setText(getString(R.string.SubscriptionCancelled));
                statusText.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                subscribeButton.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
            }
            // Persisted so the next onCreate can rebuild daysRemaining and autoRenewing; commit
            // writes synchronously before the method returns.
            prefsEditor.putInt("nextLicenseCheckInDays", licenseCheckDays);
            prefsEditor.putBoolean("isAutoRenewing", autoRenewing);
            prefsEditor.commit();
        }
    }

}
