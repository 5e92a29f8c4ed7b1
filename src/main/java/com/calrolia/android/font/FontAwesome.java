/*
 * A text view drawn with the fontawesome-webfont asset, using SansOpenRegularText's asset
 * constructor.
 */
package com.calrolia.android.font;

import android.content.Context;
import android.util.AttributeSet;

public class FontAwesome extends SansOpenRegularText {

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs, "fonts/fontawesome-webfont.ttf");
    }
}
