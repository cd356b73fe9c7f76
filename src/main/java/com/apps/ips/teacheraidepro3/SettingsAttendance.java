package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Edits the twelve attendance codes: the label (symbol) and text of each, whether it counts as an
 * absence, and its colour. Saved to "UserDB" when the user leaves by the up arrow or back button,
 * in the shapes the readers split: " ,s1,...,s12, " for symbols, texts and absence flags, and
 * "c1,...,c12," (palette indexes) for the colours.
 */
public class SettingsAttendance extends AppCompatActivity {

    float scale;
    String deviceType;
    SharedPreferences prefs;
    int unit;
    final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    // The palette the colour indexes point into (the same as the reports and charts use).
    final int[] colorArray = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
            Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
            Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
            Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
            Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    EditText[] symbolEdits = new EditText[12];
    EditText[] textEdits = new EditText[12];
    CheckBox[] absenceBoxes = new CheckBox[12];
    TextView[] colorViews = new TextView[12];
    int[] colorIndexes = new int[12];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        unit = (int) (scale * 5);

        String[] symbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] texts = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        String[] countAsAbsence = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] colors = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.CustomizeAttendanceButttonText));
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(2 * unit, unit, 2 * unit, unit);

        LinearLayout headerRow = new LinearLayout(this);
        headerRow.addView(headerText(getString(R.string.Symbol), 0, 2));
        headerRow.addView(headerText(getString(R.string.AttendanceWriteIn), 0, 5));
        headerRow.addView(headerText(getString(R.string.CountAsAbsence), 0, 2));
        headerRow.addView(headerText(getString(R.string.AttendanceColor), 0, 2));
        listLayout.addView(headerRow);

        for (int i = 0; i < 12; i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

            symbolEdits[i] = new EditText(this);
            symbolEdits[i].setSingleLine(true);
            symbolEdits[i].setText(symbols[i + 1].trim());
            symbolEdits[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            textEdits[i] = new EditText(this);
            textEdits[i].setSingleLine(true);
            textEdits[i].setText(texts[i + 1].trim());
            textEdits[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5));
            absenceBoxes[i] = new CheckBox(this);
            absenceBoxes[i].setChecked(countAsAbsence[i + 1].equals("true"));
            LinearLayout boxLayout = new LinearLayout(this);
            boxLayout.setGravity(Gravity.CENTER);
            boxLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            boxLayout.addView(absenceBoxes[i]);
            colorIndexes[i] = Integer.parseInt(colors[i]);
            colorViews[i] = new TextView(this);
            colorViews[i].setText(attendanceCodes[i]);
            colorViews[i].setTextColor(Color.WHITE);
            colorViews[i].setGravity(Gravity.CENTER);
            colorViews[i].setPadding(unit, 2 * unit, unit, 2 * unit);
            colorViews[i].setBackgroundColor(colorArray[colorIndexes[i]]);
            colorViews[i].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
            colorViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorDialog(index);
                }
            });

            row.addView(symbolEdits[i]);
            row.addView(textEdits[i]);
            row.addView(boxLayout);
            row.addView(colorViews[i]);
            listLayout.addView(row);
        }
        scrollView.addView(listLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    TextView headerText(String text, int width, int weight) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextSize(14);
        header.setTypeface(null, android.graphics.Typeface.BOLD);
        header.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return header;
    }

    /**
     * Lists the palette; the chosen entry becomes the code's colour.
     */
    public void showColorDialog(final int codeIndex) {
        String[] items = new String[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            items[i] = "\u25A0 " + (i + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.AttendanceColor))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        colorIndexes[codeIndex] = which;
                        colorViews[codeIndex].setBackgroundColor(colorArray[which]);
                    }
                }).show();
    }

    /**
     * Writes the four lists. Commas would split an entry in two, so they are left out.
     */
    public void saveAttendanceSettings() {
        StringBuilder symbols = new StringBuilder(" ,");
        StringBuilder texts = new StringBuilder(" ,");
        StringBuilder countAsAbsence = new StringBuilder(" ,");
        StringBuilder colors = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            symbols.append(symbolEdits[i].getText().toString().replace(",", "").trim()).append(",");
            texts.append(textEdits[i].getText().toString().replace(",", "").trim()).append(",");
            countAsAbsence.append(absenceBoxes[i].isChecked()).append(",");
            colors.append(colorIndexes[i]).append(",");
        }
        prefs.edit().putString("defaultAttendanceSymbols", symbols + " ")
                .putString("defaultAttendanceText", texts + " ")
                .putString("defaultCountAsAbsence", countAsAbsence + " ")
                .putString("attendanceColorInt", colors.toString())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAttendanceSettings();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        saveAttendanceSettings();
        super.onBackPressed();
    }
}
