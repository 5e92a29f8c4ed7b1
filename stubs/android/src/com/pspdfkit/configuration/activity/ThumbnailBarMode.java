// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.configuration.activity;

public enum ThumbnailBarMode {
    THUMBNAIL_BAR_MODE_SCROLLABLE
}
