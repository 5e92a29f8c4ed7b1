// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.annotations.actions;

public class UriAction extends Action {
    private final String uri;

    public UriAction(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
