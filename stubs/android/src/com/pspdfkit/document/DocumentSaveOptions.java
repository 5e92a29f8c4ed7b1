// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.document;

public class DocumentSaveOptions {
}
