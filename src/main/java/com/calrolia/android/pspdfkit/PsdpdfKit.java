package com.calrolia.android.pspdfkit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calrolia.android.R;
import com.calrolia.android.global.Commons;
import com.calrolia.android.pojo.Documents_pojo;

/**
 * Reader screen: hosts PspdfFragment for the document given in extra Commons.DOCUMENTS (closes at
 * once without one). Back first closes the reader's open panels.
 */
public class PsdpdfKit extends AppCompatActivity {
    PspdfFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Documents_pojo documents_pojo = getIntent().getParcelableExtra(Commons.DOCUMENTS);
        if (documents_pojo == null) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.reader_container);
        setContentView(container);
        if (savedInstanceState == null) {
            fragment = PspdfFragment.getInstancePspdf();
            Bundle bundle = new Bundle();
            bundle.putParcelable(Commons.OBJECT, documents_pojo);
            bundle.putBoolean("home", false);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.reader_container, fragment).commit();
        } else {
            fragment = (PspdfFragment) getSupportFragmentManager().findFragmentById(R.id.reader_container);
        }
    }

    @Override
    public void onBackPressed() {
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
        // The cached reader fragment belongs to this document; the next open builds a new one.
        if (isFinishing())
            PspdfFragment.setInstancePspdf();
    }
}
