/*
 * Helpers that reach a screen the way a user would and read the app's UserDB preferences. open
 * starts TeacherAidePro, finds the entry's TextView with findText, clicks it and checks that the
 * started intent names the expected screen class. The controller it returns is built but not
 * started, so the caller must still call setup() or whichever lifecycle steps it needs.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens a screen the way a user does: start TeacherAidePro, click its entry, start the intent it sends. */
final class Entries {

    private Entries() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    static <T extends Activity> ActivityController<T> open(String entry, Class<T> screen) {
        TeacherAidePro start = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        TextView view = findText(start.getWindow().getDecorView(), entry);
        assertNotNull("no entry " + entry, view);
        view.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent);
    }

    /** Runs the main looper while the app's background transfers work, until done (at most 20 s). */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 400 rounds of a 50 ms sleep give the 20 s bound; each round drains the main looper so
        // that posted results can make done true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static TextView findText(View view, String text) {
        // Depth-first over the view tree: the first TextView in child order whose text equals the
        // given text wins, and null means none matched.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
