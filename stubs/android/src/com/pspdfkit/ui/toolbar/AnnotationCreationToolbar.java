// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

public class AnnotationCreationToolbar extends FrameLayout {
    public AnnotationCreationToolbar(Context context) {
        super(context);
    }

    /**
     * Binds nothing, so no tools are shown.
     */
    public void bindController(AnnotationCreationController controller) {
    }

    public void unbindController() {
    }
}
