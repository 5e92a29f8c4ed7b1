// Stand-in for the commercial PDF SDK (not served); only what the app calls, PDFBox does the work.
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationCreationController {
}
