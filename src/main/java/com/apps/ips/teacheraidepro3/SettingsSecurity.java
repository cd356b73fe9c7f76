/*
 * Shows a security settings screen that lets the user require a fingerprint, storing the choice as
 * the "useFingerPrint" boolean in the "UserDB" preferences. onCreate builds the whole layout in
 * code, then uses the API level, fingerprint hardware, enrolled prints and lock-screen state to
 * pick one status message and decide whether the switch and the link to the system security
 * settings are shown. The switch state is written back only when the user leaves through the
 * toolbar up arrow or the back button.
 */
package com.apps.ips.teacheraidepro3;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsSecurity extends AppCompatActivity {
    float scale;
    String deviceType;
    /**
     * Mode passed to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    int prefsMode=0;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int unit;
    SwitchCompat fingerPrintSwitch;
    boolean useFingerPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same file and key are read here and written on exit, so the switch opens showing the
        // last saved choice.
        preferences = getSharedPreferences("UserDB",prefsMode);
        editor = preferences.edit();
        Bundle b = getIntent().getExtras();
        // The launching Intent must carry "scale" and "deviceType" extras; without any extras b is
        // null and this line throws.
        scale = b.getFloat("scale");
        deviceType = b.getString("deviceType");
        useFingerPrint = preferences.getBoolean("useFingerPrint", false);
        // Base padding unit from the display scale, e.g. scale 2.0 gives unit 10 and padding of
        // 2*unit = 20 pixels.
        unit = (int)(scale*5);
        // Only deviceType values "ltablet" and "mtablet" may rotate; every other device is locked
        // to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // CREATE TOOLBAR
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        myToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.SecurityOptions));
        myToolbar.setElevation(10);
        rootLayout.addView(myToolbar);
        final TextView FingerPrintText = new TextView(this);
        FingerPrintText.setPadding(2*unit,2*unit,2*unit,2*unit);
        FingerPrintText.setTextSize(16f);
        FingerPrintText.setTextColor(Color.rgb(30,30,30));
        FingerPrintText.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(FingerPrintText);
        LinearLayout FingerPrintLayout = new LinearLayout(this);
        FingerPrintLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView FingerPrintTitleText = new TextView(this);
        FingerPrintTitleText.setText(getString(R.string.RequireFingerPrint));
        FingerPrintTitleText.setTextSize(20f);
        FingerPrintTitleText.setTextColor(Color.rgb(80,80,80));
        FingerPrintTitleText.setWidth(600);
        FingerPrintTitleText.setPadding(2*unit,2*unit,2*unit,2*unit);
        fingerPrintSwitch = new SwitchCompat(this);
        // Starts from the stored value; toggling changes nothing until the user leaves the screen.
        fingerPrintSwitch.setChecked(useFingerPrint);
        FingerPrintLayout.addView(FingerPrintTitleText);
        FingerPrintLayout.addView(fingerPrintSwitch);
        rootLayout.addView(FingerPrintLayout);
        TextView OpenLockSecuritySettings = new TextView(this);
        OpenLockSecuritySettings.setText(getString(R.string.SecuritySettings));
        OpenLockSecuritySettings.setTextSize(20f);
        OpenLockSecuritySettings.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        OpenLockSecuritySettings.setPadding(2*unit,2*unit,2*unit,2*unit);
        // Opens the system security settings so the user can enrol a fingerprint or set a secure
        // lock screen; the layout is built only in onCreate, so its status is not recomputed when
        // the user returns.
        OpenLockSecuritySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS),0);
            }
        });
        rootLayout.addView(OpenLockSecuritySettings);
        // Decision order: below API 23 or with no sensor, only a message is shown; no enrolled
        // prints or no secure lock screen show the message and the settings link; only when all
        // checks pass is the switch shown, with the link hidden.
        if (Build.VERSION.SDK_INT>=23) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            // A null manager is treated the same as missing hardware, so the later branches can
            // call it.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()){
                FingerPrintText.setText(getString(R.string.NoFingerprintSensor));
                FingerPrintLayout.setVisibility(View.GONE);
                OpenLockSecuritySettings.setVisibility(View.GONE);
                if (!keyguardManager.isKeyguardSecure()){

                }
            }
            else if (!fingerprintManager.hasEnrolledFingerprints()){
                FingerPrintText.setText(getString(R.string.RegisterFingerprint));
                FingerPrintLayout.setVisibility(View.GONE);
            }
            else if (!keyguardManager.isKeyguardSecure()){
                FingerPrintText.setText(getString(R.string.LockScreenNotEnabled));
                FingerPrintLayout.setVisibility(View.GONE);
            }
            else {
                FingerPrintText.setText(getString(R.string.FingerprintSecurityExplained));
                OpenLockSecuritySettings.setVisibility(View.GONE);
            }
        }
        else {
            FingerPrintText.setText(getString(R.string.NoFingerprintSensor));
            FingerPrintLayout.setVisibility(View.GONE);
        }
        // Set after every visibility choice above, so the screen appears in its final state.
        setContentView(rootLayout);
    }

    @Override
    // OPTIONS MENU ///////////////////////////////////////////////////////////////////////////////////////
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==android.R.id.home){
            // commit writes synchronously before finish, so the stored value matches the switch
            // before this activity closes.
            if (fingerPrintSwitch.isChecked()) editor.putBoolean("useFingerPrint", true);
            else editor.putBoolean("useFingerPrint", false);
            editor.commit();
            finish();
        }
        // Runs for every item, including home after finish has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
        public void onBackPressed() {
            // Mirrors the up-arrow path so leaving either way saves the switch state; finish is
            // called directly after the save.
            if (fingerPrintSwitch.isChecked()) editor.putBoolean("useFingerPrint", true);
            else editor.putBoolean("useFingerPrint", false);
            editor.commit();
            finish();
        }
    }
