/*
 * Drives the student browser through Robolectric. A stored year list is shown sorted by last name
 * and then first name. Typing in the search box narrows the rows without regard to case, and a
 * search with no match leaves the empty message as the only child. Clicking a row starts the
 * student card with that student's key.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseStudentsTest {

    /**
     * Each row is a LinearLayout whose first child is another LinearLayout with the name TextView
     * first; any change to that nesting makes these casts throw.
     */
    private static String shownName(BrowseStudents browse, int row) {
        LinearLayout rowLayout = (LinearLayout) browse.studentListLayout.getChildAt(row);
        return ((TextView) ((LinearLayout) rowLayout.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void listsTheYearSortedFiltersAsYouTypeAndOpensTheCard() {
        // The list holds first name, last name and number triples, with a blank entry at each end.
        Entries.prefs().edit().putBoolean("studentLocatorTips", false)
                .putString("allStudentsList0", " ,Bob,Lee,2,Zed,Adams,3,Ann,Lee,1, ").commit();
        BrowseStudents browse = Entries.open("Browse students", BrowseStudents.class).setup().get();
        assertEquals(3, browse.studentListLayout.getChildCount());
        // Adams sorts before both Lees, and Ann sorts before Bob.
        assertEquals("Adams, Zed", shownName(browse, 0));
        assertEquals("Lee, Ann", shownName(browse, 1));
        assertEquals("Lee, Bob", shownName(browse, 2));

        browse.searchBox.setText("LEE");
        assertEquals(2, browse.studentListLayout.getChildCount());
        assertEquals("Lee, Ann", shownName(browse, 0));
        browse.searchBox.setText("xyz");
        assertEquals(1, browse.studentListLayout.getChildCount());
        assertSame(browse.emptyMessage, browse.studentListLayout.getChildAt(0));

        browse.searchBox.setText("");
        browse.textLayouts[1].performClick();
        Intent card = shadowOf(browse).getNextStartedActivity();
        assertEquals(ViewStudentTablet.class.getName(), card.getComponent().getClassName());
        // The extra joins first name, last name and number with no separator, so row 1 (Lee, Ann,
        // 1) gives AnnLee1.
        assertEquals("AnnLee1", card.getStringExtra("studentString"));
        assertEquals("browse", card.getStringExtra("mode"));
    }
}
