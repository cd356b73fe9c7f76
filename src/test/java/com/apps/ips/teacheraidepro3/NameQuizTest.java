/*
 * Runs NameQuiz with JPEG photos written under TAPro3/Photos in external storage, named
 * first_last_id.jpg. It checks which students enter the quiz, that reveal shows the name matching
 * the photo, and that next cycles through every photo before any repeats. Each photo is a solid
 * colour, so the pixel on screen tells which student is shown without knowing the random order.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Name quiz: a random photo of the class, reveal and next; the warning when no photos exist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameQuizTest {

    private final SharedPreferences prefs = Entries.prefs();

    @Before
    public void grantStorage() {
        // Granted so the quiz may read the photo folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void writePhoto(String fileName, int color) throws IOException {
        // mkdirs leaves the folder as it is when an earlier photo in the same test already created
        // it.
        File folder = new File(Environment.getExternalStorageDirectory(), "TAPro3/Photos");
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // JPEG at quality 90 shifts colours slightly, which is why the checks below use
            // thresholds instead of exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The revealed name, checked against the colour of the photo on screen. */
    private static String revealAndCheckPhoto(NameQuiz quiz) {
        Bitmap shown = ((RoundedBitmapDrawable) quiz.photoView.getDrawable()).getBitmap();
        // The centre pixel is read before reveal, so the colour matches the photo the revealed
        // name belongs to.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        quiz.revealButton.performClick();
        String name = quiz.answerView.getText().toString();
        // Red above 200 with blue under 60 means Ann's photo, and any other photo must be clearly
        // blue and belong to Bob.
        if (Color.red(pixel) > 200 && Color.blue(pixel) < 60) {
            assertEquals("Ann Lee", name);
        } else {
            assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
            assertEquals("Bob Ray", name);
        }
        return name;
    }

    @Test
    public void quizShowsEachPhotoOfTheClassOncePerRound() throws IOException {
        // Year 1, term 2 and class 3 make the key 10203 (1*10000 + 2*100 + 3), and Cy has no
        // photo, so only two students enter the quiz.
        prefs.edit().putInt("currentYear", 1).putInt("currentMP", 2).putInt("currentPeriod", 3)
                .putString("classStudentNames10203", " ,Ann,Lee,17,F,Bob,Ray,18,M,Cy,Po,19,M, ").commit();
        writePhoto("Ann_Lee_17.jpg", Color.RED);
        writePhoto("Bob_Ray_18.jpg", Color.BLUE);

        NameQuiz quiz = Entries.open("Name quiz", NameQuiz.class).setup().get();
        assertEquals(2, quiz.studentCount);
        assertEquals(View.VISIBLE, quiz.photoView.getVisibility());

        Set<String> shown = new HashSet<>();
        shown.add(revealAndCheckPhoto(quiz));
        quiz.nextButton.performClick();
        // Next clears the revealed name before the following photo.
        assertEquals("", quiz.answerView.getText().toString());
        shown.add(revealAndCheckPhoto(quiz));
        assertEquals(2, shown.size());
        // A new round starts once every photo has been shown.
        quiz.nextButton.performClick();
        revealAndCheckPhoto(quiz);
        // Round two has shown one of the two photos, leaving one.
        assertEquals(1, quiz.remainingCount);
    }

    @Test
    public void classesWithoutPhotosShowTheWarning() throws IOException {
        // With no year or term set, the keys end in 0 and 1, and class 0's only student has no
        // photo, so the quiz opens on the warning.
        prefs.edit().putString("classStudentNames0", " ,Ann,Lee,17,F, ")
                .putString("classStudentNames1", " ,Jo,O/Neil,20,F, ").commit();
        // Only Jo in class 1 gets a photo.
        writePhoto("Jo_O-Neil_20.jpg", Color.GREEN);

        NameQuiz quiz = Entries.open("Name quiz", NameQuiz.class).setup().get();
        assertEquals(quiz.getString(R.string.NoPhotosWarning), quiz.explanationView.getText().toString());
        assertEquals(View.GONE, quiz.photoView.getVisibility());
        assertEquals(View.GONE, quiz.revealButton.getVisibility());
        assertEquals(View.GONE, quiz.nextButton.getVisibility());

        // A name with characters not allowed in file names finds its photo under "-".
        quiz.classButton.performClick();
        PopupMenu classes = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 selects class 1, whose one photographed student brings the quiz back.
        shadowOf(classes).getOnMenuItemClickListener().onMenuItemClick(classes.getMenu().findItem(1));
        assertEquals(1, quiz.studentCount);
        assertEquals(quiz.getString(R.string.QuizExplanation), quiz.explanationView.getText().toString());
        assertEquals(View.VISIBLE, quiz.nextButton.getVisibility());
        // The photo is shown as a rounded drawable, which the first test's cast also relies on.
        assertTrue(quiz.photoView.getDrawable() instanceof RoundedBitmapDrawable);
    }
}
