// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.annotations;

import android.graphics.RectF;

public abstract class Annotation {
    private final int pageIndex;
    private RectF boundingBox = new RectF();

    protected Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(RectF boundingBox) {
        this.boundingBox = boundingBox;
    }
}
