// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.document;

import android.graphics.RectF;
import android.util.SizeF;

import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.search.SearchResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A loaded PDF: its page count, sizes and texts, with each glyph's box (read once with PDFBox, in
 * page points from the top left), and its bookmarks.
 */
public class PdfDocument {
    private final List<String> pageTexts = new ArrayList<>();
    private final List<SizeF> pageSizes = new ArrayList<>();
    private final List<String> glyphTexts = new ArrayList<>();
    private final List<List<RectF>> glyphBoxes = new ArrayList<>();
    private final BookmarkProvider bookmarkProvider = new BookmarkProvider();

    public PdfDocument(byte[] pdf) throws IOException {
        StringBuilder glyphs = new StringBuilder();
        List<RectF> boxes = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) throws IOException {
                super.writeString(text, positions);
                for (TextPosition p : positions) {
                    for (char c : p.getUnicode().toCharArray()) {
                        glyphs.append(c);
                        boxes.add(new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(), p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj()));
                    }
                }
            }

            @Override
            protected void writeWordSeparator() throws IOException {
                super.writeWordSeparator();
                glyphs.append(' ');
                boxes.add(null);
            }

            @Override
            protected void writeLineSeparator() throws IOException {
                super.writeLineSeparator();
                glyphs.append(' ');
                boxes.add(null);
            }
        };
        try (PDDocument document = Loader.loadPDF(pdf)) {
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                pageTexts.add(stripper.getText(document));
                glyphTexts.add(glyphs.toString());
                glyphBoxes.add(new ArrayList<>(boxes));
                glyphs.setLength(0);
                boxes.clear();
                PDRectangle size = document.getPage(page - 1).getMediaBox();
                pageSizes.add(new SizeF(size.getWidth(), size.getHeight()));
            }
        }
    }

    public int getPageCount() {
        return pageTexts.size();
    }

    public String getPageText(int pageIndex) {
        return pageTexts.get(pageIndex);
    }

    public SizeF getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    /** Every hit of the text (in any case) on every page, with the boxes of its glyphs. */
    public List<SearchResult> search(String text) {
        List<SearchResult> results = new ArrayList<>();
        for (int page = 0; page < glyphTexts.size(); page++) {
            String glyphs = glyphTexts.get(page);
            for (int at = 0; at + text.length() <= glyphs.length(); at++) {
                if (!glyphs.regionMatches(true, at, text, 0, text.length()))
                    continue;
                List<RectF> rects = new ArrayList<>();
                for (RectF box : glyphBoxes.get(page).subList(at, at + text.length()))
                    if (box != null)
                        rects.add(box);
                results.add(new SearchResult(page, rects));
            }
        }
        return results;
    }

    public BookmarkProvider getBookmarkProvider() {
        return bookmarkProvider;
    }
}
