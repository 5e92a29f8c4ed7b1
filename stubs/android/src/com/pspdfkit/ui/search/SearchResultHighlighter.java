// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.search;

import android.content.Context;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

/** Nothing is drawn here. */
public class SearchResultHighlighter {
    public SearchResultHighlighter(Context context) {
    }

    /**
     * Results are dropped here, not kept.
     */
    public void addSearchResults(List<SearchResult> results) {
    }

    public void clearSearchResults() {
    }

    public void setSelectedSearchResult(SearchResult result) {
    }
}
