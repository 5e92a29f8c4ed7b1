// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.special_mode.controller;

/**
 * No methods here; the SDK's interface declares many.
 */
public interface AnnotationEditingController {
}
