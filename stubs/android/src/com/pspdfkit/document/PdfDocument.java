// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.document;

import com.pspdfkit.bookmarks.BookmarkProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A loaded PDF: its page count and page texts (read once with PDFBox) and its bookmarks. */
public class PdfDocument {
    private final List<String> pageTexts = new ArrayList<>();
    private final BookmarkProvider bookmarkProvider = new BookmarkProvider();

    public PdfDocument(byte[] pdf) throws IOException {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                pageTexts.add(stripper.getText(document));
            }
        }
    }

    public int getPageCount() {
        return pageTexts.size();
    }

    public String getPageText(int pageIndex) {
        return pageTexts.get(pageIndex);
    }

    public BookmarkProvider getBookmarkProvider() {
        return bookmarkProvider;
    }
}
