// Stand-in: android.webkit.WebView's page rendering for Robolectric, whose WebView loads nothing.
// HTML given to loadDataWithBaseURL counts as loaded at once (progress 100); its text, taken with
// Html.fromHtml (table cells side by side, rows on lines of their own), is laid out and drawn by
// onDraw, which also gives the content height. A PictureListener is called on the next main-looper
// turn once both the HTML and the listener are there, and again after each invalidate().
package com.apps.ips.teacheraidepro3.shadows;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowHtmlWebView extends ShadowWebView {
    private static final int MARGIN = 8;            // the default body margin, in CSS pixels
    private static final int VIEWPORT_WIDTH = 980;  // the wide viewport's default width
    private String text;
    private WebView.PictureListener pictureListener;
    private boolean picturePosted;
    private int initialScale;
    private StaticLayout layout;

    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Styles and scripts are dropped instead of applied and only the text is kept, so fonts,
        // colors, borders and images in the HTML are never drawn as WebView draws them.
        String body = data == null ? "" : data
                .replaceAll("(?is)<(head|style|script)\\b[^>]*>.*?</\\1\\s*>", "")
                .replaceAll("(?i)</t[dh]\\s*>", "&nbsp;&nbsp;&nbsp;")
                .replaceAll("(?i)</tr\\s*>", "<br>")
                .replaceAll("(?i)&nbsp;?", "&#160;");
        text = Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString();
        layout = null;
        postPicture();
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        pictureListener = listener;
        postPicture();
    }

    @Implementation
    protected int getProgress() {
        return text == null ? 0 : 100;
    }

    @Implementation
    protected int getContentHeight() {
        return text == null ? 0 : layout().getHeight() + 2 * MARGIN;
    }

    @Implementation
    protected void setInitialScale(int scaleInPercent) {
        initialScale = scaleInPercent;
    }

    @Override
    @Filter
    protected void invalidate() {
        super.invalidate();
        postPicture();
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale(), scale());
        canvas.translate(MARGIN, MARGIN);
        layout().draw(canvas);
        canvas.restore();
    }

    private void postPicture() {
        if (text == null || pictureListener == null || picturePosted) {
            return;
        }
        picturePosted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                picturePosted = false;
                if (pictureListener != null) {
                    pictureListener.onNewPicture((WebView) realView, null);
                }
            }
        });
    }

    // The initial scale, else with overview mode and the wide viewport the page fits the view's width.
    private float scale() {
        if (initialScale > 0) {
            return initialScale / 100f;
        }
        WebSettings settings = getSettings();
        int viewWidth = realView.getWidth();
        return viewWidth > 0 && settings.getLoadWithOverviewMode() && settings.getUseWideViewPort()
                ? viewWidth / (float) VIEWPORT_WIDTH : 1f;
    }

    private StaticLayout layout() {
        int viewWidth = realView.getWidth() > 0 ? realView.getWidth() : VIEWPORT_WIDTH;
        int width = Math.max(1, (int) (viewWidth / scale()) - 2 * MARGIN);
        if (layout == null || layout.getWidth() != width) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // The text is 16 canvas pixels with no density factor, while WebView scales CSS pixels
            // by the screen's density.
            paint.setTextSize(16);
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        }
        return layout;
    }
}
