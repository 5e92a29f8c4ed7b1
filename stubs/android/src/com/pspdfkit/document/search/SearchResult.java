// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.document.search;

import android.graphics.RectF;

import java.util.List;

public class SearchResult {
    public int pageIndex;
    public TextBlock textBlock;

    public SearchResult(int pageIndex, List<RectF> pageRects) {
        this.pageIndex = pageIndex;
        textBlock = new TextBlock();
        textBlock.pageRects = pageRects;
    }

    public static class TextBlock {
        public List<RectF> pageRects;
    }
}
