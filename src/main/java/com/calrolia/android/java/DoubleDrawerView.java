package com.calrolia.android.java;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A drawer of two panels over the screen: child 0 is the outer panel (the menu), child 1 the inner
 * panel, which opens on top of it and shows one of its panels at a time. Hidden while closed; a
 * tap beside the panels closes it.
 */
public class DoubleDrawerView extends FrameLayout {
    private View outerPanel, innerPanel;

    public DoubleDrawerView(Context context) {
        super(context);
    }

    public DoubleDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        outerPanel = getChildAt(0);
        innerPanel = getChildAt(1);
        innerPanel.setVisibility(GONE);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOuterDrawer();
            }
        });
    }

    public void openOuterDrawer() {
        outerPanel.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void closeOuterDrawer() {
        closeInnerDrawer();
        setVisibility(GONE);
    }

    /**
     * Shows the inner panel with only the given panel among its siblings visible.
     */
    public void openInnerDrawer(View panel) {
        ViewGroup parent = (ViewGroup) panel.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setVisibility(parent.getChildAt(i) == panel ? VISIBLE : GONE);
        }
        innerPanel.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void closeInnerDrawer() {
        innerPanel.setVisibility(GONE);
    }

    public boolean isInnerDrawerOpen() {
        return getVisibility() == VISIBLE && innerPanel.getVisibility() == VISIBLE;
    }

    public boolean isOuterDrawerOpen() {
        return getVisibility() == VISIBLE;
    }
}
