/*
 * Builds PDF link annotations for page hotspots and recognises existing page-turn links. Callers
 * test an element with isHotspotWithAction and pick a builder by the string that
 * getActionFromHotspot returns. For the page query, they take the target from
 * getPageIndexFromElement. Every builder goes through link, which sets the action and places the
 * rectangle.
 */
package com.calrolia.android.pspdfkit;

import android.graphics.RectF;

import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.Elements_pojo;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.ui.PdfFragment;

import java.util.Arrays;
import java.util.List;

/** Link elements become link annotations: page actions ("pagenext", "page?page=N" 1-based, ...) go to a page, other urls open externally. */
public class AnnotationUtils {
    private static final String PAGE_QUERY = "page?page=";
    /**
     * Matched exactly, case included: "pagenext" matches but "PageNext" does not.
     */
    private static final List<String> PAGE_ACTIONS = Arrays.asList("pagenext", "pageprevious", "pagefirst", "pagelast");

    /**
     * An annotation on index 3 whose GoToAction targets index 4 counts as page-next.
     */
    static boolean isAnnotationActionPageNext(Annotation annotation) {
        return goToTarget(annotation) == annotation.getPageIndex() + 1;
    }

    static boolean isAnnotationActionPagePrevious(Annotation annotation) {
        return goToTarget(annotation) == annotation.getPageIndex() - 1;
    }

    /** Target page of a go-to link annotation, or -2 for anything else. */
    private static int goToTarget(Annotation annotation) {
        if (annotation instanceof LinkAnnotation && ((LinkAnnotation) annotation).getAction() instanceof GoToAction)
            return ((GoToAction) ((LinkAnnotation) annotation).getAction()).getPageIndex();
        // -2 can never equal pageIndex + 1, which is at least 1, nor pageIndex - 1, which is at
        // least -1. So non-links fail both tests, even on page 0.
        return -2;
    }

    static boolean isHotspotWithAction(Elements_pojo element) {
        String url = element.getUrl();
        return url != null && (PAGE_ACTIONS.contains(url) || url.startsWith(PAGE_QUERY));
    }

    static String getActionFromHotspot(Elements_pojo element) {
        String url = element.getUrl();
        // Query URLs collapse to the fixed string page?page so that callers can switch on one
        // value. Any other URL, or null, is returned unchanged.
        return url != null && url.startsWith(PAGE_QUERY) ? "page?page" : url;
    }

    /** 0-based index of the N in "page?page=N"; 0 when N is not a number. */
    static int getPageIndexFromElement(Elements_pojo element) {
        // page?page=5 gives 4. A null URL, a URL shorter than the prefix, or a non-numeric rest
        // throws and is caught, giving 0. Spaces around the number are trimmed.
        try {
            return Integer.parseInt(element.getUrl().substring(PAGE_QUERY.length()).trim()) - 1;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static Annotation createExternalLinkAnnotation(int pageIndex, Elements_pojo element, PdfFragment fragment, Documents_pojo document) {
        return link(pageIndex, new UriAction(element.getUrl()), element);
    }

    static Annotation createGoToNextPageLinkAnnotation(int pageIndex, Elements_pojo element, PdfFragment fragment, Documents_pojo document) {
        // Targets the page after the one that carries the link: a link on index 2 goes to index 3.
        return link(pageIndex, new GoToAction(pageIndex + 1), element);
    }

    static Annotation createGoToPreviousPageLinkAnnotation(int pageIndex, Elements_pojo element, PdfFragment fragment, Documents_pojo document) {
        return link(pageIndex, new GoToAction(pageIndex - 1), element);
    }

    static Annotation createGoToFirstPageLinkAnnotation(int pageIndex, Elements_pojo element, PdfFragment fragment, Documents_pojo document) {
        return link(pageIndex, new GoToAction(0), element);
    }

    static Annotation createGoToLastPageLinkAnnotation(int pageIndex, int pageCount, Elements_pojo element, PdfFragment fragment, Documents_pojo document) {
        // pageCount is the total number of pages, so 10 pages put the target at index 9.
        return link(pageIndex, new GoToAction(pageCount - 1), element);
    }

    static Annotation createGoToPageLinkAnnotation(int pageIndex, int targetPageIndex, Elements_pojo element, PdfFragment fragment, Documents_pojo document) {
        return link(pageIndex, new GoToAction(targetPageIndex), element);
    }

    /** A link on the page over the element's rectangle (page points from the top left). */
    private static LinkAnnotation link(int pageIndex, Action action, Elements_pojo element) {
        LinkAnnotation annotation = new LinkAnnotation(pageIndex);
        annotation.setAction(action);
        // RectF takes left, top, right and bottom, so x 10, y 20, width 100 and height 50 give 10,
        // 20, 110, 70.
        annotation.setBoundingBox(new RectF(element.getX(), element.getY(), element.getX() + element.getWidth(), element.getY() + element.getHeight()));
        return annotation;
    }
}
