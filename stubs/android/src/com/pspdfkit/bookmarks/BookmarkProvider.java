// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.bookmarks;

import java.util.ArrayList;
import java.util.List;

public class BookmarkProvider {
    private final List<Bookmark> bookmarks = new ArrayList<>();

    public List<Bookmark> getBookmarks() {
        return new ArrayList<>(bookmarks);
    }

    public boolean addBookmark(Bookmark bookmark) {
        return bookmarks.add(bookmark);
    }

    /** Removes the bookmark with the same uuid. */
    public boolean removeBookmark(Bookmark bookmark) {
        return bookmarks.removeIf(b -> b.getUuid().equals(bookmark.getUuid()));
    }
}
