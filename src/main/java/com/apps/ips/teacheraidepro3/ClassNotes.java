/*
 * An activity that lists, edits and exports the dated notes of one class in a chosen year and
 * term. Note dates and texts are stored in the "UserDB" SharedPreferences as comma-joined strings
 * that start with a placeholder entry and end with a trailing space; commas inside a note are
 * stored as "*!". onCreate reads the launch extras and class names and builds the screen, and
 * onStart then calls loadNotes and refreshNotes. Each note's popup menu edits, copies, pastes or
 * clears its text, and every change is written back by saveNotes before the list is rebuilt.
 * exportPdf renders the same data as HTML in an off-screen WebView, draws it onto a single PDF
 * page, saves it and opens it in a viewer.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class switching and the watermark-free PDF are allowed only when either subscriptionValid or
 * bypassSubscription is true.
 */
public class ClassNotes extends AppCompatActivity {

	/**
	 * Holds the note cards; refreshNotes clears and rebuilds it after every load or change.
	 */
	LinearLayout notesLayout;
	ScrollView notesScrollView;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences userPrefs;
	int screenWidth;
	int screenHeight;
	int screenWidthDp;
	int preferencesMode = 0;
	int textSize;
	/**
	 * Capacity of the three per-note arrays, so loadNotes can hold at most 200 notes.
	 */
	int maxNotes = 200;
	ImageView[] noteMoreIcons = new ImageView[maxNotes];
	/**
	 * Note texts in stored form, with commas encoded as "*!"; an empty string means the day has no
	 * note yet.
	 */
	String[] noteTexts = new String[maxNotes];
	/**
	 * Note times in epoch milliseconds, at the same indexes as noteTexts.
	 */
	long noteDates[] = new long[maxNotes];
	/**
	 * Set only by loadNotes, from the number of stored dates, not from the number of stored texts.
	 */
	int noteCount = 0;
	int currentYear = 0;
	int currentTerm = 0;
	int currentClass = 0;
	float scale;
	int unitPadding;
	/**
	 * Suffix of the preference keys for the current class, computed as currentYear*10000 +
	 * currentTerm*100 + currentClass.
	 */
	int classKey = 0;
	String deviceType;
	/**
	 * Text held by the Copy action; while it is empty, the Paste and Clear menu items are not
	 * offered.
	 */
	String copiedNote = "";
	String market;
	/**
	 * Display names for up to 20 classes, filled by loadClassNames with a "Period N" fallback.
	 */
	String[] classNames = new String[20];
	TextView classTitleView;
	/**
	 * Number of classes offered by showClassList; it defaults to 10 when the preference is unset.
	 */
	int visibleClassCount;
	boolean bypassSubscription = false;
	boolean subscriptionValid = false;
	/**
	 * Set by detectPdfViewers just before the export intent is built.
	 */
	boolean adobeReaderInstalled;

	boolean googlePdfViewerInstalled;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Resolves the borderless ripple attribute so the class title gets touch feedback when
		// tapped.
		TypedValue outValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
				outValue, true);

		userPrefs = getSharedPreferences("UserDB", preferencesMode);
		prefsEditor = userPrefs.edit();
		Bundle extras = getIntent().getExtras();
		scale = extras.getFloat("scale");
		market = extras.getString("market");
		bypassSubscription = extras.getBoolean("byPassSubscription");
		subscriptionValid = extras.getBoolean("isSubscriptionValid");
		// Requires the launching intent to carry extras, since getExtras is dereferenced without a
		// null check.
		visibleClassCount = userPrefs.getInt("visibleClasses",10);
		textSize = 13;
		deviceType = extras.getString("deviceType");
		currentYear = extras.getInt("currentYearInt");
		currentTerm = extras.getInt("currentTermInt");
		currentClass = extras.getInt("currentClassInt");
		// For example, year 3, term 2 and class 5 give key 30205. The encoding stays unique only
		// while term and class are below 100.
		classKey = currentYear*10000+currentTerm*100+currentClass;
		// Needs currentYear and currentTerm to be set already, because the class-name key is
		// derived from them.
		loadClassNames();
		unitPadding = (int)(scale*5);
		// Any deviceType other than "ltablet" or "mtablet" locks the screen to portrait.
		if (!deviceType.equals("ltablet") & !deviceType.equals("mtablet"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth =  size.x;
		screenHeight = size.y;
		// Converts pixels to dp with the scale passed in by the launcher. For example, 1080 px at
		// scale 3 gives 360 dp.
		screenWidthDp = (int)(screenWidth/scale);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.rgb(250, 250, 250));

		Toolbar tb = new Toolbar(this);
		setSupportActionBar(tb);
		tb.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		tb.setTitleTextColor(Color.WHITE);
		tb.setElevation(10);

		mainLayout.addView(tb);
		LinearLayout headerLayout = new LinearLayout(this);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		headerLayout.setElevation(10);
		classTitleView = new TextView(this);
		classTitleView.setTextSize(18);
		classTitleView.setPadding(unitPadding,unitPadding,unitPadding,unitPadding);




		classTitleView.setWidth(screenWidth/2);
		classTitleView.setTextColor(Color.WHITE);
		classTitleView.setBackgroundResource(outValue.resourceId);
		classTitleView.setOnClickListener(classTitleClickListener);
		// Without a valid or bypassed subscription, the screen always opens on class 0, and
		// classKey is recomputed to match.
		if (bypassSubscription || subscriptionValid)
			{ classTitleView.setText(classNames[currentClass]);}
			else
			{ currentClass = 0;
				classKey = currentYear*10000+currentTerm*100+currentClass;
				classTitleView.setText(classNames[currentClass]);}
		headerLayout.addView(classTitleView);
		mainLayout.addView(headerLayout);
		notesScrollView = new ScrollView(this);
		notesLayout = new LinearLayout(this);
		notesLayout.setOrientation(LinearLayout.VERTICAL);
		notesLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		notesLayout.setPadding(unitPadding*2, unitPadding*3, unitPadding*2, unitPadding);


		notesScrollView.addView(notesLayout);
		mainLayout.addView(notesScrollView);
		setContentView(mainLayout);}

	@Override
	protected void onStart()
        {super.onStart();
		loadNotes();
		refreshNotes();}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_class_notes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home closes the screen, PDF starts the export, and every item still goes on to the
		// superclass handler.
		switch (id) { case android.R.id.home:
						finish();
						break;
			case R.id.PDF:
				exportPdf();
				break;}
	return super.onOptionsItemSelected(item);
	}

	public void loadNotes() {
		// With nothing stored, the default " , " splits into two placeholder entries, so noteCount
		// becomes 0. Stored lists have a leading placeholder and a trailing " ", so the real
		// entries are at indexes 1 to length-2.
		String datesTemp = userPrefs.getString("date"+classKey, " , ");
		String[] datesTempArray = datesTemp.split(",");
		noteCount = datesTempArray.length-2;
        for (int i = 0; i < noteCount; i++)
		{noteTexts[i] = "";
		// A date containing "." is read as seconds and converted to milliseconds. For example,
		// "12.5" becomes 12500. Any other date is read directly as milliseconds.
		if ((datesTempArray[i + 1]).contains("."))
			{ noteDates[i] = (long) ((Double.parseDouble(datesTempArray[i + 1]))*1000);}
		else
			{noteDates[i] = Long.parseLong(datesTempArray[i + 1]);}
		}
		String notesTemp = userPrefs.getString("classNotes"+classKey, " , ");
		String[] notesTempArray = notesTemp.split(",");
		// The text count is taken from its own list, so texts are filled by position and any extra
		// texts beyond the date count are never shown.
		int notesCount = notesTempArray.length-2;
		for (int i = 0; i < notesCount; i++)
		{noteTexts[i] = notesTempArray[i+1]; }}

	public void refreshNotes() {
		notesLayout.removeAllViews();
		// Cards take 90% of the screen width, capped at 550 dp on screens wider than 600 dp. For
		// example, 1080 px at 360 dp gives 972 px.
		int notesWidth = screenWidth*9/10;
		if (screenWidthDp>600)
			{ notesWidth = (int)(550*scale);}
		CalendarSeatingHelper calendarSeatingHelper=new CalendarSeatingHelper();
		for (int i = 0; i < noteCount; i++)
		{ LinearLayout noteLayout = new LinearLayout(this);
			LinearLayout.LayoutParams noteLayoutParams = new LinearLayout.LayoutParams(notesWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			noteLayout.setLayoutParams(noteLayoutParams);
			noteLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
			noteLayout.setElevation(5);
			noteLayout.setClipToPadding(false);
			noteLayout.setOrientation(LinearLayout.VERTICAL);
			// A final copy of the loop index, so each click listener refers to its own note.
			final int viewNumber = i;
			noteLayout.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
			Date noteDate = new Date(noteDates[i]);
			TextView noteDateView = new TextView(this);
			noteDateView.setTextColor(Color.rgb(80,80,80));
			noteDateView.setText(calendarSeatingHelper.getDayOfWeekName(this,noteDates[i])+", "+
					calendarSeatingHelper.getMonthName(this,noteDates[i]) + " "+
					calendarSeatingHelper.getDayOfMonth(this,noteDates[i]));
			noteDateView.setTextSize(textSize);
			noteDateView.setPadding(unitPadding,unitPadding, unitPadding, 0);
			noteDateView.setWidth(notesWidth-(int)(scale*40));
			LinearLayout dateLayout = new LinearLayout(this);
			dateLayout.setOrientation(LinearLayout.HORIZONTAL);
			noteMoreIcons[i] = new ImageView(this);
			noteMoreIcons[i].setImageResource(R.drawable.vector_more_vert);
			noteMoreIcons[i].setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
			noteMoreIcons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNoteMenu(noteMoreIcons[viewNumber], viewNumber);}});
			dateLayout.addView(noteDateView);
			dateLayout.addView(noteMoreIcons[i]);

			TextView noteView = new TextView(this);
			noteView.setTextColor(Color.rgb(60,60,60));
			noteView.setPadding(unitPadding*2, unitPadding, unitPadding, unitPadding);
			noteView.setTextSize(textSize+2);
			// Decodes "*!" back to commas for display only; the stored text keeps the encoding.
			noteView.setText(noteTexts[i].replace("*!", ","));

			noteLayout.addView(dateLayout);
			noteLayout.addView(noteView);

            notesLayout.addView(noteLayout);
            // An empty TextView used as vertical spacing between cards.
            TextView tempView = new TextView(this);
            tempView.setText("");
            notesLayout.addView(tempView);}
		// With no dates stored for this class, a message is shown in place of the cards.
		if (noteCount==0)
		{ TextView noNotesView = new TextView(this);
			noNotesView.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
			noNotesView.setText(getString(R.string.ClassNotesNoDaysMessage));
			noNotesView.setTextColor(Color.rgb(60, 60, 60));
			notesLayout.addView(noNotesView);}}

	public void showNoteMenu(View v, final int noteNumber ) {
		PopupMenu popup = new PopupMenu(this, v);
		// Menu item ids drive the listener: 0 is Edit, 1 is Copy, 2 is Paste and 3 is Clear.
		popup.getMenu().add(0,0,0,getString(R.string.Edit));
		if (!noteTexts[noteNumber].equals("")) {
			popup.getMenu().add(0,1,0,getString(R.string.Copy));}
		if (!copiedNote.equals("")) {
			popup.getMenu().add(0,2,0,getString(R.string.Paste));
			popup.getMenu().add(0,3,0,getString(R.string.Clear));}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 0) {
					showEditNoteDialog(noteNumber);}
				if (item.getItemId() == 1) {
					copiedNote = noteTexts[noteNumber];}
				if (item.getItemId() == 2) {
					noteTexts[noteNumber] = copiedNote;
					saveNotes();
					refreshNotes();}
				// Clear empties this note, not the copied text, and then saves.
				if (item.getItemId() == 3) {
					noteTexts[noteNumber] = "";
					saveNotes();
					refreshNotes();}
				return true;}});
		popup.show();
	}

	public void showEditNoteDialog(final int noteNumber) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d",Locale.getDefault());
		Date noteDate = new Date(noteDates[noteNumber]);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(simpleDateFormat.format(noteDate));

		LinearLayout noteDialogLayout = new LinearLayout(this);
		noteDialogLayout.setOrientation(LinearLayout.VERTICAL);
		noteDialogLayout.setPadding(unitPadding*2,unitPadding,unitPadding*2,unitPadding);
		final EditText noteDialogInput = new EditText(this);
		noteDialogInput.setMaxLines(4);
		noteDialogInput.setSingleLine(false);
		noteDialogInput.setHint(getString(R.string.AddNotes));
		noteDialogInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Shows the note with real commas and puts the cursor at the end of the text.
		noteDialogInput.setText(noteTexts[noteNumber].toString().replace("*!", ","));
		noteDialogInput.setSelection(noteDialogInput.length(), noteDialogInput.length());
		noteDialogLayout.addView(noteDialogInput);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open. Both dialog buttons hide it again, because the dialog
		// does not close it on its own.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		alert.setView(noteDialogLayout);
		alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String tempNote = noteDialogInput.getText().toString();
				// Commas are encoded as "*!" so the stored list still splits correctly. Line
				// breaks become spaces so the note stays on one line.
				noteTexts[noteNumber] = tempNote.replace(",", "*!").replace("\n"," ").replace("\r", " ");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noteDialogInput.getWindowToken(), 0);
				saveNotes();
				refreshNotes();}});
		alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noteDialogInput.getWindowToken(), 0);}});
		alert.show();}

	public void saveNotes() {
		// Rebuilds the stored text list in the format loadNotes expects. For example, notes "a"
		// and "b" give " ,a,b, ". Only the texts are written; the date list key is left unchanged.
		String dateSaveString = " ,";
		for (int i = 0; i < noteCount; i++)
			{ dateSaveString = dateSaveString + noteTexts[i]+",";}
		dateSaveString = dateSaveString + " ";
		prefsEditor.putString("classNotes"+classKey, dateSaveString);
		// commit writes synchronously, so the value is on disk before refreshNotes runs.
		prefsEditor.commit();}

	public String getStyleSheet() {
		// Styling for the PDF table: rounded header and bottom-row corners, plus a large faint
		// centred watermark.
		String style = "<style>\n" +
				"th.straight {color: #FFFFFF;}\n" +
				"th.roundRight {border-radius: 0 10px 0 0;\n" +
				"    color: #FFFFFF}\n" +
				"th.roundLR {border-radius: 10px 10px 0 0;\n" +
				"    color: #FFFFFF}\n" +
				"th.roundLeft {border-radius: 10px 0 0 0;\n" +
				"color: #FFFFFF}\n" +
				"td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
				"td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
				".watermark {\n" +
				"    position: absolute;\n" +
				"    color: #929292;\n" +
				"    opacity: 0.25;\n" +
				"    font-size: 130;\n" +
				"    width: 100%;\n" +
				"    top: 10%;    \n" +
				"    text-align: center;\n" +
				"    z-index: 0;\n" +
				"}" +
				"</style>\n\n";
		return style; }

	public void exportPdf() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d",Locale.getDefault());
		StringBuilder builder = new StringBuilder();
		// Strips the characters \ / ? : " * > < | from the class name so it can be used as a file
		// name.
		final String exportFileName = classNames[currentClass].replaceAll("[\\\\/?:\"*><|]","") + "_" + getString(R.string.ClassNotes)+ ".pdf";
		builder.append("<body style='margin:60;'>"+classNames[currentClass]+": "+getString(R.string.ClassNotes)+"<BR><BR>");
		builder.append("<html><head>"+getStyleSheet()+"</head>");
		// The watermark appears only when neither subscription flag is set.
		if (!bypassSubscription & !subscriptionValid)
		{builder.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");}
		builder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
		builder.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=3><FONT COLOR = \"FFFFFF\"><B>&nbsp"+
				getString(R.string.Date)+"&nbsp</B></Th>");
		builder.append("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=3>&nbsp"+
				getString(R.string.Notes)+"&nbsp</B></Th></TR>");
		CalendarSeatingHelper calendarSeatingHelper=new CalendarSeatingHelper();
		for (int i = 0; i < noteCount; i++)
		{ Date noteDate = new Date(noteDates[i]);
			builder.append("<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp"+ calendarSeatingHelper.getDayOfWeekName(this,noteDates[i])+",&nbsp"+
					calendarSeatingHelper.getMonthName(this,noteDates[i])+"&nbsp"+calendarSeatingHelper.getDayOfMonth(this,noteDates[i])+"&nbsp</TD>");
			builder.append("<TD BGCOLOR=\"#EBEBEB\" ><FONT SIZE=3>&nbsp"+noteTexts[i].replace("*!",",")+"&nbsp</TD></TR>");}
		// A short closing row that uses the rounded-bottom CSS classes to round the table's lower
		// corners.
		String tempBottomRow = "<tr><td class=\"roundBottomLeft\" ";
		tempBottomRow = tempBottomRow + "BGCOLOR=\"#EBEBEB\"";
		tempBottomRow = tempBottomRow + "><FONT SIZE=1>&nbsp</td><td class=\"roundBottomRight\"";
		tempBottomRow = tempBottomRow + "BGCOLOR=\"#EBEBEB\"";
		tempBottomRow = tempBottomRow + "><FONT SIZE=1>&nbsp</td></tr>";
		builder.append(tempBottomRow);
		builder.append("</TABLE>");
		int height;
		int width;
		// The page is 1000x1400 below Android M and 2000x2800 otherwise; the same values size the
		// WebView layout and the PDF page.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{ height = 1400;
			width = 1000;}
			else
		{ height = 2800;
			width = 2000;}
		final WebView webView = new WebView(this);
		// Gives the off-screen WebView a fixed size, since it is never attached to a window that
		// would lay it out.
		webView.layout(0, 0, width, height);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL("http://www.notesapp.example", builder.toString(), "text/html", "utf-8", null);
		final int capturedHeight = height;
		final int capturedWidth = width;
		// Once the page has rendered, shrink tall content to fit one page, then draw it into a PDF and open it
		webView.setPictureListener(new WebView.PictureListener() { boolean scaleApplied = false;
			public void onNewPicture(WebView view, Picture picture) {
				// Acts only once loading has finished and the content has a height, because
				// earlier pictures may be partial.
				if (view.getProgress() == 100 && view.getContentHeight()>0) {
					// The first time content is taller than 1400, it is scaled down and
					// re-rendered, and the next picture is sent to the drawing branch. For
					// example, page height 2800 and content height 4000 give an initial scale of
					// 70 - 1 = 69 percent.
					if (view.getContentHeight()>1400 && scaleApplied == false)
					{ int initialScale1 = (int) (((100.0*capturedHeight)/view.getContentHeight())-1);
						webView.setInitialScale(initialScale1);
						webView.getSettings().setLoadWithOverviewMode(false);
						webView.getSettings().setUseWideViewPort(false);
						webView.invalidate();
						scaleApplied = true;}
					else
					{view.setPictureListener(null);
						try {
							PdfDocument document = new PdfDocument();
							PageInfo pageInfo = new PageInfo.Builder(capturedWidth,capturedHeight, 1).create();
							Page page = document.startPage(pageInfo);
							// Everything is drawn onto one page; content that still does not fit
							// after scaling is cut off at the page edge.
							webView.draw(page.getCanvas());
							document.finishPage(page);
							try {
								// Writes to TAPro3/PDF on external storage, removing any earlier
								// export of the same class first.
								File file = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/"+exportFileName);
								if (file.exists())
								{file.delete();}
								document.writeTo(new FileOutputStream(file));
								document.close();}
							catch (IOException e) {
								document.close();
								Toast.makeText(ClassNotes.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
								return;}
							File file = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/"+exportFileName);
							// The file is shared through a FileProvider URI whose authority is the
							// package name plus ".provider".
							Uri path = FileProvider.getUriForFile(ClassNotes.this,
										getApplicationContext().getPackageName() + ".provider",
										file);
							detectPdfViewers();
						Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						pdfIntent.setDataAndType(path,"application/pdf");
						// Adobe Reader is tried first and then the Google PDF viewer; if neither
						// is installed, the system picks a handler.
						if(adobeReaderInstalled)
						{ pdfIntent.setPackage("com.adobe.reader");}
						else if (googlePdfViewerInstalled)
							{pdfIntent.setPackage("com.google.android.apps.pdfviewer");}
						pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(pdfIntent);}
						catch (ActivityNotFoundException ignored) {}}}}});}
	public void loadClassNames() {
		// Class names are stored per year and term, so the key uses year*100 + term without the
		// class.
		int currentClassesKey = (currentYear*100)+currentTerm;
		// The default string has 21 commas, so it splits into a placeholder, 20 empty names and a
		// trailing " ", and each class falls back to its "Period" label.
		String classNamesTemp = userPrefs.getString("cn"+currentClassesKey, " ,,,,,,,,,,,,,,,,,,,,, ");
		String[] classNamesTempArray = classNamesTemp.split(",");
		for (int i = 0; i < 20; i++)
		{
			// Stored entry i+1 belongs to class i. For example, if entry 1 is empty or missing,
			// class 0 is named "Period 1".
			if (classNamesTempArray.length>(i+1))
			{
				if (classNamesTempArray[i+1].equals(""))
				{classNames[i] = getString(R.string.Period)+" "+(i+1);}
				else {classNames[i] = classNamesTempArray[i+1].replace("*!",",");}}
			else
				{classNames[i] = getString(R.string.Period)+" "+(i+1);}}}

	public void detectPdfViewers() {
		// Both flags are reset first, so an app uninstalled since the last check is not still
		// chosen.
		adobeReaderInstalled=false;
		googlePdfViewerInstalled=false;
		// getApplicationInfo throws NameNotFoundException when the package is absent, so the flag
		// is set only if the call returns normally.
		try {getPackageManager().getApplicationInfo( "com.adobe.reader", 0 );
			adobeReaderInstalled = true;}
		catch (PackageManager.NameNotFoundException ignored) {}
		try {getPackageManager().getApplicationInfo( "com.google.android.apps.pdfviewer", 0 );
			googlePdfViewerInstalled = true;}
		catch (PackageManager.NameNotFoundException ignored) {}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the class index is kept; year and term come from the intent again when the activity
		// is recreated.
		savedInstanceState.putInt("currentClassInt",this.currentClass);}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// This runs after onStart, so the notes loaded there for the intent's class are
			// reloaded for the restored class.
			this.currentClass = savedInstanceState.getInt("currentClassInt");
			classKey = currentYear*10000+currentTerm*100+currentClass;
			classTitleView.setText(classNames[currentClass]);
			loadNotes();refreshNotes();}}

	public void showClassList(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		// Menu item ids equal class indexes, so the listener can use getItemId directly as
		// currentClass.
		for (int i = 0; i< visibleClassCount; i++) {
			popup.getMenu().add(0, i, 0, classNames[i]);}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				currentClass = item.getItemId();
				// The key is recomputed before loadNotes, which reads the new class's lists.
				classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
				classTitleView.setText(classNames[currentClass]);
				loadNotes();
				refreshNotes();
				return true;}});
		popup.show();}

	View.OnClickListener classTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a subscription, tapping the title shows an alert that offers to open the
			// subscription screen instead of the class list.
			if (subscriptionValid || bypassSubscription) {
				showClassList(v);}
			else {
				AlertDialog.Builder alert = new AlertDialog.Builder(ClassNotes.this);
				alert.setTitle(getString(R.string.Alert))
						.setMessage(getString(R.string.SubscriptionNeedForOtherClassNotes))
						.setCancelable(true)
						.setPositiveButton(getString(R.string.SubscriptionScreen),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// Passes on the scale, deviceType and market extras this
										// activity was started with.
										Intent settingsIntent = new Intent(ClassNotes.this,SettingsSubscription.class);
										settingsIntent.putExtra("scale",scale);
										settingsIntent.putExtra("deviceType", deviceType);
										settingsIntent.putExtra("market",market);
										startActivity(settingsIntent);}})
						.setNegativeButton(getString(R.string.Dismiss),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) { }});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();}}};

}
