/*
 * Lists the collections after the first three that pass Global_function.isTabDoc, and on a tap
 * opens a screen chosen by collection type: an app view, a web view, the collection's first
 * document in a PDF activity, or a DocumentsFragment for the collection. The list and adapter are
 * built once, when the view is first inflated. Each new screen replaces the content of
 * frame_container and is added to the back stack.
 */
package com.calrolia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calrolia.android.R;
import com.calrolia.android.adapter.More_Adapter;
import com.calrolia.android.font.SansOpenBold;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pspdfkit.PsdpdfKit;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {

    ListView lv;
    /**
     * Returned by getInstance until setInstance clears it.
     */
    private static MoreFragment sameInstanceFragment;

    public static MoreFragment getInstance() {
        sameInstanceFragment = sameInstanceFragment == null ? new MoreFragment() : sameInstanceFragment;

        return sameInstanceFragment;
    }
    public static MoreFragment setInstance() {
        sameInstanceFragment = null;

        return sameInstanceFragment;
    }
    /**
     * Kept so a later onCreateView returns the same view without rebuilding the list.
     */
    private View view;
    SansOpenBold tv_header_title;
    List<Collection_pojo> collections_list = new ArrayList<>();
    More_Adapter adapter;
    /**
     * Read once, at the first inflation, so updateBilling must run before then to affect which
     * collections are listed.
     */
    BillingProcessor billingProcessor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.more_listview, container, false);
            initialiseView(view);
        }

        return view;
    }

    public void updateBilling(BillingProcessor bp) {
        if (bp != null) {
            this.billingProcessor = bp;
        }
    }


    private void initialiseView(View view) {
        tv_header_title = view.findViewById(R.id.tv_header_title);
        lv = view.findViewById(android.R.id.list);
        tv_header_title.setText(Global_function.getLanguageText("more"));

        List<Collection_pojo> collection_pojos = MyApplication.getInstance().getDatabase().getAllCollections(billingProcessor);
        Global_function.isTabShowOrNot(collection_pojos,billingProcessor);
        // The first three collections are skipped; with five collections, only indexes 3 and 4 are
        // checked.
        if(collection_pojos.size()>3)
        for(int i=3;i<collection_pojos.size();i++) {
            Collection_pojo collection_pojo = collection_pojos.get(i);
            boolean isTabDoc= Global_function.isTabDoc(collection_pojo,billingProcessor);
            if(isTabDoc){
                collections_list.add(collection_pojo);
            }
        }
        adapter = new More_Adapter(getActivity(), collections_list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Collection_pojo cp = collections_list.get(pos);
                // The type checks are separate ifs; a type that matches none of them does nothing
                // on tap.
                if (cp.getCollection_type().equals("appview")) {

                    setFragment(new AppFragment(cp));

                }
                if (cp.getCollection_type().equals("webview")) {


                    setFragment(new WebFragment(cp));

                }

                if (cp.getCollection_type().equals(Commons.DOCUMENTVIEW)) {
                    // Opens the first stored document of this collection, passed to the PsdpdfKit
                    // activity under the Commons.DOCUMENTS key.
                    List<Documents_pojo> documents_list = MyApplication.getInstance().getDatabase().getParticularDocuments(Commons.DOCUMENTVIEW, cp.getCollection_id());
                    Documents_pojo dp = null;
                    if (documents_list.size() > 0) {
                        dp = documents_list.get(0);
                    }
                    Global_function.updateDocument(dp);
                    Intent intent = new Intent(getActivity(), PsdpdfKit.class);
                    intent.putExtra(Commons.DOCUMENTS, dp);
                    startActivity(intent);

                }
                if (cp.getCollection_type().equals(Commons.DOCUMENTS)) {
                    // The new fragment gets pos 0, and the processor passed here becomes the
                    // static one shared by all DocumentsFragment instances.
                    DocumentsFragment documentsFragment = new DocumentsFragment().getInstanceMoreInstance(cp.getCollection_id(),billingProcessor);
                    setFragment(documentsFragment);
                }

            }
        });
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adding to the back stack lets the back button return to this list.
        ft.replace(R.id.frame_container, fragment).addToBackStack(null);
        ft.commit();
    }


}
