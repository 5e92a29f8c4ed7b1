// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;

public interface OnDocumentLongPressListener {
    boolean onDocumentLongPress(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePoint, Annotation longPressedAnnotation);
}
