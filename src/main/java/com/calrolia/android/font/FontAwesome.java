package com.calrolia.android.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontAwesome extends AppCompatTextView {

    public FontAwesome(Context context) {
        super(context);
        SansOpenRegularText.apply(this, "fonts/fontawesome-webfont.ttf");
    }

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        SansOpenRegularText.apply(this, "fonts/fontawesome-webfont.ttf");
    }
}
