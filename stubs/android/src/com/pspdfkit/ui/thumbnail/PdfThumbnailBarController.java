// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.thumbnail;

/**
 * No methods here; the SDK's interface declares many.
 */
public interface PdfThumbnailBarController {
}
