// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the whole document through its DataProvider once its view exists, loads it with PDFBox and
 * tells the listeners onDocumentLoaded (then onPageChanged for the first page) or onDocumentLoadFailed.
 * Pages are not drawn.
 */
public class PdfFragment extends Fragment {
    private DataProvider dataProvider;
    private final List<DocumentListener> listeners = new ArrayList<>();
    private final Map<Integer, List<Annotation>> annotations = new HashMap<>();
    private PdfDocument document;
    private int pageIndex;

    public static PdfFragment newInstance(DataProvider dataProvider, String password, PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        fragment.dataProvider = dataProvider;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (document != null || dataProvider == null)
            return;
        PdfDocument loaded;
        try {
            long size = dataProvider.getSize();
            byte[] bytes = new byte[(int) size];
            for (int done = 0; done < size; ) {
                byte[] part = dataProvider.read(size - done, done);
                if (part == null || part.length == 0)
                    throw new IOException("Document ends after " + done + " of " + size + " bytes");
                System.arraycopy(part, 0, bytes, done, part.length);
                done += part.length;
            }
            loaded = new PdfDocument(bytes);
        } catch (Exception e) {
            for (DocumentListener l : new ArrayList<>(listeners))
                l.onDocumentLoadFailed(e);
            return;
        }
        document = loaded;
        for (DocumentListener l : new ArrayList<>(listeners))
            l.onDocumentLoaded(loaded);
        for (DocumentListener l : new ArrayList<>(listeners))
            l.onPageChanged(loaded, pageIndex);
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
        for (DocumentListener l : new ArrayList<>(listeners))
            l.onPageChanged(document, index);
    }

    public void scrollTo(RectF rect, int pageIndex, long durationMs, boolean zoom) {
        setPageIndex(pageIndex);
    }

    public void setBackgroundColor(int color) {
        if (getView() != null)
            getView().setBackgroundColor(color);
    }

    public void addAnnotationToPage(Annotation annotation, boolean selectAfterAdding) {
        annotations.computeIfAbsent(annotation.getPageIndex(), k -> new ArrayList<>()).add(annotation);
    }

    public List<Annotation> getAnnotations(int pageIndex) {
        List<Annotation> list = annotations.get(pageIndex);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public void addDrawableProvider(SearchResultHighlighter provider) {
    }

    public void addOnAnnotationCreationModeChangeListener(AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
    }

    public void exitCurrentlyActiveMode() {
    }

    public void setOnDocumentLongPressListener(OnDocumentLongPressListener listener) {
    }
}
