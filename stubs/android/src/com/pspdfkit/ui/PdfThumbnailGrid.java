// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PdfThumbnailGrid extends StandInPanel {

    public PdfThumbnailGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
    }

    public interface OnPageClickListener {
        void onPageClick(PdfThumbnailGrid thumbnailGrid, int pageIndex);
    }
}
