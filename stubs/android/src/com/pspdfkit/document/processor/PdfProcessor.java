// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.document.processor;

public class PdfProcessor {
    public static class ProcessorProgress {
        public int getPagesProcessed() {
            return 0;
        }

        public int getTotalPages() {
            return 0;
        }
    }
}
