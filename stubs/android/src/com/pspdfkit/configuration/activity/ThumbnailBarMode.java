// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.configuration.activity;

public enum ThumbnailBarMode {
    THUMBNAIL_BAR_MODE_SCROLLABLE
}
