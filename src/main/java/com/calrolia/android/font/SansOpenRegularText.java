/*
 * A base text view that loads its typeface from an asset file when constructed. Subclasses pass
 * another asset path to the package-private constructor. The button and edit-text variants call
 * apply directly.
 */
package com.calrolia.android.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class SansOpenRegularText extends AppCompatTextView {

    public SansOpenRegularText(Context context, AttributeSet attrs) {
        this(context, attrs, "fonts/OpenSans-Regular.ttf");
    }

    SansOpenRegularText(Context context, AttributeSet attrs, String asset) {
        super(context, attrs);
        apply(this, asset);
    }

    static void apply(TextView view, String asset) {
        // asset is a path inside the app's assets folder, such as fonts/OpenSans-Bold.ttf.
        // createFromAsset throws when that file is not present.
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), asset));
    }
}
