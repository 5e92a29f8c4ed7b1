/*
 * Shows one collection's sections and their documents in a sectioned RecyclerView. It reads
 * sections, section UI and documents from the local database, fills prices from the in-app billing
 * service, and keeps only date-valid documents in each section's visible set. Tab slots 1 to 3
 * keep cached instances in static fields, while a fragment opened from the More list is built
 * fresh with only a collection id argument. Static badge flags let one tab mark the other two for
 * a rebuild when their cached view is shown again. A pull-to-refresh or an outdated collection
 * timestamp requests the collection from the server and hands the parsed JSON to
 * UpdateCollectionParser; updateNewView clears the list and rebuilds it from the database.
 */
package com.calrolia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.calrolia.android.R;
import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.global.utils.DateUtils;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.interfaces.UpdateNewViewInterface;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.SectionUiPojo;
import com.calrolia.android.pojo.Section_pojo;
import com.calrolia.android.pojo.StyleBackgroundColorPojo;
import com.calrolia.android.sectionHeaders.RecyclerViewType;
import com.calrolia.android.sectionHeaders.SectionRecyclerViewAdapter;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.JsonRequestHandler;
import com.calrolia.android.serverHandler.RequestCode;
import com.calrolia.android.serverHandler.UpdateCollectionParser;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocumentsFragment extends Fragment implements UpdateNewViewInterface, SwipeRefreshLayout.OnRefreshListener,JsonResultInterface {
    /**
     * Largest number of product ids sent in one SKU details query; for example, 45 ids become
     * queries of 20, 20 and 5.
     */
    public static final int QUERY_SKU_CHUNK_SIZE = 20;
    /**
     * Last fragment built by getInstanceMoreInstance, replaced on every call.
     */
    static DocumentsFragment documentFragment;
    /**
     * Cached instances for tab slots 1 to 3, created by the first getInstanceN call and dropped by
     * setInstanceN.
     */
    static DocumentsFragment sameInstanceFragment1;
    static DocumentsFragment sameInstanceFragment2;
    static DocumentsFragment sameInstanceFragment3;
    /**
     * Static, so it is shared by all instances and holds the layout group of the last section that
     * any initialiseView processed.
     */
    public static String type = "";
    /**
     * Static, so every instance, including those opened from the More list, uses whichever
     * processor was stored last by getInstanceMoreInstance or by a non-null updateBilling.
     */
    static BillingProcessor billingProcessor;
    private View view;
    /**
     * Set by updateList for the other two slots; onCreateView clears the flag for its own pos and
     * rebuilds only then when its view is reused.
     */
    public static boolean isBadgeUpdate1 = false, isBadgeUpdate2 = false, isBadgeUpdate3 = false;
    /**
     * pos of the fragment whose arguments were read most recently; initialiseView compares it with
     * its own pos to decide whether an existing adapter can be reused.
     */
    public static int currentFragment = 1;
    SectionRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    String collection_id;
    /**
     * Returns the same instance on every call until setInstance1 clears it.
     */
    public static DocumentsFragment getInstance1() {
        sameInstanceFragment1 = sameInstanceFragment1 == null ? new DocumentsFragment() : sameInstanceFragment1;

        return sameInstanceFragment1;
    }

    public static DocumentsFragment getInstance2() {
        sameInstanceFragment2 = sameInstanceFragment2 == null ? new DocumentsFragment() : sameInstanceFragment2;

        return sameInstanceFragment2;
    }

    public static DocumentsFragment getInstance3() {
        sameInstanceFragment3 = sameInstanceFragment3 == null ? new DocumentsFragment() : sameInstanceFragment3;

        return sameInstanceFragment3;
    }

    /**
     * Ignores the instance it is called on and returns a new fragment whose only argument is
     * collection_id. With no "pos" key, readBundle sets pos and currentFragment to 0, so
     * updateList has no effect for such a fragment.
     */
    public DocumentsFragment getInstanceMoreInstance(String collection_id, BillingProcessor bp) {
        DocumentsFragment.billingProcessor = bp;
        documentFragment = new DocumentsFragment();

        Bundle b = new Bundle();
        b.putString("collection_id", collection_id);
        documentFragment.setArguments(b);


        return documentFragment;
    }

    /**
     * Drops the cached slot-1 instance so that the next getInstance1 builds a new one; the return
     * value is always null.
     */
    public static DocumentsFragment setInstance1() {
        sameInstanceFragment1 = null;

        return sameInstanceFragment1;
    }


    public static DocumentsFragment setInstance2() {
        sameInstanceFragment2 = null;

        return sameInstanceFragment2;
    }

    public static DocumentsFragment setInstance3() {
        sameInstanceFragment3 = null;

        return sameInstanceFragment3;
    }

    private RecyclerViewType recyclerViewType = RecyclerViewType.GRID;
    /**
     * Rebuilt for every section by updatePricingFromPlayStore.
     */
    ArrayList<String> product_list = new ArrayList<>();
    /**
     * Sections are appended across initialiseView calls, so the list must be reset by
     * initialiseArray before each rebuild or sections appear twice; on the first inflation it is
     * still empty.
     */
    List<Section_pojo> section_document_list = new ArrayList<>();
    int pos = 0;
    SwipeRefreshLayout swiperefresh;
    ImageView imageView;
    /**
     * Stays true only while no shown section has more than two documents; while it is true,
     * updateValue schedules one extra delayed refresh.
     */
    boolean isUpdate = true;
    /**
     * Keeps the previous values when arguments are null; a missing "pos" key gives 0, and
     * currentFragment is overwritten either way.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            collection_id = bundle.getString("collection_id");
            pos = bundle.getInt("pos");
            currentFragment = pos;
        }
    }
    DatabaseHelper databaseHelper;
    private JsonRequestHandler requestHandler;
    /**
     * Keys and item type used in the Bundle exchanged with the billing service's getSkuDetails.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String DETAILS_LIST = "DETAILS_LIST";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String GET_SKU_DETAILS_ITEM_TYPE_INAPP = "inapp";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read on every onCreateView, so currentFragment always moves to this
        // fragment's pos when its view is requested.
        readBundle(getArguments());
        databaseHelper = MyApplication.getInstance().getDatabase();
        // The inflated view is kept across calls; a reused view is rebuilt only when the badge
        // flag for its pos is set, and otherwise it keeps its old content.
        if (view == null) {
            view = inflater.inflate(R.layout.document_recycle, container, false);
            recyclerView = view.findViewById(R.id.sectioned_recycler_view);
            swiperefresh = view.findViewById(R.id.swiperefresh);
            swiperefresh.setOnRefreshListener(this);
            initialiseView();

        } else {
            if (pos == 1 && isBadgeUpdate1) {
                isBadgeUpdate1 = false;
                initialiseArray();
                initialiseView();
            }
            if (pos == 2 && isBadgeUpdate2) {
                isBadgeUpdate2 = false;
                initialiseArray();
                initialiseView();
            }
            if (pos == 3 && isBadgeUpdate3) {
                isBadgeUpdate3 = false;
                initialiseArray();
                initialiseView();
            }

        }
        // Runs whether the view was new or reused.
        syncCollectionData();
        return view;
    }

    /**
     * Requests new data only when the collection exists locally and its stored timestamp is older
     * than Commons.SYNC_INTERVAL_DEFAULT milliseconds; with a stored time T, a request starts once
     * now minus T exceeds that interval.
     */
    private void syncCollectionData() {
        Collection_pojo collection_pojo = databaseHelper.getCollection(collection_id, billingProcessor);
        if (collection_pojo != null) {
            long collection_timestamp = collection_pojo.getCollection_timestamp();
            long currentTimeStamps = System.currentTimeMillis();
            long difference = currentTimeStamps - collection_timestamp;
            if (difference > Commons.SYNC_INTERVAL_DEFAULT) {
                updateCollectionDataFromServerApi(collection_id);
            }
        }
    }

    private void initialiseArray() {
        section_document_list = new ArrayList<>();
    }


    /**
     * Marks the other two tab slots so they rebuild on their next onCreateView; any pos other than
     * 1 to 3 sets nothing.
     */
    public void updateList() {
        if (pos == 1) {
            DocumentsFragment.isBadgeUpdate2 = true;
            DocumentsFragment.isBadgeUpdate3 = true;
        } else if (pos == 2) {
            DocumentsFragment.isBadgeUpdate1 = true;
            DocumentsFragment.isBadgeUpdate3 = true;

        } else if (pos == 3) {
            DocumentsFragment.isBadgeUpdate1 = true;
            DocumentsFragment.isBadgeUpdate2 = true;
        }
    }


    private void initialiseView() {
        // When a refresh is already showing, a server request is started first, and the list is
        // still built from the current database contents right away.
        if (swiperefresh.isRefreshing()) {
            updateCollectionDataFromServerApi(collection_id);
        }

        List<Section_pojo> section_pojos = databaseHelper.getSectionForCollection(collection_id);

        for (int i = 0; i < section_pojos.size(); i++) {
            Section_pojo spojo = section_pojos.get(i);
            RecyclerViewType rv = RecyclerViewType.GRID;
            // Only the exact string "linear" selects the horizontal layout; any other value keeps
            // GRID.
            if (spojo.getPresentation().equals("linear")) {
                rv = RecyclerViewType.LINEAR_HORIZONTAL;
            }


            SectionUiPojo sectionUiPojo = databaseHelper.getSectionUI(spojo.getSection_id());
            Section_pojo sectionSet = new Section_pojo(spojo.getSection_id(), spojo.getPresentation(), spojo.getLayout_group(),
                    spojo.getSection_title(), spojo.getSection_description(), spojo.getSorting(), 1, sectionUiPojo, rv);
            type = spojo.getLayout_group();
            List<Documents_pojo> documents_list = databaseHelper.getTabsDocuments(collection_id, spojo.getSection_id(), billingProcessor);
            // Prices are written into these same document objects, so both lists built below carry
            // them.
            updatePricingFromPlayStore(documents_list);
            List<Documents_pojo> pojoList = new ArrayList<>();
            List<Documents_pojo> visual_list = new ArrayList<>();
            for (int j = 0; j < documents_list.size(); j++) {

                Documents_pojo dp = documents_list.get(j);
                Global_function.updateDocument(dp);

                dp.setGp_product_id(dp.getGp_product_id());
                pojoList.add(dp);
                // Documents outside their valid-from and valid-until dates stay in the full list
                // but are left out of the visible list.
                boolean validity = DateUtils.isDateValid(dp.getDate_valid_from(), dp.getDate_valid_until());
                if (validity) {
                    visual_list.add(dp);
                }

            }
            sectionSet.setDocuments_list(pojoList);
            sectionSet.setVisibleDocuments(visual_list);
            // A section with no documents is not shown; one whose documents are all out of date is
            // still shown, with an empty visible list.
            if (pojoList.size() != 0) {
                section_document_list.add(sectionSet);

                // Any section with three or more documents switches off the delayed refresh in
                // updateValue.
                if (sectionSet.getDocuments_list().size() > 2) {
                    isUpdate = false;
                }


            }

        }
        // When pos matches the most recently read pos, an existing adapter gets the new list;
        // otherwise a new adapter and layout manager are always installed.
        if (currentFragment == pos) {
            if (adapter != null) {
                adapter.updateList(section_document_list);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new SectionRecyclerViewAdapter(getActivity(), getActivity(), this, section_document_list, billingProcessor, pos);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

                recyclerView.setLayoutManager(linearLayoutManager);

                recyclerView.setAdapter(adapter);
                recyclerView.setBackgroundColor(StyleBackgroundColorPojo.getStyleInstance().getDefault_background());
            }
        } else {
            adapter = new SectionRecyclerViewAdapter(getActivity(), getActivity(), this, section_document_list, billingProcessor, pos);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(StyleBackgroundColorPojo.getStyleInstance().getDefault_background());

        }
        // Stops the spinner after the rebuild, even though a request started above may still be
        // running.
        if(swiperefresh.isRefreshing()){
            swiperefresh.setRefreshing(false);
        }
        updateValue();

    }

    /**
     * While isUpdate is true, posts one notifyDataSetChanged 500 ms later; the runnable clears
     * isUpdate, so this repeats only after update1 sets it again. If the adapter is still null at
     * that point, isUpdate stays true.
     */
    private void updateValue() {
        if(isUpdate){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(adapter!=null){
                        isUpdate=false;
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 500);



        }

    }

    /**
     * Collects the product ids that Global_function.getValue accepts and queries their details in
     * chunks of QUERY_SKU_CHUNK_SIZE.
     */
    private void updatePricingFromPlayStore(List<Documents_pojo> documents_list) {
        product_list = new ArrayList<>();
        for (int i = 0; i < documents_list.size(); i++) {
            Documents_pojo dp = documents_list.get(i);
            boolean hasProductId = Global_function.getValue(dp.getGp_product_id());
            if (hasProductId) {
                product_list.add(dp.getGp_product_id());
            }

        }

        // Lists.partition returns sublist views, which are copied because putStringArrayList takes
        // an ArrayList.
        for (List<String> chunk : Lists.partition(product_list, QUERY_SKU_CHUNK_SIZE)) {
            querySkuDetails(new ArrayList<>(chunk), documents_list);
        }
    }

    /**
     * A synchronous in-app billing API call for "inapp" items.
     */
    private void querySkuDetails(ArrayList<String> skuList, List<Documents_pojo> documents_list) {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(ITEM_ID_LIST, skuList);
        try {
            // Any exception, such as a missing service or a malformed JSON entry, is caught below
            // and ends the handling of this chunk, so prices already set are kept.
            Bundle skuDetails = MyApplication.getServiceInstance().getSkuDetails(
                    Constants.GOOGLE_API_VERSION, getActivity().getPackageName(), GET_SKU_DETAILS_ITEM_TYPE_INAPP, querySkus);
            // Any response code other than OK leaves all prices unchanged.
            if (skuDetails.getInt(RESPONSE_CODE) == Constants.BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList(DETAILS_LIST);
                if (responseList == null || responseList.size() == 0) {
                    return;
                }
                for (int i = 0; i < responseList.size(); i++) {
                    String thisResponse = responseList.get(i);
                    JSONObject object = new JSONObject(thisResponse);

                    // Each detail entry is JSON with productId and price; the price string is
                    // copied onto every document with a matching product id, so duplicates get the
                    // same price.
                    final String sku = object.getString("productId");
                    final String price = object.getString("price");
                    for (int j = 0; j < documents_list.size(); j++) {
                        if (sku.equals(documents_list.get(j).getGp_product_id())) {
                            documents_list.get(j).setPrice(price);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the view exists; otherwise clears the list and rebuilds it from the
     * database.
     */
    public void refreshList() {
        if (view != null) {
            initialiseArray();
            initialiseView();
        }
    }

    /**
     * A null processor is ignored, so the shared static one stays in place.
     */
    public void updateBilling(BillingProcessor bp) {
        if (bp != null) {
            DocumentsFragment.billingProcessor = bp;
        }
    }


    /**
     * Unlike update2 and update3, this also re-arms the delayed refresh in updateValue.
     */
    public void update1() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        isUpdate=true;
        updateValue();

    }

    public void update2() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public void update3() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void updateNewView() {
        // Stopping the spinner first keeps initialiseView from starting another server request
        // during this rebuild.
        if(swiperefresh.isRefreshing()){
            swiperefresh.setRefreshing(false);
        }
        initialiseArray();
        initialiseView();
    }

    @Override
    public void onRefresh() {
        updateCollectionDataFromServerApi(collection_id);
    }

    private void updateCollectionDataFromServerApi(String collection_id) {
        // The spinner also acts as the flag that initialiseView reads as a refresh in progress.
        swiperefresh.setRefreshing(true);
        requestHandler = Global_function.getServiceHandler();
        requestHandler.getJsonObjReq(this, getActivity(), App_Url.getCollectionUrl(getActivity(), collection_id), RequestCode.getDocument, false,"");
    }

    @Override
    @SuppressWarnings("Duplicates")
    public void JsonResultSuccess(JSONObject success, RequestCode requestCode) {
        try {
            // Only the Commons.COLLECTION object goes to UpdateCollectionParser, with this
            // fragment as its first argument; the spinner is stopped here only when this step
            // throws.
            JSONObject jsonObject = success.getJSONObject(Commons.COLLECTION);
            new UpdateCollectionParser(this, getActivity()).execute(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            if(swiperefresh.isRefreshing()){
                swiperefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void JsonResultError(JSONObject error, RequestCode requestCode) {

    }
}
