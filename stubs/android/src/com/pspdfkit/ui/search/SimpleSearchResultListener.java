// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.search;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

public class SimpleSearchResultListener {
    public void onMoreSearchResults(List<SearchResult> results) {
    }

    public void onSearchCleared() {
    }

    public void onSearchResultSelected(SearchResult searchResult) {
    }
}
