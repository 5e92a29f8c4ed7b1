// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pspdfkit.ui.outline.DefaultBookmarkAdapter;
import com.pspdfkit.ui.outline.DefaultOutlineViewListener;

public class PdfOutlineView extends StandInPanel {

    public PdfOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnnotationTapListener(DefaultOutlineViewListener listener) {
    }

    public void setOnOutlineElementTapListener(DefaultOutlineViewListener listener) {
    }

    public void setBookmarkAdapter(DefaultBookmarkAdapter adapter) {
    }
}
