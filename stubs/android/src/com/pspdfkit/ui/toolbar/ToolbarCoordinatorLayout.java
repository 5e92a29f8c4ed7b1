// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds at most one contextual toolbar. */
public class ToolbarCoordinatorLayout extends FrameLayout {
    public ToolbarCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores animate and swaps the shown toolbar at once.
     */
    public void displayContextualToolbar(AnnotationCreationToolbar toolbar, boolean animate) {
        removeAllViews();
        addView(toolbar);
    }

    public void removeContextualToolbar(boolean animate) {
        removeAllViews();
    }
}
