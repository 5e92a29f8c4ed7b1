/*
 * A text view that swaps in the bold Open Sans asset through SansOpenRegularText's package-private
 * constructor.
 */
package com.calrolia.android.font;

import android.content.Context;
import android.util.AttributeSet;

public class SansOpenBold extends SansOpenRegularText {

    public SansOpenBold(Context context, AttributeSet attrs) {
        super(context, attrs, "fonts/OpenSans-Bold.ttf");
    }
}
