/*
 * A button cannot extend SansOpenRegularText, so after the normal AppCompat setup it applies the
 * bold asset itself through the shared static apply helper.
 */
package com.calrolia.android.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SansOpenBoldButton extends AppCompatButton {

    public SansOpenBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        SansOpenRegularText.apply(this, "fonts/OpenSans-Bold.ttf");
    }
}
