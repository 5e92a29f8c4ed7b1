// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {
    default void onDocumentLoaded(PdfDocument document) {
    }

    default void onDocumentLoadFailed(Throwable throwable) {
    }

    default boolean onDocumentClick() {
        return false;
    }

    default boolean onDocumentSave(PdfDocument document, DocumentSaveOptions options) {
        return true;
    }

    default void onDocumentSaved(PdfDocument document) {
    }

    default void onDocumentSaveCancelled(PdfDocument document) {
    }

    default void onDocumentSaveFailed(PdfDocument document, Throwable throwable) {
    }

    default void onDocumentZoomed(PdfDocument document, int pageIndex, float scale) {
    }

    default boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePoint, Annotation clickedAnnotation) {
        return false;
    }

    default void onPageChanged(PdfDocument document, int pageIndex) {
    }

    default void onPageUpdated(PdfDocument document, int pageIndex) {
    }
}
