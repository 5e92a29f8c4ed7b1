// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

/** One row per page (its number); a tap hands that page to the listener. */
public class PdfThumbnailGrid extends StandInPanel {
    /**
     * Rows show only one-based page numbers, unlike the SDK's grid, which draws page thumbnails.
     */
    private OnPageClickListener listener;

    public PdfThumbnailGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
        showRows(document.getPageCount(), i -> String.valueOf(i + 1), i -> listener.onPageClick(this, i));
    }

    public interface OnPageClickListener {
        void onPageClick(PdfThumbnailGrid thumbnailGrid, int pageIndex);
    }
}
