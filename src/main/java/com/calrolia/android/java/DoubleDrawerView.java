/*
 * A two-level drawer built from visibility alone: the whole view is the outer drawer and its
 * second child is the inner one. Opening the inner drawer also opens the outer one, and closing
 * the outer closes the inner. The inner panel shows one of its own children at a time.
 */
package com.calrolia.android.java;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Child 0 is the menu panel, child 1 the inner panel over it; hidden while closed. */
public class DoubleDrawerView extends FrameLayout {
    private View innerPanel;

    public DoubleDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must give this view a second child; otherwise the next line fails on a null
        // reference.
        innerPanel = getChildAt(1);
        innerPanel.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void openOuterDrawer() {
        setVisibility(VISIBLE);
    }

    public void closeOuterDrawer() {
        closeInnerDrawer();
        setVisibility(GONE);
    }

    /** Shows the inner panel with only the given one of its panels visible. */
    public void openInnerDrawer(View panel) {
        // The panel must already have a parent. Its siblings are hidden so that only it shows.
        ViewGroup parent = (ViewGroup) panel.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
            parent.getChildAt(i).setVisibility(parent.getChildAt(i) == panel ? VISIBLE : GONE);
        innerPanel.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void closeInnerDrawer() {
        innerPanel.setVisibility(GONE);
    }

    public boolean isInnerDrawerOpen() {
        return isOuterDrawerOpen() && innerPanel.getVisibility() == VISIBLE;
    }

    public boolean isOuterDrawerOpen() {
        return getVisibility() == VISIBLE;
    }
}
