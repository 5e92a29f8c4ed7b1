// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.annotations.actions;

/** Opens its URI; nothing here follows links. */
public class UriAction extends Action {

    /**
     * The uri is dropped in this stub, while PSPDFKit's UriAction keeps it.
     */
    public UriAction(String uri) {
    }
}
