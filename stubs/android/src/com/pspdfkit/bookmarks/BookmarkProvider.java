// Stand-in for the commercial PDF SDK (not served).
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
