// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.annotations;

import android.graphics.RectF;

/** Its bounding box is in page points, from the page's top left. */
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
