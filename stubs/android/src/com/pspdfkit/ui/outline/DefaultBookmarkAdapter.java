// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.outline;

import com.pspdfkit.ui.PdfFragment;

public class DefaultBookmarkAdapter {
    public DefaultBookmarkAdapter(PdfFragment fragment) {
    }
}
