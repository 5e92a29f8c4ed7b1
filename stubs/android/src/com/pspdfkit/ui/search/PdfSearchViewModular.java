// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.StandInPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field over the hits: each change clears the hits before, and a non-empty text searches the
 * page texts and lists its hits, one row each; a tap on a row selects that hit and closes the view.
 */
public class PdfSearchViewModular extends StandInPanel {
    private SimpleSearchResultListener listener;
    private PdfDocument document;

    public PdfSearchViewModular(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditText field = new EditText(context);
        field.setSingleLine();
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        addView(field, 0);
    }

    public void setSearchViewListener(SimpleSearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDocument(PdfDocument document, PdfConfiguration configuration) {
        this.document = document;
    }

    private void search(String text) {
        listener.onSearchCleared();
        // Searches synchronously on every change and hands all hits to one onMoreSearchResults
        // call, whereas the SDK searches in the background and delivers hits in batches.
        List<SearchResult> results = text.isEmpty() || document == null ? new ArrayList<>() : document.search(text);
        showRows(results.size(), i -> "Page " + (results.get(i).pageIndex + 1), i -> {
            listener.onSearchResultSelected(results.get(i));
            hide();
        });
        if (!results.isEmpty())
            listener.onMoreSearchResults(results);
    }
}
