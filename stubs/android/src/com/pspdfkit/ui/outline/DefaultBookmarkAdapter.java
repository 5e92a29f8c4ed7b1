// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.outline;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.ui.PdfFragment;

import java.util.ArrayList;
import java.util.List;

/** The bookmarks of the document that the fragment shows; picking one moves the fragment to its page. */
public class DefaultBookmarkAdapter {
    private final PdfFragment fragment;

    public DefaultBookmarkAdapter(PdfFragment fragment) {
        this.fragment = fragment;
    }

    public List<Bookmark> getBookmarks() {
        return fragment.getDocument() == null ? new ArrayList<>() : fragment.getDocument().getBookmarkProvider().getBookmarks();
    }

    public void onBookmarkClicked(Bookmark bookmark) {
        fragment.setPageIndex(bookmark.getPageIndex());
    }
}
