/*
 * Drives the seating template editor: each test seeds a "templateCoordinates<template>-<year>"
 * preference, opens the screen, works it through touches, popup choices and the Reset dialog, then
 * checks seat margins and the stored string. Stored values are " ,x,y,...,x,y, " in a unit equal
 * to pixels times 1.5 over scale for small icons and pixels over scale for large ones. Because of
 * that, every expected number is rebuilt from the screen's own scale. A popup choice only reaches
 * the popup shown most recently, so each choose call must follow the click that opened its menu.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Seating templates: seats added, dragged, removed, reset to a grid, two templates per year. */
@RunWith(RobolectricTestRunner.class)
public class SeatingTemplateTest {

    private final SharedPreferences prefs = Entries.prefs();

    /**
     * Builds the screen through Entries.open with its label. It then idles the main looper so work
     * posted during setup has run before seat margins or the area's height are read.
     */
    private SeatingChartTemplate open() {
        SeatingChartTemplate screen = Entries.open("Seating templates", SeatingChartTemplate.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Calls the latest popup's listener directly with the item found by id, so itemId is a menu
     * id, not a position.
     */
    private static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Opens Reset, picks seats per row and seat count by their menu ids (-1 picks none), and presses Save. */
    private static void resetToGrid(SeatingChartTemplate screen, int perRowItem, int countItem) {
        shadowOf(screen).clickMenuItem(R.id.Reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
        // In each dialog row the picker button is child 1; row 0 sets seats per row and row 1 sets
        // the seat count.
        if (perRowItem >= 0) {
            ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
            choose(perRowItem);
        }
        if (countItem >= 0) {
            ((ViewGroup) layout.getChildAt(1)).getChildAt(1).performClick();
            choose(countItem);
        }
        // Save is pressed even when a choice was skipped, which lets resetNeedsBothChoices show
        // that one choice alone changes nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View seat, int action, float x, float y) {
        // Down time and event time are the same instant. Only the x and y differences between
        // calls move a seat, so the 100,100 start is arbitrary.
        long now = SystemClock.uptimeMillis();
        seat.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static RelativeLayout.LayoutParams params(SeatingChartTemplate screen, int seat) {
        return (RelativeLayout.LayoutParams) screen.seatViews[seat].getLayoutParams();
    }

    @Test
    public void editSeatsAndSwitchTemplatesOfTheYear() {
        // Year 1 is current; its template 2 holds one seat at (30, 45), while template 1 starts
        // empty, so the count is 0.
        prefs.edit().putInt("currentYear", 1).putString("templateCoordinates2-1", " ,30.0,45.0, ").commit();
        SeatingChartTemplate screen = open();
        float scale = screen.scale;
        assertEquals(0, screen.seatCount);

        // Reset to a grid of 6 seats, 4 per row, filled from the bottom of the 910 dp area.
        resetToGrid(screen, 0, 5);
        assertEquals(6, screen.seatCount);
        assertEquals(6, screen.seatingArea.getChildCount());
        // The bottom row's top is the area height less one seat and a 20 dp margin; the second row
        // sits one seat height plus one gap higher.
        int bottomRowTop = screen.seatingArea.getHeight() - screen.seatHeight - (int) (20 * scale);
        int secondRowTop = bottomRowTop - screen.seatHeight - screen.seatGap;
        String[] grid = prefs.getString("templateCoordinates1-1", "").split(",");
        // Six seats give 1 + 12 + 1 = 14 parts: the " " fields at both ends survive split, and
        // each seat adds its x, then its y.
        assertEquals(14, grid.length);
        assertEquals(screen.seatGap * 1.5 / scale + "", grid[1]);
        assertEquals(bottomRowTop * 1.5 / scale + "", grid[2]);
        // grid[7] is seat 4's x, three widths and gaps plus the first gap in, and grid[10] is seat
        // 5's y one row up, so item 0 gives four per row.
        assertEquals((3 * (screen.seatWidth + screen.seatGap) + screen.seatGap) * 1.5 / scale + "", grid[7]);
        assertEquals(secondRowTop * 1.5 / scale + "", grid[10]);

        // Drag seat 1 by (40, -30) px, add a seat, remove seat 2.
        View seat = screen.seatViews[0];
        int left = params(screen, 0).leftMargin;
        int top = params(screen, 0).topMargin;
        touch(seat, MotionEvent.ACTION_DOWN, 100, 100);
        touch(seat, MotionEvent.ACTION_MOVE, 140, 70);
        touch(seat, MotionEvent.ACTION_UP, 140, 70);
        assertEquals(left + 40, params(screen, 0).leftMargin);
        assertEquals(top - 30, params(screen, 0).topMargin);
        ((ViewGroup) screen.buttonLayout).getChildAt(0).performClick();
        assertEquals(7, screen.seatCount);
        // Seat 3's pair from the grid save is expected in slot 2 once seat 2 is removed.
        String thirdSeat = grid[5] + "," + grid[6];
        screen.seatViews[1].performClick();
        // Tapping seat 2 opens its menu; item 0 removes it, 7 → 6. The preferences are read
        // without leaving, so each edit is written at once.
        choose(0);
        assertEquals(6, screen.seatCount);
        String[] edited = prefs.getString("templateCoordinates1-1", "").split(",");
        assertEquals(14, edited.length);
        assertEquals(1.5 * (left + 40) / scale + "", edited[1]);
        assertEquals(1.5 * (top - 30) / scale + "", edited[2]);
        assertEquals(thirdSeat, edited[3] + "," + edited[4]);

        // Template 2 of the same year has its own seats; template 1 is kept.
        screen.templateButton.performClick();
        // Item 1 switches to template 2 of year 1, loading its one seat; small icons turn the
        // stored 30 and 45 into margins by scale over 1.5.
        choose(1);
        assertEquals(screen.getString(R.string.Template) + " 2", screen.templateButton.getText().toString());
        assertEquals(1, screen.seatCount);
        assertEquals((int) (30 * scale / 1.5), params(screen, 0).leftMargin);
        assertEquals((int) (45 * scale / 1.5), params(screen, 0).topMargin);
        assertEquals(14, prefs.getString("templateCoordinates1-1", "").split(",").length);
        // Nothing is written under year 0, so the key takes the current year, and template 1 keeps
        // its six seats.
        assertFalse(prefs.contains("templateCoordinates1-0"));
        screen.onBackPressed();
        // Leaving saves template 2. The expected text repeats the same float arithmetic so it
        // matches the stored text character for character.
        assertEquals(" ," + 30 * scale / 1.5 * 1.5 / scale + "," + 45 * scale / 1.5 * 1.5 / scale + ", ",
                prefs.getString("templateCoordinates2-1", ""));
    }

    @Test
    public void storedCoordinatesKeepTheirShapeForBothIconSizes() {
        prefs.edit().putString("templateCoordinates1-0", " ,75.0,150.0, ").commit();
        SeatingChartTemplate small = open();
        assertEquals((int) (75 * small.scale / 1.5), params(small, 0).leftMargin);
        assertEquals((int) (150 * small.scale / 1.5), params(small, 0).topMargin);
        small.onBackPressed();
        assertEquals(" ,75.0,150.0, ", prefs.getString("templateCoordinates1-0", ""));

        prefs.edit().putBoolean("useLargeIcons", true).commit();
        SeatingChartTemplate large = open();
        // Large icons drop the 1.5 factor. Yet both opens write back the same string, so the unit
        // does not depend on icon size.
        assertEquals((int) (75 * large.scale), params(large, 0).leftMargin);
        assertEquals((int) (150 * large.scale), params(large, 0).topMargin);
        large.onBackPressed();
        assertEquals(" ,75.0,150.0, ", prefs.getString("templateCoordinates1-0", ""));
    }

    @Test
    public void resetNeedsBothChoices() {
        prefs.edit().putString("templateCoordinates1-0", " ,75.0,150.0, ").commit();
        SeatingChartTemplate screen = open();
        // Only one choice each time: first seats per row without a count, then a count without
        // seats per row.
        resetToGrid(screen, 2, -1);
        resetToGrid(screen, -1, 9);
        assertEquals(1, screen.seatCount);
        assertEquals(" ,75.0,150.0, ", prefs.getString("templateCoordinates1-0", ""));
    }

    @Test
    public void tapOpensTheRemoveMenuAndDragStopsAtTheEdge() {
        prefs.edit().putString("templateCoordinates1-0", " ,75.0,150.0, ").commit();
        SeatingChartTemplate screen = open();
        View seat = screen.seatViews[0];
        int left = params(screen, 0).leftMargin;
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();

        touch(seat, MotionEvent.ACTION_DOWN, 100, 100);
        // A 2000 px move would carry the seat past the area's edge, so the margin stays where it
        // was, and a drag opens no popup.
        touch(seat, MotionEvent.ACTION_MOVE, 100 + 2000, 100);
        touch(seat, MotionEvent.ACTION_UP, 100 + 2000, 100);
        assertEquals(left, params(screen, 0).leftMargin);
        assertSame(before, ShadowPopupMenu.getLatestPopupMenu());

        touch(seat, MotionEvent.ACTION_DOWN, 100, 100);
        // A 2 by 1 px move still counts as a tap and shows the seat's menu with Remove as its
        // first item.
        touch(seat, MotionEvent.ACTION_UP, 102, 101);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotSame(before, menu);
        assertEquals(screen.getString(R.string.Remove), menu.getMenu().getItem(0).getTitle().toString());
    }
}
