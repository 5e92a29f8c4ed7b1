/*
 * Opens the reader for one document. It reads the document from the intent and creates the
 * fragment only on a fresh start; after recreation it reuses the fragment that the fragment
 * manager restored. Back presses and activity results go to the fragment first. The static reset
 * through setInstancePspdf runs only when the activity is really finishing, not on a configuration
 * change.
 */
package com.calrolia.android.pspdfkit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrolia.android.global.Commons;
import com.calrolia.android.pojo.Documents_pojo;

/** Hosts PspdfFragment for the document in extra Commons.DOCUMENTS; back first closes the reader's panels. */
public class PsdpdfKit extends AppCompatActivity {
    PspdfFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Documents_pojo documents_pojo = getIntent().getParcelableExtra(Commons.DOCUMENTS);
        // Without a document there is nothing to show, so the activity closes before any fragment
        // is added.
        if (documents_pojo == null) {
            finish();
            return;
        }
        // On recreation the manager has already restored the fragment into android.R.id.content,
        // and adding another would stack a second reader.
        if (savedInstanceState == null) {
            fragment = PspdfFragment.getInstancePspdf();
            Bundle bundle = new Bundle();
            bundle.putParcelable(Commons.OBJECT, documents_pojo);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fragment = (PspdfFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the press; a null fragment falls through to
        // the default behaviour.
        if (fragment == null || !fragment.onBackpressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real exit apart from a rotation, where the restored fragment still
        // needs the instance.
        if (isFinishing())
            PspdfFragment.setInstancePspdf();
    }
}
