// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.ThumbnailBarMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

/** Nothing is drawn here. */
public class PdfThumbnailBar extends FrameLayout implements DocumentListener {

    public PdfThumbnailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
    }

    public void setThumbnailBarMode(ThumbnailBarMode mode) {
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
    }

    public DocumentListener getDocumentListener() {
        return this;
    }

    public interface OnPageChangedListener {
        void onPageChanged(PdfThumbnailBarController thumbnailBar, int pageIndex);
    }
}
