// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.ThumbnailBarMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

/** One cell per page (its number) in a row; a tap hands that page to the listener. */
public class PdfThumbnailBar extends StandInPanel implements PdfThumbnailBarController {
    private OnPageChangedListener listener;

    public PdfThumbnailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows.setOrientation(HORIZONTAL);
    }

    @Override
    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
        showRows(document.getPageCount(), i -> String.valueOf(i + 1), i -> listener.onPageChanged(this, i));
    }

    /**
     * The mode is ignored here, while PSPDFKit lays the bar out by it.
     */
    public void setThumbnailBarMode(ThumbnailBarMode mode) {
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.listener = listener;
    }

    public DocumentListener getDocumentListener() {
        return this;
    }

    public interface OnPageChangedListener {
        void onPageChanged(PdfThumbnailBarController thumbnailBar, int pageIndex);
    }
}
