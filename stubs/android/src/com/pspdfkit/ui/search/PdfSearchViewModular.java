// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.search;

import android.content.Context;
import android.util.AttributeSet;

import com.pspdfkit.ui.StandInPanel;

public class PdfSearchViewModular extends StandInPanel {

    public PdfSearchViewModular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSearchViewListener(SimpleSearchResultListener listener) {
    }
}
