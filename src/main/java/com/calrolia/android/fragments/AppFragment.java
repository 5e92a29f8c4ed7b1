/*
 * Shows one centred button labelled with a collection's title. Tapping it hands the collection's
 * URL to whichever installed app handles ACTION_VIEW for it, and shows a toast if none does. The
 * title and URL travel in the argument bundle, so a fragment the framework recreates through the
 * empty constructor still finds them.
 */
package com.calrolia.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.calrolia.android.global.AlertDialogs;
import com.calrolia.android.global.Commons;
import com.calrolia.android.pojo.Collection_pojo;

/** An "appview" collection: a button with its title opens its app or store link (kept in the arguments). */
public class AppFragment extends Fragment {

    /**
     * Needed by the framework to recreate the fragment. onCreateView then relies on the arguments
     * the other constructor stored before.
     */
    public AppFragment() {
    }

    /**
     * Copies only the title and URL into the arguments; the Collection_pojo itself is not kept.
     */
    public AppFragment(Collection_pojo cp) {
        Bundle b = new Bundle();
        b.putString(Commons.TITLE, cp.getTitle());
        b.putString(Commons.URL, cp.getUrl());
        setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        Button button = new Button(inflater.getContext());
        button.setText(requireArguments().getString(Commons.TITLE));
        button.setOnClickListener(v -> {
            try {
                // The URL is read from the arguments at tap time, not when the view is built.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requireArguments().getString(Commons.URL))));
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught: a URL scheme that no installed app
                // handles ends in this toast instead of a crash.
                AlertDialogs.getToastMessage(getActivity(), "Something went wrong");
            }
        });
        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
