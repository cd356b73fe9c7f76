/*
 * Passes every scroll-position change to the one listener set through setScrollViewListener, after
 * the base class has handled it, along with itself and the new and old offsets.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** A HorizontalScrollView that tells its ScrollViewListener when it scrolls. */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling still works and nothing is reported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
