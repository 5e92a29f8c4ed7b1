/*
 * Displays two strings from the launching intent, the title in the header view and the page text
 * below it; nothing is fetched or parsed here, so a missing extra leaves that view empty.
 */
package com.calrolia.android.pspdfkit;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrolia.android.R;
import com.calrolia.android.global.Commons;

/** Shows a page's text (extra Commons.PDF) under the document title (extra Commons.TITLE). */
public class PdfTextExtraction extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, or findViewById returns null and the
        // cast views cannot take text.
        setContentView(R.layout.pdf_text);
        ((TextView) findViewById(R.id.tv_pdf_text_title)).setText(getIntent().getStringExtra(Commons.TITLE));
        ((TextView) findViewById(R.id.tv_pdf_text)).setText(getIntent().getStringExtra(Commons.PDF));
    }
}
