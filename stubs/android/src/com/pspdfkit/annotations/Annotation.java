// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.annotations;

public abstract class Annotation {
    private final int pageIndex;

    protected Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
