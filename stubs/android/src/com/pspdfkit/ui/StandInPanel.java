// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/** Base of the outline, thumbnail grid and search views: shown or hidden, nothing is drawn. */
public class StandInPanel extends FrameLayout implements DocumentListener {

    public StandInPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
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
}
