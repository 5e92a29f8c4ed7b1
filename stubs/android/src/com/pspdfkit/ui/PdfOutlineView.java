// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.ui.outline.DefaultBookmarkAdapter;
import com.pspdfkit.ui.outline.DefaultOutlineViewListener;

import java.util.List;

/** Shown, it lists the bookmarks one row each; a tap moves to that bookmark's page and closes the list. */
public class PdfOutlineView extends StandInPanel {
    private DefaultBookmarkAdapter bookmarkAdapter;

    public PdfOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both tap listeners are ignored in this stub, unlike PSPDFKit, which calls them on taps in
     * the outline.
     */
    public void setOnAnnotationTapListener(DefaultOutlineViewListener listener) {
    }

    public void setOnOutlineElementTapListener(DefaultOutlineViewListener listener) {
    }

    public void setBookmarkAdapter(DefaultBookmarkAdapter adapter) {
        bookmarkAdapter = adapter;
    }

    @Override
    public void show() {
        List<Bookmark> bookmarks = bookmarkAdapter.getBookmarks();
        showRows(bookmarks.size(), i -> "Page " + (bookmarks.get(i).getPageIndex() + 1), i -> {
            bookmarkAdapter.onBookmarkClicked(bookmarks.get(i));
            hide();
        });
        super.show();
    }
}
