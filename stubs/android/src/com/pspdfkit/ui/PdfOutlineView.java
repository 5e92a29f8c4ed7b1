// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.outline.DefaultBookmarkAdapter;
import com.pspdfkit.ui.outline.DefaultOutlineViewListener;

public class PdfOutlineView extends FrameLayout {
    private PdfDocument document;

    public PdfOutlineView(Context context) {
        super(context);
    }

    public PdfOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
        this.document = document;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    public void setOnAnnotationTapListener(DefaultOutlineViewListener listener) {
    }

    public void setOnOutlineElementTapListener(DefaultOutlineViewListener listener) {
    }

    public void setBookmarkAdapter(DefaultBookmarkAdapter adapter) {
    }
}
