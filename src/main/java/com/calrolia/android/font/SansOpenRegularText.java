package com.calrolia.android.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class SansOpenRegularText extends AppCompatTextView {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public SansOpenRegularText(Context context) {
        super(context);
        apply(this, "fonts/OpenSans-Regular.ttf");
    }

    public SansOpenRegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
        apply(this, "fonts/OpenSans-Regular.ttf");
    }

    /**
     * Sets the cached typeface of the asset on the view; a font that cannot be loaded leaves the
     * default typeface.
     */
    static synchronized void apply(TextView view, String asset) {
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), asset);
                cache.put(asset, typeface);
            } catch (RuntimeException e) {
                return;
            }
        }
        view.setTypeface(typeface);
    }
}
