/*
 * An edit text that cannot extend SansOpenRegularText, so after AppCompat setup it sets the
 * regular Open Sans asset through the shared static apply helper.
 */
package com.calrolia.android.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SansOpenRegularEdittext extends AppCompatEditText {

    public SansOpenRegularEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        SansOpenRegularText.apply(this, "fonts/OpenSans-Regular.ttf");
    }
}
