package com.calrolia.android.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SansOpenBold extends AppCompatTextView {

    public SansOpenBold(Context context) {
        super(context);
        SansOpenRegularText.apply(this, "fonts/OpenSans-Bold.ttf");
    }

    public SansOpenBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        SansOpenRegularText.apply(this, "fonts/OpenSans-Bold.ttf");
    }
}
