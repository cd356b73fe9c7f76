// Stand-in: android.graphics.pdf.PdfDocument for Robolectric, whose PdfDocument has no natives.
// Each page's Canvas draws on a white Bitmap of the page size; writeTo puts every finished page
// into the PDF as an image of that Bitmap, through Apache PDFBox.
package com.apps.ips.teacheraidepro3.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        throwIfCurrentPageNotFinished();
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        if (page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        bitmaps.add(currentBitmap);
        currentPage = null;
        currentBitmap = null;
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        throwIfCurrentPageNotFinished();
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole PDF is built in memory and only then copied to out, so a PDFBox failure writes
        // nothing, whereas the device writes through native code.
        try (PDDocument document = new PDDocument()) {
            for (Bitmap bitmap : bitmaps) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Each page becomes one lossless image, so text drawn on the Canvas cannot be
                    // selected or extracted from the output, unlike on a device, where it stays
                    // text.
                    content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, width, height);
                }
            }
            document.save(bytes);
        }
        // Like the device's, writeTo leaves the stream open.
        out.write(bytes.toByteArray());
        out.flush();
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        throwIfCurrentPageNotFinished();
        closed = true;
        bitmaps.clear();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(realDocument, "mCloseGuard"), "close");
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    private void throwIfCurrentPageNotFinished() {
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
    }
}
