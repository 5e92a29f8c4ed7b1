// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.bookmarks;

import java.util.UUID;

public class Bookmark {
    private final String uuid;
    private final int pageIndex;

    public Bookmark(int pageIndex) {
        this(UUID.randomUUID().toString(), null, pageIndex);
    }

    /**
     * The name is dropped here; PSPDFKit's Bookmark keeps it.
     */
    public Bookmark(String uuid, String name, int pageIndex) {
        this.uuid = uuid;
        this.pageIndex = pageIndex;
    }

    public String getUuid() {
        return uuid;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
