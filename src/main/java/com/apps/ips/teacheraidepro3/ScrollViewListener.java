package com.apps.ips.teacheraidepro3;

/** Told each time an ObservableHorizontalScrollView scrolls. */
public interface ScrollViewListener {
    void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
