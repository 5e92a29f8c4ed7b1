// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds at most one contextual toolbar. */
public class ToolbarCoordinatorLayout extends FrameLayout {
    public ToolbarCoordinatorLayout(Context context) {
        super(context);
    }

    public ToolbarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayContextualToolbar(AnnotationCreationToolbar toolbar, boolean animate) {
        removeAllViews();
        addView(toolbar);
    }

    public void removeContextualToolbar(boolean animate) {
        removeAllViews();
    }
}
