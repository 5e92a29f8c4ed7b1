/*
 * Fills the whole fragment with a WebView that loads the collection URL kept in the argument
 * bundle, with JavaScript enabled. The empty constructor lets the framework recreate the fragment,
 * and the URL still comes from the saved arguments.
 */
package com.calrolia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.calrolia.android.global.Commons;
import com.calrolia.android.pojo.Collection_pojo;

/** A "webview" collection: its page, links stay inside; the URL is kept in the arguments. */
public class WebFragment extends Fragment {

    public WebFragment() {
    }

    public WebFragment(Collection_pojo cp) {
        Bundle b = new Bundle();
        b.putString(Commons.URL, cp.getUrl());
        setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // Setting a plain WebViewClient makes tapped links load in this WebView instead of being
        // handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL is read at view creation, so a recreated fragment reloads the page from the
        // start.
        webView.loadUrl(requireArguments().getString(Commons.URL));
        return webView;
    }
}
