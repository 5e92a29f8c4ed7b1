// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.utils;

import android.graphics.RectF;

import java.util.List;

public class PdfUtils {
    public static RectF createPdfRectUnion(List<RectF> rects) {
        RectF union = new RectF();
        for (RectF r : rects)
            union.union(r);
        return union;
    }
}
