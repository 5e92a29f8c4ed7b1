// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

/** Base of the outline, thumbnail and search views: shown or hidden, with plain tappable rows; nothing is drawn. */
public class StandInPanel extends LinearLayout implements DocumentListener {
    protected final LinearLayout rows;

    public StandInPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        addView(scroll);
    }

    /** Replaces the rows: row i shows label(i), and a tap on it hands i to onTap. */
    protected void showRows(int count, IntFunction<String> label, IntConsumer onTap) {
        rows.removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView row = new TextView(getContext());
            row.setText(label.apply(i));
            row.setPadding(24, 24, 24, 24);
            int index = i;
            row.setOnClickListener(v -> onTap.accept(index));
            rows.addView(row);
        }
    }

    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }
}
