// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnDocumentLongPressListener;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Once its view exists, reads the document through its DataProvider into PDFBox and tells the
 * listeners; nothing is drawn, and a tap on its view is a tap on the current page.
 */
public class PdfFragment extends Fragment {
    private DataProvider dataProvider;
    private final List<DocumentListener> listeners = new ArrayList<>();
    private final List<Annotation> annotations = new ArrayList<>();
    private PdfDocument document;
    private int pageIndex;

    /**
     * The password and configuration are dropped here, while PSPDFKit uses them to open a
     * protected document and to lay out its pages.
     */
    public static PdfFragment newInstance(DataProvider dataProvider, String password, PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        fragment.dataProvider = dataProvider;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(requireContext());
        page.setOnTouchListener((v, event) -> event.getAction() != MotionEvent.ACTION_UP || onPageTap(v, event));
        return page;
    }

    /**
     * The tapped point, scaled from the view to the page, goes to the listeners with the current
     * page's annotation whose box holds it (or null) until one of them takes the tap.
     */
    private boolean onPageTap(View page, MotionEvent event) {
        if (document == null)
            return false;
        SizeF size = document.getPageSize(pageIndex);
        PointF point = new PointF(event.getX() * size.getWidth() / page.getWidth(), event.getY() * size.getHeight() / page.getHeight());
        Annotation tapped = null;
        for (Annotation a : getAnnotations(pageIndex))
            if (tapped == null && a.getBoundingBox().contains(point.x, point.y))
                tapped = a;
        for (DocumentListener l : listeners)
            if (l.onPageClick(document, pageIndex, event, point, tapped))
                return true;
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (document != null || dataProvider == null)
            return;
        try {
            document = new PdfDocument(dataProvider.read(dataProvider.getSize(), 0));
        } catch (Exception e) {
            for (DocumentListener l : listeners)
                l.onDocumentLoadFailed(e);
            return;
        }
        for (DocumentListener l : listeners)
            l.onDocumentLoaded(document);
        for (DocumentListener l : listeners)
            l.onPageChanged(document, pageIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataProvider != null)
            dataProvider.release();
    }

    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    public PdfDocument getDocument() {
        return document;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int index) {
        setPageIndex(index, false);
    }

    /** Moves to a page of the loaded document; listeners hear of a change. */
    public void setPageIndex(int index, boolean animated) {
        if (document == null || index < 0 || index >= document.getPageCount() || index == pageIndex)
            return;
        pageIndex = index;
        for (DocumentListener l : listeners)
            l.onPageChanged(document, index);
    }

    /**
     * Only the page changes here, and rect, duration and zoom are ignored, whereas PSPDFKit
     * scrolls to the rect and zooms on it when asked.
     */
    public void scrollTo(RectF rect, int pageIndex, long durationMs, boolean zoom) {
        setPageIndex(pageIndex);
    }

    public void setBackgroundColor(int color) {
        if (getView() != null)
            getView().setBackgroundColor(color);
    }

    public void addAnnotationToPage(Annotation annotation, boolean selectAfterAdding) {
        annotations.add(annotation);
    }

    public List<Annotation> getAnnotations(int pageIndex) {
        List<Annotation> list = new ArrayList<>();
        for (Annotation a : annotations)
            if (a.getPageIndex() == pageIndex)
                list.add(a);
        return list;
    }

    /**
     * The highlighter is not kept, so search results are never drawn, unlike PSPDFKit, which draws
     * them over the pages.
     */
    public void addDrawableProvider(SearchResultHighlighter provider) {
    }

    public void addOnAnnotationCreationModeChangeListener(AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
    }

    public void exitCurrentlyActiveMode() {
    }

    /**
     * The listener is dropped, so long presses never reach it; PSPDFKit calls it when a page is
     * long-pressed.
     */
    public void setOnDocumentLongPressListener(OnDocumentLongPressListener listener) {
    }
}
